/*
 * Implements the remote client for FTP through commons-net and SFTP through JSch; the SMB and
 * WebDAV connect methods only record an error. A connect method must run first. It copies the
 * account's address, logs in, moves to the account's remote folder and records that folder as both
 * current and default, and it sets connected only when every step succeeded. File operations take
 * the FTP branch when protocol is FTP and use sftp otherwise, and check turns FTP's boolean
 * failures into IOExceptions carrying the server's reply. Folder transfers recurse through list,
 * with one monitor call per entry, while FTP copies update percentDone and stop on abort.
 */
package garratro.turboeditor.util.compat;

import android.text.TextUtils;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import garratro.turboeditor.util.EnumProtocol;
import garratro.turboeditor.util.StringHelper;
import garratro.turboeditor.util.TransferAction;
import garratro.turboeditor.util.TurboFile;

/**
 * The remote panel's client: FTP over commons-net, SFTP over JSch. Remote paths are the server's,
 * local ones are TurboFile.getLocalFile().
 */
public class ServerClient implements IServerClient {
    /**
     * Set by the connect method last called; file operations take the SFTP branch for any value
     * but FTP.
     */
    private EnumProtocol protocol;
    private String username;
    private String host;
    private int port;
    /**
     * Created by connectFTP and kept even when the connect fails, since check reads the last reply
     * from it.
     */
    private FTPClient ftp;
    private Session session;
    /**
     * The "sftp" channel opened on session; connectSFTP sets both.
     */
    private ChannelSftp sftp;
    private boolean connected;
    private String error;
    /**
     * Read back from the server after each move rather than copied from the path passed in, so
     * ".." and relative names end up in the server's form.
     */
    private String currentDirectory;
    private String defaultDirectory;
    /**
     * Volatile, because abort and getPercentDone may run on a thread other than the copy loop that
     * uses these two fields.
     */
    private volatile boolean aborted;
    private volatile float percentDone;

    /**
     * Runs first in every connect method and sets connected to false, so a connect that fails
     * partway leaves the client reported as not connected.
     */
    private void start(GenericAccount account, EnumProtocol protocol) {
        this.protocol = protocol;
        username = account.getUsername();
        host = account.getHost();
        port = account.getPort();
        connected = false;
    }

