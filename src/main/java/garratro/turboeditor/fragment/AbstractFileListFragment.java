/*
 * Base fragment for one file-list panel, local or remote as the subclass reports through
 * isRemote(), that runs file operations through a shared client and shows the result as a
 * sortable, filterable list. Each operation goes through asyncAction, which runs the client call
 * in the background and, on success, calls updateList to re-read, sort and redisplay the current
 * directory. Before each operation the scroll position is stored per directory, and it is restored
 * once the new listing is shown. Checking items drives a contextual action bar, whose cut action
 * keeps the chosen files so a later paste moves them into whatever directory is current. The
 * client field must be assigned before any listing or action runs, because those paths call it
 * directly.
 */
package garratro.turboeditor.fragment;

import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialcab.MaterialCab;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Set;

import org.apache.commons.io.FileUtils;

import garratro.turboeditor.R;
import garratro.turboeditor.activity.ClientActivity;
import garratro.turboeditor.adapter.RecyclerAdapterDetailedList;
import garratro.turboeditor.dialogfragment.EditTextDialog;
import garratro.turboeditor.preferences.PreferenceHelper;
import garratro.turboeditor.util.AnimationUtils;
import garratro.turboeditor.util.Device;
import garratro.turboeditor.util.FileComparators;
import garratro.turboeditor.util.StringHelper;
import garratro.turboeditor.util.ToastUtils;
import garratro.turboeditor.util.TurboFile;
import garratro.turboeditor.util.compat.AsyncAction;
import garratro.turboeditor.util.compat.IGeneralClient;
import garratro.turboeditor.util.compat.ServerClient;
import garratro.turboeditor.views.BreadcrumbView;
import garratro.turboeditor.views.EmptyRecyclerView;
import garratro.turboeditor.views.ViewUtils;

/**
 * Subclasses supply isRemote, canSelect and openFile and assign the client; everything else, from
 * menus and dialogs to selection and listing, is shared by both panel kinds.
 */
public abstract class AbstractFileListFragment extends Fragment implements SearchView.OnQueryTextListener, AdapterView.OnItemSelectedListener, MaterialCab.Callback, RecyclerAdapterDetailedList.Callbacks, EditTextDialog.EditDialogListener, BreadcrumbView.IBreadcrumb {
    protected EmptyRecyclerView mRecycleView;
    /**
     * Read on every action and listing; its current directory is the base for creating, renaming
     * and pasting entries.
     */
    protected IGeneralClient client;
    /**
     * Replaced by a new bar on each updateCab call; it is checked for being active before it is
     * finished.
     */
    private MaterialCab cab;
    /**
     * Files chosen by cut; when non-empty, onCabCreated shows the paste menu, and the paste action
     * moves exactly these entries.
     */
    private TurboFile[] cabFilesToCut;
    /**
     * While true, item clicks navigate instead of toggling checks, and a finished listing leaves
     * the bar open so the cut files survive directory changes.
     */
    private boolean cabIsInPasteMode;
    /**
     * Maps a directory path to the first visible list index, written before each action and read
     * after each listing.
     */
    private ArrayMap<String, Integer> savedPositions;
    /**
     * Filter of the latest adapter; stays null until the first successful listing, so search input
     * before then does nothing.
     */
    private Filter filter;

    /**
     * Copies the adapter's checked set into an array in the set's iteration order; it expects the
     * recycler to already hold a RecyclerAdapterDetailedList.
     */
    private TurboFile[] getSelectedFiles() {
        final Set<TurboFile> set = ((RecyclerAdapterDetailedList)mRecycleView.getAdapter()).getCurrentCheckedPosition();
        return set.toArray(new TurboFile[set.size()]);
    }

