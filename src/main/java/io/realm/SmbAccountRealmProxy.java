/*
 * Maps the SmbAccount model onto a row of a storage table: each getter and setter reads or writes
 * one column of the inherited row, found through a static column index. Schema setup runs through
 * initTable, which creates the ten-column table if it is absent, and validateTable, which checks
 * an existing table and fills the static index fields and the columnIndices map that every
 * accessor depends on. Because of that, validateTable must run before any accessor is used.
 * Objects enter storage by copying an unmanaged instance (copy or copyOrUpdate), from a
 * JSONObject, or from a streamed JsonReader; each of these creates the row first and then sets the
 * fields through the setters. equals and hashCode identify an object by Realm path, table name and
 * row index rather than by its field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import garratro.turboeditor.util.compat.SmbAccount;

public class SmbAccountRealmProxy extends SmbAccount
    implements RealmObjectProxy {

    /**
     * Column positions for each field, shared by all instances. They stay 0 until validateTable
     * assigns them from the actual table, so the accessors address the right columns only after
     * that call.
     */
    private static long INDEX_CONNECTIONNAME;
    private static long INDEX_USERNAME;
    private static long INDEX_PASSWORD;
    private static long INDEX_HOST;
    private static long INDEX_PORT;
    private static long INDEX_REMOTEFOLDER;
    private static long INDEX_LOCALFOLDER;
    private static long INDEX_DOMAIN;
    private static long INDEX_TIMEZONE;
    private static long INDEX_ALWAYSASKFORCREDENTIALS;

    /**
     * Field names in the same order as the columns initTable creates; validateTable walks this
     * list to build columnIndices.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("connectionName");
        fieldNames.add("username");
        fieldNames.add("password");
        fieldNames.add("host");
        fieldNames.add("port");
        fieldNames.add("remoteFolder");
        fieldNames.add("localFolder");
        fieldNames.add("domain");
        fieldNames.add("timezone");
        fieldNames.add("alwaysAskForCredentials");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Name-to-column map, rebuilt on every validateTable call and null before the first one.
     */
    private static Map<String, Long> columnIndices;

    /**
     * Creates a new row in the target realm and fills it from newObject, turning each null string
     * into an empty string. The cache entry is written before the fields, so newObject already
     * maps to its stored copy while the setters run.
     */
    public static SmbAccount copy(Realm realm, SmbAccount newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        SmbAccount realmObject = realm.createObject(SmbAccount.class);
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setConnectionName(newObject.getConnectionName() != null ? newObject.getConnectionName() : "");
        realmObject.setUsername(newObject.getUsername() != null ? newObject.getUsername() : "");
        realmObject.setPassword(newObject.getPassword() != null ? newObject.getPassword() : "");
        realmObject.setHost(newObject.getHost() != null ? newObject.getHost() : "");
        // Port and the boolean are primitives, so they are copied without a null check.
        realmObject.setPort(newObject.getPort());
        realmObject.setRemoteFolder(newObject.getRemoteFolder() != null ? newObject.getRemoteFolder() : "");
        realmObject.setLocalFolder(newObject.getLocalFolder() != null ? newObject.getLocalFolder() : "");
        realmObject.setDomain(newObject.getDomain() != null ? newObject.getDomain() : "");
        realmObject.setTimezone(newObject.getTimezone() != null ? newObject.getTimezone() : "");
        realmObject.setAlwaysAskForCredentials(newObject.isAlwaysAskForCredentials());
        return realmObject;
    }

    public static SmbAccount copyOrUpdate(Realm realm, SmbAccount object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // An object already attached to a Realm with the same file path is returned unchanged. One
        // that is unattached (realm null) or attached elsewhere gets a fresh row, so passing the
        // same foreign object twice creates two rows.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    /**
     * Creates a new row and sets only keys that are present with a non-null value. org.json's
     * isNull is true both for an absent key and for an explicit null, so such fields keep whatever
     * the new row starts with. A value that cannot be converted, such as port given as "abc",
     * makes the getter throw JSONException after the row has already been created.
     */
    public static SmbAccount createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        SmbAccount obj = realm.createObject(SmbAccount.class);
        if (!json.isNull("connectionName")) {
            obj.setConnectionName(json.getString("connectionName"));
        }
        if (!json.isNull("username")) {
            obj.setUsername(json.getString("username"));
        }
        if (!json.isNull("password")) {
            obj.setPassword(json.getString("password"));
        }
        if (!json.isNull("host")) {
            obj.setHost(json.getString("host"));
        }
        if (!json.isNull("port")) {
            obj.setPort(json.getInt("port"));
        }
        if (!json.isNull("remoteFolder")) {
            obj.setRemoteFolder(json.getString("remoteFolder"));
        }
        if (!json.isNull("localFolder")) {
            obj.setLocalFolder(json.getString("localFolder"));
        }
        if (!json.isNull("domain")) {
            obj.setDomain(json.getString("domain"));
        }
        if (!json.isNull("timezone")) {
            obj.setTimezone(json.getString("timezone"));
        }
        if (!json.isNull("alwaysAskForCredentials")) {
            obj.setAlwaysAskForCredentials(json.getBoolean("alwaysAskForCredentials"));
        }
        return obj;
    }

    /**
     * Reads one JSON object from the stream into a new row. The reader must sit just before the
     * opening brace, and it is left just after the closing one.
     */
    public static SmbAccount createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        SmbAccount obj = realm.createObject(SmbAccount.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Known fields with a non-null value are read; anything else is skipped
            if (name.equals("connectionName") && reader.peek() != JsonToken.NULL) {
                obj.setConnectionName(reader.nextString());
            } else if (name.equals("username") && reader.peek() != JsonToken.NULL) {
                obj.setUsername(reader.nextString());
            } else if (name.equals("password") && reader.peek() != JsonToken.NULL) {
                obj.setPassword(reader.nextString());
            } else if (name.equals("host") && reader.peek() != JsonToken.NULL) {
                obj.setHost(reader.nextString());
            } else if (name.equals("port") && reader.peek() != JsonToken.NULL) {
                // nextInt makes the reader throw when the value cannot be read as an int, after
                // the row already exists.
                obj.setPort(reader.nextInt());
            } else if (name.equals("remoteFolder") && reader.peek() != JsonToken.NULL) {
                obj.setRemoteFolder(reader.nextString());
            } else if (name.equals("localFolder") && reader.peek() != JsonToken.NULL) {
                obj.setLocalFolder(reader.nextString());
            } else if (name.equals("domain") && reader.peek() != JsonToken.NULL) {
                obj.setDomain(reader.nextString());
            } else if (name.equals("timezone") && reader.peek() != JsonToken.NULL) {
                obj.setTimezone(reader.nextString());
            } else if (name.equals("alwaysAskForCredentials") && reader.peek() != JsonToken.NULL) {
                obj.setAlwaysAskForCredentials(reader.nextBoolean());
            } else {
                // Consumes both unknown members and explicit nulls of known fields. For
                // {"port":null,"x":1}, neither value is applied and the loop moves on to the next
                // name.
                reader.skipValue();
            }
        }
        // endObject expects the closing brace next, which holds only because every member value,
        // skipped ones included, was consumed in the loop.
        reader.endObject();
        return obj;
    }

    /**
     * Storage name of the backing table, the same literal that initTable and validateTable use.
     */
    public static String getTableName() {
        return "class_SmbAccount";
    }

    /**
     * Hands out the unmodifiable list, so callers cannot reorder or change the names that
     * validateTable walks.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Creates the table with ten columns in FIELD_NAMES order when it does not exist. An existing
     * table is returned as it is, with no check of its columns; that check is left to
     * validateTable.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_SmbAccount")) {
            Table table = transaction.getTable("class_SmbAccount");
            table.addColumn(ColumnType.STRING, "connectionName");
            table.addColumn(ColumnType.STRING, "username");
            table.addColumn(ColumnType.STRING, "password");
            table.addColumn(ColumnType.STRING, "host");
            table.addColumn(ColumnType.INTEGER, "port");
            table.addColumn(ColumnType.STRING, "remoteFolder");
            table.addColumn(ColumnType.STRING, "localFolder");
            table.addColumn(ColumnType.STRING, "domain");
            table.addColumn(ColumnType.STRING, "timezone");
            table.addColumn(ColumnType.BOOLEAN, "alwaysAskForCredentials");
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_SmbAccount");
    }

    /**
     * Throws RealmMigrationNeededException unless the table exists, has exactly ten columns, and
     * holds each expected field with the expected type. On success, columnIndices and the INDEX_
     * fields point at the table's actual column positions, which may differ from the order
     * initTable uses.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_SmbAccount")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The SmbAccount class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_SmbAccount");
        // A table with 11 columns fails here even if all ten expected fields exist, because the
        // count must match exactly.
        if (table.getColumnCount() != 10) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 10 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Reading columns 0 through 9 relies on the count check above, which proved there are
        // exactly ten.
        for (long i = 0; i < 10; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // The shared map is replaced before the name checks, so a failure in the loop below leaves
        // it holding only the fields found so far.
        columnIndices = new HashMap<String, Long>();

        for (String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            // getColumnIndex yields -1 for an absent name. That aborts validation before any
            // INDEX_ field is changed.
            if (index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type SmbAccount");
            }
            columnIndices.put(fieldName, index);
        }

        // Every name was found in the loop above, so none of these lookups returns -1. They run
        // before the type checks, so a table that then fails a type check still leaves these
        // indices updated.
        INDEX_CONNECTIONNAME = table.getColumnIndex("connectionName");
        INDEX_USERNAME = table.getColumnIndex("username");
        INDEX_PASSWORD = table.getColumnIndex("password");
        INDEX_HOST = table.getColumnIndex("host");
        INDEX_PORT = table.getColumnIndex("port");
        INDEX_REMOTEFOLDER = table.getColumnIndex("remoteFolder");
        INDEX_LOCALFOLDER = table.getColumnIndex("localFolder");
        INDEX_DOMAIN = table.getColumnIndex("domain");
        INDEX_TIMEZONE = table.getColumnIndex("timezone");
        INDEX_ALWAYSASKFORCREDENTIALS = table.getColumnIndex("alwaysAskForCredentials");

        // Each field is then checked for its column type. For example, a port column stored as
        // STRING fails at the INTEGER check below.
        if (!columnTypes.containsKey("connectionName")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'connectionName'");
        }
        if (columnTypes.get("connectionName") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'connectionName'");
        }

        if (!columnTypes.containsKey("username")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'username'");
        }
        if (columnTypes.get("username") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'username'");
        }

        if (!columnTypes.containsKey("password")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'password'");
        }
        if (columnTypes.get("password") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'password'");
        }

        if (!columnTypes.containsKey("host")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'host'");
        }
        if (columnTypes.get("host") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'host'");
        }

        if (!columnTypes.containsKey("port")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'port'");
        }
        if (columnTypes.get("port") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'port'");
        }

        if (!columnTypes.containsKey("remoteFolder")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'remoteFolder'");
        }
        if (columnTypes.get("remoteFolder") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'remoteFolder'");
        }

        if (!columnTypes.containsKey("localFolder")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'localFolder'");
        }
        if (columnTypes.get("localFolder") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'localFolder'");
        }

        if (!columnTypes.containsKey("domain")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'domain'");
        }
        if (columnTypes.get("domain") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'domain'");
        }

        if (!columnTypes.containsKey("timezone")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'timezone'");
        }
        if (columnTypes.get("timezone") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'timezone'");
        }

        if (!columnTypes.containsKey("alwaysAskForCredentials")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'alwaysAskForCredentials'");
        }
        if (columnTypes.get("alwaysAskForCredentials") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'alwaysAskForCredentials'");
        }
    }

    /**
     * Returns the shared map built by the last validateTable call, or null if it has not run.
     * Callers receive the map itself, not a copy.
     */
    public static Map<String, Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * Each accessor calls realm.checkIfValid before touching the row, then addresses its column
     * through the static index that validateTable set.
     */
    @Override
    public String getConnectionName() {
        realm.checkIfValid();
        return row.getString(INDEX_CONNECTIONNAME);
    }

    @Override
    public void setConnectionName(String value) {
        realm.checkIfValid();
        row.setString(INDEX_CONNECTIONNAME, value);
    }

    @Override
    public String getUsername() {
        realm.checkIfValid();
        return row.getString(INDEX_USERNAME);
    }

    @Override
    public void setUsername(String value) {
        realm.checkIfValid();
        row.setString(INDEX_USERNAME, value);
    }

    @Override
    public String getPassword() {
        realm.checkIfValid();
        return row.getString(INDEX_PASSWORD);
    }

    @Override
    public void setPassword(String value) {
        realm.checkIfValid();
        row.setString(INDEX_PASSWORD, value);
    }

    @Override
    public String getHost() {
        realm.checkIfValid();
        return row.getString(INDEX_HOST);
    }

    @Override
    public void setHost(String value) {
        realm.checkIfValid();
        row.setString(INDEX_HOST, value);
    }

    @Override
    public int getPort() {
        realm.checkIfValid();
        // Columns hold longs, so the value is narrowed to int by keeping the low 32 bits; a stored
        // 4294967297 would read back as 1.
        return (int) row.getLong(INDEX_PORT);
    }

    @Override
    public void setPort(int value) {
        realm.checkIfValid();
        // The int widens to long without loss, so any int written here reads back unchanged
        // through getPort.
        row.setLong(INDEX_PORT, value);
    }

    @Override
    public String getRemoteFolder() {
        realm.checkIfValid();
        return row.getString(INDEX_REMOTEFOLDER);
    }

    @Override
    public void setRemoteFolder(String value) {
        realm.checkIfValid();
        row.setString(INDEX_REMOTEFOLDER, value);
    }

    @Override
    public String getLocalFolder() {
        realm.checkIfValid();
        return row.getString(INDEX_LOCALFOLDER);
    }

    @Override
    public void setLocalFolder(String value) {
        realm.checkIfValid();
        row.setString(INDEX_LOCALFOLDER, value);
    }

    @Override
    public String getDomain() {
        realm.checkIfValid();
        return row.getString(INDEX_DOMAIN);
    }

    @Override
    public void setDomain(String value) {
        realm.checkIfValid();
        row.setString(INDEX_DOMAIN, value);
    }

    @Override
    public String getTimezone() {
        realm.checkIfValid();
        return row.getString(INDEX_TIMEZONE);
    }

    @Override
    public void setTimezone(String value) {
        realm.checkIfValid();
        row.setString(INDEX_TIMEZONE, value);
    }

    @Override
    public boolean isAlwaysAskForCredentials() {
        realm.checkIfValid();
        return row.getBoolean(INDEX_ALWAYSASKFORCREDENTIALS);
    }

    @Override
    public void setAlwaysAskForCredentials(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_ALWAYSASKFORCREDENTIALS, value);
    }

    @Override
    public String toString() {
        // Checked first because the getters below run realm.checkIfValid, so an invalid object
        // yields a fixed marker string without reaching them.
        if (!isValid()) {
            return "Invalid object";
        }
        // Builds SmbAccount =
        // [{connectionName:a},{username:b},...,{alwaysAskForCredentials:false}], one braced pair
        // per field in FIELD_NAMES order, separated by commas. A null string would appear as null.
        StringBuilder stringBuilder = new StringBuilder("SmbAccount = [");
        stringBuilder.append("{");
        stringBuilder.append("connectionName:");
        stringBuilder.append(getConnectionName());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("username:");
        stringBuilder.append(getUsername());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("password:");
        stringBuilder.append(getPassword());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("host:");
        stringBuilder.append(getHost());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("port:");
        stringBuilder.append(getPort());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("remoteFolder:");
        stringBuilder.append(getRemoteFolder());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("localFolder:");
        stringBuilder.append(getLocalFolder());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("domain:");
        stringBuilder.append(getDomain());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("timezone:");
        stringBuilder.append(getTimezone());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("alwaysAskForCredentials:");
        stringBuilder.append(isAlwaysAskForCredentials());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // The hash comes from where the row lives, not from its field values, matching equals: an
        // object keeps the same hash after a field changes.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into 32 bits by XOR of its halves. For row 5 this term is 5,
        // giving 31 * (31 * (31 * 17 + pathHash) + tableHash) + 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another instance of this exact proxy class can be equal, so a plain unmanaged
        // SmbAccount with identical fields is never equal to it.
        if (o == null || getClass() != o.getClass()) return false;

        SmbAccountRealmProxy aSmbAccount = (SmbAccountRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aSmbAccount.realm.getPath();
        // Two null paths count as equal, and the same holds for table names below.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aSmbAccount.row.getTable().getName();

        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Objects are equal when path, table name and row index all match, so two proxies for the
        // same stored row are equal whatever their field values.
        if (row.getIndex() != aSmbAccount.row.getIndex()) return false;

        return true;
    }

    /**
     * Overwrites every field of an existing stored object from newObject with the same
     * null-to-empty-string rule as copy, and returns that same object. No row is created and the
     * cache is not touched.
     */
    static SmbAccount update(Realm realm, SmbAccount realmObject, SmbAccount newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setConnectionName(newObject.getConnectionName() != null ? newObject.getConnectionName() : "");
        realmObject.setUsername(newObject.getUsername() != null ? newObject.getUsername() : "");
        realmObject.setPassword(newObject.getPassword() != null ? newObject.getPassword() : "");
        realmObject.setHost(newObject.getHost() != null ? newObject.getHost() : "");
        realmObject.setPort(newObject.getPort());
        realmObject.setRemoteFolder(newObject.getRemoteFolder() != null ? newObject.getRemoteFolder() : "");
        realmObject.setLocalFolder(newObject.getLocalFolder() != null ? newObject.getLocalFolder() : "");
        realmObject.setDomain(newObject.getDomain() != null ? newObject.getDomain() : "");
        realmObject.setTimezone(newObject.getTimezone() != null ? newObject.getTimezone() : "");
        realmObject.setAlwaysAskForCredentials(newObject.isAlwaysAskForCredentials());
        return realmObject;
    }

}