    /**
     * Each refused command becomes an IOException through check, so the first failure skips the
     * remaining steps, stores the reply in error and disconnects. A null password is sent as an
     * empty one.
     */
    @Override
    public void connectFTP(GenericAccount account, String password) {
        start(account, EnumProtocol.FTP);
        ftp = new FTPClient();
        // Set before connect so every command, the login included, uses the account's charset.
        if (!TextUtils.isEmpty(account.getCharset()))
            ftp.setControlEncoding(account.getCharset());
        try {
            ftp.connect(host, port);
            check(ftp.login(username, password == null ? "" : password));
            // Passive mode has the client open each data connection; active mode has the server
            // connect back to the client.
            if (account.isPassive())
                ftp.enterLocalPassiveMode();
            else
                ftp.enterLocalActiveMode();
            // Binary type copies files byte for byte, with no line-end conversion.
            check(ftp.setFileType(FTP.BINARY_FILE_TYPE));
            // Asks the server to include dot files in listings; listed removes them later when
            // asked to.
            ftp.setListHiddenFiles(true);
            if (!TextUtils.isEmpty(account.getRemoteFolder()))
                check(ftp.changeWorkingDirectory(account.getRemoteFolder()));
            // The folder reached after login and the optional cd becomes both the starting point
            // and the current directory.
            currentDirectory = defaultDirectory = ftp.printWorkingDirectory();
            connected = true;
        } catch (IOException e) {
            error = e.getMessage();
            try {
                ftp.disconnect();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * A key file is added when a path is set, with the passphrase only if the account asks for
     * one, and the password is set as well. Any exception, JSch's included, ends up in error, and
     * a session that was already created is disconnected.
     */
    @Override
    public void connectSFTP(GenericAccount account, String password) {
        start(account, EnumProtocol.SFTP);
        try {
            JSch jsch = new JSch();
            if (!TextUtils.isEmpty(account.getPrivateKeyPath())) {
                if (account.isUsePassphrase())
                    jsch.addIdentity(account.getPrivateKeyPath(), account.getPassphrase());
                else
                    jsch.addIdentity(account.getPrivateKeyPath());
            }
            session = jsch.getSession(username, host, port);
            session.setPassword(password);
            // No known-hosts screen: every host key is accepted.
            session.setConfig("StrictHostKeyChecking", "no");
            session.connect();
            // The sftp subsystem runs as a channel on the session and needs its own connect after
            // the session's.
            sftp = (ChannelSftp) session.openChannel("sftp");
            sftp.connect();
            if (!TextUtils.isEmpty(account.getRemoteFolder()))
                sftp.cd(account.getRemoteFolder());
            currentDirectory = defaultDirectory = sftp.pwd();
            connected = true;
        } catch (Exception e) {
            error = e.getMessage();
            if (session != null)
                session.disconnect();
        }
    }

    /**
     * Records the protocol but never connects, so isConnected stays false and lastError explains
     * why.
     */
    @Override
    public void connectSMB(GenericAccount account, String password) {
        start(account, EnumProtocol.SMB);
        error = "SMB is not supported here";
    }

    /**
     * Behaves like connectSMB: the protocol is stored and only an error is set.
     */
    @Override
    public void connectWebdav(GenericAccount account, String password) {
        start(account, EnumProtocol.WEBDAV);
        error = "WebDAV is not supported here";
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public String lastError() {
        return error;
    }

    @Override
    public EnumProtocol getProtocol() {
        return protocol;
    }

    public String getUsername() {
        return username;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /**
     * Throws the server's last reply when an FTP command failed.
     */
    private void check(boolean done) throws IOException {
        if (!done)
            throw new IOException(ftp.getReplyString().trim());
    }

    /**
     * On failure the exception comes before the assignment, so currentDirectory keeps its old
     * value.
     */
    @Override
    public void changeDirectory(String path) throws Exception {
        if (protocol == EnumProtocol.FTP) {
            check(ftp.changeWorkingDirectory(path));
            currentDirectory = ftp.printWorkingDirectory();
        } else {
            sftp.cd(path);
            currentDirectory = sftp.pwd();
        }
    }

    /**
     * Example: current "/home" and relative "docs" are joined by StringHelper.join, and the result
     * is passed on as an absolute path.
     */
    @Override
    public void changeDirectory(String path, boolean isRelative) throws Exception {
        changeDirectory(isRelative ? StringHelper.join(currentDirectory, path) : path);
    }

    /**
     * Stops only when the stored path is exactly "/"; everywhere else the server resolves "..".
     */
    @Override
    public void changeDirectoryUp() throws Exception {
        if ("/".equals(currentDirectory))
            throw new IOException("Can't go upper than this");
        changeDirectory("..");
    }

    @Override
    public String getCurrentDirectory() {
        return currentDirectory;
    }

    @Override
    public String getDefaultDirectory() {
        return defaultDirectory;
    }

    @Override
    public List<TurboFile> listFiles(boolean hideDotFiles) throws Exception {
        return list(currentDirectory, hideDotFiles);
    }

    /**
     * The entries of a remote folder, without "." and "..".
     */
    private List<TurboFile> list(String folder, boolean hideDotFiles) throws Exception {
        // Both branches build TurboFile(folder, name, size, time in ms, folder flag, link flag). A
        // missing FTP timestamp becomes 0, and SFTP seconds are multiplied by 1000, so 1700 s
        // becomes 1700000 ms.
        List<TurboFile> files = new ArrayList<>();
        if (protocol == EnumProtocol.FTP) {
            for (FTPFile f : ftp.listFiles(folder)) {
                if (listed(f.getName(), hideDotFiles))
                    files.add(new TurboFile(folder, f.getName(), f.getSize(), f.getTimestamp() == null ? 0 : f.getTimestamp().getTimeInMillis(), f.isDirectory(), f.isSymbolicLink()));
            }
        } else {
            for (ChannelSftp.LsEntry entry : sftp.ls(folder)) {
                SftpATTRS attrs = entry.getAttrs();
                if (listed(entry.getFilename(), hideDotFiles))
                    files.add(new TurboFile(folder, entry.getFilename(), attrs.getSize(), attrs.getMTime() * 1000L, attrs.isDir(), attrs.isLink()));
            }
        }
        return files;
    }

    /**
     * Example: ".bashrc" is kept when hideDotFiles is false and dropped when it is true; "." and
     * ".." are dropped in both cases.
     */
    private static boolean listed(String name, boolean hideDotFiles) {
        return !name.equals(".") && !name.equals("..") && !(hideDotFiles && name.startsWith("."));
    }

    /**
     * Lists the parent folder and compares names, which works for files and folders alike on both
     * protocols. Example: "/a/b.txt" lists "/a" and looks for "b.txt".
     */
    private boolean exists(String path) throws Exception {
        File file = new File(path);
        for (TurboFile entry : list(file.getParent(), false)) {
            if (entry.getName().equals(file.getName()))
                return true;
        }
        return false;
    }

    @Override
    public void createDirectory(String path) throws Exception {
        if (protocol == EnumProtocol.FTP)
            check(ftp.makeDirectory(path));
        else
            sftp.mkdir(path);
    }

    /**
     * Creates an empty file in the current folder; an existing one keeps its content.
     */
    @Override
    public void createFile(String path) throws Exception {
        // Appending zero bytes creates a missing file and adds nothing to an existing one; FTP
        // uses appendFile and SFTP uses put in APPEND mode.
        InputStream empty = new ByteArrayInputStream(new byte[0]);
        if (protocol == EnumProtocol.FTP)
            check(ftp.appendFile(path, empty));
        else
            sftp.put(empty, path, ChannelSftp.APPEND);
    }

    /**
     * Empties the folder depth first, removing subfolders through recursion and files through
     * deleteFile, before removing the folder itself. An error partway stops the walk, and entries
     * already deleted stay deleted.
     */
    @Override
    public void deleteDirectory(String path) throws Exception {
        for (TurboFile entry : list(path, false)) {
            if (entry.isFolder())
                deleteDirectory(entry.getPathname());
            else
                deleteFile(entry.getPathname());
        }
        if (protocol == EnumProtocol.FTP)
            check(ftp.removeDirectory(path));
        else
            sftp.rmdir(path);
    }

    @Override
    public void deleteFile(String path) throws Exception {
        if (protocol == EnumProtocol.FTP)
            check(ftp.deleteFile(path));
        else
            sftp.rm(path);
    }

    /**
     * Folders are renamed with the same call as files.
     */
    @Override
    public void renameDirectory(String from, String to) throws Exception {
        renameFile(from, to);
    }

    @Override
    public void renameFile(String from, String to) throws Exception {
        if (protocol == EnumProtocol.FTP)
            check(ftp.rename(from, to));
        else
            sftp.rename(from, to);
    }

    /**
     * An existing local target whose action is still UNDEFINED is handed to the monitor as a
     * conflict and nothing is copied. Any other action, or a missing target, goes on to copy over
     * it.
     */
    @Override
    public void downloadFile(TurboFile remoteFile, TurboFile localFile, ProgressMonitor monitor) throws Exception {
        monitor.newFile(remoteFile.getName());
        File target = localFile.getLocalFile();
        if (target.exists() && remoteFile.getTransferAction() == TransferAction.UNDEFINED) {
            monitor.fileExistsOnOtherSide(remoteFile);
        } else if (protocol == EnumProtocol.FTP) {
            try (OutputStream out = new FileOutputStream(target)) {
                // retrieveFileStream returns null when the server refuses the transfer, and
                // ftpCopy turns that into the server's reply.
                ftpCopy(ftp.retrieveFileStream(remoteFile.getPathname()), out, remoteFile.getSize(), monitor);
            }
        } else {
            // JSch ends a transfer quietly once the monitor's count returns false.
            sftp.get(remoteFile.getPathname(), target.getPath(), monitor);
        }
    }

    /**
     * Because the && short-circuits, exists queries the server only while the action is still
     * UNDEFINED; any other action uploads straight away.
     */
    @Override
    public void uploadFile(TurboFile remoteFile, TurboFile localFile, ProgressMonitor monitor) throws Exception {
        monitor.newFile(localFile.getName());
        File source = localFile.getLocalFile();
        if (localFile.getTransferAction() == TransferAction.UNDEFINED && exists(remoteFile.getPathname())) {
            monitor.fileExistsOnOtherSide(localFile);
        } else if (protocol == EnumProtocol.FTP) {
            try (InputStream in = new FileInputStream(source)) {
                ftpCopy(in, ftp.storeFileStream(remoteFile.getPathname()), source.length(), monitor);
            }
        } else {
            // JSch reads the local path itself and reports progress to the monitor, as it does in
            // get.
            sftp.put(source.getPath(), remoteFile.getPathname(), monitor);
        }
    }

    /**
     * Copies one FTP transfer, one side of which is the data connection (null when the server
     * refused it), keeping percentDone, and stops early on abort or a stopped monitor.
     */
    private void ftpCopy(InputStream in, OutputStream out, long size, ProgressMonitor monitor) throws IOException {
        if (in == null || out == null)
            throw new IOException(ftp.getReplyString().trim());
        // Reset for each file, so an earlier abort doesn't stop this copy and the percentage
        // starts again from 0.
        aborted = false;
        percentDone = 0;
        byte[] buffer = new byte[8192];
        long done = 0;
        try {
            // Checks abort and the monitor before each read of up to 8192 bytes, so a stop takes
            // effect at the next chunk.
            for (int n; !aborted && !monitor.isStopped && (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                // Example: 4096 of 16384 bytes gives 25; a size of 0 or less reports 100 straight
                // away.
                percentDone = size > 0 ? done * 100f / size : 100;
            }
        } finally {
            // Both streams are closed before completePendingCommand, which waits for the server's
            // end-of-transfer reply once the data connection is closed.
            in.close();
            out.close();
        }
        // Reads the transfer's reply; a stopped transfer may be refused (426) without error.
        if (!ftp.completePendingCommand() && !aborted && !monitor.isStopped)
            throw new IOException(ftp.getReplyString().trim());
    }

    /**
     * A folder already on the other side is a conflict like a file; with OVERWRITE its entries
     * are transferred with OVERWRITE too.
     */
    @Override
    public void downloadDirectory(TurboFile remoteFolder, TurboFile localFolder, ProgressMonitor monitor) throws Exception {
        monitor.newFile(remoteFolder.getName());
        File target = localFolder.getLocalFile();
        if (target.exists() && remoteFolder.getTransferAction() == TransferAction.UNDEFINED) {
            monitor.fileExistsOnOtherSide(remoteFolder);
            return;
        }
        // Creates any missing parent folders along with the target folder.
        target.mkdirs();
        List<TurboFile> entries = list(remoteFolder.getPathname(), false);
        // Tells the monitor how many more entries to expect; nested folders add their own counts
        // when the walk reaches them.
        monitor.willHaveToTransferMoreFiles(entries.size());
        for (TurboFile entry : entries) {
            if (monitor.isStopped)
                return;
            // Each child takes the folder's action, so an OVERWRITE chosen for the folder carries
            // through its whole subtree without further prompts.
            entry.setTransferAction(remoteFolder.getTransferAction());
            // The local counterpart needs only its path, name and folder flag, so size and time
            // are 0.
            TurboFile local = new TurboFile(target.getPath(), entry.getName(), 0, 0, entry.isFolder(), false);
            if (entry.isFolder())
                downloadDirectory(entry, local, monitor);
            else
                downloadFile(entry, local, monitor);
        }
    }

    /**
     * A remote folder that is missing is created and filled without asking. One that already
     * exists is a conflict while the action is UNDEFINED; with any other action its entries are
     * uploaded into it, each taking the folder's action.
     */
    @Override
    public void uploadDirectory(TurboFile remoteFolder, TurboFile localFolder, ProgressMonitor monitor) throws Exception {
        monitor.newFile(localFolder.getName());
        if (!exists(remoteFolder.getPathname())) {
            createDirectory(remoteFolder.getPathname());
        } else if (localFolder.getTransferAction() == TransferAction.UNDEFINED) {
            monitor.fileExistsOnOtherSide(localFolder);
            return;
        }
        File[] files = localFolder.getLocalFile().listFiles();
        monitor.willHaveToTransferMoreFiles(files.length);
        for (File file : files) {
            if (monitor.isStopped)
                return;
            TurboFile local = new TurboFile(file);
            local.setTransferAction(localFolder.getTransferAction());
            // The remote path is the folder's pathname joined with the local file's name, and size
            // and time are left at 0.
            TurboFile remote = new TurboFile(remoteFolder.getPathname(), file.getName(), 0, 0, file.isDirectory(), false);
            if (file.isDirectory())
                uploadDirectory(remote, local, monitor);
            else
                uploadFile(remote, local, monitor);
        }
    }

    /**
     * Only ftpCopy updates this value; SFTP progress goes to the monitor instead.
     */
    @Override
    public float getPercentDone() {
        return percentDone;
    }

    /**
     * Stops an FTP copy under way; SFTP stops through the monitor's count. Harmless when nothing
     * runs.
     */
    @Override
    public void abort() throws Exception {
        aborted = true;
    }
}
