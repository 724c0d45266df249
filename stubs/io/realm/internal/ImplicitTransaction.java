package io.realm.internal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Realm database library: the tables of one database file, held in memory.
 * The file is a DataOutputStream dump: the table count, then for each table its name, its
 * columns (name and type) and its rows (one value per column; a string is preceded by a flag
 * telling whether it is present, so null is kept).
 */
public class ImplicitTransaction {
    private final String path;
    private final Map<String, Table> tables = new LinkedHashMap<String, Table>();

    /**
     * Reads the file at path when it exists; otherwise starts with no tables.
     */
    public ImplicitTransaction(String path) throws IOException {
        this.path = path;
        if (!new File(path).exists()) {
            return;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            int tableCount = in.readInt();
            for (int t = 0; t < tableCount; t++) {
                Table table = getTable(in.readUTF());
                int columnCount = in.readInt();
                for (int c = 0; c < columnCount; c++) {
                    String columnName = in.readUTF();
                    table.addColumn(ColumnType.valueOf(in.readUTF()), columnName);
                }
                int rowCount = in.readInt();
                for (int r = 0; r < rowCount; r++) {
                    Row row = table.addEmptyRow();
                    for (int c = 0; c < columnCount; c++) {
                        switch (table.columnTypes.get(c)) {
                            case INTEGER:
                                row.setLong(c, in.readLong());
                                break;
                            case BOOLEAN:
                                row.setBoolean(c, in.readBoolean());
                                break;
                            case STRING:
                                row.setString(c, in.readBoolean() ? in.readUTF() : null);
                                break;
                        }
                    }
                }
            }
        }
    }

    public String getPath() {
        return path;
    }

    public boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    /**
     * Returns the named table, creating it without columns when absent.
     */
    public Table getTable(String name) {
        Table table = tables.get(name);
        if (table == null) {
            table = new Table(name);
            tables.put(name, table);
        }
        return table;
    }

    /**
     * Writes all tables to the file, replacing its content.
     */
    public void write() throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)))) {
            out.writeInt(tables.size());
            for (Table table : tables.values()) {
                out.writeUTF(table.getName());
                int columnCount = table.columnNames.size();
                out.writeInt(columnCount);
                for (int c = 0; c < columnCount; c++) {
                    out.writeUTF(table.columnNames.get(c));
                    out.writeUTF(table.columnTypes.get(c).name());
                }
                out.writeInt(table.rows.size());
                for (Row row : table.rows) {
                    for (int c = 0; c < columnCount; c++) {
                        switch (table.columnTypes.get(c)) {
                            case INTEGER:
                                out.writeLong(row.getLong(c));
                                break;
                            case BOOLEAN:
                                out.writeBoolean(row.getBoolean(c));
                                break;
                            case STRING:
                                String value = row.getString(c);
                                out.writeBoolean(value != null);
                                if (value != null) {
                                    out.writeUTF(value);
                                }
                                break;
                        }
                    }
                }
            }
        }
    }
}
