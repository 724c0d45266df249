package garratro.turboeditor;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.apache.commons.io.FileUtils;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import garratro.turboeditor.activity.ClientActivity;
import garratro.turboeditor.util.EnumProtocol;
import garratro.turboeditor.util.compat.FtpAccount;
import garratro.turboeditor.util.compat.SftpAccount;
import io.realm.Realm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the real FTP and SFTP servers on 127.0.0.1 (free ports, over a folder),
 * and a driver for ClientActivity under Robolectric.
 */
public final class TestApp {
    /**
     * USER is the login storeAccount always writes; PASSWORD is the one password both servers
     * accept.
     */
    public static final String USER = "user";
    public static final String PASSWORD = "secret";

    private TestApp() {
    }

    /**
     * Apache FtpServer with one user, USER / PASSWORD, whose home is root. Stop it with stop().
     */
    public static FtpServer startFtp(File root) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system choose a free port, which ftpPort reads back after start.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(root.getPath());
        // WritePermission lets the client upload, rename and delete inside its home folder.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    /**
     * Casts to DefaultFtpServer, the type createServer returns, to reach the listener and the port
     * it bound.
     */
    public static int ftpPort(FtpServer server) {
        return ((org.apache.ftpserver.impl.DefaultFtpServer) server).getListener("default").getPort();
    }

    /**
     * Apache SSHD with SFTP over root, which the client sees as "/": USER logs in with PASSWORD or
     * with any key. Stop it with stop(true).
     */
    public static SshServer startSftp(File root) throws Exception {
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        // An RSA host key is generated when the server starts; the client accepts it because
        // strict host key checking is off.
        SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider();
        keys.setAlgorithm("RSA");
        server.setKeyPairProvider(keys);
        server.setPasswordAuthenticator((name, password, session) -> USER.equals(name) && PASSWORD.equals(password));
        // Any public key is accepted for USER, so key-based tests need no matching entry on the
        // server.
        server.setPublickeyAuthenticator((name, key, session) -> USER.equals(name));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
        server.start();
        return server;
    }

    /**
     * Stores an account as the form does, so it is listed in the drawer of the next activity.
     */
    public static void storeAccount(Context context, EnumProtocol protocol, String name, int port, String password, String remoteFolder) {
        // The account is created and filled inside one write transaction, which commitTransaction
        // saves before the realm is closed.
        Realm realm = Realm.getInstance(context);
        realm.beginTransaction();
        if (protocol == EnumProtocol.FTP) {
            FtpAccount account = realm.createObject(FtpAccount.class);
            account.setConnectionName(name);
            account.setHost("127.0.0.1");
            account.setPort(port);
            account.setUsername(USER);
            account.setPassword(password);
            account.setRemoteFolder(remoteFolder);
            // Only the FTP account has a passive flag, and it is set to passive here.
            account.setPassive(true);
        } else {
            SftpAccount account = realm.createObject(SftpAccount.class);
            account.setConnectionName(name);
            account.setHost("127.0.0.1");
            account.setPort(port);
            account.setUsername(USER);
            account.setPassword(password);
            account.setRemoteFolder(remoteFolder);
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * setup drives the activity through create, start, resume and visible, and idle then runs
     * whatever those steps posted to the main looper.
     */
    public static ClientActivity launch(Intent intent) {
        ClientActivity activity = Robolectric.buildActivity(ClientActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static ClientActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, where background work hands its results, until done is true.
     */
    public static void waitFor(String what, BooleanSupplier done) {
        // Idles before each check, so a result that is already posted is seen in the first round.
        // After 20000 ms, fail ends the test with the name passed as what.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (done.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void write(File file, String text) throws IOException {
        FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
    }

    /**
     * The file's text, or null when there is no such file.
     */
    public static String read(File file) {
        try {
            return file.exists() ? FileUtils.readFileToString(file, StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Types text into the latest dialog's input and confirms it.
     */
    public static void typeAndConfirm(String text) {
        // Uses only the most recent dialog, so it must be the one just opened, and it must be a
        // MaterialDialog with an input field.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /**
     * Clicks view, or the nearest parent that takes clicks, such as a list row.
     */
    public static void click(View view) {
        // hasOnClickListeners is true only for a view given a click listener, so a row's inner
        // TextView passes the click up to the row.
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
        idle();
    }

    /**
     * Climbs by isLongClickable rather than by listeners, then idles so any menu or dialog the
     * long click opens is shown.
     */
    public static void longClick(View view) {
        while (!view.isLongClickable())
            view = (View) view.getParent();
        view.performLongClick();
        idle();
    }

    /**
     * The shown texts below view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /**
     * Walks depth first in child order; a hidden view hides its whole subtree, and empty texts are
     * skipped.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /**
     * The shown view below root whose text is text, or null.
     */
    public static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE)
            return null;
        // Compares whole texts exactly, and the first match in depth-first order is returned.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
