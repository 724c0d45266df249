/*
 * Maps a boolean to VISIBLE or GONE, so a hidden view takes up no layout space.
 */
package garratro.turboeditor.views;

import android.view.View;

public class ViewUtils {

    /**
     * VISIBLE when true, GONE otherwise.
     */
    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
