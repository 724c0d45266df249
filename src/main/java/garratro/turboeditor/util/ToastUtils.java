package garratro.turboeditor.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; a null context shows nothing.
 */
public class ToastUtils {

    public static void showShort(Context context, String message) {
        if (context != null)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(Context context, int resId) {
        if (context != null)
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the exception's message, or its class's simple name when it has none.
     */
    public static void showShort(Context context, Exception e) {
        showShort(context, e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName());
    }
}
