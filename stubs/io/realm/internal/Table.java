package io.realm.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Realm database library: a named table of typed columns and rows, kept in
 * memory by its ImplicitTransaction.
 */
public class Table {
    private final String name;
    final List<String> columnNames = new ArrayList<String>();
    final List<ColumnType> columnTypes = new ArrayList<ColumnType>();
    final List<Row> rows = new ArrayList<Row>();

    Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Adds a column at the end; existing rows get the type's default value in it.
     */
    public long addColumn(ColumnType type, String columnName) {
        columnNames.add(columnName);
        columnTypes.add(type);
        for (Row row : rows) {
            row.values.add(type.defaultValue);
        }
        return columnNames.size() - 1;
    }

    /**
     * No key is kept: the proxies pass "", which means none.
     */
    public void setPrimaryKey(String columnName) {
    }

    public long getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(long columnIndex) {
        return columnNames.get((int) columnIndex);
    }

    public ColumnType getColumnType(long columnIndex) {
        return columnTypes.get((int) columnIndex);
    }

    /**
     * @return the index of the named column, or -1 when there is none
     */
    public long getColumnIndex(String columnName) {
        return columnNames.indexOf(columnName);
    }

    public long size() {
        return rows.size();
    }

    public Row getRow(long rowIndex) {
        return rows.get((int) rowIndex);
    }

    /**
     * Appends a row holding each column's default value.
     */
    public Row addEmptyRow() {
        List<Object> values = new ArrayList<Object>();
        for (ColumnType type : columnTypes) {
            values.add(type.defaultValue);
        }
        Row row = new Row(this, values);
        rows.add(row);
        return row;
    }

    /**
     * Removes the row at the index; the rows after it move up by one.
     */
    public void remove(long rowIndex) {
        rows.remove((int) rowIndex);
    }
}
