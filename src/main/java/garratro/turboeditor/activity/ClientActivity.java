/*
 * Manages remote connection accounts and file panes. A navigation drawer lists the stored FTP and
 * SFTP accounts read from Realm. A remote pane and a local pane sit either in fixed fragment
 * containers on tablets or on two ViewPager pages on phones. Drawer rows include protocol headers,
 * so getRealPosition and getProtocolFromPosition turn a clicked row into a protocol plus an index
 * into that protocol's Realm results, which showDetails, deleteAccount and editAccount consume.
 * Shared files arriving by intent wait behind a snackbar until uploaded through the remote pane.
 * onRestart refreshes the list and, once anotherEditorOpened has set its flag, offers to re-upload
 * an externally edited file.
 */
package garratro.turboeditor.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import garratro.turboeditor.R;
import garratro.turboeditor.adapter.MyPagerAdapter;
import garratro.turboeditor.adapter.NsMenuAdapter;
import garratro.turboeditor.fragment.EmptyRemoteFragment;
import garratro.turboeditor.fragment.LocalFragment;
import garratro.turboeditor.fragment.RemoteFragment;
import garratro.turboeditor.preferences.PreferenceHelper;
import garratro.turboeditor.util.AccessStorageApi;
import garratro.turboeditor.util.AnimationUtils;
import garratro.turboeditor.util.Device;
import garratro.turboeditor.util.EnumProtocol;
import garratro.turboeditor.util.TransferAction;
import garratro.turboeditor.util.TurboFile;
import garratro.turboeditor.util.compat.AsyncAction;
import garratro.turboeditor.util.compat.FtpAccount;
import garratro.turboeditor.util.compat.GenericAccount;
import garratro.turboeditor.util.compat.IntentHelper;
import garratro.turboeditor.util.compat.SftpAccount;
import garratro.turboeditor.util.compat.SmbAccount;
import garratro.turboeditor.util.helpers.FileHelper;
import garratro.turboeditor.util.helpers.OpenFileHelper;
import garratro.turboeditor.views.ViewUtils;

/**
 * Acts as the drawer adapter's ItemInterface, so moreClicked receives the overflow taps of the
 * account rows.
 */
public class ClientActivity extends InAppClientActivity implements NsMenuAdapter.ItemInterface {

    /**
     * Request code matched in onActivityResult; a picked file's Uri is uploaded only when the
     * result carries this code.
     */
    public static final int ACTION_PICK_FILE = 323;

    private DrawerLayout mDrawerLayout;
    private ViewPager mViewPager;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Set by anotherEditorOpened and read and cleared in onRestart, so one external edit produces
     * at most one prompt.
     */
    private boolean anotherEditorOpenedEvent;

    /**
     * The index is a position inside this protocol's findAll results, not a drawer row, so callers
     * must first pass the row through getRealPosition. Any protocol without a case commits an
     * empty transaction.
     */
    private void deleteAccount(EnumProtocol protocol, int index) {
        Realm realm = Realm.getInstance(this);
        // removeFromRealm must run inside a write transaction, so the lookup and removal sit
        // between begin and commit.
        realm.beginTransaction();
        switch (protocol) {
            case FTP:
                realm.where(FtpAccount.class).findAll().get(index).removeFromRealm();
                break;
            case SFTP:
                realm.where(SftpAccount.class).findAll().get(index).removeFromRealm();
                break;
            case SMB:
                realm.where(SmbAccount.class).findAll().get(index).removeFromRealm();
                break;
        }
        realm.commitTransaction();
        realm.close();
        // Removing an account shifts every later drawer row, so the list is rebuilt from Realm
        // right away.
        updateAccountsList();
    }

    /**
     * Hands the selected account to CreateAccountActivity through its static set call before the
     * screen starts. The two flags are the reverse of those used by launchNewAccountCreation.
     */
    private void editAccount(EnumProtocol protocol, int index, View v) {
        GenericAccount account = getAccount(protocol, index);
        CreateAccountActivity.set(protocol, account, false, true);
        Intent subActivity = new Intent(this, CreateAccountActivity.class);
        AnimationUtils.startActivityWithScale(this, subActivity, v);
    }

