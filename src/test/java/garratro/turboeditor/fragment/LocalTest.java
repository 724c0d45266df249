/*
 * Drives the local file panel of ClientActivity under Robolectric, over the folder at
 * FileHelper.SD_CARD_ROOT, which setUp empties before each test. Each test first writes its files,
 * then calls open, which launches the activity, turns the pager to the local panel and waits until
 * a given name is listed. Only open sets the activity and panel fields, so listing, tap, cab and
 * opened work only after it. Selection-bar actions go through cab, dialogs are answered through
 * the latest shown MaterialDialog, and every result is checked both on screen and on disk.
 */
package garratro.turboeditor.fragment;

import android.content.Intent;
import android.net.Uri;
import android.preference.ListPreference;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import garratro.turboeditor.R;
import garratro.turboeditor.activity.ActivityPictureView;
import garratro.turboeditor.activity.ClientActivity;
import garratro.turboeditor.activity.SettingsActivity;
import garratro.turboeditor.util.helpers.FileHelper;

import static garratro.turboeditor.TestApp.click;
import static garratro.turboeditor.TestApp.findText;
import static garratro.turboeditor.TestApp.idle;
import static garratro.turboeditor.TestApp.launch;
import static garratro.turboeditor.TestApp.longClick;
import static garratro.turboeditor.TestApp.texts;
import static garratro.turboeditor.TestApp.typeAndConfirm;
import static garratro.turboeditor.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The local panel: file actions, opening files, settings. A tall phone screen, so that every
 * row of a listing is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class LocalTest {
    /**
     * Folder behind the local panel; fixtures are written here and results are read back from it.
     */
    private File root;
    /**
     * Set by open and null before it, like panel.
     */
    private ClientActivity activity;
    private View panel;

    @Before
    public void setUp() throws IOException {
        root = new File(FileHelper.SD_CARD_ROOT);
        root.mkdirs();
        // cleanDirectory needs an existing folder, hence mkdirs first; emptying it keeps files
        // from an earlier test out of the listing and out of the select-all count.
        FileUtils.cleanDirectory(root);
    }

    /**
     * Writes text as UTF-8 under root; a name such as "sub/c.txt" also creates the missing parent
     * folder, because FileUtils makes parents.
     */
    private File write(String name, String text) throws IOException {
        File file = new File(root, name);
        FileUtils.writeStringToFile(file, text, "UTF-8");
        return file;
    }

    private void open(String shown) {
        activity = launch();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        panel = activity.getLocalFragment().getView();
        // Waiting for a name known to exist means the listing has loaded before the test acts on
        // it.
        shows(shown);
    }

    /**
     * Texts of every row, secondary lines included, which is why settingsChangeListing can look
     * for "5 bytes" in it.
     */
    private List<String> listing() {
        return texts(panel.findViewById(R.id.listFile));
    }

    private void shows(String name) {
        waitFor(name, () -> listing().contains(name));
    }

    /**
     * Opens a folder or file, or adds the row to the selection while one is active.
     */
    private void tap(String name) {
        click(findText(panel, name));
    }

    /**
     * Taps an item of the selection bar, the Toolbar that replaced cab_stub.
     */
    private Toolbar cab(int item) {
        // Runs the action straight on the bar's menu, then idles so any dialog it opens is
        // showing; the bar is returned so callers can check its title, menu or visibility.
        Toolbar cab = (Toolbar) activity.findViewById(R.id.cab_stub);
        cab.getMenu().performIdentifierAction(item, 0);
        idle();
        return cab;
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void answer(DialogAction action) {
        dialog().getActionButton(action).performClick();
        idle();
    }

    /**
     * The null check covers the time before any toast has been shown.
     */
    private static void toast(String part) {
        waitFor(part, () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(part));
    }

    private Intent opened(String name) {
        tap(name);
        // Robolectric's getNextStartedActivity returns null when the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void fileActions() throws Exception {
        write("a.txt", "hello");
        write("sub/c.txt", "c");
        open("a.txt");

        click(panel.findViewById(R.id.fab_create_file));
        typeAndConfirm("new.txt");
        shows("new.txt");
        click(panel.findViewById(R.id.fab_create_folder));
        typeAndConfirm("newdir");
        shows("newdir");
        assertTrue(new File(root, "new.txt").isFile() && new File(root, "newdir").isDirectory());

        // Rename starts from the old name; a taken name is refused.
        longClick(findText(panel, "a.txt"));
        // Rename opens its dialog; with no remote panel connected the same menu keeps upload
        // hidden.
        assertFalse(cab(R.id.im_rename).getMenu().findItem(R.id.im_upload).isVisible());
        assertEquals("a.txt", dialog().getInputEditText().getText().toString());
        typeAndConfirm("b.txt");
        shows("b.txt");
        longClick(findText(panel, "b.txt"));
        cab(R.id.im_rename);
        // "sub" is an existing folder, so the rename is refused with a toast and b.txt keeps its
        // name.
        typeAndConfirm("sub");
        toast("already exists");
        assertTrue(new File(root, "b.txt").isFile() && !new File(root, "a.txt").exists());

        // b.txt is still checked.
        cab(R.id.im_info);
        // The info dialog lists the name, the parent folder and the size; "hello" is 5 bytes in
        // UTF-8.
        assertTrue(texts(dialog().getView()).containsAll(Arrays.asList("b.txt", root.getPath(), "5 bytes")));
        dialog().dismiss();

        // Cut, open the folder (a click opens while pasting), paste: a move.
        cab(R.id.im_cut);
        tap("sub");
        shows("c.txt");
        Toolbar bar = cab(R.id.im_paste);
        shows("b.txt");
        assertEquals("hello", FileUtils.readFileToString(new File(root, "sub/b.txt"), "UTF-8"));
        assertFalse(new File(root, "b.txt").exists());
        // After the paste the selection bar is gone.
        assertEquals(View.GONE, bar.getVisibility());

        longClick(findText(panel, "b.txt"));
        cab(R.id.im_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share sends the moved file's new path, sub/b.txt, as the stream.
        assertEquals(Uri.fromFile(new File(root, "sub/b.txt")), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Two checked; delete asks first, and cancel keeps them.
        tap("c.txt");
        // With b.txt still checked, tapping c.txt adds it to the selection instead of opening it,
        // so the title counts 2.
        assertEquals("2", bar.getTitle().toString());
        cab(R.id.im_delete);
        answer(DialogAction.NEGATIVE);
        assertTrue(new File(root, "sub/c.txt").exists());
        cab(R.id.im_delete);
        answer(DialogAction.POSITIVE);
        // Both rows must leave the listing, not only the disk, before the test goes on.
        waitFor("deleted", () -> !listing().contains("c.txt") && !listing().contains("b.txt"));
        assertEquals(0, new File(root, "sub").list().length);

        tap("Home");
        shows("newdir");
        activity.getLocalFragment().onOptionsItemSelected(new RoboMenuItem(android.R.id.selectAll));
        idle();
        // Select all checks every entry of root, so the title must equal the count on disk, dot
        // entries included, since the default listing shows them.
        assertEquals(String.valueOf(root.list().length), bar.getTitle().toString());
    }

    /**
     * Writes a zip with one entry per name, each holding its own name as UTF-8 bytes, so arc.zip's
     * x.txt holds "x.txt".
     */
    private static void zip(File zip, String... names) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes("UTF-8"));
            }
        }
    }

    @Test
    public void openFiles() throws Exception {
        for (String name : new String[]{"doc.pdf", "note.txt", "pic.png", "clip.mp4"})
            write(name, "x");
        File dir = new File(root, "dir");
        dir.mkdir();
        zip(new File(dir, "arc.zip"), "x.txt");
        // The second entry's name climbs out of the folder the zip would be extracted into.
        zip(new File(root, "evil.zip"), "ok.txt", "../evil.txt");
        File secret = write("y.txt", "secret");
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        parameters.setPassword("pw");
        // Stores y.txt in enc.zip with zip4j standard encryption under the password "pw".
        new ZipFile(new File(root, "enc.zip")).addFile(secret, parameters);
        // The source is deleted so that only an extraction can bring "secret" back.
        secret.delete();
        open("enc.zip");

        Intent intent = opened("doc.pdf");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(new File(root, "doc.pdf")), intent.getData());
        assertEquals("application/pdf", intent.getType());
        assertEquals("text/*", opened("note.txt").getType());
        assertEquals("video/mp4", opened("clip.mp4").getType());
        intent = opened("pic.png");
        // Pictures open in the app's own viewer, given the path as an extra, not a Uri.
        assertEquals(ActivityPictureView.class.getName(), intent.getComponent().getClassName());
        assertEquals(new File(root, "pic.png").getPath(), intent.getStringExtra("path"));

        tap("dir");
        shows("arc.zip");
        tap("arc.zip");
        shows("arc");
        // Tapping a zip extracts it beside itself into a folder named without the extension.
        assertEquals("x.txt", FileUtils.readFileToString(new File(dir, "arc/x.txt"), "UTF-8"));

        tap("Home");
        shows("enc.zip");
        tap("enc.zip");
        typeAndConfirm("no");
        toast("Wrong Password");
        // A wrong password still leaves the "enc" folder, so the second attempt extracts into an
        // existing folder.
        shows("enc");
        tap("enc.zip");
        typeAndConfirm("pw");
        // 6 is the byte length of "secret", so the wait ends once the file is fully written.
        waitFor("extracted", () -> new File(root, "enc/y.txt").length() == 6);
        assertEquals("secret", FileUtils.readFileToString(new File(root, "enc/y.txt"), "UTF-8"));

        write("bad.zip", "not a zip");
        tap("Home");
        shows("bad.zip");
        tap("bad.zip");
        toast("not a zip");
        // A broken archive only gives a toast; the listing stays on screen.
        assertTrue(panel.findViewById(R.id.listFile).isShown());

        tap("evil.zip");
        toast("Invalid zip entry: ../evil.txt");
        waitFor("listing", () -> panel.findViewById(R.id.listFile).isShown());
        // Neither the escaping entry nor an "evil" folder may appear in root after the refusal.
        assertFalse(new File(root, "evil.txt").exists() || new File(root, "evil").exists());
    }

    @Test
    public void settingsChangeListing() throws Exception {
        write("a.txt", "hello");
        open("a.txt");
        // The default listing shows dot entries and sizes.
        assertTrue(listing().contains(".turboclient_cache") && listing().contains("5 bytes"));

        click(activity.findViewById(R.id.settings_button));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not launch started activities, so the test builds SettingsActivity from
        // the captured intent.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        // Together with the simple list type set below, this changes the listing: dot entries and
        // sizes disappear, as the checks after Home show.
        settings.getListView().performItemClick(null, 0, 0);
        ((ListPreference) settings.findPreference("list_type")).setValue(settings.getString(R.string.simple_list));

        // Home reloads the listing so the changed settings take effect.
        tap("Home");
        waitFor("dot files hidden", () -> !listing().contains(".turboclient_cache"));
        assertFalse(listing().contains("5 bytes"));
        // Rows of the simple list have no size view at all.
        assertNull(((View) findText(panel, "a.txt").getParent()).findViewById(R.id.text_size));
    }
}
