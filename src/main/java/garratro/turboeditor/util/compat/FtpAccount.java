/*
 * Persists one FTP connection's settings as a Realm object. Realm stores each private field as a
 * column, and the getters and setters are the only way the rest of the program reads or changes
 * them. GenericAccount's FtpAccount constructor copies the connection fields, the protocol and the
 * passive flag into a serializable object. It leaves out account, timezone and
 * alwaysAskForCredentials, so those values exist only on this record.
 */
package garratro.turboeditor.util.compat;

import io.realm.RealmObject;

public class FtpAccount extends RealmObject {
    private String account;
    private String connectionName;
    private String username;
    private String password;
    private String host;
    /**
     * Stored as given with no range check; a record whose port was never set reads back as 0.
     */
    private int port;
    private String remoteFolder;
    private String localFolder;
    private String charset;
    /**
     * Plain int code copied unchanged into GenericAccount.ftpProtocol; nothing here limits which
     * values are allowed.
     */
    private int ftpProtocol;
    /**
     * Read through isPassive() and written through setPassive(boolean), so the accessor names
     * don't repeat the "is" of the field name.
     */
    private boolean isPassive;
    private String timezone;
    /**
     * Not carried into GenericAccount, so code that holds only the converted object can't see this
     * flag.
     */
    private boolean alwaysAskForCredentials;

    public String getAccount() {
        return account;
    }

    public String getCharset() {
        return charset;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public int getFtpProtocol() {
        return ftpProtocol;
    }

    public String getHost() {
        return host;
    }

    public String getLocalFolder() {
        return localFolder;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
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

    public boolean isPassive() {
        return isPassive;
    }

    public void setAccount(String account) {
        this.account = account;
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

    public void setFtpProtocol(int ftpProtocol) {
        this.ftpProtocol = ftpProtocol;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setLocalFolder(String localFolder) {
        this.localFolder = localFolder;
    }

    public void setPassive(boolean isPassive) {
        this.isPassive = isPassive;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setRemoteFolder(String remoteFolder) {
        this.remoteFolder = remoteFolder;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