    /**
     * A rename pre-fills the dialog with the current name, and a create starts empty. Targeting
     * this fragment routes the result to onFinishEditDialog, where that pre-filled name comes back
     * as the hint and becomes the source of the rename.
     */
    private void showDialogEditText(String fileName, EditTextDialog.Actions action, boolean isRemote, boolean isFile) {
        String editText_hint = "";
        if (action == EditTextDialog.Actions.Rename) {
            editText_hint = fileName;
        }
        EditTextDialog dialogFrag = EditTextDialog.newInstance(action, editText_hint, isRemote, isFile);
        dialogFrag.setTargetFragment(this, 0);
        dialogFrag.show(getFragmentManager().beginTransaction(), "mProgressDialog");
    }

    public void asyncUploadFile(final TurboFile selectedFile) {
    }

    /**
     * The download menu action calls this with the local panel's current directory as the target
     * and openIfOneFile set to false.
     */
    void asyncDownloadFiles(final String localPath, final TurboFile[] selectedFiles, final boolean openIfOneFile) {
    }

    public void asyncDownloadFile(final String localPath, final TurboFile selectedFile, final boolean openIfOneFile) {
    }

    /**
     * The meaning of files depends on the action. Create actions use only files[0]'s name, renames
     * use files[0] and files[1] as source and target paths, delete and paste walk the whole array,
     * change-directory uses files[0]'s path, and going back ignores files.
     */
    public synchronized final void asyncAction(final AsyncAction asyncAction, final TurboFile... files) {
        // Clears the checks before a paste so none carry over into the refreshed listing.
        if (asyncAction == AsyncAction.PASTE && mRecycleView.getAdapter() != null)
            ((RecyclerAdapterDetailedList)mRecycleView.getAdapter()).clearSelection();

        // With force set to false, only a remote panel hides its list behind the progress view; a
        // local panel keeps showing its list during the operation.
        showProgress(false);
        // The position is stored under the directory being left, so that coming back to it later
        // restores where the user was.
        saveCurrentScrollPosition();

        Tasks.executeInBackground(getMainActivity(), new BackgroundWork<Void>() {
            @Override
            public Void doInBackground() throws Exception {
                switch (asyncAction) {
                    case CREATE_FOLDER:
                        // Only the entry's name is taken and joined again with the client's
                        // current directory to form the new folder's path.
                        client.createDirectory(StringHelper.join(client.getCurrentDirectory(), files[0].getName()));
                        break;
                    case CREATE_FILE:
                        client.createFile(files[0].getName());
                        break;
                    case RENAME_FILE:
                        client.renameFile(files[0].getPathname(), files[1].getPathname());
                        break;
                    case RENAME_DIR:
                        client.renameDirectory(files[0].getPathname(), files[1].getPathname());
                        break;
                    case DELETE:
                        // Captured so the listing refreshed in onSuccess shows the directory the
                        // user was in, since the deletes are followed by a change back to it.
                        final String currentDirectory = client.getCurrentDirectory();

                        for (TurboFile file : files) {
                            // Entries flagged as neither a file nor a folder are skipped.
                            if (file.isFile())
                                client.deleteFile(file.getPathname());
                            else if (file.isFolder())
                                client.deleteDirectory(file.getPathname());
                        }

                        client.changeDirectory(currentDirectory, false);
                        break;
                    case PASTE:
                        // Paste is a move: each cut entry is renamed into the current directory
                        // under its own name, so a cut file x.txt ends up at the current directory
                        // joined with x.txt.
                        for (TurboFile file : files) {
                            if (file.isFile())
                                client.renameFile(file.getPathname(), StringHelper.join(client.getCurrentDirectory(), file.getName()));
                            else if (file.isFolder())
                                client.renameDirectory(file.getPathname(), StringHelper.join(client.getCurrentDirectory(), file.getName()));
                        }
                        break;
                    case CHANGE_DIRECTORY:
                        client.changeDirectory(files[0].getPathname(), false);
                        break;
                    case GO_BACK:
                        client.changeDirectoryUp();
                        break;
                }

                return null;
            }
        }, new Completion<Void>() {
            @Override
            public void onError(Context context, Exception e) {
                // A failed navigation leaves the panel with nothing valid to show. A remote panel
                // resets the client fragments and a local one closes the activity. Any other
                // failure shows a toast and the listing again.
                if (asyncAction == AsyncAction.GO_BACK || asyncAction == AsyncAction.CHANGE_DIRECTORY)
                    if (isRemote()) {
                        if (getActivity() instanceof ClientActivity)
                            ((ClientActivity) getMainActivity()).resetFragments();
                    } else {
                        getMainActivity().finish();
                    }
                else {
                    ToastUtils.showShort(context, e);
                    endProgress();
                }
            }

            @Override
            public void onSuccess(Context context, Void result) {
                // Each action handled in the background refreshes the listing, and the listing's
                // completion also ends the progress state.
                switch (asyncAction) {
                    case CREATE_FOLDER:
                    case CREATE_FILE:
                    case RENAME_FILE:
                    case RENAME_DIR:
                    case DELETE:
                    case PASTE:
                    case CHANGE_DIRECTORY:
                    case GO_BACK:
                        updateList();
                        break;
                }

                // Only the actions that change files show the ad; plain navigation
                // (CHANGE_DIRECTORY, GO_BACK) does not.
                switch (asyncAction) {
                    case CREATE_FOLDER:
                    case CREATE_FILE:
                    case RENAME_FILE:
                    case RENAME_DIR:
                    case DELETE:
                    case PASTE:
                        if (context != null && context instanceof ClientActivity )
                            ((ClientActivity) context).showAd();
                        break;
                }
            }
        });
    }

