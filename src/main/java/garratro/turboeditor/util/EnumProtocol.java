/*
 * Kinds of remote account; the account form stores only FTP and SFTP.
 */
package garratro.turboeditor.util;

public enum EnumProtocol {
    FTP, SFTP, SMB, WEBDAV
}
