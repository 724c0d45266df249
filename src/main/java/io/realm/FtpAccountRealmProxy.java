/*
 * Maps the FtpAccount model onto a Realm table named "class_FtpAccount" with thirteen columns.
 * initTable creates that table when it is missing. validateTable checks an existing table and
 * fills the static column-index fields that every getter and setter reads, so it must run before
 * any accessor is used. Each instance is a proxy bound to one stored row through the inherited
 * realm and row fields, so reads and writes go straight to that row instead of to FtpAccount's own
 * fields. The static copy, update and JSON methods create or fill such proxies from a detached
 * FtpAccount, a JSONObject or a streaming JsonReader, and equals and hashCode identify a proxy by
 * Realm file path, table name and row index rather than by field values.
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

import garratro.turboeditor.util.compat.FtpAccount;

/**
 * Declares no instance fields of its own; every value lives in the row reached through the
 * inherited row field, and every accessor below first calls realm.checkIfValid() before touching
 * that row.
 */
public class FtpAccountRealmProxy extends FtpAccount
    implements RealmObjectProxy {

    /**
     * The order here matches the order in which initTable adds columns, and validateTable walks
     * this list to build columnIndices; wrapping it as unmodifiable keeps callers of getFieldNames
     * from changing the list.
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
        fieldNames.add("ftpProtocol");
        fieldNames.add("isPassive");
        fieldNames.add("charset");
        fieldNames.add("timezone");
        fieldNames.add("account");
        fieldNames.add("alwaysAskForCredentials");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Stays null until validateTable runs, and each validation assigns a fresh map instead of
     * clearing the old one, so a caller that kept an earlier map keeps the earlier indices.
     */
    private static Map<String, Long> columnIndices;

    /**
     * These hold the Java default of 0 until validateTable assigns them, so an accessor called
     * before validation would read or write column 0 whatever the field.
     */
    private static long INDEX_CONNECTIONNAME;
    private static long INDEX_USERNAME;
    private static long INDEX_PASSWORD;
    private static long INDEX_HOST;
    private static long INDEX_PORT;
    private static long INDEX_REMOTEFOLDER;
    private static long INDEX_LOCALFOLDER;
    private static long INDEX_FTPPROTOCOL;
    private static long INDEX_ISPASSIVE;
    private static long INDEX_CHARSET;
    private static long INDEX_TIMEZONE;
    private static long INDEX_ACCOUNT;
    private static long INDEX_ALWAYSASKFORCREDENTIALS;

    /**
     * The same literal is repeated in initTable and validateTable, so renaming the table means
     * changing all three places together.
     */
    public static String getTableName() {
        return "class_FtpAccount";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Returns null before the first validateTable call, because only that method assigns the map.
     */
    public static Map<String, Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * Creates and fills the columns only when the table is absent; an existing table is returned
     * as it stands, with no check of its columns, which is left to validateTable.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_FtpAccount")) {
            // hasTable has just returned false, so this getTable call yields a new, empty table
            // that the addColumn calls then shape in FIELD_NAMES order.
            Table table = transaction.getTable("class_FtpAccount");
            table.addColumn(ColumnType.STRING, "connectionName");
            table.addColumn(ColumnType.STRING, "username");
            table.addColumn(ColumnType.STRING, "password");
            table.addColumn(ColumnType.STRING, "host");
            // port and ftpProtocol are stored as Realm INTEGER columns, which hold longs; the int
            // accessors narrow them on read and widen them on write.
            table.addColumn(ColumnType.INTEGER, "port");
            table.addColumn(ColumnType.STRING, "remoteFolder");
            table.addColumn(ColumnType.STRING, "localFolder");
            table.addColumn(ColumnType.INTEGER, "ftpProtocol");
            table.addColumn(ColumnType.BOOLEAN, "isPassive");
            table.addColumn(ColumnType.STRING, "charset");
            table.addColumn(ColumnType.STRING, "timezone");
            table.addColumn(ColumnType.STRING, "account");
            table.addColumn(ColumnType.BOOLEAN, "alwaysAskForCredentials");
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_FtpAccount");
    }

    /**
     * Throws RealmMigrationNeededException, carrying the Realm file path, on the first mismatch it
     * finds: missing table, wrong column count, missing field, then wrong column type.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_FtpAccount")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The FtpAccount class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_FtpAccount");
        // The count must be exactly 13; a table with an extra or a dropped column, say 12 columns,
        // fails here with "expected 13 but was 12" before any name is looked up.
        if (table.getColumnCount() != 13) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 13 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // The count check just above guarantees that indices 0 through 12 all exist, so this loop
        // can read every column's name and type without a bounds check.
        for (long i = 0; i < 13; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        columnIndices = new HashMap<String, Long>();
        for (String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            // getColumnIndex reports an unknown name as -1; a table whose "host" column had been
            // renamed would fail here with "Field 'host' not found for type FtpAccount".
            if (index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type FtpAccount");
            }
            columnIndices.put(fieldName, index);
        }

        // These assignments, like columnIndices above, happen before the type checks below, so a
        // type mismatch throws only after the cached indices have already been updated.
        INDEX_CONNECTIONNAME = table.getColumnIndex("connectionName");
        INDEX_USERNAME = table.getColumnIndex("username");
        INDEX_PASSWORD = table.getColumnIndex("password");
        INDEX_HOST = table.getColumnIndex("host");
        INDEX_PORT = table.getColumnIndex("port");
        INDEX_REMOTEFOLDER = table.getColumnIndex("remoteFolder");
        INDEX_LOCALFOLDER = table.getColumnIndex("localFolder");
        INDEX_FTPPROTOCOL = table.getColumnIndex("ftpProtocol");
        INDEX_ISPASSIVE = table.getColumnIndex("isPassive");
        INDEX_CHARSET = table.getColumnIndex("charset");
        INDEX_TIMEZONE = table.getColumnIndex("timezone");
        INDEX_ACCOUNT = table.getColumnIndex("account");
        INDEX_ALWAYSASKFORCREDENTIALS = table.getColumnIndex("alwaysAskForCredentials");

        // Each field is checked for presence and then for the exact column type. For example, a
        // "port" column stored as STRING fails with "Invalid type 'int' for field 'port'"; the
        // message names the Java type expected, not the type found.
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
        if (!columnTypes.containsKey("ftpProtocol")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'ftpProtocol'");
        }
        if (columnTypes.get("ftpProtocol") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'ftpProtocol'");
        }
        if (!columnTypes.containsKey("isPassive")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'isPassive'");
        }
        if (columnTypes.get("isPassive") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'isPassive'");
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
        if (!columnTypes.containsKey("account")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'account'");
        }
        if (columnTypes.get("account") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'account'");
        }
        if (!columnTypes.containsKey("alwaysAskForCredentials")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'alwaysAskForCredentials'");
        }
        if (columnTypes.get("alwaysAskForCredentials") != ColumnType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'alwaysAskForCredentials'");
        }
    }

    /**
     * Every getter and setter follows one pattern: validity check on the owning Realm, then a
     * single read or write on the row at the column index cached by validateTable.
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
        // The stored long is narrowed to int, so only its low 32 bits survive; a value of
        // 4294967297 written by some other path would read back as 1. Values written through
        // setPort always fit.
        return (int) row.getLong(INDEX_PORT);
    }

    @Override
    public void setPort(int value) {
        realm.checkIfValid();
        // The int widens to long without loss, so a value stored here reads back unchanged through
        // getPort.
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
    public int getFtpProtocol() {
        realm.checkIfValid();
        // Narrowed the same way as port: the stored long is cast to int and keeps only its low 32
        // bits.
        return (int) row.getLong(INDEX_FTPPROTOCOL);
    }

    @Override
    public void setFtpProtocol(int value) {
        realm.checkIfValid();
        row.setLong(INDEX_FTPPROTOCOL, value);
    }

    @Override
    public boolean isPassive() {
        realm.checkIfValid();
        // The accessor names drop the "is" prefix on the setter side (setPassive), while the
        // column keeps the full name "isPassive".
        return row.getBoolean(INDEX_ISPASSIVE);
    }

    @Override
    public void setPassive(boolean value) {
        realm.checkIfValid();
        row.setBoolean(INDEX_ISPASSIVE, value);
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
    public String getAccount() {
        realm.checkIfValid();
        return row.getString(INDEX_ACCOUNT);
    }

    @Override
    public void setAccount(String value) {
        realm.checkIfValid();
        row.setString(INDEX_ACCOUNT, value);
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
     * Avoids a second copy when the object is already stored in this Realm file, and returns it as
     * is; an unmanaged object, or one from a different file, goes to copy and becomes a new row.
     */
    public static FtpAccount copyOrUpdate(Realm realm, FtpAccount object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // A plain FtpAccount built with new has no realm, so the null test sends it to copy;
        // Realms are told apart by file path, not by instance identity.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    /**
     * Always creates a new row, even if an equal account is already stored, and fills it field by
     * field from newObject through the proxy's setters.
     */
    public static FtpAccount copy(Realm realm, FtpAccount newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        FtpAccount realmObject = realm.createObject(FtpAccount.class);
        // The source is mapped to the new proxy before any field is copied, so the cache already
        // holds the pair while the setters below run.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        // String fields are never stored as null through this path: a null source value becomes
        // the empty string, so a copied account with no password reads back "" rather than null.
        realmObject.setConnectionName(newObject.getConnectionName() != null ? newObject.getConnectionName() : "");
        realmObject.setUsername(newObject.getUsername() != null ? newObject.getUsername() : "");
        realmObject.setPassword(newObject.getPassword() != null ? newObject.getPassword() : "");
        realmObject.setHost(newObject.getHost() != null ? newObject.getHost() : "");
        // Primitive fields have no null case and are copied as they are.
        realmObject.setPort(newObject.getPort());
        realmObject.setRemoteFolder(newObject.getRemoteFolder() != null ? newObject.getRemoteFolder() : "");
        realmObject.setLocalFolder(newObject.getLocalFolder() != null ? newObject.getLocalFolder() : "");
        realmObject.setFtpProtocol(newObject.getFtpProtocol());
        realmObject.setPassive(newObject.isPassive());
        realmObject.setCharset(newObject.getCharset() != null ? newObject.getCharset() : "");
        realmObject.setTimezone(newObject.getTimezone() != null ? newObject.getTimezone() : "");
        realmObject.setAccount(newObject.getAccount() != null ? newObject.getAccount() : "");
        realmObject.setAlwaysAskForCredentials(newObject.isAlwaysAskForCredentials());
        return realmObject;
    }

    /**
     * Always creates a new row. A key is skipped both when it is absent and when it holds JSON
     * null, since org.json's isNull is true in either case; such fields keep whatever createObject
     * gave them. For example, {"host":"a","port":21} sets only host and port.
     */
    public static FtpAccount createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        FtpAccount obj = realm.createObject(FtpAccount.class);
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
            // getInt and getBoolean throw JSONException when the value cannot be read as that
            // type; the row already exists at that point, and any fields set before the failing
            // key stay written.
            obj.setPort(json.getInt("port"));
        }
        if (!json.isNull("remoteFolder")) {
            obj.setRemoteFolder(json.getString("remoteFolder"));
        }
        if (!json.isNull("localFolder")) {
            obj.setLocalFolder(json.getString("localFolder"));
        }
        if (!json.isNull("ftpProtocol")) {
            obj.setFtpProtocol(json.getInt("ftpProtocol"));
        }
        if (!json.isNull("isPassive")) {
            obj.setPassive(json.getBoolean("isPassive"));
        }
        if (!json.isNull("charset")) {
            obj.setCharset(json.getString("charset"));
        }
        if (!json.isNull("timezone")) {
            obj.setTimezone(json.getString("timezone"));
        }
        if (!json.isNull("account")) {
            obj.setAccount(json.getString("account"));
        }
        if (!json.isNull("alwaysAskForCredentials")) {
            obj.setAlwaysAskForCredentials(json.getBoolean("alwaysAskForCredentials"));
        }
        return obj;
    }

    /**
     * The reader must be positioned just before an object's opening brace. Keys may come in any
     * order, and each recognised name routes its value to the matching setter.
     */
    public static FtpAccount createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        FtpAccount obj = realm.createObject(FtpAccount.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("connectionName")) {
                // A JSON null must still be consumed, so skipValue advances the reader past it and
                // the field keeps the value createObject gave it.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setConnectionName(reader.nextString());
                }
            } else if (name.equals("username")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setUsername(reader.nextString());
                }
            } else if (name.equals("password")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setPassword(reader.nextString());
                }
            } else if (name.equals("host")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setHost(reader.nextString());
                }
            } else if (name.equals("port")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    // nextInt fails with an exception when the token cannot be read as an int, for
                    // example a fractional number; the row created above stays in place with the
                    // fields read so far.
                    obj.setPort(reader.nextInt());
                }
            } else if (name.equals("remoteFolder")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setRemoteFolder(reader.nextString());
                }
            } else if (name.equals("localFolder")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setLocalFolder(reader.nextString());
                }
            } else if (name.equals("ftpProtocol")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setFtpProtocol(reader.nextInt());
                }
            } else if (name.equals("isPassive")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setPassive(reader.nextBoolean());
                }
            } else if (name.equals("charset")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setCharset(reader.nextString());
                }
            } else if (name.equals("timezone")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setTimezone(reader.nextString());
                }
            } else if (name.equals("account")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setAccount(reader.nextString());
                }
            } else if (name.equals("alwaysAskForCredentials")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                } else {
                    obj.setAlwaysAskForCredentials(reader.nextBoolean());
                }
            } else {
                // Names that match no field have their whole value skipped, nested objects and
                // arrays included, so extra keys in the input do not stop the parse.
                reader.skipValue();
            }
        }
        // Consumes the closing brace, leaving the reader just after this object so a caller can go
        // on reading an enclosing array or object.
        reader.endObject();
        return obj;
    }

    /**
     * Overwrites every field of an existing row with newObject's values, using the same rule as
     * copy: null strings are stored as "". Returns the same realmObject it was given, not a new
     * row.
     */
    static FtpAccount update(Realm realm, FtpAccount realmObject, FtpAccount newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setConnectionName(newObject.getConnectionName() != null ? newObject.getConnectionName() : "");
        realmObject.setUsername(newObject.getUsername() != null ? newObject.getUsername() : "");
        realmObject.setPassword(newObject.getPassword() != null ? newObject.getPassword() : "");
        realmObject.setHost(newObject.getHost() != null ? newObject.getHost() : "");
        realmObject.setPort(newObject.getPort());
        realmObject.setRemoteFolder(newObject.getRemoteFolder() != null ? newObject.getRemoteFolder() : "");
        realmObject.setLocalFolder(newObject.getLocalFolder() != null ? newObject.getLocalFolder() : "");
        realmObject.setFtpProtocol(newObject.getFtpProtocol());
        realmObject.setPassive(newObject.isPassive());
        realmObject.setCharset(newObject.getCharset() != null ? newObject.getCharset() : "");
        realmObject.setTimezone(newObject.getTimezone() != null ? newObject.getTimezone() : "");
        realmObject.setAccount(newObject.getAccount() != null ? newObject.getAccount() : "");
        realmObject.setAlwaysAskForCredentials(newObject.isAlwaysAskForCredentials());
        return realmObject;
    }

    @Override
    public String toString() {
        // The validity test comes first because every getter below calls realm.checkIfValid(), so
        // an invalid object is reported as a fixed string instead of going through those getters.
        if (!isValid()) { return "Invalid object"; }
        // Produces one bracketed group per field in FIELD_NAMES order, e.g. "FtpAccount =
        // [{connectionName:home},{username:u},...,{alwaysAskForCredentials:false}]", with every
        // stored value printed as it is.
        StringBuilder stringBuilder = new StringBuilder("FtpAccount = [");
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
        stringBuilder.append("{ftpProtocol:");
        stringBuilder.append(getFtpProtocol());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isPassive:");
        stringBuilder.append(isPassive());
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
        stringBuilder.append("{account:");
        stringBuilder.append(getAccount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{alwaysAskForCredentials:");
        stringBuilder.append(isAlwaysAskForCredentials());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Built only from where the row lives, not from its field values, so editing a field does not
     * change the hash, and two rows holding identical data still hash apart.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        // Uses the common 17/31 multiply-and-add scheme; a null path or table name contributes 0
        // instead of throwing.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into an int by XOR-ing its high half onto its low half; for a row
        // index of 5 the high half is 0, so 5 is added.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row of the same table in the same Realm
     * file, which keeps this method consistent with hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class test means a plain FtpAccount never equals a proxy, even when every
        // field matches.
        if (o == null || getClass() != o.getClass()) return false;

        FtpAccountRealmProxy aFtpAccount = (FtpAccountRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aFtpAccount.realm.getPath();
        // Null-safe comparison: two null paths count as equal, while a null path against a
        // non-null one does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aFtpAccount.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Row indices are compared last, once the file and table are known to match.
        if (row.getIndex() != aFtpAccount.row.getIndex()) return false;

        return true;
    }

}
