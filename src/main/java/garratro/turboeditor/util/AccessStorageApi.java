package garratro.turboeditor.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

/**
 * Name and path behind a Uri handed in by another app.
 */
public class AccessStorageApi {

    /**
     * A content Uri's display name; otherwise the Uri's last path segment.
     */
    public static String getName(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
            return queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
        return uri.getLastPathSegment();
    }

    /**
     * A content Uri's "_data" column, null when its provider has none; otherwise the Uri's path.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
            return queryColumn(context, uri, "_data");
        return uri.getPath();
    }

    private static String queryColumn(Context context, Uri uri, String column) {
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        } catch (IllegalArgumentException e) {
            // Providers may refuse a column they do not have.
            return null;
        }
        if (cursor == null)
            return null;
        try {
            int index = cursor.getColumnIndex(column);
            return index >= 0 && cursor.moveToFirst() ? cursor.getString(index) : null;
        } finally {
            cursor.close();
        }
    }
}
