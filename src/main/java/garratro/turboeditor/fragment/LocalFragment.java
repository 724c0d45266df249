/*
 * Lists the local file system and decides what happens when an entry is opened. Folders are
 * browsed in place, zip archives are extracted next to themselves, and other files are handed to a
 * viewer activity. onActivityCreated sets up a LocalClient before the first listing. unzipFile
 * checks the archive and asks for a password if it is encrypted; doTheUnzip then validates every
 * entry and extracts off the main thread, refreshing the list whether it succeeds or fails. The
 * progress indicator is raised in unzipFile and is only ended there if opening the archive throws.
 */
package garratro.turboeditor.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import garratro.turboeditor.R;
import garratro.turboeditor.activity.ActivityPictureView;
import garratro.turboeditor.util.AnimationUtils;
import garratro.turboeditor.util.ToastUtils;
import garratro.turboeditor.util.TurboFile;
import garratro.turboeditor.util.compat.AsyncAction;
import garratro.turboeditor.util.compat.LocalClient;
import garratro.turboeditor.util.helpers.FileHelper;

public class LocalFragment extends AbstractFileListFragment {

    @Override
    protected boolean canSelect() {
        return true;
    }

    /**
     * Ignores an empty path or one that is not an existing directory, so only a real folder
     * triggers a directory change.
     */
    public void clientConnected(String path) {
        File f = new File(path);
        if (!TextUtils.isEmpty(path) && f.exists() && f.isDirectory())
            asyncAction(AsyncAction.CHANGE_DIRECTORY, new TurboFile(path));
    }

    private void doTheUnzip(final ZipFile zipFile, final boolean isEncripted, final String password) {
        Tasks.executeInBackground(getMainActivity(),
                new BackgroundWork<Void>() {
                    @Override
                    public Void doInBackground() throws Exception {
                        if (isEncripted)
                            zipFile.setPassword(password);
                        // The destination is a sibling folder named after the archive with its
                        // extension removed: for example, /sd/backup.zip becomes /sd/backup when
                        // the extension is zip. String.replace removes every occurrence, so
                        // backup.zip.zip would also become /sd/backup.
                        File destDir = new File(zipFile.getFile().getParent(),
                                zipFile.getFile().getName().replace("." + FileHelper.getExtension(zipFile.getFile().getName()),
                                        ""));
                        String destCanonical = destDir.getCanonicalPath();
                        // The trailing separator stops a sibling such as /sd/backup2/x from
                        // passing the prefix check for /sd/backup.
                        String destPrefix = destCanonical.endsWith(File.separator)
                                ? destCanonical : destCanonical + File.separator;
                        // Every entry is resolved and checked before extractAll runs. One entry
                        // that escapes the destination through .. therefore aborts the whole
                        // extraction before anything is written.
                        for (Object header : zipFile.getFileHeaders()) {
                            String entryName = ((FileHeader) header).getFileName();
                            String entryCanonical = new File(destDir, entryName).getCanonicalPath();
                            if (!entryCanonical.equals(destCanonical) && !entryCanonical.startsWith(destPrefix)) {
                                throw new ZipException("Invalid zip entry: " + entryName);
                            }
                        }
                        zipFile.extractAll(destDir.getAbsolutePath());
                        return null;
                    }
                },
                new Completion<Void>() {
                    @Override
                    public void onError(Context context, Exception e) {
                        // Any failure, including a rejected entry, ends up as a toast over the
                        // refreshed listing, which shows whatever was extracted before it.
                        ToastUtils.showShort(context, e);
                        updateList();
                    }

                    @Override
                    public void onSuccess(Context context, Void aVoid) {
                        updateList();
                    }
                });
    }

    @Override
    public boolean isRemote() {
        return false;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // client is an inherited field, and it is created and connected before the first
        // updateList call.
        client = new LocalClient();
        ((LocalClient) client).connect();
        updateList();
    }

    @Override
    public void openFile(final TurboFile file, View transitionView) {
        // The checks run in this order: folder, zip, pdf, text, image, then a MIME lookup. The
        // first match wins, so a zip is never offered to an outside viewer.
        String fileName = file.getName();
        boolean canOpen = file.isFolder();
        String ext = FileHelper.getExtension(fileName);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        if (canOpen) {
            asyncAction(AsyncAction.CHANGE_DIRECTORY, new TurboFile(file.getPathname()));
        } else if (FileHelper.isZipFile(file.getName())) {
            unzipFile(file.getPathname());
        } else if (ext.equals("pdf")) {
            intent.setDataAndType(Uri.fromFile(file.getLocalFile()), "application/pdf");
            AnimationUtils.startActivityWithScale(getMainActivity(), intent, transitionView);
        } else if (FileHelper.canOpenAsText(fileName)) {
            intent.setDataAndType(Uri.fromFile(file.getLocalFile()), "text/*");
            AnimationUtils.startActivityWithScale(getMainActivity(), intent, transitionView);
        } else if (FileHelper.canOpenAsImage(fileName)) {
            // Images replace the ACTION_VIEW intent with an explicit one for the app's own picture
            // viewer, passing only the path.
            intent = new Intent(getMainActivity(), ActivityPictureView.class);
            intent.putExtra("path", file.getPathname());
            AnimationUtils.startActivityWithScale(getMainActivity(), intent, transitionView);
        } else {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // getMimeTypeFromExtension returns null for unknown extensions. If launching with that
            // type throws, the file is offered again as text/plain.
            String type = mime.getMimeTypeFromExtension(ext);
            intent.setDataAndType(Uri.fromFile(file.getLocalFile()), type);
            try {
                AnimationUtils.startActivityWithScale(getMainActivity(), intent, transitionView);
            } catch (Exception e) {
                intent.setDataAndType(Uri.fromFile(file.getLocalFile()), "text/plain");
                AnimationUtils.startActivityWithScale(getMainActivity(), intent, transitionView);
            }
        }
    }

    private void unzipFile(String pathName) {
        showProgress(true);
        // The scroll position is saved before the extraction starts, ahead of the list refresh
        // that follows it.
        saveCurrentScrollPosition();
        try {
            final ZipFile zipFile = new ZipFile(pathName);
            // An encrypted archive waits on a non-cancelable password dialog, so the progress
            // shown above stays up until the user confirms and doTheUnzip runs.
            if (zipFile.isEncrypted()) {
                new MaterialDialog.Builder(getMainActivity())
                        .title(R.string.password)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .input(getString(R.string.name), "", new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                doTheUnzip(zipFile, true, input.toString());
                            }
                        }).cancelable(false).theme(Theme.DARK).build().show();
            } else {
                doTheUnzip(zipFile, false, null);
            }
        } catch (ZipException e) {
            e.printStackTrace();
            ToastUtils.showShort(getMainActivity(), e);
            endProgress();
        }
    }
}
