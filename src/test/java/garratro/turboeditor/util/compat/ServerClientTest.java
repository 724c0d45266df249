/*
 * Runs one scripted session of ServerClient against a local FTP server and a local SFTP server,
 * each started by TestApp over its own temporary root folder. Both tests hand the same roundTrip
 * scenario a protocol, a port and that root, so every assertion holds for both protocols. The
 * scenario checks remote results on the server's root folder and local results in a second
 * temporary folder. Its steps share one connection and one evolving remote tree, so they must stay
 * in order.
 */
package garratro.turboeditor.util.compat;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.sshd.server.SshServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import garratro.turboeditor.TestApp;

import static garratro.turboeditor.TestApp.read;
import static garratro.turboeditor.TestApp.write;
import garratro.turboeditor.util.EnumProtocol;
import garratro.turboeditor.util.TransferAction;
import garratro.turboeditor.util.TurboFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * ServerClient against a real FTP server and a real SFTP server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerClientTest {
    /**
     * Gives each test fresh folders, removed after it, for both the server roots and the local
     * side.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void ftp() throws Exception {
        File root = tmp.newFolder("ftp");
        FtpServer server = TestApp.startFtp(root);
        // The server is stopped in finally, so a failed assertion does not leave it running.
        try {
            roundTrip(EnumProtocol.FTP, TestApp.ftpPort(server), root);
        } finally {
            server.stop();
        }
    }

    @Test
    public void sftp() throws Exception {
        File root = tmp.newFolder("sftp");
        SshServer server = TestApp.startSftp(root);
        try {
            roundTrip(EnumProtocol.SFTP, server.getPort(), root);
        } finally {
            // The true argument asks the SSH server to stop immediately rather than wait for open
            // sessions.
            server.stop(true);
        }
    }

    /**
     * Later steps rely on what earlier ones left: b.txt comes from the rename, and the final
     * listing expects the newer, big and .hidden entries made along the way.
     */
    private void roundTrip(EnumProtocol protocol, int port, File root) throws Exception {
        write(new File(root, "docs/a.txt"), "hello");
        write(new File(root, "docs/sub/c.txt"), "deep");
        write(new File(root, ".hidden"), "");
        // The protocol is part of the name, so FTP and SFTP each get a local folder of their own.
        File local = tmp.newFolder(protocol + "-local");

        // A wrong password and a missing remote folder leave the client unconnected, with the server's words
        for (String[] refusal : new String[][]{{"wrong", null, "Auth"}, {"secret", "/missing", "No such"}}) {
            // Each row holds a password, a remote folder (null for none) and a fragment expected
            // in lastError.
            ServerClient refused = connect(protocol, port, refusal[0], refusal[1]);
            assertFalse(refused.isConnected());
            assertTrue(refused.lastError(), refused.lastError().contains(refusal[2]));
        }

        // Login into the remote folder, listing, up to the root and no further
        ServerClient client = connect(protocol, port, "secret", "/docs");
        assertTrue(client.lastError(), client.isConnected());
        // After logging in to the remote folder, both the default and the current directory are
        // /docs.
        assertEquals(Arrays.asList(protocol, "user", "127.0.0.1", port, "/docs", "/docs"), Arrays.asList(client.getProtocol(),
                client.getUsername(), client.getHost(), client.getPort(), client.getDefaultDirectory(), client.getCurrentDirectory()));
        List<TurboFile> files = client.listFiles(false);
        assertEquals(Arrays.asList("a.txt", "sub"), names(files));
        // Finds a.txt's index whatever order the server listed it in.
        TurboFile a = files.get(files.get(0).getName().equals("a.txt") ? 0 : 1);
        assertEquals("/docs/a.txt", a.getPathname());
        assertEquals(5, a.getSize());
        assertTrue(a.isFile() && !a.isLink());
        // a.txt was just written, so its time must lie within 24 h (86,400,000 ms) of now.
        assertTrue(Math.abs(a.getTime() - System.currentTimeMillis()) < 24 * 3600 * 1000L);
        // Index XOR 1 turns 0 into 1 and 1 into 0, giving the other entry, sub.
        assertTrue(files.get(files.indexOf(a) ^ 1).isFolder());
        client.changeDirectoryUp();
        assertEquals("/", client.getCurrentDirectory());
        assertEquals(Arrays.asList(".hidden", "docs"), names(client.listFiles(false)));
        // With true, the dot file .hidden is left out of the listing.
        assertEquals(Collections.singletonList("docs"), names(client.listFiles(true)));
        try {
            client.changeDirectoryUp();
            fail();
        } catch (IOException expected) {
            // The failed move up from the root leaves the current directory at the root.
            assertEquals("/", client.getCurrentDirectory());
        }

        // Create, relative and absolute changes of folder, rename; a refused command throws
        client.createDirectory("/new");
        client.changeDirectory("new");
        assertEquals("/new", client.getCurrentDirectory());
        client.createFile("empty.txt");
        client.changeDirectory("/", false);
        client.changeDirectory("docs", true);
        assertEquals("/docs", client.getCurrentDirectory());
        client.renameFile("/docs/a.txt", "/docs/b.txt");
        client.renameDirectory("/new", "/newer");
        // empty.txt was made inside /new, so it moved with the folder rename and is empty.
        assertEquals("", read(new File(root, "newer/empty.txt")));
        assertEquals("hello", read(new File(root, "docs/b.txt")));
        try {
            client.deleteFile("/nothing");
            fail();
        } catch (Exception expected) {
        }

        // Files: a transfer, a conflict left alone, then OVERWRITE
        Monitor monitor = new Monitor(client);
        // Size 5 matches the five bytes of "hello" now in b.txt.
        TurboFile remoteB = new TurboFile("/docs", "b.txt", 5, 0, false, false);
        TurboFile localB = new TurboFile(local.getPath(), "b.txt", 0, 0, false, false);
        File localUp = new File(local, "up.txt");
        write(localUp, "up");
        TurboFile up = new TurboFile(localUp);
        TurboFile remoteUp = new TurboFile("/docs", "up.txt", 0, 0, false, false);
        client.downloadFile(remoteB, localB, monitor);
        client.uploadFile(remoteUp, up, monitor);
        assertEquals("hello", read(localB.getLocalFile()));
        assertEquals("up", read(new File(root, "docs/up.txt")));
        // Both sources change while both targets already exist, so the next two transfers meet a
        // conflict.
        write(new File(root, "docs/b.txt"), "hello again");
        write(localUp, "up again");
        client.downloadFile(remoteB, localB, monitor);
        client.uploadFile(remoteUp, up, monitor);
        // Each conflict is recorded under the transfer's source file, and neither target is
        // touched.
        assertEquals(Arrays.asList(remoteB, up), monitor.getAmbiguosFiles());
        assertEquals("hello", read(localB.getLocalFile()));
        assertEquals("up", read(new File(root, "docs/up.txt")));
        // The action is set on the source file that the monitor reported.
        remoteB.setTransferAction(TransferAction.OVERWRITE);
        up.setTransferAction(TransferAction.OVERWRITE);
        client.downloadFile(remoteB, localB, monitor);
        client.uploadFile(remoteUp, up, monitor);
        assertEquals("hello again", read(localB.getLocalFile()));
        assertEquals("up again", read(new File(root, "docs/up.txt")));

        // Folders: the whole tree, then a conflict on the folder itself, then OVERWRITE
        monitor = new Monitor(client);
        TurboFile remoteDocs = new TurboFile("/", "docs", 0, 0, true, false);
        TurboFile localDocs = new TurboFile(local.getPath(), "docs", 0, 0, true, false);
        TurboFile remoteCopy = new TurboFile("/", "copy", 0, 0, true, false);
        client.downloadDirectory(remoteDocs, localDocs, monitor);
        // docs now holds b.txt, up.txt and sub/c.txt, and the counts announced during the download
        // must add up to 4.
        assertEquals(4, monitor.more);
        assertEquals("deep", read(new File(local, "docs/sub/c.txt")));
        assertEquals("hello again", read(new File(local, "docs/b.txt")));
        write(new File(local, "docs/sub/c.txt"), "deeper");
        // Uploads the local copy of docs under the new remote name /copy.
        client.uploadDirectory(remoteCopy, localDocs, monitor);
        assertEquals("deeper", read(new File(root, "copy/sub/c.txt")));
        assertEquals("up again", read(new File(root, "copy/up.txt")));
        write(new File(local, "docs/sub/c.txt"), "deepest");
        client.downloadDirectory(remoteDocs, localDocs, monitor);
        client.uploadDirectory(remoteCopy, localDocs, monitor);
        // Both folder targets now exist, so the conflict is on the folders themselves and nothing
        // inside them is copied: copy/sub/c.txt keeps "deeper".
        assertEquals(Arrays.asList(remoteDocs, localDocs), monitor.getAmbiguosFiles());
        assertEquals("deeper", read(new File(root, "copy/sub/c.txt")));
        remoteDocs.setTransferAction(TransferAction.OVERWRITE);
        localDocs.setTransferAction(TransferAction.OVERWRITE);
        // The upload runs first, so copy gets "deepest", and the download then brings the server's
        // "deep" back into local docs.
        client.uploadDirectory(remoteCopy, localDocs, monitor);
        client.downloadDirectory(remoteDocs, localDocs, monitor);
        assertEquals("deepest", read(new File(root, "copy/sub/c.txt")));
        assertEquals("deep", read(new File(local, "docs/sub/c.txt")));

        // A stopped transfer ends without error, abort with nothing running is harmless
        byte[] big = new byte[4 << 20];
        FileUtils.writeByteArrayToFile(new File(root, "big"), big);
        // The stop is requested before the download starts, so the local copy ends up shorter than
        // the source.
        monitor.stopTransfer();
        client.downloadFile(new TurboFile("/", "big", big.length, 0, false, false), new TurboFile(local.getPath(), "big", 0, 0, false, false), monitor);
        assertTrue(new File(local, "big").length() < big.length);
        // Calling abort with no transfer running must not throw.
        client.abort();

        // Deletes, the connection still usable
        client.changeDirectory("/");
        client.deleteFile("/docs/up.txt");
        // /docs still holds b.txt and sub/c.txt, so the whole non-empty tree is removed, as the
        // server's own folder listing below confirms.
        client.deleteDirectory("/docs");
        client.deleteDirectory("/copy");
        assertEquals(Arrays.asList(".hidden", "big", "newer"), names(client.listFiles(false)));
        assertEquals(Arrays.asList(".hidden", "big", "newer"), Arrays.asList(sorted(root.list())));
    }

    /**
     * A refused login does not throw here; the outcome is read from isConnected and lastError.
     */
    private static ServerClient connect(EnumProtocol protocol, int port, String password, String folder) {
        GenericAccount account = new GenericAccount();
        account.setHost("127.0.0.1");
        account.setPort(port);
        account.setUsername("user");
        account.setRemoteFolder(folder);
        ServerClient client = new ServerClient();
        // Any protocol other than FTP goes to the SFTP login.
        if (protocol == EnumProtocol.FTP)
            client.connectFTP(account, password);
        else
            client.connectSFTP(account, password);
        return client;
    }

    private static List<String> names(List<TurboFile> files) {
        List<String> names = new ArrayList<>();
        for (TurboFile file : files)
            names.add(file.getName());
        // Sorting makes the comparison independent of the order the server lists entries in.
        Collections.sort(names);
        return names;
    }

    private static String[] sorted(String[] names) {
        // Sorts the given array in place and returns that same array.
        Arrays.sort(names);
        return names;
    }

    /**
     * Ignores progress and only adds up the file counts that ServerClient announces.
     */
    private static class Monitor extends ProgressMonitor {
        int more;

        Monitor(IServerClient client) {
            super(client);
        }

        @Override
        public void percentDone(int percentDone) {
        }

        @Override
        public void willHaveToTransferMoreFiles(int filesCount) {
            // Adds up across every transfer that uses this monitor, which is why the tests create
            // a new one before each phase.
            more += filesCount;
        }
    }
}
