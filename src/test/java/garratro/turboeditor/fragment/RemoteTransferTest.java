/*
 * Drives the remote panel of ClientActivity against real servers, FTP in the first two tests and
 * SFTP in the third, each started over a fresh temporary folder and stopped in a finally block.
 * start saves one account for the server's port and launches the activity, and connect opens it
 * from the drawer and waits for the Home entry. From then on rows are checked with long clicks and
 * actions run from the selection bar's menu, while input and overwrite answer the dialogs. Results
 * are checked on screen and on disk, locally under FileHelper.SD_CARD_ROOT, which localRoot
 * empties.
 */
package garratro.turboeditor.fragment;

import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.sshd.server.SshServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

import garratro.turboeditor.R;
import garratro.turboeditor.TestApp;
import garratro.turboeditor.activity.ClientActivity;
import garratro.turboeditor.util.EnumProtocol;
import garratro.turboeditor.util.helpers.FileHelper;

import static garratro.turboeditor.TestApp.PASSWORD;
import static garratro.turboeditor.TestApp.click;
import static garratro.turboeditor.TestApp.findText;
import static garratro.turboeditor.TestApp.ftpPort;
import static garratro.turboeditor.TestApp.idle;
import static garratro.turboeditor.TestApp.longClick;
import static garratro.turboeditor.TestApp.read;
import static garratro.turboeditor.TestApp.startFtp;
import static garratro.turboeditor.TestApp.startSftp;
import static garratro.turboeditor.TestApp.storeAccount;
import static garratro.turboeditor.TestApp.texts;
import static garratro.turboeditor.TestApp.typeAndConfirm;
import static garratro.turboeditor.TestApp.waitFor;
import static garratro.turboeditor.TestApp.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * File actions on the remote panel, downloads and uploads with
 * their conflicts, against the real servers. The tall screen lays out every row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class RemoteTransferTest {
    /**
     * Each test takes its own server folder from here, so tests share no remote files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void remoteFileActions() throws Exception {
        File root = tmp.newFolder();
        write(new File(root, "a.txt"), "hello");
        write(new File(root, "dir/c.txt"), "c");
        write(new File(root, "dir/sub/d.txt"), "d");
        // From here on, the finally block stops the server even when an assertion fails.
        FtpServer server = startFtp(root);
        try {
            int port = ftpPort(server);
            ClientActivity activity = connect(start(EnumProtocol.FTP, port));
            RemoteFragment remote = activity.getRemoteFragment();

            // Create a folder and a file through the FABs; the folder again shows the refusal
            click(remote.getView().findViewById(R.id.fab_create_folder));
            input(null, "made");
            waitFor("folder", () -> findText(remote.getView(), "made") != null);
            click(remote.getView().findViewById(R.id.fab_create_folder));
            input(null, "made");
            // Creating "made" a second time fails on the server, whose 550 reply opens the toast;
            // the list stays shown.
            waitFor("refusal", () -> ShadowToast.getTextOfLatestToast().startsWith("550"));
            assertTrue(remote.getView().findViewById(R.id.listFile).isShown());
            click(remote.getView().findViewById(R.id.fab_create_file));
            input(null, "new.txt");
            waitFor("file", () -> findText(remote.getView(), "new.txt") != null);
            assertTrue(new File(root, "new.txt").isFile() && new File(root, "made").isDirectory());

            // Rename: the dialog holds the old name
            longClick(findText(remote.getView(), "new.txt"));
            // A single long click starts the selection, so the title counts 1.
            assertEquals("1", cab(activity).getTitle());
            cab(activity).getMenu().performIdentifierAction(R.id.im_rename, 0);
            input("new.txt", "renamed.txt");
            waitFor("renamed", () -> findText(remote.getView(), "renamed.txt") != null);
            assertFalse(new File(root, "new.txt").exists());

            // Info lists name, folder, date and size
            longClick(findText(remote.getView(), "a.txt"));
            cab(activity).getMenu().performIdentifierAction(R.id.im_info, 0);
            // The expected date is cut to whole minutes, as the listing shows no seconds: a
            // lastModified of 125000 ms becomes 120000 ms.
            String date = new SimpleDateFormat("MMM dd, yyyy  hh:mm a").format(new File(root, "a.txt").lastModified() / 60000 * 60000);
            // The info dialog lists name, folder "/", date and size, in that order.
            assertEquals("[a.txt, /, " + date + ", 5 bytes]", ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems().toString());
            ShadowDialog.getLatestDialog().dismiss();

            // Cut, open another folder with the paste bar still up, paste: moved on the server
            cab(activity).getMenu().performIdentifierAction(R.id.im_cut, 0);
            // A plain click on a folder opens it even while the paste bar is up.
            click(findText(remote.getView(), "dir"));
            waitFor("dir listing", () -> findText(remote.getView(), "c.txt") != null);
            cab(activity).getMenu().performIdentifierAction(R.id.im_paste, 0);
            waitFor("pasted", () -> findText(remote.getView(), "a.txt") != null);
            assertEquals("hello", read(new File(root, "dir/a.txt")));
            assertFalse(new File(root, "a.txt").exists());

            // Copy URL of the current folder
            longClick(findText(remote.getView(), "c.txt"));
            cab(activity).getMenu().performIdentifierAction(R.id.im_copy_url, 0);
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The copied URL is built from user, host, port and the current folder, /dir, not the
            // selected file.
            assertEquals("ftp://user@127.0.0.1:" + port + "/dir", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

            // Select all, delete after the confirmation: files and the non-empty folder go
            remote.onOptionsItemSelected(new RoboMenuItem(android.R.id.selectAll));
            // Select all in dir checks sub, a.txt and c.txt, so the title counts 3.
            assertEquals("3", cab(activity).getTitle());
            cab(activity).getMenu().performIdentifierAction(R.id.im_delete, 0);
            MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
            // The confirmation lists folders before files.
            assertEquals("[sub, a.txt, c.txt]", confirm.getItems().toString());
            confirm.getActionButton(DialogAction.POSITIVE).performClick();
            // Home still showing and c.txt gone means the listing was reloaded after the delete.
            waitFor("deleted", () -> findText(remote.getView(), "Home") != null && findText(remote.getView(), "c.txt") == null);
            // sub held d.txt, so the delete also removed a folder that was not empty.
            assertEquals(0, new File(root, "dir").list().length);
        } finally {
            server.stop();
        }
    }

    @Test
    public void downloadFilesAndFolderThenOverwrite() throws Exception {
        File root = tmp.newFolder();
        write(new File(root, "a.txt"), "A");
        write(new File(root, "b.txt"), "B");
        write(new File(root, "dir/c.txt"), "C");
        // 16 << 20 is 16777216 zero bytes, large enough that the download is still running when
        // Cancel is pressed.
        FileUtils.writeByteArrayToFile(new File(root, "0big"), new byte[16 << 20]);
        write(new File(root, "z.txt"), "Z");
        File local = localRoot();
        FtpServer server = startFtp(root);
        try {
            ClientActivity activity = connect(start(EnumProtocol.FTP, ftpPort(server)));
            RemoteFragment remote = activity.getRemoteFragment();
            for (String name : new String[]{"a.txt", "b.txt", "dir"})
                longClick(findText(remote.getView(), name));
            cab(activity).getMenu().performIdentifierAction(R.id.im_download, 0);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            waitFor("download", () -> activity.getString(R.string.download_completato).equals(ShadowToast.getTextOfLatestToast()));
            // The progress dialog shows during the download and is gone once the completion toast
            // appears.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("ABC", read(new File(local, "a.txt")) + read(new File(local, "b.txt")) + read(new File(local, "dir/c.txt")));

            // All three exist now: no toast, the dialog lists them; only the chosen one is replaced
            write(new File(local, "a.txt"), "mine");
            write(new File(local, "b.txt"), "mine");
            // Resetting toasts lets overwrite check that the conflict dialog came without any
            // toast.
            ShadowToast.reset();
            cab(activity).getMenu().performIdentifierAction(R.id.im_download, 0);
            // dir, a.txt and b.txt all exist locally now; only a.txt is chosen for replacement.
            overwrite(activity, "[dir, a.txt, b.txt]", "a.txt");
            waitFor("overwrite", () -> ShadowToast.shownToastCount() > 0);
            // a.txt is back to "A" while b.txt keeps "mine", hence "Amine".
            assertEquals("Amine", read(new File(local, "a.txt")) + read(new File(local, "b.txt")));

            // Cancel during the download of a big file: the files after it are not fetched
            for (String name : new String[]{"a.txt", "b.txt", "dir", "0big", "z.txt"})
                click(findText(remote.getView(), name));
            cab(activity).getMenu().performIdentifierAction(R.id.im_download, 0);
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // The released wake lock marks the end of the transfer.
            waitFor("transfer end", () -> !ShadowPowerManager.getLatestWakeLock().isHeld());
            assertTrue(new File(local, "0big").length() < 16 << 20);
            // 0big is only partial and z.txt is never fetched, so the cancel stopped the files
            // after it.
            assertFalse(new File(local, "z.txt").exists());
        } finally {
            server.stop();
        }
    }

    @Test
    public void uploadFilesAndFolderThenOverwriteOverSftp() throws Exception {
        File root = tmp.newFolder();
        File local = localRoot();
        write(new File(local, "x.txt"), "X");
        write(new File(local, "y.txt"), "Y");
        write(new File(local, "ldir/z.txt"), "Z");
        SshServer server = startSftp(root);
        try {
            // Started without connecting, so no remote panel is open yet.
            ClientActivity activity = start(EnumProtocol.SFTP, server.getPort());

            // No upload while no remote panel is open
            LocalFragment before = activity.getLocalFragment();
            waitFor("local listing", () -> findText(before.getView(), "x.txt") != null);
            longClick(findText(before.getView(), "x.txt"));
            // With no remote panel open, upload is hidden even with a row checked.
            assertFalse(cab(activity).getMenu().findItem(R.id.im_upload).isVisible());

            connect(activity);
            // The local fragment is fetched again after connecting instead of reusing before.
            LocalFragment lf = activity.getLocalFragment();
            waitFor("local listing", () -> findText(lf.getView(), "x.txt") != null);
            for (String name : new String[]{"x.txt", "y.txt", "ldir"})
                longClick(findText(lf.getView(), name));
            assertTrue(cab(activity).getMenu().findItem(R.id.im_upload).isVisible());
            cab(activity).getMenu().performIdentifierAction(R.id.im_upload, 0);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            waitFor("upload", () -> activity.getString(R.string.upload_completato).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("XYZ", read(new File(root, "x.txt")) + read(new File(root, "y.txt")) + read(new File(root, "ldir/z.txt")));
            waitFor("remote listing", () -> findText(activity.getRemoteFragment().getView(), "ldir") != null);

            // Both exist on the server: the dialog, only the chosen one replaced
            write(new File(local, "x.txt"), "X2");
            write(new File(local, "y.txt"), "Y2");
            ShadowToast.reset();
            // The earlier selection has to end first, so that the long clicks below start a new
            // one.
            waitFor("selection cleared", () -> cab(activity).getVisibility() != View.VISIBLE);
            longClick(findText(lf.getView(), "x.txt"));
            longClick(findText(lf.getView(), "y.txt"));
            cab(activity).getMenu().performIdentifierAction(R.id.im_upload, 0);
            // Only x.txt and y.txt were selected, so ldir is not in the list; x.txt is replaced
            // and y.txt keeps "Y", hence "X2Y".
            overwrite(activity, "[x.txt, y.txt]", "x.txt");
            waitFor("overwrite", () -> ShadowToast.shownToastCount() > 0);
            assertEquals("X2Y", read(new File(root, "x.txt")) + read(new File(root, "y.txt")));
        } finally {
            // true stops the SSH server at once.
            server.stop(true);
        }
    }

    private static ClientActivity start(EnumProtocol protocol, int port) {
        // Stores one account named "srv" for the port, so the drawer holds a single entry.
        storeAccount(RuntimeEnvironment.getApplication(), protocol, "srv", port, PASSWORD, "/");
        return TestApp.launch();
    }

    /**
     * Opens the only account from the drawer and waits for its listing.
     */
    private static ClientActivity connect(ClientActivity activity) {
        ListView drawer = (ListView) activity.findViewById(R.id.drawerList);
        // The account sits at drawer position 1; the wait ends when the remote view shows the Home
        // entry.
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        waitFor("remote listing", () -> activity.getRemoteFragment() != null && activity.getRemoteFragment().getView() != null
                && texts(activity.getRemoteFragment().getView()).contains(activity.getString(R.string.home)));
        return activity;
    }

    private static Toolbar cab(ClientActivity activity) {
        // Looked up on each call, so callers always get the current bar with its current menu.
        return (Toolbar) activity.findViewById(R.id.cab_stub);
    }

    /**
     * Answers the shown input dialog, after checking its prefilled text when expected is given.
     */
    private static void input(String expected, String text) {
        // Idles first so the dialog the last action opened is the latest one.
        idle();
        if (expected != null)
            assertEquals(expected, ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().getText().toString());
        typeAndConfirm(text);
    }

    /**
     * Waits for the conflict dialog, checks its list, chooses name and confirms with OK.
     */
    private static void overwrite(ClientActivity activity, String names, String name) {
        // The conflict dialog is a DialogFragment tagged "dialog", so it is found through the
        // fragment manager.
        waitFor("conflict dialog", () -> activity.getFragmentManager().findFragmentByTag("dialog") != null);
        // No toast before the dialog: the conflict has to be asked about before any transfer
        // reports.
        assertEquals(0, ShadowToast.shownToastCount());
        MaterialDialog dialog = (MaterialDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertEquals(names, dialog.getItems().toString());
        // Clicking the name checks it in the dialog's list; OK then replaces only the checked
        // files.
        click(findText(dialog.getRecyclerView(), name));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    private static File localRoot() throws IOException {
        File local = new File(FileHelper.SD_CARD_ROOT);
        local.mkdirs();
        // Emptying the folder makes earlier files show up neither as local rows nor as conflicts.
        FileUtils.cleanDirectory(local);
        return local;
    }
}
