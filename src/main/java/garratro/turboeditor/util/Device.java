package garratro.turboeditor.util;

import android.content.Context;
import android.os.Build;

public class Device {

    /**
     * True from a smallest screen width of 600dp, the rule that picks layout-sw600dp.
     */
    public static boolean getIsTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean hasKitKatApi() {
        return Build.VERSION.SDK_INT >= 19;
    }
}
