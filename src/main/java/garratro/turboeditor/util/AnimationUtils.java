package garratro.turboeditor.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

/**
 * Starts activities with a scale-up animation from a view; a null view starts them plainly.
 * Exceptions of the start, such as ActivityNotFoundException, reach the caller.
 */
public class AnimationUtils {

    public static void startActivityWithScale(Activity activity, Intent intent, View view) {
        if (view == null)
            activity.startActivity(intent);
        else
            ActivityCompat.startActivity(activity, intent, scaleUp(view));
    }

    public static void startActivityWithScale(Activity activity, Intent intent, int requestCode, View view) {
        if (view == null)
            activity.startActivityForResult(intent, requestCode);
        else
            ActivityCompat.startActivityForResult(activity, intent, requestCode, scaleUp(view));
    }

    private static Bundle scaleUp(View view) {
        return ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle();
    }
}
