package garratro.turboeditor.util.helpers;

/**
 * Keeps the id (size plus modification time) of the file last opened in another app, so a change
 * can be told when the user comes back.
 */
public class OpenFileHelper {
    private static long id;

    public static long getId() {
        return id;
    }

    public static void setId(long id) {
        OpenFileHelper.id = id;
    }
}
