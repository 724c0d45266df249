package io.realm.exceptions;

/**
 * Stand-in for the Realm database library: thrown by a proxy's validateTable when the stored
 * table does not match its model class.
 */
public class RealmMigrationNeededException extends RuntimeException {

    public RealmMigrationNeededException(String path, String message) {
        super(message + " (" + path + ")");
    }
}
