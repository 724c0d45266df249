/*
 * Runs ClientActivity against a real FTP server that setUp starts over a temporary folder holding
 * note.txt and pic.png, saves as the single account and tearDown stops. Each test calls start with
 * its launching intent, which keeps the ActivityController so later lifecycle steps and new
 * intents can be driven, then connect to open the account from the drawer. Remote rows are handled
 * through choose and the "what to do" dialog, started intents are taken with started, and results
 * are checked in the server folder, the cache folder, toasts and notifications. The Docs provider
 * and docUri supply the content Uris a document picker would return.
 */
package garratro.turboeditor.fragment;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import garratro.turboeditor.R;
import garratro.turboeditor.activity.ActivityPictureView;
import garratro.turboeditor.activity.ClientActivity;
import garratro.turboeditor.util.EnumProtocol;
import garratro.turboeditor.util.helpers.FileHelper;

import static garratro.turboeditor.TestApp.PASSWORD;
import static garratro.turboeditor.TestApp.click;
import static garratro.turboeditor.TestApp.findText;
import static garratro.turboeditor.TestApp.ftpPort;
import static garratro.turboeditor.TestApp.idle;
import static garratro.turboeditor.TestApp.read;
import static garratro.turboeditor.TestApp.startFtp;
import static garratro.turboeditor.TestApp.storeAccount;
import static garratro.turboeditor.TestApp.texts;
import static garratro.turboeditor.TestApp.waitFor;
import static garratro.turboeditor.TestApp.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opening remote files, re-uploading an outside edit, uploading a picked document
 * and files shared into the app, against a real FTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenShareTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Folder served over FTP; uploads and re-uploads are checked by reading it.
     */
    private File root;
    private FtpServer server;
    /**
     * Kept so tests can pause, restart and resume the activity and deliver new intents to it.
     */
    private ActivityController<ClientActivity> controller;
    private ClientActivity activity;

    @Before
    public void setUp() throws Exception {
        root = tmp.newFolder("root");
        write(new File(root, "note.txt"), "old");
        write(new File(root, "pic.png"), "png");
        server = startFtp(root);
        // The local panel's folder has to exist for its listing and for downloads.
        new File(FileHelper.SD_CARD_ROOT).mkdirs();
        // One FTP account on the running server's port with "/" as its folder, so the drawer holds
        // a single account.
        storeAccount(RuntimeEnvironment.getApplication(), EnumProtocol.FTP, "srv", ftpPort(server), PASSWORD, "/");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void openTextAndImageAndDownload() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        connect();
        // Opening a remote file first copies it into the cache folder under the same name, and the
        // viewer gets that copy.
        File cached = new File(FileHelper.getCacheFolder(), "note.txt");
        choose("note.txt", "Open");
        Intent view = started();
        // Action, type and data are compared as one list, so a failure shows all three at once.
        assertEquals(Arrays.asList(Intent.ACTION_VIEW, "text/*", Uri.fromFile(cached)), Arrays.asList(view.getAction(), view.getType(), view.getData()));
        assertEquals("old", read(cached));

        choose("pic.png", "Open");
        Intent picture = started();
        assertEquals(ActivityPictureView.class.getName(), picture.getComponent().getClassName());
        assertEquals(new File(FileHelper.getCacheFolder(), "pic.png").getPath(), picture.getStringExtra("path"));
        // The picture viewer gets the cached copy's path, and the copy holds the server's bytes.
        assertEquals("png", read(new File(picture.getStringExtra("path"))));

        // A download lands in the local panel's current folder, read here before the download
        // starts.
        String localFolder = activity.getLocalFragment().getClient().getCurrentDirectory();
        choose("note.txt", "Download");
        waitFor("downloaded file listed", () -> texts(activity.getLocalFragment().getView()).contains("note.txt"));
        assertEquals("old", read(new File(localFolder, "note.txt")));
        // The finished download's notification names the file
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification carries the file name as its text.
        assertEquals("note.txt", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void reuploadOnlyAfterOutsideEdit() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        connect();
        File cached = new File(FileHelper.getCacheFolder(), "note.txt");

        // Back without a change: no question
        choose("note.txt", "Open");
        started();
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        controller.pause().stop().restart().resume();
        idle();
        // Coming back from the viewer without an edit must show no new dialog, so the latest
        // dialog is still the same object.
        assertSame(before, ShadowDialog.getLatestDialog());

        // Back after an edit: the question, and OK replaces the server's file
        choose("note.txt", "Open");
        started();
        // Changing the cached copy while the activity is stopped is what triggers the question on
        // return.
        write(cached, "edited elsewhere");
        controller.pause().stop().restart().resume();
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.file_modified, "note.txt"), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // OK uploads the cached copy; the success toast marks the end of the upload.
        waitFor("re-upload", () -> activity.getString(R.string.upload_completato).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("edited elsewhere", read(new File(root, "note.txt")));
    }

    @Test
    public void uploadPickedDocument() throws Exception {
        start(new Intent(Intent.ACTION_MAIN));
        connect();
        click(activity.getRemoteFragment().getView().findViewById(R.id.fab_get_file_from_other_app));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is started for a result with ClientActivity.ACTION_PICK_FILE as request code.
        assertEquals(Arrays.asList(Intent.ACTION_OPEN_DOCUMENT, ClientActivity.ACTION_PICK_FILE), Arrays.asList(pick.intent.getAction(), pick.requestCode));

        // Cancelled picker: nothing happens
        int toasts = ShadowToast.shownToastCount();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        idle();
        // A cancelled result must not even show a toast.
        assertEquals(toasts, ShadowToast.shownToastCount());

        // Registers Docs under the "docs" authority so the display-name query for the picked Uri
        // reaches it.
        Robolectric.buildContentProvider(Docs.class).create("docs");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(docUri("picked.txt")));
        waitForRemote("picked.txt");
        assertEquals("picked", read(new File(root, "picked.txt")));

        // A name leaving its folder is refused before anything is written
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(docUri("../x")));
        idle();
        assertEquals(activity.getString(R.string.err_occured), ShadowToast.getTextOfLatestToast());
        // A name of "../x" would resolve next to the cache folder; nothing may be written there.
        assertFalse(new File(activity.getCacheDir().getParentFile(), "x").exists());
        // File.list has no set order, so names are sorted before comparing; the server keeps only
        // its three files.
        assertArrayEquals(new String[]{"note.txt", "pic.png", "picked.txt"}, sorted(root.list()));
    }

    @Test
    public void shareIntoAppThenUpload() throws Exception {
        File a = new File(FileHelper.SD_CARD_ROOT, "share/a.txt");
        File b = new File(FileHelper.SD_CARD_ROOT, "share/b.txt");
        File c = new File(FileHelper.SD_CARD_ROOT, "share/c.txt");
        write(a, "A");
        write(b, "B");
        write(c, "C");
        start(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                new ArrayList<>(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b)))));
        // The snackbar waiting for an upload shows before any account is connected; its Upload
        // button is pressed only after connect.
        View bar = snackbar("a.txt, b.txt");
        connect();
        click(findText(bar, activity.getString(R.string.upload)));
        waitForRemote("a.txt", "b.txt");
        assertEquals(Arrays.asList("A", "B"), Arrays.asList(read(new File(root, "a.txt")), read(new File(root, "b.txt"))));

        // A later single share reaches the running activity
        controller.newIntent(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(c)));
        click(findText(snackbar("c.txt"), activity.getString(R.string.upload)));
        waitForRemote("c.txt");
        assertEquals("C", read(new File(root, "c.txt")));

        // A multiple share without a stream list is ignored.
        controller.newIntent(new Intent(Intent.ACTION_SEND_MULTIPLE));
        // Nothing is asserted: the intent must just be handled without failing.
        idle();
    }

    /**
     * A document provider whose query gives the Uri's "name" parameter as display name.
     */
    public static class Docs extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            // One row with one display-name column; a Uri without a "name" parameter yields a null
            // name.
            cursor.addRow(new Object[]{uri.getQueryParameter("name")});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * A picked document named name whose content is "picked".
     */
    private Uri docUri(String name) {
        // The display name comes from the "name" parameter, which Docs returns as the document's
        // name.
        Uri uri = new Uri.Builder().scheme("content").authority("docs").appendQueryParameter("name", name).build();
        // A ByteArrayInputStream is used up once read, so each call registers a fresh one.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("picked".getBytes()));
        return uri;
    }

    private void start(Intent intent) {
        // setup runs the activity through create, start and resume before the controller is kept.
        controller = Robolectric.buildActivity(ClientActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    /**
     * Opens the only account from the drawer and waits for its listing.
     */
    private void connect() {
        ListView drawer = (ListView) activity.findViewById(R.id.drawerList);
        // The account is taken at drawer position 1.
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        waitForRemote("note.txt");
    }

    private void waitForRemote(String... names) {
        // The remote fragment and its view exist only after connecting, hence the null checks.
        waitFor("remote listing of " + Arrays.toString(names), () -> activity.getRemoteFragment() != null && activity.getRemoteFragment().getView() != null
                && texts(activity.getRemoteFragment().getView()).containsAll(Arrays.asList(names)));
    }

    /**
     * Clicks a remote row and picks action in the "what to do" dialog.
     */
    private void choose(String name, String action) {
        click(findText(activity.getRemoteFragment().getView().findViewById(R.id.listFile), name));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.what_to_do), dialog.getTitleView().getText().toString());
        // The action is picked by its shown text in the dialog's list.
        click(findText(dialog.getRecyclerView(), action));
    }

    private Intent started() {
        Intent[] next = new Intent[1];
        // The one-element array carries the intent out of the lambda; getNextStartedActivity
        // removes what it returns, so the intent found while polling must be kept.
        waitFor("started activity", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * The snackbar's layout, found by its message naming names.
     */
    private View snackbar(String names) {
        // The snackbar text is built with the same string resource and the joined names, for
        // example "a.txt, b.txt".
        String message = activity.getString(R.string.waiting_to_upload, names);
        View content = activity.findViewById(android.R.id.content);
        waitFor("snackbar", () -> findText(content, message) != null);
        // The message's parent is the snackbar layout, which also holds the Upload button.
        return (View) findText(content, message).getParent();
    }

    private static String[] sorted(String[] names) {
        // Sorts the array in place and returns it.
        Arrays.sort(names);
        return names;
    }
}
