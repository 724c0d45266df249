/*
 * Passes one server client and one file path between parts of the process through a lazily created
 * singleton map. Each add replaces the previous value, and each get returns it without clearing
 * it.
 */
package garratro.turboeditor.util.compat;

import java.util.Hashtable;

public class IntentHelper {

    private static IntentHelper _instance;
    private final Hashtable<String, Object> _hash = new Hashtable<>();

    private IntentHelper() {
    }

    public static void addClient(IServerClient client) {
        // Hashtable rejects null values, so passing a null client throws NullPointerException; the
        // same holds for addFilePath.
        getInstance()._hash.put("client", client);
    }

    public static void addFilePath(String filePath) {
        getInstance()._hash.put("filePath", filePath);
    }

    public static ServerClient getClient() {
        // The stored object is cast on read, so it must be a ServerClient or this throws
        // ClassCastException.
        return (ServerClient) getInstance()._hash.get("client");
    }

    public static String getFilePath() {
        return (String) getInstance()._hash.get("filePath");
    }

    private static IntentHelper getInstance() {
        if (_instance == null) {
            _instance = new IntentHelper();
        }
        return _instance;
    }
}
