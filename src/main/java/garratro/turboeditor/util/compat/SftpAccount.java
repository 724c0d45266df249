/*
 * Persists one SFTP connection's settings as a Realm object, with password login and key-based
 * login fields side by side. Realm stores each private field as a column, and the accessors are
 * the only way in. GenericAccount's SftpAccount constructor copies the connection fields, the
 * charset, the key path, the passphrase flag and the passphrase. Timezone and
 * alwaysAskForCredentials exist only on this record.
 */
package garratro.turboeditor.util.compat;

import io.realm.RealmObject;

public class SftpAccount extends RealmObject {
    private String connectionName;
    private String username;
    private String password;
    private String host;
    /**
     * Stored as given with no range check; an unset record reads back as 0.
     */
    private int port;
    private String remoteFolder;
    private String localFolder;
    private String charset;
    private String privateKeyPath;
    /**
     * Kept separate from passphrase: the stored passphrase string is copied to GenericAccount
     * whether or not this flag is set.
     */
    private boolean usePassphrase;
    /**
     * Not carried into GenericAccount, so it can only be read from this record.
     */
    private String timezone;
    private boolean alwaysAskForCredentials;
    private String passphrase;

    public String getCharset() {
        return charset;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public String getHost() {
        return host;
    }

    public String getLocalFolder() {
        return localFolder;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    public String getPrivateKeyPath() {
        return privateKeyPath;
    }

    public String getRemoteFolder() {
        return remoteFolder;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getUsername() {
        return username;
    }

    public boolean isAlwaysAskForCredentials() {
        return alwaysAskForCredentials;
    }

    public boolean isUsePassphrase() {
        return usePassphrase;
    }

    public void setAlwaysAskForCredentials(boolean alwaysAskForCredentials) {
        this.alwaysAskForCredentials = alwaysAskForCredentials;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setLocalFolder(String localFolder) {
        this.localFolder = localFolder;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setPrivateKeyPath(String privateKeyPath) {
        this.privateKeyPath = privateKeyPath;
    }

    public void setRemoteFolder(String remoteFolder) {
        this.remoteFolder = remoteFolder;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setUsePassphrase(boolean usePassphrase) {
        this.usePassphrase = usePassphrase;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
