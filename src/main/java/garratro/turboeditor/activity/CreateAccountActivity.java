/*
 * Edits one FTP or SFTP account through a form whose fields come from the account that set stored
 * in static fields before the activity started. onCreate shows the passive box for FTP or the key
 * fields otherwise, fills the form once from that account, and wires Save to save then finish.
 * save opens a Realm transaction and takes one of two paths. It either fills a new object and
 * copies it in, or writes the form straight onto the stored row found by its index among its
 * protocol's rows.
 */
package garratro.turboeditor.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import io.realm.Realm;

import garratro.turboeditor.R;
import garratro.turboeditor.util.EnumProtocol;
import garratro.turboeditor.util.compat.FtpAccount;
import garratro.turboeditor.util.compat.GenericAccount;
import garratro.turboeditor.util.compat.SftpAccount;

/**
 * Form that adds an FTP or SFTP account, or edits a stored one. ClientActivity calls set before
 * starting it.
 */
public class CreateAccountActivity extends AppCompatActivity {

    /**
     * Shared by onCreate and save, and kept as set put them until the next call; protocol picks
     * the fields shown, the default port and the table written.
     */
    private static EnumProtocol protocol;
    private static GenericAccount account;
    /**
     * True writes a new row; false overwrites the row at account's index.
     */
    private static boolean isNew;

    /**
     * isEdit is the opposite of isNew in ClientActivity's calls, so only isNew is kept. For an
     * edit, account.getIndexInDatabase() is the stored row in its protocol's findAll().
     */
    public static void set(EnumProtocol protocol, GenericAccount account, boolean isNew, boolean isEdit) {
        CreateAccountActivity.protocol = protocol;
        CreateAccountActivity.account = account;
        CreateAccountActivity.isNew = isNew;
    }

    private EditText edit(int id) {
        return (EditText) findViewById(id);
    }

    private CheckBox check(int id) {
        return (CheckBox) findViewById(id);
    }

    /**
     * An empty field gives "", which is stored as is.
     */
    private String text(int id) {
        return edit(id).getText().toString();
    }

    /**
     * An empty port field gives the protocol's default port.
     */
    private int port() {
        String port = text(R.id.edit_port);
        // Empty gives 22 for SFTP and 21 for any other protocol.
        if (TextUtils.isEmpty(port))
            return protocol == EnumProtocol.SFTP ? 22 : 21;
        // Otherwise the typed number, so "2222" gives 2222.
        return Integer.parseInt(port);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);

        boolean isFtp = protocol == EnumProtocol.FTP;
        findViewById(R.id.check_passive).setVisibility(isFtp ? View.VISIBLE : View.GONE);
        // Every protocol but FTP shows the key and passphrase fields.
        findViewById(R.id.sftp_fields).setVisibility(isFtp ? View.GONE : View.VISIBLE);

        // Only on a first start: after a restore the fields keep their saved text instead of being
        // reset to the account's values.
        if (savedInstanceState == null) {
            edit(R.id.edit_connection_name).setText(account.getConnectionName());
            edit(R.id.edit_host).setText(account.getHost());
            // A new account has port 0: the field stays empty for the default port.
            if (account.getPort() > 0)
                edit(R.id.edit_port).setText(String.valueOf(account.getPort()));
            edit(R.id.edit_username).setText(account.getUsername());
            edit(R.id.edit_password).setText(account.getPassword());
            edit(R.id.edit_remote_folder).setText(account.getRemoteFolder());
            edit(R.id.edit_local_folder).setText(account.getLocalFolder());
            edit(R.id.edit_charset).setText(account.getCharset());
            check(R.id.check_passive).setChecked(account.isPassive());
            edit(R.id.edit_private_key_path).setText(account.getPrivateKeyPath());
            check(R.id.check_use_passphrase).setChecked(account.isUsePassphrase());
            edit(R.id.edit_passphrase).setText(account.getPassphrase());
        }

        findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
                finish();
            }
        });
    }

    /**
     * Writes the form into a new account or into the stored one, in one transaction.
     */
    private void save() {
        Realm realm = Realm.getInstance(this);
        realm.beginTransaction();
        switch (protocol) {
            case FTP: {
                // Editing gets the stored row, which is managed, so the setters below change the
                // database directly inside the transaction; a new object is detached until
                // copyToRealm.
                FtpAccount ftp = isNew ? new FtpAccount()
                        : realm.where(FtpAccount.class).findAll().get(account.getIndexInDatabase());
                ftp.setConnectionName(text(R.id.edit_connection_name));
                ftp.setHost(text(R.id.edit_host));
                ftp.setPort(port());
                ftp.setUsername(text(R.id.edit_username));
                ftp.setPassword(text(R.id.edit_password));
                ftp.setRemoteFolder(text(R.id.edit_remote_folder));
                ftp.setLocalFolder(text(R.id.edit_local_folder));
                ftp.setCharset(text(R.id.edit_charset));
                ftp.setPassive(check(R.id.check_passive).isChecked());
                // Only the new object needs copying; the edited row is already stored.
                if (isNew)
                    realm.copyToRealm(ftp);
                break;
            }
            case SFTP: {
                // Same steps as FTP, with the key path and passphrase instead of passive mode.
                SftpAccount sftp = isNew ? new SftpAccount()
                        : realm.where(SftpAccount.class).findAll().get(account.getIndexInDatabase());
                sftp.setConnectionName(text(R.id.edit_connection_name));
                sftp.setHost(text(R.id.edit_host));
                sftp.setPort(port());
                sftp.setUsername(text(R.id.edit_username));
                sftp.setPassword(text(R.id.edit_password));
                sftp.setRemoteFolder(text(R.id.edit_remote_folder));
                sftp.setLocalFolder(text(R.id.edit_local_folder));
                sftp.setCharset(text(R.id.edit_charset));
                sftp.setPrivateKeyPath(text(R.id.edit_private_key_path));
                sftp.setUsePassphrase(check(R.id.check_use_passphrase).isChecked());
                sftp.setPassphrase(text(R.id.edit_passphrase));
                if (isNew)
                    realm.copyToRealm(sftp);
                break;
            }
        }
        // The commit makes every setter call above visible to other Realm instances at once, then
        // the instance is closed.
        realm.commitTransaction();
        realm.close();
    }
}