    /**
     * Looks up the index-th stored account of the protocol and wraps it, with its index, in a
     * GenericAccount built before the Realm is closed. Any protocol other than FTP, SFTP or SMB
     * throws.
     */
    private GenericAccount getAccount(EnumProtocol protocol, int index) {
        GenericAccount account;
        Realm realm = Realm.getInstance(this);
        switch (protocol) {
            case FTP:
                account = new GenericAccount(realm.where(FtpAccount.class).findAll().get(index), index);
                break;
            case SFTP:
                account = new GenericAccount(realm.where(SftpAccount.class).findAll().get(index), index);
                break;
            case SMB:
                account = new GenericAccount(realm.where(SmbAccount.class).findAll().get(index), index);
                break;
            default:
                throw new RuntimeException("unreachable");
        }
        realm.close();
        return account;
    }

    /**
     * Decodes a drawer row into a protocol using the header layout from updateAccountsList. With 2
     * FTP and 3 SFTP accounts, rows are 0 FTP header, 1–2 FTP, 3 SFTP header, 4–6 SFTP; row 5 is
     * not below 3 but is below 7, so SFTP.
     */
    public static EnumProtocol getProtocolFromPosition(int ftpAccountsCount, int sftpAccountsCount, int position) {
        boolean hasFtpAccounts = ftpAccountsCount > 0;
        boolean hasSFtpAccounts = sftpAccountsCount > 0;
        EnumProtocol protocol;
        if (hasFtpAccounts) {
            if (position < ftpAccountsCount + 1)// pos 0 is "FTP" string
                protocol = EnumProtocol.FTP;
            else if (position < ftpAccountsCount + sftpAccountsCount + 2)// pos = ftpAccountsCount + 1 is "SFTP" string
                protocol = EnumProtocol.SFTP;
            else
                protocol = EnumProtocol.WEBDAV;// pos = ftpAccountsCount + sftpAccountsCount + 2 is "WEBDAV" string
        } else if (hasSFtpAccounts) {
            // Without FTP accounts the SFTP header sits at row 0; with 2 SFTP accounts, rows 1–2
            // are below 3 and give SFTP.
            if (position < sftpAccountsCount + 1) // pos 0 is "SFTP" string
                protocol = EnumProtocol.SFTP;
            else
                protocol = EnumProtocol.WEBDAV;// pos = sftpAccountsCount + 1 is "WEBDAV" string
        } else {
            // With no FTP or SFTP accounts stored, every row maps to WEBDAV.
            protocol = EnumProtocol.WEBDAV;
        }
        return protocol;
    }

    /**
     * Subtracts the header rows before a position. With 2 FTP accounts, row 1 gives 0 and row 5
     * gives 5−2−2=1, the second SFTP account. With no FTP accounts only the single SFTP header is
     * removed, so row 1 gives 0.
     */
    public static int getRealPosition(int ftpAccountsCount, int sftpAccountsCount, int position) {
        boolean hasFtpAccounts = ftpAccountsCount > 0;
        int realPosition;
        if (hasFtpAccounts) {
            if (position <= ftpAccountsCount)
                realPosition = position - 1;
            else
                realPosition = position - ftpAccountsCount - 2;
        } else {
            realPosition = position - 1;
        }
        return realPosition;
    }

    /**
     * Opens the creation screen for the chosen protocol with an empty GenericAccount, scaling up
     * from the tapped view.
     */
    private void launchNewAccountCreation(EnumProtocol protocol, View v) {
        CreateAccountActivity.set(protocol, new GenericAccount(), true, false);
        Intent subActivity = new Intent(this, CreateAccountActivity.class);
        AnimationUtils.startActivityWithScale(this, subActivity, v);
    }

