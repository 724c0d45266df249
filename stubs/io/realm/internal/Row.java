package io.realm.internal;

import java.util.List;

/**
 * Stand-in for the Realm database library: one row of a Table, its values kept by column index
 * (Long, Boolean or String, which may be null).
 */
public class Row {
    private final Table table;
    final List<Object> values;

    Row(Table table, List<Object> values) {
        this.table = table;
        this.values = values;
    }

    public Table getTable() {
        return table;
    }

    /**
     * Position in the table, which moves up when an earlier row is removed; -1 once this row is
     * removed.
     */
    public long getIndex() {
        return table.rows.indexOf(this);
    }

    public String getString(long columnIndex) {
        return (String) values.get((int) columnIndex);
    }

    public void setString(long columnIndex, String value) {
        values.set((int) columnIndex, value);
    }

    public long getLong(long columnIndex) {
        return (Long) values.get((int) columnIndex);
    }

    public void setLong(long columnIndex, long value) {
        values.set((int) columnIndex, value);
    }

    public boolean getBoolean(long columnIndex) {
        return (Boolean) values.get((int) columnIndex);
    }

    public void setBoolean(long columnIndex, boolean value) {
        values.set((int) columnIndex, value);
    }
}