    /**
     * When false, updateCab does nothing and the adapter is built with selection disabled.
     */
    protected abstract boolean canSelect();

    /**
     * Checks both the recycler and the view for null, so a completion can call it whatever state
     * the view is in.
     */
    final void endProgress() {
        if (mRecycleView != null) {
            mRecycleView.setVisibility(View.VISIBLE);
        }
        if (getView() != null && getView().findViewById(android.R.id.progress) != null) {
            getView().findViewById(android.R.id.progress).setVisibility(View.GONE);
        }
    }

    /**
     * Returns null for a null view, and also when the layout has no realBread view, so every
     * caller checks the result.
     */
    protected BreadcrumbView getBreadcrumb(final View view) {
        return view == null ? null : (BreadcrumbView) view.findViewById(R.id.realBread);
    }

    /**
     * Lets the other panel read this panel's client, for example to get the local directory used
     * as a download target.
     */
    IGeneralClient getClient() {
        return client;
    }

    /**
     * The cast expects an AppCompatActivity host; the result is null when the fragment is
     * detached.
     */
    protected AppCompatActivity getMainActivity(){
        return (AppCompatActivity) getActivity();
    }

    protected abstract boolean isRemote();

    /**
     * Three cases apply. If a selection bar is active and not pasting, the tap toggles the item's
     * check, except for the Home entry. Otherwise Home goes to the client's default directory when
     * one is set. Any other entry is passed to openFile with no view.
     */
    @Override
    public void itemClicked(TurboFile item) {
        final String name = item.getName();

        if (cab != null && cab.isActive() && !cabIsInPasteMode) {
            if (!name.equals(getString(R.string.home)))
                ((RecyclerAdapterDetailedList)mRecycleView.getAdapter()).checkPosition(item);
        } else
        if (name.equals(getString(R.string.home))) {
            if (!TextUtils.isEmpty(client.getDefaultDirectory()))
                asyncAction(AsyncAction.CHANGE_DIRECTORY, new TurboFile(client.getDefaultDirectory()));
        } else
            openFile(item, null);
    }

    @Override
    public void onBreadcrumbClicked(String path) {
        asyncAction(AsyncAction.CHANGE_DIRECTORY, new TurboFile(path));
    }

