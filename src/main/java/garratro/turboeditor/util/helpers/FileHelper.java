package garratro.turboeditor.util.helpers;

import android.os.Environment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class FileHelper {
    /**
     * The external storage folder, where the local panel starts.
     */
    public static final String SD_CARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

    private static final Set<String> TEXT_EXTENSIONS = new HashSet<>(Arrays.asList(
            "txt", "html", "htm", "xml", "css", "js", "json", "java", "c", "cpp", "h", "py", "php", "sh",
            "md", "log", "csv", "ini", "conf", "properties", "cfg", "yml", "yaml", "sql", "kt", "rb", "bat"));
    private static final Set<String> IMAGE_EXTENSIONS = new HashSet<>(Arrays.asList(
            "png", "jpg", "jpeg", "gif", "bmp", "webp"));

    /**
     * Folder where opened remote files are downloaded, readable by other apps.
     */
    public static String getCacheFolder() {
        return SD_CARD_ROOT + "/.turboclient_cache";
    }

    /**
     * The text after the last dot, as written; "" when there is no dot.
     */
    public static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static boolean canOpenAsText(String name) {
        return TEXT_EXTENSIONS.contains(lowerExtension(name));
    }

    public static boolean canOpenAsImage(String name) {
        return IMAGE_EXTENSIONS.contains(lowerExtension(name));
    }

    public static boolean isZipFile(String name) {
        return lowerExtension(name).equals("zip");
    }

    private static String lowerExtension(String name) {
        return getExtension(name).toLowerCase(Locale.ROOT);
    }
}
