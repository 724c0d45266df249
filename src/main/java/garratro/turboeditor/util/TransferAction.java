package garratro.turboeditor.util;

/**
 * What a transfer does when the target already exists: UNDEFINED reports the file as a conflict,
 * OVERWRITE replaces the target.
 */
public enum TransferAction {
    UNDEFINED, OVERWRITE
}
