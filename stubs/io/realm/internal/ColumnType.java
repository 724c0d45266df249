package io.realm.internal;

/**
 * Stand-in for the Realm database library: the column types the proxies use, each with the value
 * a new row starts with.
 */
public enum ColumnType {
    INTEGER(0L),
    BOOLEAN(false),
    STRING("");

    final Object defaultValue;

    ColumnType(Object defaultValue) {
        this.defaultValue = defaultValue;
    }
}
