package garratro.turboeditor.util;

public class StringHelper {

    /**
     * Joins a folder and a name with exactly one "/" between them: "/" and "a" give "/a".
     */
    public static String join(String folder, String name) {
        if (folder.endsWith("/"))
            return name.startsWith("/") ? folder + name.substring(1) : folder + name;
        return name.startsWith("/") ? folder + name : folder + "/" + name;
    }
}
