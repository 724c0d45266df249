/*
 * Shows a dark text-input dialog for naming a new file or folder or for renaming an item, and
 * reports the typed text back to its host. The factory packs the action, the hint and the two
 * flags into the fragment arguments. onCreateDialog reads them to pick the title and the prefilled
 * text. When the input is confirmed, returnData hands the text, together with the same unchanged
 * arguments, to an EditDialogListener.
 */
package garratro.turboeditor.dialogfragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.InputType;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import garratro.turboeditor.R;

public class EditTextDialog extends DialogFragment {

    public enum Actions {Create, Rename}

    /**
     * Values go into the argument bundle rather than into fields, so they are still there when the
     * system recreates the fragment.
     */
    public static EditTextDialog newInstance(Actions action, String hint, boolean isRemote, boolean isFile) {
        EditTextDialog f = new EditTextDialog();
        Bundle args = new Bundle();
        args.putSerializable("action", action);
        args.putString("hint", hint);
        args.putBoolean("isRemote", isRemote);
        args.putBoolean("isFile", isFile);
        f.setArguments(args);
        return f;
    }

    /**
     * Passes an empty hint, so the input field starts blank.
     */
    public static EditTextDialog newInstance(Actions action, boolean isRemote, boolean isFile) {
        return newInstance(action, "", isRemote, isFile);
    }

    /**
     * The target fragment is preferred over the activity. Whichever one is used must implement
     * EditDialogListener, or the cast throws ClassCastException.
     */
    private void returnData(String result) {
        EditDialogListener target = (EditDialogListener) getTargetFragment();
        if (target == null) {
            target = (EditDialogListener) getActivity();
        }
        target.onFinishEditDialog(result, getArguments().getString("hint"),
                (Actions) getArguments().getSerializable("action"), getArguments().getBoolean("isRemote"),
                getArguments().getBoolean("isFile"));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Actions action = (Actions) getArguments().getSerializable("action");
        boolean isFile = getArguments().getBoolean("isFile");
        String title = null;
        // Create uses the file or folder string as its title depending on isFile, while Rename
        // ignores isFile.
        switch (action) {
            case Create:
                if (isFile) {
                    title = getString(R.string.file);
                } else {
                    title = getString(R.string.folder);
                }
                break;
            case Rename:
                title = getString(R.string.rinomina);
                break;
        }
        return new MaterialDialog.Builder(getActivity())
                .title(title)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(getString(R.string.name), getArguments().getString("hint"), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        returnData(input.toString());
                    }
                }).theme(Theme.DARK).build();
    }

    public interface EditDialogListener {
        void onFinishEditDialog(String str, String hint, Actions action, boolean isRemote, boolean isFile);
    }
}
