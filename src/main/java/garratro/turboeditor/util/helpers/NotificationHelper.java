/*
 * Builds transfer notifications through NotificationManagerCompat, using a fixed id per direction.
 * While a transfer runs, its notice is ongoing with a determinate bar. When it ends, the notice
 * switches to the done icon and the file's name and is cleared when tapped. Every builder first
 * creates the low-importance "transfers" channel on API 26 and above.
 */
package garratro.turboeditor.util.helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import java.io.File;

import garratro.turboeditor.R;

/**
 * Transfer notifications: one for downloads and one for uploads, each replaced as it goes on.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "transfers";
    private static final int DOWNLOAD_ID = 1;
    private static final int UPLOAD_ID = 2;

    /**
     * progress is counted out of max. setOngoing keeps the notice from being swiped away until
     * downloadEnded replaces it under the same id.
     */
    public static void updateDownload(Context context, String name, int progress, int max) {
        notify(context, DOWNLOAD_ID, builder(context, android.R.drawable.stat_sys_download, R.string.notification_downloading, name)
                .setOngoing(true)
                .setProgress(max, progress, false));
    }

    /**
     * Same as updateDownload, but with the upload icon, the upload title and UPLOAD_ID.
     */
    public static void updateUpload(Context context, String name, int progress, int max) {
        notify(context, UPLOAD_ID, builder(context, android.R.drawable.stat_sys_upload, R.string.notification_uploading, name)
                .setOngoing(true)
                .setProgress(max, progress, false));
    }

    /**
     * Only the last part of path is shown, so "/sdcard/a/b.txt" shows "b.txt".
     */
    public static void downloadEnded(Context context, String path) {
        notify(context, DOWNLOAD_ID, builder(context, android.R.drawable.stat_sys_download_done,
                R.string.notification_download_ended, new File(path).getName()).setAutoCancel(true));
    }

    public static void uploadEnded(Context context, String path) {
        notify(context, UPLOAD_ID, builder(context, android.R.drawable.stat_sys_upload_done,
                R.string.notification_upload_ended, new File(path).getName()).setAutoCancel(true));
    }

    /**
     * Clears every notification the app has posted, not only these two ids.
     */
    public static void cancelAll(Context context) {
        NotificationManagerCompat.from(context).cancelAll();
    }

    private static NotificationCompat.Builder builder(Context context, int icon, int titleId, String text) {
        // Channels exist only from API 26 on. Creating a channel whose id already exists is
        // allowed, so the call can repeat on every build.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_transfers), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(context.getString(titleId))
                .setContentText(text);
    }

    private static void notify(Context context, int id, NotificationCompat.Builder builder) {
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }
}