    @Override
    public boolean onCabCreated(MaterialCab cab, Menu menu) {
        TurboFile[] selectedFiles = getSelectedFiles();
        if (cabFilesToCut != null && cabFilesToCut.length > 0) {
            cab.setMenu(R.menu.actionmode_paste);
        } else if (selectedFiles != null && selectedFiles.length > 0) {
            final int size = selectedFiles.length;
            final String title = String.valueOf(size);
            cab.setTitle(title);

            if (size == 1) {
                final boolean isDir = selectedFiles[0].isFolder();
                final boolean isRemote = isRemote();
                if (isDir)
                    cab.setMenu(isRemote ? R.menu.actionmode_folder : R.menu.actionmode_folder_local);
                else
                    cab.setMenu(isRemote ? R.menu.actionmode_file : R.menu.actionmode_file_local);
            } else if (size > 1)
                cab.setMenu(isRemote() ? R.menu.actionmode_files : R.menu.actionmode_files_local);

            // Upload is offered only when the host is a ClientActivity that currently has a remote
            // panel to receive the files.
            if (!(getActivity() instanceof ClientActivity) || ((ClientActivity) getMainActivity()).getRemoteFragment() == null) {
                menu.findItem(R.id.im_upload).setVisible(false);
            }
        }

        return true;
    }

    @Override
    public boolean onCabFinished(MaterialCab cab) {
        if (mRecycleView.getAdapter() != null)
            ((RecyclerAdapterDetailedList)mRecycleView.getAdapter()).clearSelection();
        return true;
    }

    @Override
    public boolean onCabItemClicked(MenuItem item) {
        final int itemId = item.getItemId();

        // Sends this panel's checked files to the remote panel; the click counts as handled even
        // when no remote panel exists.
        if (itemId == R.id.im_upload) {
            // Upload button
            if (getActivity() instanceof ClientActivity)
                if (((ClientActivity) getMainActivity()).getRemoteFragment() != null)
                    ((ClientActivity) getMainActivity()).getRemoteFragment().asyncUploadFiles(getSelectedFiles());
            return true;

        } else if (itemId == R.id.im_download) {
            // Download button
            if (getActivity() instanceof ClientActivity)
                if (((ClientActivity) getMainActivity()).getLocalFragment().getClient() != null) {
                    // The download target is the local panel client's current directory, so files
                    // land wherever the local panel is showing.
                    final String localPath = ((ClientActivity) getMainActivity()).getLocalFragment().getClient().getCurrentDirectory();
                    asyncDownloadFiles(localPath, getSelectedFiles(), false);
                }
            return true;
        } else if (itemId == R.id.im_delete) {
            // Delete button
            final TurboFile[] selectedFiles = getSelectedFiles();
            // The confirmation dialog lists the names of the entries about to be deleted; its item
            // callback does nothing, so the list is only for review.
            String[] arrayOfContent = new String[selectedFiles.length];
            for (int i = 0; i < selectedFiles.length; i++)
                arrayOfContent[i] = selectedFiles[i].getName();

            final MaterialDialog.Builder dialog = new MaterialDialog.Builder(getMainActivity())
                    .title(R.string.sicuro)
                    .items(arrayOfContent).itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {

                        }
                    })
                    .autoDismiss(false)
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .theme(Theme.DARK);
            dialog.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onNegative(MaterialDialog materialDialog) {
                    dialog.autoDismiss(true);
                    super.onNegative(materialDialog);
                }

