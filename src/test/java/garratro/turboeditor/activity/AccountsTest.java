/*
 * Drives ClientActivity and CreateAccountActivity under Robolectric to add, edit and delete FTP
 * and SFTP accounts, then checks both the drawer rows and the rows Realm stores. Each scenario
 * starts the client with start() and opens a popup from the new-account button or from a row's
 * more button. It picks an item with choose(), takes the form the client launched with form(), and
 * fills its fields with type(). After a save, restart() replays the return from the form so the
 * drawer is rebuilt before its texts are compared. The last test checks the static drawer-position
 * helpers directly, with worked positions.
 */
package garratro.turboeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.apache.sshd.server.SshServer;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import garratro.turboeditor.R;
import garratro.turboeditor.preferences.PreferenceHelper;
import garratro.turboeditor.util.compat.FtpAccount;
import garratro.turboeditor.util.compat.SftpAccount;
import garratro.turboeditor.util.helpers.FileHelper;
import io.realm.Realm;
import standin.billing.BillingService;

import static garratro.turboeditor.TestApp.PASSWORD;
import static garratro.turboeditor.TestApp.USER;
import static garratro.turboeditor.TestApp.click;
import static garratro.turboeditor.TestApp.findText;
import static garratro.turboeditor.TestApp.idle;
import static garratro.turboeditor.TestApp.startSftp;
import static garratro.turboeditor.TestApp.storeAccount;
import static garratro.turboeditor.TestApp.texts;
import static garratro.turboeditor.TestApp.waitFor;
import static garratro.turboeditor.util.EnumProtocol.FTP;
import static garratro.turboeditor.util.EnumProtocol.SFTP;
import static garratro.turboeditor.util.EnumProtocol.WEBDAV;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding FTP and SFTP accounts, the free limit, edit and delete from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Each test gets a fresh directory, deleted afterwards; the edit test uses it as the SFTP
     * server's root.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() {
        // Creates FileHelper.SD_CARD_ROOT and any missing parents before every test; mkdirs just
        // returns false if the directory already exists.
        new File(FileHelper.SD_CARD_ROOT).mkdirs();
    }

    @After
    public void tearDown() {
        // The paid answer is static and the first test sets it to true, so it must be reset here
        // or later tests would start with pro already purchasable.
        BillingService.setAnswerPaidForTests(false);
    }

    @Test
    public void addedFtpAndSftpAccountsAreListedUnderTheirHeadersAndSurviveARestart() throws Exception {
        ActivityController<ClientActivity> app = start();
        ClientActivity activity = app.get();
        click(activity.findViewById(R.id.new_account_button));
        // The popup offers exactly FTP then SFTP, in that order, with no WEBDAV entry.
        assertEquals(Arrays.asList(R.id.im_new_account_ftp, R.id.im_new_account_sftp), popupIds());
        choose(R.id.im_new_account_ftp);
        CreateAccountActivity form = form(activity);
        type(form, R.id.edit_connection_name, "Office");
        type(form, R.id.edit_host, "127.0.0.1");
        // No port, password or passive flag is typed here, so the checks on the stored FtpAccount
        // below show what the form saves by default.
        type(form, R.id.edit_username, USER);
        click(form.findViewById(R.id.button_save));
        // isFinishing shows the save closed the form; the form is not driven any further.
        assertTrue(form.isFinishing());
        restart(app);
        // The drawer flattens to a protocol header text followed by the name and host of each
        // account under it.
        List<String> ftpOnly = Arrays.asList("FTP", "Office", "127.0.0.1");
        assertEquals(ftpOnly, texts(activity.findViewById(R.id.drawerList)));

        // The second account needs pro, bought through the billing stand-in's paid answer.
        BillingService.setAnswerPaidForTests(true);
        // With the paid answer on, purchasePro grants pro, which lifts the one-account limit that
        // the next test hits.
        activity.purchasePro();
        click(activity.findViewById(R.id.new_account_button));
        choose(R.id.im_new_account_sftp);
        form = form(activity);
        type(form, R.id.edit_connection_name, "Box");
        type(form, R.id.edit_host, "127.0.0.1");
        type(form, R.id.edit_port, "2222");
        type(form, R.id.edit_username, USER);
        type(form, R.id.edit_password, PASSWORD);
        click(form.findViewById(R.id.button_save));
        restart(app);
        List<String> both = Arrays.asList("FTP", "Office", "127.0.0.1", "SFTP", "Box", "127.0.0.1");
        assertEquals(both, texts(activity.findViewById(R.id.drawerList)));

        // This Realm instance must be closed, which happens after the reads, before the store
        // cache is cleared.
        Realm realm = Realm.getInstance(activity);
        // get(0) relies on exactly one row of each account class having been saved.
        FtpAccount ftp = realm.where(FtpAccount.class).findAll().get(0);
        // 21 was never typed, so it comes from the form's default port.
        assertEquals(21, ftp.getPort());
        assertTrue(ftp.isPassive());
        SftpAccount sftp = realm.where(SftpAccount.class).findAll().get(0);
        assertEquals(2222, sftp.getPort());
        assertEquals(PASSWORD, sftp.getPassword());
        realm.close();

        // A new process holds no open store: the next activity reads default.realm from disk.
        Field stores = Realm.class.getDeclaredField("STORES");
        // setAccessible lets the reflected field be read whatever its access modifier; get(null)
        // reads it as a static.
        stores.setAccessible(true);
        ((Map<?, ?>) stores.get(null)).clear();
        // A second controller builds a new ClientActivity; matching both rows proves the accounts
        // came from the file on disk.
        assertEquals(both, texts(start().get().findViewById(R.id.drawerList)));
    }

    @Test
    public void secondAccountWithoutProOpensSupportDialogWhoseYesLeavesTheAppUnpaid() {
        // One account is already stored, so the new-account button meets the free limit.
        storeAccount(RuntimeEnvironment.getApplication(), SFTP, "Box", 22, PASSWORD, "/");
        ClientActivity activity = start().get();
        click(activity.findViewById(R.id.new_account_button));
        // No popup window exists at all: the limit check runs before the protocol menu is shown.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.support_development), dialog.getTitleView().getText().toString());
        // Pressing the positive action must neither set pro nor start any activity, which the next
        // two assertions check.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertFalse(PreferenceHelper.getIsPro(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A freshly started client still shows the support button, consistent with the app
        // remaining unpaid.
        assertEquals(View.VISIBLE, start().get().findViewById(R.id.support_development_button).getVisibility());
    }

    @Test
    public void editRenamesTheStoredRowAndDeleteLeavesTheOtherAccountReachable() throws Exception {
        File root = temp.newFolder();
        new File(root, "notes.txt").createNewFile();
        // A real SFTP server over a folder holding notes.txt lets the end of the test prove the
        // surviving row actually connects.
        SshServer server = startSftp(root);
        try {
            Context context = RuntimeEnvironment.getApplication();
            storeAccount(context, FTP, "Office", 21, PASSWORD, "/");
            // The server's live port is stored so the edit form can be checked against it.
            storeAccount(context, SFTP, "Box", server.getPort(), PASSWORD, "/");
            ActivityController<ClientActivity> app = start();
            final ClientActivity activity = app.get();
            ListView drawer = (ListView) activity.findViewById(R.id.drawerList);

            // more() reaches the row's overflow button, which opens a popup holding the edit and
            // delete items.
            more(drawer, "Box");
            choose(R.id.im_edit_account);
            CreateAccountActivity form = form(activity);
            // The form opens prefilled from the stored row: name, port and user.
            assertEquals("Box", text(form, R.id.edit_connection_name));
            assertEquals(String.valueOf(server.getPort()), text(form, R.id.edit_port));
            assertEquals(USER, text(form, R.id.edit_username));
            type(form, R.id.edit_connection_name, "Backup");
            click(form.findViewById(R.id.button_save));
            restart(app);
            // Only the name changed; both rows still show host 127.0.0.1.
            assertEquals(Arrays.asList("FTP", "Office", "127.0.0.1", "SFTP", "Backup", "127.0.0.1"), texts(drawer));
            Realm realm = Realm.getInstance(context);
            // A count of one proves the edit rewrote the existing row instead of adding a second,
            // and the port survived unchanged.
            assertEquals(1, realm.where(SftpAccount.class).findAll().size());
            assertEquals(server.getPort(), realm.where(SftpAccount.class).findAll().get(0).getPort());
            realm.close();

            more(drawer, "Office");
            choose(R.id.im_delete);
            // Delete refreshes the drawer without a restart, and the FTP header disappears
            // together with its last account.
            assertEquals(Arrays.asList("SFTP", "Backup", "127.0.0.1"), texts(drawer));
            // The remaining row now opens the SFTP account, whose server lists its file.
            TextView row = findText(drawer, "Backup");
            // The position comes from getPositionForView, so it already counts the SFTP header row
            // above it.
            drawer.performItemClick(row, drawer.getPositionForView(row), 0);
            // waitFor polls until the remote fragment exists and the pager's texts include the
            // server's file.
            waitFor("SFTP listing", () -> activity.getRemoteFragment() != null
                    && texts(activity.findViewById(R.id.pager)).contains("notes.txt"));
        } finally {
            // stop(true) stops the server immediately; being in finally, it frees the port even
            // when an assertion fails.
            server.stop(true);
        }
    }

    @Test
    public void drawerPositionsSkipTheHeadersOfTheListedProtocols() {
        // FTP only: header at 0, accounts from 1.
        assertEquals(FTP, ClientActivity.getProtocolFromPosition(2, 0, 2));
        // Position 2 minus the FTP header gives index 1 in the FTP list.
        assertEquals(1, ClientActivity.getRealPosition(2, 0, 2));
        // SFTP only: its header takes row 0.
        assertEquals(SFTP, ClientActivity.getProtocolFromPosition(0, 2, 1));
        // Position 1 minus the SFTP header gives index 0.
        assertEquals(0, ClientActivity.getRealPosition(0, 2, 1));
        assertEquals(SFTP, ClientActivity.getProtocolFromPosition(0, 2, 2));
        assertEquals(1, ClientActivity.getRealPosition(0, 2, 2));
        // Position 3 lies past the last SFTP row at 2, so it maps to WEBDAV.
        assertEquals(WEBDAV, ClientActivity.getProtocolFromPosition(0, 2, 3));
        // Both: FTP header and 2 accounts, SFTP header at 3, SFTP accounts at 4 to 6.
        assertEquals(FTP, ClientActivity.getProtocolFromPosition(2, 3, 2));
        assertEquals(1, ClientActivity.getRealPosition(2, 3, 2));
        assertEquals(SFTP, ClientActivity.getProtocolFromPosition(2, 3, 4));
        // 4 minus the FTP header, minus 2 FTP rows, minus the SFTP header gives index 0.
        assertEquals(0, ClientActivity.getRealPosition(2, 3, 4));
        assertEquals(SFTP, ClientActivity.getProtocolFromPosition(2, 3, 6));
        // 6 minus the same 4 rows gives index 2, the third SFTP account.
        assertEquals(2, ClientActivity.getRealPosition(2, 3, 6));
        // Position 7 is past the last SFTP row at 6, so it falls through to WEBDAV.
        assertEquals(WEBDAV, ClientActivity.getProtocolFromPosition(2, 3, 7));
    }

    private static ActivityController<ClientActivity> start() {
        // setup() runs create, start, resume and visible; the launcher intent matches how the app
        // is normally opened.
        ActivityController<ClientActivity> app = Robolectric.buildActivity(ClientActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Drains queued main-looper work so the drawer is filled before callers read it.
        idle();
        return app;
    }

    /**
     * The user comes back from the form: onRestart refreshes the drawer.
     */
    private static void restart(ActivityController<ClientActivity> app) {
        // Resume alone would skip onRestart; the full pause-stop-restart-resume order is what
        // triggers the refresh.
        app.pause().stop().restart().resume();
        idle();
    }

    /**
     * The item ids of the popup menu shown last.
     */
    private static List<Integer> popupIds() {
        // Throws a NullPointerException if no popup has been shown, since getLatestPopupWindow
        // then has nothing to return.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            ids.add(((MenuItem) list.getItemAtPosition(i)).getItemId());
        return ids;
    }

    private static void choose(int itemId) {
        // indexOf returns -1 for a missing item; the assertion fails there instead of clicking an
        // invalid position.
        int position = popupIds().indexOf(itemId);
        assertTrue(position >= 0);
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, position, position);
        // Lets the item's click handler and any activity launch it posts run before the caller
        // continues.
        idle();
    }

    private static void more(ListView drawer, String account) {
        // Climbs two parents from the name's TextView to the row view, where that row's more
        // button lives.
        click(((View) findText(drawer, account).getParent().getParent()).findViewById(R.id.button_more));
    }

    private static CreateAccountActivity form(ClientActivity activity) {
        // The recorded intent must target CreateAccountActivity; a new activity is then built from
        // that same intent so it sees the extras the client passed.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateAccountActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CreateAccountActivity.class, intent).setup().get();
    }

    private static void type(CreateAccountActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private static String text(CreateAccountActivity form, int id) {
        // Reads the current field text so prefilled values can be compared as strings.
        return ((EditText) form.findViewById(id)).getText().toString();
    }
}
