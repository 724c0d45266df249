/*
 * Reads and writes a pro flag, a sort choice, a dot-file flag and a list type in the default
 * shared preferences, the same store SettingsActivity's preference screen writes to.
 */
package garratro.turboeditor.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import garratro.turboeditor.R;

/**
 * The app's settings, under the keys the settings screen uses.
 */
public class PreferenceHelper {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getIsPro(Context context) {
        // Off until a paid purchase sets it.
        return prefs(context).getBoolean("is_pro", false);
    }

    public static void setIsPro(Context context, boolean isPro) {
        // apply stores in memory at once and writes to disk in the background.
        prefs(context).edit().putBoolean("is_pro", isPro).apply();
    }

    /**
     * 0 name, 1 modification date, 2 size, 3 type.
     */
    public static int getSortId(Context context) {
        // Unset gives 0, name order.
        return prefs(context).getInt("sort_id", 0);
    }

    public static void setSortId(Context context, int sortId) {
        prefs(context).edit().putInt("sort_id", sortId).apply();
    }

    public static boolean getHideDotFiles(Context context) {
        // Unset shows dot files.
        return prefs(context).getBoolean("hide_dot_files", false);
    }

    /**
     * One of the texts of R.string.single_line_list, two_lines_list or simple_list.
     */
    public static String getListType(Context context) {
        // Unset gives the two-lines text, read in the current locale.
        return prefs(context).getString("list_type", context.getString(R.string.two_lines_list));
    }
}
