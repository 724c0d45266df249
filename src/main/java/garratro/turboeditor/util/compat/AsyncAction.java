/*
 * Lists the eight file and folder operations a panel can ask for.
 */
package garratro.turboeditor.util.compat;

public enum AsyncAction {
    CREATE_FOLDER, CREATE_FILE, RENAME_FILE, RENAME_DIR, DELETE, PASTE, CHANGE_DIRECTORY, GO_BACK
}
