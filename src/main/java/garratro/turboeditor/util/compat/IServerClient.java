/*
 * Declares a remote client with one connect method per protocol. These methods throw nothing and
 * report failure through isConnected and lastError. Transfers of single files and whole folders
 * report to a ProgressMonitor, and abort stops a copy under way. In each transfer method the first
 * argument names the server side and the second the device side.
 */
package garratro.turboeditor.util.compat;

import garratro.turboeditor.util.EnumProtocol;
import garratro.turboeditor.util.TurboFile;

public interface IServerClient extends IGeneralClient {
    void connectFTP(GenericAccount account, String password);

    void connectSFTP(GenericAccount account, String password);

    void connectSMB(GenericAccount account, String password);

    void connectWebdav(GenericAccount account, String password);

    boolean isConnected();

    String lastError();

    void downloadFile(TurboFile remoteFile, TurboFile localFile, ProgressMonitor monitor) throws Exception;

    void downloadDirectory(TurboFile remoteFolder, TurboFile localFolder, ProgressMonitor monitor) throws Exception;

    void uploadFile(TurboFile remoteFile, TurboFile localFile, ProgressMonitor monitor) throws Exception;

    void uploadDirectory(TurboFile remoteFolder, TurboFile localFolder, ProgressMonitor monitor) throws Exception;

    /**
     * The current file's progress, from 0 to 100.
     */
    float getPercentDone();

    void abort() throws Exception;

    EnumProtocol getProtocol();
}
