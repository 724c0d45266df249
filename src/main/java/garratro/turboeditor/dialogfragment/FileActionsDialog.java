package garratro.turboeditor.dialogfragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import garratro.turboeditor.R;
import garratro.turboeditor.util.TransferAction;
import garratro.turboeditor.util.TurboFile;

/**
 * Lists the files that already exist on the other side; the user picks those to overwrite. The
 * files live in fields, so the dialog is not meant to be recreated from saved state.
 */
public class FileActionsDialog extends DialogFragment {

    private final TurboFile[] files;
    private final boolean download;

    public FileActionsDialog(TurboFile[] files, boolean download) {
        this.files = files;
        this.download = download;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++)
            names[i] = files[i].getName();

        // The multi-choice callback runs only on OK; cancel just closes the dialog.
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.files_already_exist)
                .items(names)
                .itemsCallbackMultiChoice(null, new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                        // With nothing chosen there is nothing to transfer.
                        if (which.length > 0) {
                            TurboFile[] chosen = new TurboFile[which.length];
                            for (int i = 0; i < which.length; i++) {
                                chosen[i] = files[which[i]];
                                chosen[i].setTransferAction(TransferAction.OVERWRITE);
                            }
                            ((FileActionsDialogInterface) getTargetFragment()).onFileActionsDialogClosed(chosen, download);
                        }
                        return true;
                    }
                })
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .theme(Theme.DARK)
                .build();
    }

    public interface FileActionsDialogInterface {
        void onFileActionsDialogClosed(TurboFile[] files, boolean download);
    }
}
