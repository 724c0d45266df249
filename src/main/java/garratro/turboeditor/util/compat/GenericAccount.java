/*
 * Flattens the three Realm account records (FTP, SFTP and SMB) into one plain Serializable object,
 * so the same code can hold any kind of account. Each constructor copies only the fields its
 * source type has and leaves the rest at Java defaults: null, 0 or false. Once built, the object
 * is separate from the Realm record, so the setters here change only this copy. The caller's index
 * is kept as indexInDatabase and handed back unchanged by its getter.
 */
package garratro.turboeditor.util.compat;

import java.io.Serializable;

public class GenericAccount implements Serializable {
    /**
     * SFTP-only key-login fields; they stay null or false when the object is built from an FTP or
     * SMB record.
     */
    private String privateKeyPath;
    private String passphrase;
    private boolean usePassphrase;
    private String connectionName;
    private String username;
    private String password;
    private String host;
    private int port;
    private String remoteFolder;
    private String localFolder;
    private String charset;
    /**
     * FTP-only; it stays 0 for SFTP and SMB sources, so a value of 0 alone doesn't show which kind
     * of account this is.
     */
    private int ftpProtocol;
    private boolean isPassive;
    /**
     * Set only by the record constructors from their index argument; there is no setter, and the
     * no-arg constructor leaves it at 0.
     */
    private int indexInDatabase;

    /**
     * Blank account with passive mode on; every other field is null, 0 or false until a setter
     * fills it.
     */
    public GenericAccount() {
        isPassive = true;
    }

    /**
     * Copies every FtpAccount field except account, timezone and alwaysAskForCredentials.
     * isPassive comes from the record, so here it can be false, unlike with the no-arg
     * constructor.
     */
    public GenericAccount(FtpAccount account, int index) {
        this.connectionName = account.getConnectionName();
        this.username = account.getUsername();
        this.password = account.getPassword();
        this.host = account.getHost();
        this.port = account.getPort();
        this.remoteFolder = account.getRemoteFolder();
        this.localFolder = account.getLocalFolder();
        this.charset = account.getCharset();
        this.ftpProtocol = account.getFtpProtocol();
        this.isPassive = account.isPassive();
        this.indexInDatabase = index;
    }

    /**
     * Adds the key path, the passphrase flag and the passphrase. ftpProtocol stays 0 and isPassive
     * stays false, because neither is assigned.
     */
    public GenericAccount(SftpAccount account, int index) {
        this.connectionName = account.getConnectionName();
        this.username = account.getUsername();
        this.password = account.getPassword();
        this.host = account.getHost();
        this.port = account.getPort();
        this.remoteFolder = account.getRemoteFolder();
        this.localFolder = account.getLocalFolder();
        this.charset = account.getCharset();
        this.privateKeyPath = account.getPrivateKeyPath();
        this.usePassphrase = account.isUsePassphrase();
        this.passphrase = account.getPassphrase();
        this.indexInDatabase = index;
    }

    /**
     * Copies only the fields shared by all accounts; charset stays null, and the record's domain
     * and timezone aren't carried over.
     */
    public GenericAccount(SmbAccount account, int index) {
        this.connectionName = account.getConnectionName();
        this.username = account.getUsername();
        this.password = account.getPassword();
        this.host = account.getHost();
        this.port = account.getPort();
        this.remoteFolder = account.getRemoteFolder();
        this.localFolder = account.getLocalFolder();
        this.indexInDatabase = index;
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

    public int getIndexInDatabase() {
        return indexInDatabase;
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

    public String getUsername() {
        return username;
    }

    public boolean isPassive() {
        return isPassive;
    }

    public boolean isUsePassphrase() {
        return usePassphrase;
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

    public void setUsePassphrase(boolean usePassphrase) {
        this.usePassphrase = usePassphrase;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