    /**
     * Collects Uris from share intents. A single send prefers getData and falls back to
     * EXTRA_STREAM. A multiple send takes the EXTRA_STREAM list, which may be null, so the size
     * check below guards both. Other actions leave the list empty and nothing happens.
     */
    private void parseIntent(Intent intent) {
        String action = intent.getAction();
        ArrayList<Uri> uris = new ArrayList<Uri>();

        if (Intent.ACTION_SEND.equals(action)) {
            if (intent.getData() == null)
                uris.add((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
            else
                uris.add(intent.getData());
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action))
            uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (uris != null && uris.size() > 0) { // se sto aprendo un file via intent

            StringBuilder message = new StringBuilder();
            // Kept parallel to uris: files[i] is built from uris.get(i).
            final TurboFile[] files = new TurboFile[uris.size()];

            for (int i = 0; i < uris.size(); i++) {

                // Names are joined with ", " and no trailing separator, so two shared files read
                // "a.txt, b.txt" in the message.
                message.append(AccessStorageApi.getName(this, uris.get(i)));
                if (i < uris.size() - 1)
                    message.append(", ");

                // Each Uri is resolved to a filesystem path through AccessStorageApi before
                // wrapping it as a TurboFile.
                files[i] = new TurboFile(new File(AccessStorageApi.getPath(this, uris.get(i))));
            }


            // The snackbar stays until dismissed. Upload starts only on tap, and only if a remote
            // pane exists at that moment; otherwise the tap does nothing.
            Snackbar.make(findViewById(android.R.id.content),
                    String.format(getString(R.string.waiting_to_upload), message.toString()), Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.upload, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (getRemoteFragment() != null)
                                getRemoteFragment().asyncUploadFiles(files);
                        }
                    }).show();

        }
    }

    /**
     * The cache folder is created before the launch intent is parsed; the result of mkdirs is not
     * checked.
     */
    private void setupJavaCode() {
        new File(FileHelper.getCacheFolder()).mkdirs();

        parseIntent(getIntent());
    }

    /**
     * Empty, yet onCreate calls it before super.onCreate, where theme changes would have to be
     * applied.
     */
    private void setupTheme() {
    }

    private void setupViews(Bundle savedState) {
        final boolean isTablet = Device.getIsTablet(this);

        setContentView(R.layout.turboclient_home);

        // The support-development button is shown only to non-pro users.
        ViewUtils.setVisible(findViewById(R.id.support_development_button), !PreferenceHelper.getIsPro(this));

        mViewPager = (ViewPager) findViewById(R.id.pager);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        ListView mDrawerList = (ListView) findViewById(R.id.drawerList);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The custom toolbar title appears only on phones, where viewPagerPageChanged switches it
        // per page.
        ViewUtils.setVisible(toolbar.findViewById(R.id.customTitle), !isTablet);

        //se il layout ha un pager lo setto
        if (isTablet && savedState == null) {
            // On a fresh tablet start a placeholder fills the detail container; after recreation
            // the fragment manager restores whatever was there.
            getFragmentManager().beginTransaction().replace(R.id.fragment_detail, new EmptyRemoteFragment()).commit();
        } else if (mViewPager != null && mViewPager.getAdapter() == null) {
            MyPagerAdapter myPagerAdapter = new MyPagerAdapter(this, new EmptyRemoteFragment(), new LocalFragment());

            mViewPager.setAdapter(myPagerAdapter);
            mViewPager.setCurrentItem(0);

            CircleIndicator customIndicator = (CircleIndicator) findViewById(R.id.indicator_custom);
            customIndicator.setViewPager(mViewPager);

            // Only page selection matters: it retitles the toolbar for the new page.
            customIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int i) {

                }

                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }

                @Override
                public void onPageSelected(int i) {
                    viewPagerPageChanged();
                }
            });
        }

        //impostazioni per l'hamburger simil-android 5
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.seleziona_account, R.string.nome_app) {
            public void onDrawerClosed(View view) { // richiamati quando viene chiuso o apero l'hamburger
            }

            public void onDrawerOpened(View drawerView) { // richiamati quando viene chiuso o apero l'hamburger
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        //se devo ripristinare lo stato lo fanno i fragment con i loro savedInstance, quindi qui non faccio niente.
        //apro sempre l'hamburger se non si sta ripristinando lo stato
        if (savedState == null)
            mDrawerLayout.openDrawer(Gravity.START);

        // lista dell'hamburger
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) { //se un elemento viene cliccato

                // Counts are read on every click, so decoding matches the rows updateAccountsList
                // last built from the same Realm data.
                Realm realm = Realm.getInstance(getBaseContext());
                int ftpAccountsCount = realm.where(FtpAccount.class).findAll().size();
                int sftpAccountsCount = realm.where(SftpAccount.class).findAll().size();
                realm.close();

                final int realPosition = getRealPosition(ftpAccountsCount, sftpAccountsCount, i);
                final EnumProtocol protocol = getProtocolFromPosition(ftpAccountsCount, sftpAccountsCount, i);

                showDetails(realPosition, protocol);
            }
        });

    }

    /**
     * Builds a RemoteFragment for the selected account. On tablets it replaces the detail
     * container without a back-stack entry. On phones a new adapter replaces both pages, pairing
     * the remote pane with a fresh LocalFragment. The title is then refreshed directly.
     */
    private void showDetails(int index, EnumProtocol protocol) {

        RemoteFragment newRemoteFragment = RemoteFragment.newInstance(getAccount(protocol, index), protocol);

        if (Device.getIsTablet(this)) {

            getFragmentManager().beginTransaction()
                    .disallowAddToBackStack()
                    .replace(R.id.fragment_detail, newRemoteFragment)
                    .commit();

        } else {

            MyPagerAdapter myPagerAdapter = new MyPagerAdapter(this, newRemoteFragment, new LocalFragment());
            mViewPager.setAdapter(myPagerAdapter);
            viewPagerPageChanged();

        }

    }

    /**
     * Rows are added in a fixed order: an FTP header only if FTP accounts exist, then each FTP
     * account, then the same for SFTP. getProtocolFromPosition and getRealPosition decode exactly
     * this layout, so any change here must be made there too.
     */
    private void updateAccountsList() {
        //l'adapter che imposta la lista dell'hamburger
        NsMenuAdapter mAdapter = new NsMenuAdapter(this, this);

        Realm realm = Realm.getInstance(this);
        RealmResults<FtpAccount> resultsFtp = realm.where(FtpAccount.class).findAll();
        if (resultsFtp.size() > 0)
            mAdapter.addHeader("FTP");
        for (FtpAccount account : resultsFtp)
            mAdapter.addItem(account.getConnectionName(), account.getHost());
        RealmResults<SftpAccount> resultsSftp = realm.where(SftpAccount.class).findAll();
        if (resultsSftp.size() > 0)
            mAdapter.addHeader("SFTP");
        for (SftpAccount account : resultsSftp)
            mAdapter.addItem(account.getConnectionName(), account.getHost());
        realm.close();

        // A fresh adapter replaces the old one on every call, and nothing is set if the layout has
        // no drawer list.
        ListView mDrawerList = (ListView) findViewById(R.id.drawerList);
        if (mDrawerList != null)
            mDrawerList.setAdapter(mAdapter);
    }

    /**
     * Page 0 is titled remote and any other page local.
     */
    private void viewPagerPageChanged() {

        if (mViewPager.getCurrentItem() == 0)
            ((TextView) findViewById(R.id.fakeToolbarTitle)).setText(R.string.remoto);
        else
            ((TextView) findViewById(R.id.fakeToolbarTitle)).setText(R.string.locale);

    }

    /*
        +----------------------------------------+
        |                                        |
        |                                        |
        |               ONCLICK()                |
        |                                        |
        |                                        |
        +----------------------------------------+
     */

    public void OpenApplicationModeDialog(View view) {
        // Offers the pro upgrade; only the positive button acts, calling purchasePro, while the
        // negative button just closes the dialog.
        final MaterialDialog applicationModeDialog = new MaterialDialog.Builder(this)
                .iconRes(R.drawable.ic_favorite_red_400_36dp)
                .title(R.string.support_development)
                .content(R.string.support_development_messagge)
                .contentLineSpacing(1.3f)
                .positiveText(R.string.support_development_yes)
                .negativeText(R.string.support_development_no_thanks)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }

                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        purchasePro();
                    }
                }).theme(Theme.DARK).build();

        applicationModeDialog.show();
    }

    /**
     * Non-pro users may store one FTP or SFTP account in total. With 1 FTP and 0 SFTP the sum is
     * 1, so the upgrade dialog replaces the protocol menu.
     */
    public void OpenNewAccount(final View view) {

        if (!PreferenceHelper.getIsPro(this)) {
            Realm realm = Realm.getInstance(getBaseContext());
            int ftpAccountsSize = realm.where(FtpAccount.class).findAll().size();
            int sftpAccountsSize = realm.where(SftpAccount.class).findAll().size();
            realm.close();
            if (ftpAccountsSize + sftpAccountsSize >= 1) {
                OpenApplicationModeDialog(view);
                return;
            }
        }

        PopupMenu popup = new PopupMenu(this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_new_account_protocols, popup.getMenu());

        //inserisco i listener per la selezione degli item
        //in basso c'è la logica per ogni elemento
        if (getPackageName().equals("turbo.client")) {
            popup.getMenu().removeItem(R.id.im_new_account_webdav);
        } else if (getPackageName().equals("com.maskyn.webdavclient")) {
            popup.getMenu().removeItem(R.id.im_new_account_ftp);
            popup.getMenu().removeItem(R.id.im_new_account_sftp);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int i = item.getItemId();
                if (i == R.id.im_new_account_ftp) {
                    launchNewAccountCreation(EnumProtocol.FTP, view);
                } else if (i == R.id.im_new_account_sftp) {
                    launchNewAccountCreation(EnumProtocol.SFTP, view);
                } else if (i == R.id.im_new_account_webdav) {
                    launchNewAccountCreation(EnumProtocol.WEBDAV, view);
                }

                // Every item counts as handled, including ids without a branch.
                return true;
            }
        });

        popup.show();
    }

    public void OpenPreferences(View view) {
        Intent subActivity = new Intent(this, SettingsActivity.class);
        AnimationUtils.startActivityWithScale(this, subActivity, view);
    }

    /**
     * Records that a file went to an external editor so onRestart checks it for changes on return.
     */
    public void anotherEditorOpened() {
        this.anotherEditorOpenedEvent = true;
    }

    /**
     * The drawer closes only after a successful connection; a failed one leaves it open for
     * another choice.
     */
    public void clientConnectionCompleted(boolean isConnected) {

        if (isConnected)
            mDrawerLayout.closeDrawer(Gravity.LEFT);

    }

    /**
     * Finds the local pane in the tablet container or through the pager adapter. It returns null
     * when there is none or the fragment has another type, so callers check before use.
     */
    public LocalFragment getLocalFragment() {

        Fragment fragment = null;

        if (Device.getIsTablet(this))
            fragment = getFragmentManager().findFragmentById(R.id.fragment_upload);
        else if (mViewPager.getAdapter() != null)
            fragment = ((MyPagerAdapter) mViewPager.getAdapter()).getLocalFragment();

        return fragment instanceof LocalFragment ? (LocalFragment) fragment : null;
    }

    /**
     * On tablets the detail container may hold the EmptyRemoteFragment placeholder, which fails
     * the type check and yields null, just like a missing adapter on phones.
     */
    public RemoteFragment getRemoteFragment() {

        Fragment fragment = null;

        if (Device.getIsTablet(this))
            fragment = getFragmentManager().findFragmentById(R.id.fragment_detail);
        else if (mViewPager.getAdapter() != null)
            fragment = ((MyPagerAdapter) mViewPager.getAdapter()).getRemoteFragment();

        return fragment instanceof RemoteFragment ? (RemoteFragment) fragment : null;
    }

    @Override
    public void moreClicked(final View v, String tag, final int pos) {

        Realm realm = Realm.getInstance(this);
        int ftpAccountsCount = realm.where(FtpAccount.class).findAll().size();
        int sftpAccountsCount = realm.where(SftpAccount.class).findAll().size();
        realm.close();

        final int realPosition = getRealPosition(ftpAccountsCount, sftpAccountsCount, pos);
        final EnumProtocol protocol = getProtocolFromPosition(ftpAccountsCount, sftpAccountsCount, pos);

        PopupMenu popup = new PopupMenu(this, v); //v è la view che ha invocato il metodo e rimane ancorata
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_account_options, popup.getMenu());

        //inserisco i listener per la selezione degli item
        //in basso c'è la logica per ogni elemento
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int i = item.getItemId();
                // Delete removes the account and rebuilds the list; edit opens the edit screen,
                // scaling from the tapped view.
                if (i == R.id.im_delete) {
                    deleteAccount(protocol, realPosition);
                } else if (i == R.id.im_edit_account) {

                    editAccount(protocol, realPosition, v);

                }

                return true;
            }
        });

        popup.show();
    }

    /*
        +----------------------------------------+
        |                                        |
        |                                        |
        |             OVERRIDE METHODS           |
        |                                        |
        |                                        |
        +----------------------------------------+
     */

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick with ACTION_PICK_FILE sends the returned Uri to the remote pane
        // for upload.
        if (resultCode == Activity.RESULT_OK && requestCode == ACTION_PICK_FILE)
            getRemoteFragment().asyncUploadUri(data.getData());
    }

    @Override
    public final void onBackPressed() {

        if (Device.getIsTablet(this)) {
            if (getRemoteFragment() != null)
                getRemoteFragment().asyncAction(AsyncAction.GO_BACK);
            else
                finish();
        } else {
            if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                if (mViewPager != null && mViewPager.getCurrentItem() == 0 && getRemoteFragment() == null)
                    finish();
                else
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
            } else if (mViewPager != null) {
                if (mViewPager.getCurrentItem() == 1 && getLocalFragment() != null)
                    getLocalFragment().asyncAction(AsyncAction.GO_BACK);
                else if (getRemoteFragment() != null)
                    getRemoteFragment().asyncAction(AsyncAction.GO_BACK);
                else
                    finish();
            }
        }

    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the configuration to the drawer toggle so the hamburger icon stays in step with
        // the drawer.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: theme hook before super.onCreate, intent handling and cache setup next,
        // then the views that use the saved state.
        setupTheme();
        super.onCreate(savedInstanceState);
        setupJavaCode();
        setupViews(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Shares arriving while the activity already runs go through the same snackbar flow as the
        // launch intent.
        super.onNewIntent(intent);
        parseIntent(intent);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        // The drawer toggle claims the hamburger tap first; other items go to the superclass.
        if (mDrawerToggle.onOptionsItemSelected(item))
            return true;

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        // syncState runs after restoration so the icon matches the restored drawer state; the
        // account list is filled once setupViews has created the drawer list.
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
        updateAccountsList();
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // Reloads accounts on return, so ones added or edited in CreateAccountActivity appear.
        updateAccountsList();

        //controllo se il file è stato modificato da un'altro editor
        if (anotherEditorOpenedEvent) {
            // Cleared before any check, so a failure below does not cause a repeat prompt on the
            // next restart.
            anotherEditorOpenedEvent = false;

            final File updatedFile;

            try {
                // If the path of the file in the external editor cannot be obtained, the check
                // stops after printing the stack trace.
                updatedFile = new File(IntentHelper.getFilePath());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            final String fileName = updatedFile.getName();

            long oldId = OpenFileHelper.getId();
            // Change is detected by size plus modification time: 1200 bytes modified at 1000000 ms
            // gives 1001200, which must differ from the id OpenFileHelper recorded for a prompt to
            // appear.
            long newId = updatedFile.length() + updatedFile.lastModified();

            if (newId != oldId) {
                new MaterialDialog.Builder(this)
                        .content(String.format(getString(R.string.file_modified), fileName))
                        .positiveText(android.R.string.ok)
                        .negativeText(android.R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // Rebuilds the file from its folder and name and marks it
                                // OVERWRITE so the upload replaces the existing remote copy.
                                TurboFile localFile = new TurboFile(updatedFile.getParent(), fileName, 0, 0, false, false);
                                localFile.setTransferAction(TransferAction.OVERWRITE);
                                getRemoteFragment().asyncUploadFile(localFile);
                            }
                        })
                        .theme(Theme.DARK).show();
            }
        }
    }

    /*
        +----------------------------------------+
        |                                        |
        |                                        |
        |              PUBLIC METHODS            |
        |                                        |
        |                                        |
        +----------------------------------------+
     */

    public void openNavigationDrawer() {
        // Opens from the start edge, the same side setupViews uses on a fresh launch.
        mDrawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Returns to the unconnected state: clears the subtitle, opens the drawer and puts the
     * placeholder back. commitAllowingStateLoss lets this run after the state is saved, and an
     * IllegalStateException is printed rather than thrown.
     */
    public void resetFragments() {
        getSupportActionBar().setSubtitle(null);
        openNavigationDrawer();

        if (Device.getIsTablet(this)) {
            try {
                getFragmentManager().beginTransaction().replace(R.id.fragment_detail, new EmptyRemoteFragment()).commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            // On phones both pages are replaced, so the local pane starts over as a new
            // LocalFragment.
            MyPagerAdapter myPagerAdapter = new MyPagerAdapter(this, new EmptyRemoteFragment(), new LocalFragment());
            if (mViewPager != null)
                mViewPager.setAdapter(myPagerAdapter);
        }
    }

}
