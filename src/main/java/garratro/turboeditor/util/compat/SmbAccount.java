/*
 * Persists one SMB connection's settings as a Realm object; Realm stores each private field as a
 * column, and callers go through the getters and setters. Unlike the FTP and SFTP records, it has
 * a domain and no charset. GenericAccount's SmbAccount constructor copies only the shared
 * connection fields, so domain, timezone and alwaysAskForCredentials stay only here.
 */
package garratro.turboeditor.util.compat;

import io.realm.RealmObject;

public class SmbAccount extends RealmObject {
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
    private String timezone;
    /**
     * Has no GenericAccount counterpart, so code that holds only the converted object can't read
     * it.
     */
    private String domain;
    private boolean alwaysAskForCredentials;

    public String getConnectionName() {
        return connectionName;
    }

    public String getDomain() {
        return domain;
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

    public void setAlwaysAskForCredentials(boolean alwaysAskForCredentials) {
        this.alwaysAskForCredentials = alwaysAskForCredentials;
    }

    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setLocalFolder(String localFolder) {
        this.localFolder = localFolder;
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
