/*
 * Connects to real FTP and SFTP servers over temporary folder trees, starting from drawer rows,
 * and checks the names the remote list shows after each action. openAccount clicks a drawer row,
 * and connect adds a wait for the expected names plus a check that the drawer closed. names()
 * binds every adapter position into a fresh ViewHolder, so rows scrolled off screen still count.
 * drawerOpen() draws frames until the drawer's slide settles. The activity field is set by each
 * test before the helpers use it, and every server is stopped in a finally block so its port is
 * released on failure.
 */
package garratro.turboeditor.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.sshd.server.SshServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import garratro.turboeditor.R;
import garratro.turboeditor.activity.ClientActivity;
import garratro.turboeditor.adapter.MyPagerAdapter;
import garratro.turboeditor.adapter.RecyclerAdapterDetailedList;
import garratro.turboeditor.util.EnumProtocol;
import garratro.turboeditor.util.compat.SftpAccount;
import io.realm.Realm;
import standin.ads.AdService;

import static garratro.turboeditor.TestApp.PASSWORD;
import static garratro.turboeditor.TestApp.click;
import static garratro.turboeditor.TestApp.findText;
import static garratro.turboeditor.TestApp.ftpPort;
import static garratro.turboeditor.TestApp.idle;
import static garratro.turboeditor.TestApp.launch;
import static garratro.turboeditor.TestApp.startFtp;
import static garratro.turboeditor.TestApp.startSftp;
import static garratro.turboeditor.TestApp.storeAccount;
import static garratro.turboeditor.TestApp.typeAndConfirm;
import static garratro.turboeditor.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Connecting from the drawer, browsing the remote panel, leaving it, and
 * the ads after file changes, against the real servers.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectBrowseTest {
    /**
     * A fresh directory per test; tree() and the sort test each create "root" once within it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shared by all helpers; the recreate test replaces it with the restored activity.
     */
    private ClientActivity activity;

    /**
     * A server tree: /pub/inner/deep.txt, /pub/top.txt, /other.txt.
     */
    private File tree() throws Exception {
        // Starting at /pub the list shows Home, inner, top.txt; starting at the root it shows
        // Home, pub, other.txt, with Home always first.
        File root = tmp.newFolder("root");
        new File(root, "pub/inner").mkdirs();
        Files.write(new File(root, "pub/inner/deep.txt").toPath(), "d".getBytes());
        Files.write(new File(root, "pub/top.txt").toPath(), "t".getBytes());
        Files.write(new File(root, "other.txt").toPath(), "o".getBytes());
        return root;
    }

    private void openAccount(String name) {
        ListView list = (ListView) activity.findViewById(R.id.drawerList);
        TextView row = findText(list, name);
        // getPositionForView counts the header rows, and the result is passed as both position and
        // id.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
        idle();
    }

    /**
     * Whether the drawer is open once its slide is over; the slide moves only as the screen is
     * drawn.
     */
    private boolean drawerOpen() {
        View decor = activity.getWindow().getDecorView();
        // A bitmap sized to the decor view gives draw() a real canvas, so each frame advances the
        // drawer's slide.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 15 rounds of 50 ms give 750 ms of looper time for the animation to finish.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(canvas);
        }
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START);
    }

    /**
     * The names of the remote list's rows, scrolled or not, in order; empty while it is hidden.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        RemoteFragment remote = activity.getRemoteFragment();
        // With no remote fragment or no view yet, the empty list matches the hidden case.
        if (remote == null || remote.getView() == null)
            return names;
        RecyclerView list = (RecyclerView) remote.getView().findViewById(R.id.listFile);
        RecyclerAdapterDetailedList adapter = (RecyclerAdapterDetailedList) list.getAdapter();
        // A list that is not VISIBLE reads as empty even when its adapter still holds items.
        if (list.getVisibility() == View.VISIBLE && adapter != null)
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // Binding each position into a new holder of view type 0 reads every row's name,
                // not just the rows laid out on screen.
                RecyclerAdapterDetailedList.ViewHolder row = adapter.createViewHolder(list, 0);
                adapter.bindViewHolder(row, i);
                names.add(((TextView) row.itemView.findViewById(R.id.text_name)).getText().toString());
            }
        return names;
    }

    private void waitForNames(final String... expected) {
        try {
            waitFor("remote list", () -> names().equals(Arrays.asList(expected)));
        } catch (AssertionError e) {
            // On timeout, re-checking with assertEquals replaces waitFor's generic error with one
            // showing expected and actual names.
            assertEquals(Arrays.asList(expected), names());
        }
    }

    private void connect(String name, String... expected) {
        openAccount(name);
        waitForNames(expected);
        // A successful connection closes the drawer; drawerOpen waits for the slide before
        // reading.
        assertFalse(drawerOpen());
    }

    private void assertEmptyRemotePage() {
        // Leaving the remote side clears getRemoteFragment, reopens the drawer and puts the
        // placeholder back in the pager.
        waitFor("empty remote page", () -> activity.getRemoteFragment() == null);
        assertTrue(drawerOpen());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertTrue(((MyPagerAdapter) pager.getAdapter()).getRemoteFragment() instanceof EmptyRemoteFragment);
    }

    @Test
    public void ftpConnectsAfterPasswordPromptAndShowsRefusal() throws Exception {
        FtpServer server = startFtp(tree());
        try {
            // Same server, different stored passwords: "bad" for the refused login, empty for the
            // prompted one.
            storeAccount(RuntimeEnvironment.getApplication(), EnumProtocol.FTP, "Wrong", ftpPort(server), "bad", "/pub");
            storeAccount(RuntimeEnvironment.getApplication(), EnumProtocol.FTP, "NoPassword", ftpPort(server), "", "/pub");
            activity = launch();

            openAccount("Wrong");
            // String.valueOf guards against a null before any toast appears; 530 is the FTP reply
            // for a refused login, and the drawer stays open after it.
            waitFor("refusal toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("530"));
            assertTrue(drawerOpen());

            openAccount("NoPassword");
            // The empty stored password makes the app prompt; the right password is typed and
            // confirmed there.
            typeAndConfirm(PASSWORD);
            waitForNames("Home", "inner", "top.txt");
            assertFalse(drawerOpen());
        } finally {
            server.stop();
        }
    }

    @Test
    public void sftpConnectsWithKeyAfterPassphrasePrompt() throws Exception {
        SshServer server = startSftp(tree());
        try {
            File key = new File(RuntimeEnvironment.getApplication().getFilesDir(), "id_rsa");
            // A 2048-bit RSA private key is written to the app's files folder, encrypted with the
            // passphrase typed later.
            KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048).writePrivateKey(key.getPath(), "phrase".getBytes());
            storeAccount(RuntimeEnvironment.getApplication(), EnumProtocol.SFTP, "Sftp", server.getPort(), "", "/pub");
            Realm realm = Realm.getInstance(RuntimeEnvironment.getApplication());
            // Realm writes must happen inside a transaction and be committed before launch so the
            // client reads the key path and passphrase flag.
            realm.beginTransaction();
            SftpAccount account = realm.where(SftpAccount.class).findAll().get(0);
            account.setPrivateKeyPath(key.getPath());
            account.setUsePassphrase(true);
            realm.commitTransaction();
            realm.close();
            activity = launch();
            openAccount("Sftp");
            // The passphrase prompt is answered with the one the key was encrypted with.
            typeAndConfirm("phrase");
            waitForNames("Home", "inner", "top.txt");
            assertFalse(drawerOpen());
        } finally {
            server.stop(true);
        }
    }

    /**
     * The system recreates the remote pane from saved state, as after a process restore, and it
     * connects again.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void recreatedRemotePaneReconnects() throws Exception {
        FtpServer server = startFtp(tree());
        try {
            storeAccount(RuntimeEnvironment.getApplication(), EnumProtocol.FTP, "Ftp", ftpPort(server), PASSWORD, "/pub");
            ActivityController<ClientActivity> controller = Robolectric.buildActivity(ClientActivity.class).setup();
            activity = controller.get();
            openAccount("Ftp");
            waitForNames("Home", "inner", "top.txt");
            Bundle state = new Bundle();
            // Saving state and then destroying the activity mimics the system tearing it down;
            // setup(state) rebuilds it from the bundle.
            controller.saveInstanceState(state).pause().stop().destroy();
            activity = Robolectric.buildActivity(ClientActivity.class).setup(state).get();
            // The restored pane lists the folder again without any drawer click.
            waitForNames("Home", "inner", "top.txt");
        } finally {
            server.stop();
        }
    }

    @Test
    public void browsesFoldersBackBreadcrumbAndHome() throws Exception {
        FtpServer server = startFtp(tree());
        try {
            storeAccount(RuntimeEnvironment.getApplication(), EnumProtocol.FTP, "Ftp", ftpPort(server), PASSWORD, "/pub");
            activity = launch();
            connect("Ftp", "Home", "inner", "top.txt");

            click(findText(activity.getRemoteFragment().getView().findViewById(R.id.listFile), "inner"));
            waitForNames("Home", "deep.txt");
            // Back moves up one folder instead of leaving the remote side.
            activity.onBackPressed();
            waitForNames("Home", "inner", "top.txt");

            View bread = activity.getRemoteFragment().getView().findViewById(R.id.realBread);
            // The "/" crumb jumps to the server root, above the account's start path.
            click(findText(bread, "/"));
            waitForNames("Home", "pub", "other.txt");
            // Home returns to the account's start folder /pub, not the server root.
            click(findText(activity.getRemoteFragment().getView().findViewById(R.id.listFile), "Home"));
            waitForNames("Home", "inner", "top.txt");

            click(findText(activity.getRemoteFragment().getView().findViewById(R.id.listFile), "inner"));
            waitForNames("Home", "deep.txt");
            // The "pub" crumb goes straight from /pub/inner to /pub.
            click(findText(bread, "pub"));
            waitForNames("Home", "inner", "top.txt");
        } finally {
            server.stop();
        }
    }

    /**
     * Folders first by name; files by name ignoring case, newest, largest, or extension. The
     * filter ignores case and keeps Home; dot files go once hidden.
     */
    @Test
    public void sortsFiltersAndHidesDotFiles() throws Exception {
        File root = tmp.newFolder("root");
        new File(root, "zeta").mkdir();
        long now = System.currentTimeMillis();
        String[] names = {".dot", "a.txt", "B.md", "c.csv"};
        // Sizes in bytes: a.txt 3, c.csv 2, B.md 1, .dot 0.
        int[] sizes = {0, 3, 1, 2};
        int[] ageDays = {4, 3, 1, 2};
        for (int i = 0; i < names.length; i++) {
            File file = new File(root, names[i]);
            Files.write(file.toPath(), new byte[sizes[i]]);
            // Ages in days, newest first: B.md 1, c.csv 2, a.txt 3, .dot 4; 86400000 ms is one
            // day.
            file.setLastModified(now - ageDays[i] * 86400000L);
        }
        SshServer server = startSftp(root);
        try {
            storeAccount(RuntimeEnvironment.getApplication(), EnumProtocol.SFTP, "Sftp", server.getPort(), PASSWORD, "/");
            activity = launch();
            // Before hiding is on, .dot sorts ahead of the letters, and a, B, c compare without
            // regard to case.
            connect("Sftp", "Home", "zeta", ".dot", "a.txt", "B.md", "c.csv");
            RemoteFragment remote = activity.getRemoteFragment();

            // commit writes synchronously, so the next listing already hides dot files.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("hide_dot_files", true).commit();
            ((Spinner) remote.getView().findViewById(R.id.sort)).setSelection(1);
            waitForNames("Home", "zeta", "B.md", "c.csv", "a.txt");
            remote.onOptionsItemSelected(new RoboMenuItem(R.id.im_sortby_size));
            // Largest first: 3, 2, then 1 byte.
            waitForNames("Home", "zeta", "a.txt", "c.csv", "B.md");
            remote.onOptionsItemSelected(new RoboMenuItem(R.id.im_sortby_type));
            // By extension: csv, md, txt.
            waitForNames("Home", "zeta", "c.csv", "B.md", "a.txt");
            remote.onOptionsItemSelected(new RoboMenuItem(R.id.im_sortby_name));
            waitForNames("Home", "zeta", "a.txt", "B.md", "c.csv");

            // "b" matches B.md regardless of case; zeta, a.txt and c.csv contain no b; Home is
            // always kept.
            remote.onQueryTextChange("b");
            waitForNames("Home", "B.md");
            remote.onQueryTextChange("");
            waitForNames("Home", "zeta", "a.txt", "B.md", "c.csv");
        } finally {
            server.stop(true);
        }
    }

    /**
     * Also a folder gone from the server when opened.
     */
    @Test
    public void disconnectAndBackAtRootShowEmptyRemotePage() throws Exception {
        File root = tree();
        FtpServer server = startFtp(root);
        try {
            // An empty start path lists the server root.
            storeAccount(RuntimeEnvironment.getApplication(), EnumProtocol.FTP, "Ftp", ftpPort(server), PASSWORD, "");
            activity = launch();
            connect("Ftp", "Home", "pub", "other.txt");
            activity.getRemoteFragment().onOptionsItemSelected(new RoboMenuItem(R.id.im_disconnect));
            assertEmptyRemotePage();

            connect("Ftp", "Home", "pub", "other.txt");
            // Back while at the start folder leaves the remote side altogether.
            activity.onBackPressed();
            assertEmptyRemotePage();

            connect("Ftp", "Home", "pub", "other.txt");
            // pub is deleted on the server after it was listed, so opening it fails and the app
            // returns to the placeholder.
            FileUtils.deleteDirectory(new File(root, "pub"));
            click(findText(activity.getRemoteFragment().getView().findViewById(R.id.listFile), "pub"));
            assertEmptyRemotePage();
        } finally {
            server.stop();
        }
    }

    @Test
    public void adAskedAfterCreateFolderNotAfterNavigation() throws Exception {
        File root = tree();
        FtpServer server = startFtp(root);
        try {
            storeAccount(RuntimeEnvironment.getApplication(), EnumProtocol.FTP, "Ftp", ftpPort(server), PASSWORD, "/pub");
            activity = launch();
            // Baseline request count after launch; browsing must leave it unchanged, while
            // creating a folder adds exactly one.
            int ads = AdService.getRequestCount();
            connect("Ftp", "Home", "inner", "top.txt");
            click(findText(activity.getRemoteFragment().getView().findViewById(R.id.listFile), "inner"));
            waitForNames("Home", "deep.txt");
            assertEquals(ads, AdService.getRequestCount());

            click(activity.getRemoteFragment().getView().findViewById(R.id.fab_create_folder));
            typeAndConfirm("made");
            // The new folder is listed among the folders ahead of files, and it exists on the
            // server's disk.
            waitForNames("Home", "made", "deep.txt");
            assertTrue(new File(root, "pub/inner/made").isDirectory());
            assertEquals(ads + 1, AdService.getRequestCount());
        } finally {
            server.stop();
        }
    }
}
