/*
 * Maps SftpAccount objects onto a Realm table named "class_SftpAccount" with thirteen string,
 * integer and boolean columns. Static methods create that table, check an existing table against
 * the expected schema and record where each column sits, and fill new rows from another
 * SftpAccount, a JSONObject or a streamed JsonReader. The instance getters and setters read and
 * write the proxy's own row through the static INDEX_ fields, and validateTable is the only place
 * that sets those fields, so it has to run before any accessor is used. Equality and hashing
 * identify an account by realm path, table name and row index, not by field values.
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

import garratro.turboeditor.util.compat.SftpAccount;

/**
 * Replaces each SftpAccount property with a read or write on the row of the inherited realm and
 * row fields. The plain fields of the superclass are never used by these overrides.
 */
public class SftpAccountRealmProxy extends SftpAccount
    implements RealmObjectProxy {

    /**
     * Column positions for each field, shared by every proxy of this class. They stay at Java's
     * default of 0 until validateTable reads the real positions from the table.
     */
    private static long INDEX_CONNECTIONNAME;
    private static long INDEX_USERNAME;
    private static long INDEX_PASSWORD;
    private static long INDEX_HOST;
    private static long INDEX_PORT;
    private static long INDEX_REMOTEFOLDER;
    private static long INDEX_LOCALFOLDER;
    private static long INDEX_PRIVATEKEYPATH;
    private static long INDEX_USEPASSPHRASE;
    private static long INDEX_PASSPHRASE;
    private static long INDEX_CHARSET;
    private static long INDEX_TIMEZONE;
    private static long INDEX_ALWAYSASKFORCREDENTIALS;

    /**
     * The thirteen persisted field names, in the same order that initTable adds the columns.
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
        fieldNames.add("privateKeyPath");
        fieldNames.add("usePassphrase");
        fieldNames.add("passphrase");
        fieldNames.add("charset");
        fieldNames.add("timezone");
        fieldNames.add("alwaysAskForCredentials");
        // Wrapped as unmodifiable because getFieldNames hands this same list to callers, who
        // therefore cannot change it.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Name-to-position map filled by validateTable. It is null before that method first runs, and
     * each later run replaces it with a new map.
     */
    private static Map<String, Long> columnIndices;

    /**
     * Creates a new row in the given realm and copies every field of newObject into it, then
     * returns the managed object in place of the input. The cache maps the source object to its
     * copy.
     */
    public static SftpAccount copy(Realm realm, SftpAccount newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // The copy is added to the cache before it is fully populated.
        SftpAccount realmObject = realm.createObject(SftpAccount.class);
        cache.put(newObject, (RealmObjectProxy) realmObject);

        // A null string on the source is stored as "" instead, so a copied row never takes a null
        // from this path. For example, a null passphrase comes back from getPassphrase() as "".
        realmObject.setConnectionName(newObject.getConnectionName() != null ? newObject.getConnectionName() : "");
        realmObject.setUsername(newObject.getUsername() != null ? newObject.getUsername() : "");
        realmObject.setPassword(newObject.getPassword() != null ? newObject.getPassword() : "");
        realmObject.setHost(newObject.getHost() != null ? newObject.getHost() : "");
        // Primitive fields (port and the two booleans) cannot be null, so they are copied as they
        // are.
        realmObject.setPort(newObject.getPort());
        realmObject.setRemoteFolder(newObject.getRemoteFolder() != null ? newObject.getRemoteFolder() : "");
        realmObject.setLocalFolder(newObject.getLocalFolder() != null ? newObject.getLocalFolder() : "");
        realmObject.setPrivateKeyPath(newObject.getPrivateKeyPath() != null ? newObject.getPrivateKeyPath() : "");
        realmObject.setUsePassphrase(newObject.isUsePassphrase());
        realmObject.setPassphrase(newObject.getPassphrase() != null ? newObject.getPassphrase() : "");
        realmObject.setCharset(newObject.getCharset() != null ? newObject.getCharset() : "");
        realmObject.setTimezone(newObject.getTimezone() != null ? newObject.getTimezone() : "");
        realmObject.setAlwaysAskForCredentials(newObject.isAlwaysAskForCredentials());
        return realmObject;
    }

    /**
     * Returns the object itself when it already belongs to a realm stored at the same file path.
     * Otherwise it makes a new copy in the target realm.
     */
    public static SftpAccount copyOrUpdate(Realm realm, SftpAccount object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // Objects are matched by the realm's path and not by instance. This means an object from
        // another Realm instance opened on the same file is also returned without copying.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    /**
     * Creates one new row and sets only the fields the JSON gives a non-null value for. Every
     * other column keeps whatever value the new row starts with.
     */
    public static SftpAccount createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // The row is created before any key is read. If a later key throws JSONException, the row
        // stays in the realm with only the fields set up to that point.
        SftpAccount obj = realm.createObject(SftpAccount.class);
        // JSONObject.isNull is true both for a missing key and for an explicit JSON null, so
        // {"host":null} and an object with no "host" key both leave host untouched.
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
            // getInt throws JSONException when the value cannot be read as an int.
            obj.setPort(json.getInt("port"));
        }
        if (!json.isNull("remoteFolder")) {
            obj.setRemoteFolder(json.getString("remoteFolder"));
        }
        if (!json.isNull("localFolder")) {
            obj.setLocalFolder(json.getString("localFolder"));
        }
        if (!json.isNull("privateKeyPath")) {
            obj.setPrivateKeyPath(json.getString("privateKeyPath"));
        }
        if (!json.isNull("usePassphrase")) {
            // getBoolean throws JSONException when the value cannot be read as a boolean.
            obj.setUsePassphrase(json.getBoolean("usePassphrase"));
        }
        if (!json.isNull("passphrase")) {
            obj.setPassphrase(json.getString("passphrase"));
        }
        if (!json.isNull("charset")) {
            obj.setCharset(json.getString("charset"));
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
     * Streaming version of the JSON import. It reads exactly one JSON object from the reader and
     * sets each recognised field as its name comes up, so the order of keys in the input does not
     * matter.
     */
    public static SftpAccount createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        SftpAccount obj = realm.createObject(SftpAccount.class);
        // The reader must be positioned at the start of an object, or beginObject throws.
        // endObject at the end consumes the closing brace, leaving the reader just after this
        // object.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("connectionName")) {
                // A JSON null still has to be consumed with skipValue so the reader moves on to
                // the next name. The field itself is left unset.
                if (reader.peek() != JsonToken.NULL) {
                    obj.setConnectionName(reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("username")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setUsername(reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("password")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setPassword(reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("host")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setHost(reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("port")) {
                if (reader.peek() != JsonToken.NULL) {
                    // nextInt throws when the token cannot be read as an int, which stops the
                    // import partway through with the row already created.
                    obj.setPort(reader.nextInt());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("remoteFolder")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setRemoteFolder(reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("localFolder")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setLocalFolder(reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("privateKeyPath")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setPrivateKeyPath(reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("usePassphrase")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setUsePassphrase(reader.nextBoolean());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("passphrase")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setPassphrase(reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("charset")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setCharset(reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("timezone")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setTimezone(reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else if (name.equals("alwaysAskForCredentials")) {
                if (reader.peek() != JsonToken.NULL) {
                    obj.setAlwaysAskForCredentials(reader.nextBoolean());
                } else {
                    reader.skipValue();
                }
            } else {
                // Unknown names are skipped together with their whole value, including nested
                // objects or arrays, so extra keys in the input are ignored.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * Returns the SftpAccount table and adds the thirteen columns only when the table does not
     * exist yet. An existing table is returned unchanged and is not checked here.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_SftpAccount")) {
            Table table = transaction.getTable("class_SftpAccount");
            // The order in which the columns are added decides their positions in a new table:
            // connectionName is 0, port is 4, and alwaysAskForCredentials is 12.
            table.addColumn(ColumnType.STRING, "connectionName");
            table.addColumn(ColumnType.STRING, "username");
            table.addColumn(ColumnType.STRING, "password");
            table.addColumn(ColumnType.STRING, "host");
            table.addColumn(ColumnType.INTEGER, "port");
            table.addColumn(ColumnType.STRING, "remoteFolder");
            table.addColumn(ColumnType.STRING, "localFolder");
            table.addColumn(ColumnType.STRING, "privateKeyPath");
            table.addColumn(ColumnType.BOOLEAN, "usePassphrase");
            table.addColumn(ColumnType.STRING, "passphrase");
            table.addColumn(ColumnType.STRING, "charset");
            table.addColumn(ColumnType.STRING, "timezone");
            table.addColumn(ColumnType.BOOLEAN, "alwaysAskForCredentials");
            table.setPrimaryKey("");
            return table;
        }
        // An existing table is returned without any schema check; validateTable is where a
        // mismatch is detected.
        return transaction.getTable("class_SftpAccount");
    }

    /**
     * Checks that the stored table matches this class: the table exists, has exactly thirteen
     * columns, has a column for every field name, and uses the expected type for each. Any
     * mismatch throws RealmMigrationNeededException with the realm's path. It also records every
     * column position for the accessors.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_SftpAccount")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The SftpAccount class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_SftpAccount");
        // The count must match exactly, so extra columns fail as well. A table with 14 columns
        // gives "expected 13 but was 14".
        if (table.getColumnCount() != 13) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 13 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Collects name and type for columns 0 to 12. The count check above makes sure all of
        // these positions exist.
        for (long i = 0; i < 13; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // A missing field throws partway through this loop, after the new map has already replaced
        // the old one.
        columnIndices = new HashMap<String, Long>();
        for (String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            // getColumnIndex returns -1 for a name the table does not have.
            if (index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type SftpAccount");
            }
            columnIndices.put(fieldName, index);
        }
        // Positions are looked up by name, so a table whose columns were added in a different
        // order still maps each field to its own column.
        INDEX_CONNECTIONNAME = table.getColumnIndex("connectionName");
        INDEX_USERNAME = table.getColumnIndex("username");
        INDEX_PASSWORD = table.getColumnIndex("password");
        INDEX_HOST = table.getColumnIndex("host");
        INDEX_PORT = table.getColumnIndex("port");
        INDEX_REMOTEFOLDER = table.getColumnIndex("remoteFolder");
        INDEX_LOCALFOLDER = table.getColumnIndex("localFolder");
        INDEX_PRIVATEKEYPATH = table.getColumnIndex("privateKeyPath");
        INDEX_USEPASSPHRASE = table.getColumnIndex("usePassphrase");
        INDEX_PASSPHRASE = table.getColumnIndex("passphrase");
        INDEX_CHARSET = table.getColumnIndex("charset");
        INDEX_TIMEZONE = table.getColumnIndex("timezone");
        INDEX_ALWAYSASKFORCREDENTIALS = table.getColumnIndex("alwaysAskForCredentials");

        // Each field is checked for presence and then for type. The first mismatch throws, and the
        // message names the expected Java type.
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
        // port is an int in Java but must be stored in an INTEGER column, which the accessors read
        // and write as a long.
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
        if (!columnTypes.containsKey("privateKeyPath")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'privateKeyPath'");
        }
        if (columnTypes.get("privateKeyPath") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'privateKeyPath'");
        }
        if (!columnTypes.containsKey("usePassphrase")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'usePassphrase'");
        }
        if (columnTypes.get("usePassphrase") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'usePassphrase'");
        }
        if (!columnTypes.containsKey("passphrase")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'passphrase'");
        }
        if (columnTypes.get("passphrase") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'passphrase'");
        }
        if (!columnTypes.containsKey("charset")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'charset'");
        }
        if (columnTypes.get("charset") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'charset'");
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
     * The same table name that initTable and validateTable use.
     */
    public static String getTableName() {
        return "class_SftpAccount";
    }

    /**
     * Returns the shared unmodifiable list, in the same order as the columns are created.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Returns the live map from the last validateTable call, or null if that has not run yet.
     */
    public static Map<String, Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * Overwrites every field of an existing managed object with the values of newObject and
     * returns that same object. Null strings become "", just as in copy.
     */
    static SftpAccount update(Realm realm, SftpAccount realmObject, SftpAccount newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setConnectionName(newObject.getConnectionName() != null ? newObject.getConnectionName() : "");
        realmObject.setUsername(newObject.getUsername() != null ? newObject.getUsername() : "");
        realmObject.setPassword(newObject.getPassword() != null ? newObject.getPassword() : "");
        realmObject.setHost(newObject.getHost() != null ? newObject.getHost() : "");
        realmObject.setPort(newObject.getPort());
        realmObject.setRemoteFolder(newObject.getRemoteFolder() != null ? newObject.getRemoteFolder() : "");
        realmObject.setLocalFolder(newObject.getLocalFolder() != null ? newObject.getLocalFolder() : "");
        realmObject.setPrivateKeyPath(newObject.getPrivateKeyPath() != null ? newObject.getPrivateKeyPath() : "");
        realmObject.setUsePassphrase(newObject.isUsePassphrase());
        realmObject.setPassphrase(newObject.getPassphrase() != null ? newObject.getPassphrase() : "");
        realmObject.setCharset(newObject.getCharset() != null ? newObject.getCharset() : "");
        realmObject.setTimezone(newObject.getTimezone() != null ? newObject.getTimezone() : "");
        realmObject.setAlwaysAskForCredentials(newObject.isAlwaysAskForCredentials());
        return realmObject;
    }

    /**
     * Every accessor first calls realm.checkIfValid(), then reads or writes the row at the column
     * position recorded by validateTable.
     */
    @Override
    public String getConnectionName() {
        realm.checkIfValid();
        return row.getString(INDEX_CONNECTIONNAME);
    }

    /**
     * Writes straight to the stored row rather than to a Java field, so the change is visible to
     * other proxies of the same row in this realm.
     */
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

    /**
     * The column holds a long and the getter narrows it to int.
     */
    @Override
    public int getPort() {
        realm.checkIfValid();
        // A stored value outside the int range is truncated. For example, 4294967318 (2^32 + 22)
        // reads back as 22.
        return (int) row.getLong(INDEX_PORT);
    }

    /**
     * Widening int to long loses nothing, so any port written here reads back unchanged.
     */
    @Override
    public void setPort(int value) {
        realm.checkIfValid();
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
    public String getPrivateKeyPath() {
        realm.checkIfValid();
        return row.getString(INDEX_PRIVATEKEYPATH);
    }

    @Override
    public void setPrivateKeyPath(String value) {
        realm.checkIfValid();
        row.setString(INDEX_PRIVATEKEYPATH, value);
    }

    /**
     * Boolean columns are read and written with getBoolean and setBoolean on the same row.
     */
    @Override
    public boolean isUsePassphrase() {
        realm.checkIfValid();
        return row.getBoolean(INDEX_USEPASSPHRASE);
    }

    @Override
    public void setUsePassphrase(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_USEPASSPHRASE, value);
    }

    @Override
    public String getPassphrase() {
        realm.checkIfValid();
        return row.getString(INDEX_PASSPHRASE);
    }

    @Override
    public void setPassphrase(String value) {
        realm.checkIfValid();
        row.setString(INDEX_PASSPHRASE, value);
    }

    @Override
    public String getCharset() {
        realm.checkIfValid();
        return row.getString(INDEX_CHARSET);
    }

    @Override
    public void setCharset(String value) {
        realm.checkIfValid();
        row.setString(INDEX_CHARSET, value);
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

    /**
     * Builds "SftpAccount = [{connectionName:...},{username:...},...]" with all thirteen fields in
     * column order, each in braces and separated by commas.
     */
    @Override
    public String toString() {
        // The validity check comes first. Otherwise the first getter's realm.checkIfValid() would
        // be reached on a row that is no longer valid.
        if (!isValid()) { return "Invalid object"; }
        StringBuilder stringBuilder = new StringBuilder("SftpAccount = [");
        stringBuilder.append("{connectionName:");
        stringBuilder.append(getConnectionName());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{username:");
        stringBuilder.append(getUsername());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{password:");
        stringBuilder.append(getPassword());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{host:");
        stringBuilder.append(getHost());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{port:");
        stringBuilder.append(getPort());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{remoteFolder:");
        stringBuilder.append(getRemoteFolder());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{localFolder:");
        stringBuilder.append(getLocalFolder());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{privateKeyPath:");
        stringBuilder.append(getPrivateKeyPath());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{usePassphrase:");
        stringBuilder.append(isUsePassphrase());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{passphrase:");
        stringBuilder.append(getPassphrase());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{charset:");
        stringBuilder.append(getCharset());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{timezone:");
        stringBuilder.append(getTimezone());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{alwaysAskForCredentials:");
        stringBuilder.append(isAlwaysAskForCredentials());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Hashes the same three values that equals compares, so proxies that are equal always have the
     * same hash.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the high 32 bits of the row index into the low 32 bits. Row 5 gives 5, and row
        // 2^32 + 1 gives (2^32 + 1) ^ 1 = 2^32, which becomes 0 as an int.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point to the same row of the same table in a realm at the
     * same path. Field values are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass() instead of instanceof, so only another SftpAccountRealmProxy can be equal,
        // never a plain SftpAccount.
        if (o == null || getClass() != o.getClass()) return false;

        SftpAccountRealmProxy aSftpAccount = (SftpAccountRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aSftpAccount.realm.getPath();
        // Compares paths while allowing either one to be null; two null paths count as equal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;
        String tableName = row.getTable().getName();
        String otherTableName = aSftpAccount.row.getTable().getName();

        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;
        // The row index is the last and final test: same path, same table and same index mean the
        // same stored account.
        if (row.getIndex() != aSftpAccount.row.getIndex()) return false;

        return true;
    }

}