                @Override
                public void onPositive(MaterialDialog materialDialog) {
                    dialog.autoDismiss(true);
                    // Deletes the array captured when the menu item was pressed, not whatever is
                    // checked when OK is tapped.
                    asyncAction(AsyncAction.DELETE, selectedFiles);
                    super.onPositive(materialDialog);
                }
            }).show();
            return true;
        } else if (itemId == R.id.im_rename) {
            // Rename button
            TurboFile selectedFile = getSelectedFiles()[0];
            showDialogEditText(selectedFile.getName(), EditTextDialog.Actions.Rename, isRemote(), selectedFile.isFile());
            return true;
        } else if (itemId == R.id.im_info) {
            // Info button
            TurboFile selectedFile = getSelectedFiles()[0];
            // The pattern gives an abbreviated month, day and year, then a 12-hour time with an
            // AM/PM marker.
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy  hh:mm a");
            String date = formatter.format(selectedFile.getTime());
            new MaterialDialog.Builder(getMainActivity())
                    .title(R.string.info)
                    .items(new String[]{selectedFile.getName(), client.getCurrentDirectory(), date, FileUtils.byteCountToDisplaySize(selectedFile.getSize())})
                    .theme(Theme.DARK)
                    .show();
            return true;

        } else if (itemId == R.id.im_share) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(getSelectedFiles()[0].getLocalFile()));
            shareIntent.setType("file/*");
            startActivity(shareIntent);
            return true;

        } else if (itemId == R.id.im_paste) {
            // Paste button
            cabIsInPasteMode = false;
            asyncAction(AsyncAction.PASTE, cabFilesToCut);
            return true;
        } else if (itemId == R.id.im_cut) {
            // Cut button
            updateCab(getSelectedFiles());
            return true;
        } else if (itemId == R.id.im_copy_url) {
            // Copy url button
            StringBuilder url = new StringBuilder();

            String scheme = null;
            // The client is cast to ServerClient to read its protocol and connection details; the
            // scheme is set only for FTP and SFTP.
            switch (((ServerClient)client).getProtocol()) {
                case FTP:
                    scheme = "ftp://";
                    break;
                case SFTP:
                    scheme = "sftp://";
                    break;
            }

            try {
                url.append(scheme)
                        .append(((ServerClient)client).getUsername())
                        .append("@")
                        .append(((ServerClient)client).getHost())
                        .append(":")
                        .append(((ServerClient)client).getPort())
                        .append(client.getCurrentDirectory());
            } catch (Exception ex) {
                // If reading any part fails, the trace is printed and whatever was appended so far
                // is still copied.
                ex.printStackTrace();
            }

            // Places the URL text on the system clipboard as plain text under the label "url".
            ClipboardManager clipboard = (ClipboardManager) getMainActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("url", url);
            clipboard.setPrimaryClip(clip);
            return true;
        }

        // Returns false for item ids not handled here, so other handlers can process them.
        return false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Keep the fragment across configuration changes
        setRetainInstance(true);

        // Created here, which is why saveCurrentScrollPosition checks it for null before use.
        savedPositions = new ArrayMap<>();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Remote and local panels inflate different menus; the search item is wired only when the
        // inflated menu contains it.
        inflater.inflate(isRemote() ? R.menu.fragment_remotepanel : R.menu.fragment_localpanel, menu);

        MenuItem searchViewMenuItem = menu.findItem(R.id.im_search);
        if (searchViewMenuItem != null) {
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchViewMenuItem);
            searchView.setIconifiedByDefault(true);
            searchView.setOnQueryTextListener(this);
            // With no submit button, filtering happens as the user types, through
            // onQueryTextChange.
            searchView.setSubmitButtonEnabled(false);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both panel kinds inflate the same layout, and it is inflated again each time the view is
        // recreated, even though the instance itself is retained.
        final View v = inflater.inflate(R.layout.fragment_remote, container, false);

        // Get recycle view
        mRecycleView = (EmptyRecyclerView) v.findViewById(R.id.listFile);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);
        mRecycleView.setLayoutManager(layoutManager);
        mRecycleView.setHasFixedSize(true);
        // The empty view is shown by the recycler when its adapter has no items.
        mRecycleView.setEmptyView(v.findViewById(android.R.id.empty));

        // Set bread crumb
        if (getBreadcrumb(v) != null)
            getBreadcrumb(v).setInterface(this);

        // Set panel title
        TextView tabletTitle = (TextView) v.findViewById(R.id.titleServer);
        if (tabletTitle != null)
            tabletTitle.setText(isRemote() ? R.string.remoto : R.string.locale);

        // Set sorting spinner
        Spinner sortSpinner = (Spinner) v.findViewById(R.id.sort);
        if (sortSpinner != null) {
            // The option order must match the sort ids 0 to 3 that updateList and the sort menu
            // items use: name, modification date, size, type.
            String[] sortOptions = new String[]{getString(R.string.name), getString(R.string.modification_date),
                    getString(R.string.size), getString(R.string.type)};

            ArrayAdapter<String> sortAdapter = new ArrayAdapter<>(getMainActivity(),
                    android.R.layout.simple_spinner_item, sortOptions);
            sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            sortSpinner.setAdapter(sortAdapter);
            // Selecting the stored id here does not cause a refresh, because onItemSelected acts
            // only when the position differs from the saved id.
            sortSpinner.setSelection(PreferenceHelper.getSortId(getMainActivity()));
            sortSpinner.setOnItemSelectedListener(this);
        }

        // Set FAB create file
        final FloatingActionButton fabFile = (FloatingActionButton) v.findViewById(R.id.fab_create_file);
        fabFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ((FloatingActionsMenu) v.findViewById(R.id.fab_menu)).collapse();
                // Both FABs open the create dialog; the last argument tells onFinishEditDialog
                // whether to create a file (true here) or a folder.
                showDialogEditText(null, EditTextDialog.Actions.Create, isRemote(), true);
            }
        });

        // Set FAB Create folder

        final FloatingActionButton fabFolder = (FloatingActionButton) v.findViewById(R.id.fab_create_folder);
        fabFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ((FloatingActionsMenu) v.findViewById(R.id.fab_menu)).collapse();
                showDialogEditText(null, EditTextDialog.Actions.Create, isRemote(), false);
            }
        });

        // Set FAB get file
        FloatingActionButton fabGetFile = (FloatingActionButton) v.findViewById(R.id.fab_get_file_from_other_app);
        // Shown only on a remote panel and only on KitKat or later, where ACTION_OPEN_DOCUMENT is
        // available.
        ViewUtils.setVisible(fabGetFile, isRemote() && Device.hasKitKatApi());
        fabGetFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ((FloatingActionsMenu) v.findViewById(R.id.fab_menu)).collapse();

                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");

                // Start intent with a nice scale animation
                AnimationUtils.startActivityWithScale(getActivity(), intent, ClientActivity.ACTION_PICK_FILE, v);
            }
        });

        return v;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Finishes an active selection bar so it does not stay on screen after the fragment leaves
        // its activity.
        if (cab != null && cab.isActive())
            cab.finish();
    }

    @Override
    public final void onFinishEditDialog(final String result, String hint, EditTextDialog.Actions action, boolean isRemote, boolean isFile) {

        final TurboFile fileFrom = new TurboFile(StringHelper.join(client.getCurrentDirectory(), hint));
        final TurboFile fileTo = new TurboFile(StringHelper.join(client.getCurrentDirectory(), result));
        switch (action) {
            case Rename:
                if (isFile) {
                    fileFrom.setIsFile(true);
                    fileTo.setIsFile(true);
                    asyncAction(AsyncAction.RENAME_FILE, fileFrom, fileTo);
                } else {
                    fileFrom.setIsFolder(true);
                    fileTo.setIsFolder(true);
                    asyncAction(AsyncAction.RENAME_DIR, fileFrom, fileTo);
                }
                break;

            case Create:
                if (isFile) {
                    fileTo.setIsFile(true);
                    asyncAction(AsyncAction.CREATE_FILE, fileTo);
                } else {
                    fileTo.setIsFolder(true);
                    asyncAction(AsyncAction.CREATE_FOLDER, fileTo);
                }


                break;
        }
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        Spinner spinner = (Spinner) parent;
        if (spinner.getId() == R.id.sort) {
            int sortId = PreferenceHelper.getSortId(getMainActivity());
            if (sortId != pos) {
                PreferenceHelper.setSortId(getMainActivity(), pos);
                this.updateList();

                // Update panels
                if (getMainActivity() instanceof ClientActivity)
                    if (isRemote())
                        ((ClientActivity) getMainActivity()).getLocalFragment().updateList();
                    else if (((ClientActivity) getMainActivity()).getRemoteFragment() != null)
                        ((ClientActivity) getMainActivity()).getRemoteFragment().updateList();
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int sortId = PreferenceHelper.getSortId(getMainActivity());
        final int i = item.getItemId();
        // Disconnect resets the activity's fragments when hosted by a ClientActivity.
        if (i == R.id.im_disconnect) {
            if (getActivity() instanceof ClientActivity)
                ((ClientActivity) getMainActivity()).resetFragments();
            return true;
        } else if (i == R.id.im_sortby_name) {
            if (sortId != 0) {
                PreferenceHelper.setSortId(getMainActivity(), 0);
                this.updateList();
            }
            return true;
        } else if (i == R.id.im_sortby_modification_date) {
            if (sortId != 1) {
                PreferenceHelper.setSortId(getMainActivity(), 1);
                this.updateList();
            }
            return true;
        } else if (i == R.id.im_sortby_size) {
            if (sortId != 2) {
                PreferenceHelper.setSortId(getMainActivity(), 2);
                this.updateList();
            }
            return true;
        } else if (i == R.id.im_sortby_type) {
            if (sortId != 3) {
                PreferenceHelper.setSortId(getMainActivity(), 3);
                this.updateList();
            }
            return true;
        } else if (i == android.R.id.selectAll) {
            ((RecyclerAdapterDetailedList)mRecycleView.getAdapter()).checkAll();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPositionChecked(){
        // Something is checked, start the CAB
        TurboFile[] fileList = getSelectedFiles();
        if (fileList.length > 0)
            updateCab(null);
        else {
            if (cab != null && cab.isActive())
                cab.finish();
        }
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        // Before the first listing there is no filter, so typing is ignored; an empty query
        // filters with an empty string.
        if (filter != null) {

            if (TextUtils.isEmpty(newText)) {
                filter.filter("");
            } else {
                filter.filter(newText);
            }
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        // Returning false leaves the submit to the SearchView's default handling.
        return false;
    }

    /**
     * Called from itemClicked with a null view; subclasses decide whether the entry is opened or
     * navigated into.
     */
    protected abstract void openFile(TurboFile item, @Nullable View v);

    void saveCurrentScrollPosition(){
        // The entry for a directory is overwritten each time. For example, leaving /music with
        // item 12 at the top stores 12, and the next listing of /music scrolls back to 12.
        if (client != null && savedPositions != null && mRecycleView != null)
            savedPositions.put(client.getCurrentDirectory(), ((LinearLayoutManager)mRecycleView.getLayoutManager()).findFirstVisibleItemPosition());
    }

    /**
     * Unlike the boolean variant, this always hides the list and shows the progress view, after a
     * short toast with the message; it expects the view to exist.
     */
    final void showProgress(String message) {
        ToastUtils.showShort(getMainActivity(), message);
        mRecycleView.setVisibility(View.GONE);
        getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
        getView().findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
    }

    final void showProgress(boolean force) {
        // Without force, a local panel keeps its list visible; asyncAction passes false, so
        // progress shows only on remote panels.
        if (isRemote() || force) {
            getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
            mRecycleView.setVisibility(View.GONE);
            getView().findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
        }
    }

    public void updateCab(final TurboFile[] filesToCut) {
        // Does nothing on panels that cannot select. A null or empty array starts selection mode,
        // and a non-empty array starts paste mode; each call starts a new bar, which calls
        // onCabCreated.
        if (canSelect()) {
            this.cabFilesToCut = filesToCut;
            this.cabIsInPasteMode = filesToCut != null && filesToCut.length > 0;
            this.cab = new MaterialCab(getMainActivity(), R.id.cab_stub).start(this);
        }
    }

    synchronized void updateList() {
        // Skipped entirely when detached, since the background task needs the activity as its
        // context.
        if (getMainActivity() != null) {
            if (getView() != null) {
                Spinner sortSpinner = (Spinner) getView().findViewById(R.id.sort);
                // Keeps the spinner in step with a sort id changed elsewhere, such as through the
                // menu or the other panel.
                if (sortSpinner != null)
                    sortSpinner.setSelection(PreferenceHelper.getSortId(getMainActivity()));
            }
            Tasks.executeInBackground(getMainActivity(), new BackgroundWork<TurboFile[]>() {
                @Override
                public TurboFile[] doInBackground() throws Exception {
                    // The hide-dot-files preference is passed to the client, which does the
                    // filtering itself.
                    final boolean hideDotFiles = PreferenceHelper.getHideDotFiles(getMainActivity());
                    final LinkedList<TurboFile> folders = new LinkedList<>();
                    final LinkedList<TurboFile> files = new LinkedList<>();

                    for (TurboFile file : client.listFiles(hideDotFiles)) {
                        if (file.isFolder())
                            folders.add(file);
                        else
                            files.add(file);
                    }

                    // Folders are always sorted by name and placed first, and only files follow
                    // the chosen sort. Sort id 2 gives name-ordered folders, then files in
                    // size-comparator order; any other id leaves files in the client's order.
                    Collections.sort(folders, FileComparators.getFileNameComparator());
                    switch (PreferenceHelper.getSortId(getMainActivity())) {
                        case 0:
                            Collections.sort(files, FileComparators.getFileNameComparator());
                            break;
                        case 1:
                            Collections.sort(files, FileComparators.getModifiedDateComparator());
                            break;
                        case 2:
                            Collections.sort(files, FileComparators.getSizeComparator());
                            break;
                        case 3:
                            Collections.sort(files, FileComparators.getTypeComparator());
                            break;
                    }

                    folders.addAll(files);

                    return folders.toArray(new TurboFile[folders.size()]);
                }
            }, new Completion<TurboFile[]>() {
                @Override
                public void onError(Context context, Exception ex) {
                    // A failed listing shows the error and, under a ClientActivity, resets the
                    // fragments.
                    ToastUtils.showShort(getMainActivity(), ex);
                    if (getActivity() instanceof ClientActivity)
                        ((ClientActivity) getMainActivity()).resetFragments();
                }

                @Override
                public void onSuccess(Context context, TurboFile[] result) {
                    if (getBreadcrumb(getView()) != null)
                        getBreadcrumb(getView()).updateView(client.getCurrentDirectory());

                    // Old checks refer to the previous list, so the bar closes; in paste mode it
                    // stays open so the cut files can be pasted into the new directory.
                    if (cab != null && cab.isActive() && !cabIsInPasteMode) {
                            cab.finish();
                    }

                    endProgress();

                    // Maps the list-type preference to an item layout; an unrecognised value falls
                    // back to the two-line details layout.
                    String listType = PreferenceHelper.getListType(context);

                    int layoutId;
                    if (listType.equals(getMainActivity().getString(R.string.single_line_list))) {
                        layoutId = R.layout.item_single_line_details;
                    } else if (listType.equals(getMainActivity().getString(R.string.two_lines_list))) {
                        layoutId = R.layout.item_two_line_details;
                    } else if (listType.equals(getMainActivity().getString(R.string.simple_list))) {
                        layoutId = R.layout.item_single_line_simple;
                    } else {
                        layoutId = R.layout.item_two_line_details;
                    }

                    // A new adapter is built for every listing, so no checks carry over from the
                    // previous one.
                    RecyclerAdapterDetailedList mAdapter = new RecyclerAdapterDetailedList(
                            context,
                            layoutId,
                            result, AbstractFileListFragment.this, canSelect());

                    mRecycleView.setAdapter(mAdapter);

                    // Restores the stored position for this directory; position 0 or no stored
                    // value leaves the list at the top.
                    final Integer position = savedPositions.get(client.getCurrentDirectory());
                    if (savedPositions.size() > 0 && position != null && position > 0)
                        mRecycleView.scrollToPosition(position);

                    // The filter must be taken from the new adapter, and rebuilding the options
                    // menu runs onCreateOptionsMenu again, which wires up a fresh search view.
                    filter = mAdapter.getFilter();
                    getActivity().invalidateOptionsMenu();
                }
            });
        }
    }
}
