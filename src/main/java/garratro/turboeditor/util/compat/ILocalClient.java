/*
 * Adds a connect step and a file move to the general client.
 */
package garratro.turboeditor.util.compat;

public interface ILocalClient extends IGeneralClient {
    void connect();

    void moveFile(String remoteFile, String targetFile) throws Exception;
}
