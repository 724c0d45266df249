/*
 * Shows a remote server's file list and moves files between that server and the device. On
 * activity creation the fragment reads the account and protocol from its arguments and asks for a
 * missing password or passphrase. It then connects off the UI thread through a ServerClient stored
 * in the inherited client field. Opening an entry either changes directory or downloads it, into
 * the cache folder to open it or into the local fragment's current folder. Each download or upload
 * runs in an AsyncTask that holds a partial wake lock and drives a progress dialog and
 * notification through a ProgressMonitor subclass. Files that the monitor reports as conflicting
 * go to FileActionsDialog, whose answer returns through onFileActionsDialogClosed and starts a
 * second transfer.
 */
package garratro.turboeditor.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

import garratro.turboeditor.R;
import garratro.turboeditor.activity.ActivityPictureView;
import garratro.turboeditor.activity.ClientActivity;
import garratro.turboeditor.dialogfragment.FileActionsDialog;
import garratro.turboeditor.dialogfragment.SuperProgressDialog;
import garratro.turboeditor.util.AccessStorageApi;
import garratro.turboeditor.util.EnumProtocol;
import garratro.turboeditor.util.StringHelper;
import garratro.turboeditor.util.ToastUtils;
import garratro.turboeditor.util.TransferAction;
import garratro.turboeditor.util.TurboFile;
import garratro.turboeditor.util.compat.AsyncAction;
import garratro.turboeditor.util.compat.GenericAccount;
import garratro.turboeditor.util.compat.IServerClient;
import garratro.turboeditor.util.compat.IntentHelper;
import garratro.turboeditor.util.compat.ProgressMonitor;
import garratro.turboeditor.util.compat.ServerClient;
import garratro.turboeditor.util.helpers.FileHelper;
import garratro.turboeditor.util.helpers.NotificationHelper;
import garratro.turboeditor.util.helpers.OpenFileHelper;

public class RemoteFragment extends AbstractFileListFragment implements FileActionsDialog.FileActionsDialogInterface {

	/**
	 * Set by newInstance and reloaded from the arguments in onActivityCreated; the input dialogs
	 * write the password or passphrase into it before connecting.
	 */
	private GenericAccount account;
	/**
	 * Request code for every startActivityForResult call made when a downloaded file is opened.
	 */
	private static final int OPEN_FILE_CODE = 1256;

	/**
	 * Shows a log-in progress, then builds a new ServerClient on a background thread and calls the
	 * connect method for the protocol argument. Success is judged in onSuccess by isConnected, not
	 * by the absence of an exception: when connected, the list loads and both the activity and the
	 * local fragment are told; otherwise the client's last error is toasted. A thrown exception
	 * instead resets the activity's fragments.
	 */
	private synchronized void asyncConnectToServer(final GenericAccount account) {
		showProgress(getString(R.string.log_in));
		if (account == null) {
			throw new IllegalArgumentException("account == null");
		}
		Tasks.executeInBackground(getMainActivity(), new BackgroundWork<Void>() {
			@Override
			public Void doInBackground() throws Exception {
				// The client is replaced on every attempt, so a retry from a password dialog
				// always starts with a fresh client.
				client = new ServerClient();
				switch (getProtocol()) {
					case SFTP:
						((IServerClient) client).connectSFTP(account, account.getPassword());
						break;
					case FTP:
						((IServerClient) client).connectFTP(account, account.getPassword());
						break;
					case SMB:
						((IServerClient) client).connectSMB(account, account.getPassword());
						break;
					case WEBDAV:
						((IServerClient) client).connectWebdav(account, account.getPassword());
						break;
				}
				return null;
			}
		}, new Completion<Void>() {
			@Override
			public void onSuccess(Context context, Void result) {
				// A null context means the activity is gone, and the result is then dropped.
				if (context != null) {
					if (((IServerClient) client).isConnected()) {
						updateList();
						((ClientActivity) context).clientConnectionCompleted(true);
						((ClientActivity) context).getLocalFragment().clientConnected(account.getLocalFolder());
					} else {
						ToastUtils.showShort(context, ((IServerClient) client).lastError());
					}
				}
			}

			@Override
			public void onError(Context context, Exception e) {
				// Acts only when the host is a ClientActivity, since resetFragments is called on
				// that type.
				if (context != null && context instanceof ClientActivity) {
					ToastUtils.showShort(context, e);
					((ClientActivity) context).resetFragments();
				}
			}
		});
	}

	@Override
	protected boolean canSelect() {
		return true;
	}

	/**
	 * Reads the enum stored by newInstance under "protocol"; because it sits in the arguments, it
	 * is still there after the fragment is recreated.
	 */
	private EnumProtocol getProtocol() {
		return (EnumProtocol) getArguments().getSerializable("protocol");
	}

	@Override
	public boolean isRemote() {
		return true;
	}

	/**
	 * Sets the account field for immediate use and stores account and protocol under "account" and
	 * "protocol", the keys that onActivityCreated and getProtocol read back.
	 */
	public static RemoteFragment newInstance(GenericAccount account, EnumProtocol protocol) {
		RemoteFragment f = new RemoteFragment();
		f.account = account;
		Bundle args = new Bundle();
		// The account goes into the arguments too, so a fragment the system recreates still has it.
		args.putSerializable("protocol", protocol);
		args.putSerializable("account", account);
		f.setArguments(args);
		return f;
	}

	/**
	 * Decides what is still needed before connecting. For SFTP, the password dialog appears only
	 * when both the password and the private key path are empty; with a key, a required but empty
	 * passphrase brings up the passphrase dialog; otherwise it connects at once. For other
	 * protocols, an empty password prompts unless the username is exactly "anonymous", so an FTP
	 * account "anonymous" with no password connects directly.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		account = (GenericAccount) getArguments().getSerializable("account");
		if (getProtocol() == EnumProtocol.SFTP) {
			if (TextUtils.isEmpty(account.getPassword()) && TextUtils.isEmpty(account.getPrivateKeyPath())) {
				showDialogPassword();
			} else if (account.isUsePassphrase() && TextUtils.isEmpty(account.getPassphrase())) {
				showDialogPassphrase();
			} else {
				asyncConnectToServer(account);
			}
		} else {
			// getUsername() must not be null here, because equals is called on it.
			if (TextUtils.isEmpty(account.getPassword()) && !account.getUsername().equals("anonymous")) {
				showDialogPassword();
			} else {
				asyncConnectToServer(account);
			}
		}
	}

	/**
	 * Every folder and every link is handled as a directory change. Any other entry gets a choice:
	 * Open downloads into the cache folder and then opens it, and Download saves into the local
	 * fragment's current directory.
	 */
	@Override
	public synchronized void openFile(final TurboFile file, View v) {
		boolean canOpen = false;

		if (file.isFolder() || file.isLink()) {
			canOpen = true;
		}

		if (canOpen) {
			asyncAction(AsyncAction.CHANGE_DIRECTORY, file);
		} else {
			// fa un download del file e lo apre nell'editor

			new MaterialDialog.Builder(getMainActivity())
					.title(R.string.what_to_do)
					.items(new String[]{getString(R.string.open), getString(R.string.download)})
					.itemsCallback(new MaterialDialog.ListCallback() {
						@Override
						public void onSelection(MaterialDialog dialog, View view, int i, CharSequence charSequence) {
							switch (i) {
								case 0: // apri
									String localDir = FileHelper.getCacheFolder();
									// Only the Open path marks the file OVERWRITE; the Download
									// path keeps whatever transfer action the file already has.
									file.setTransferAction(TransferAction.OVERWRITE);
									asyncDownloadFile(localDir, file, true);
									break;
								case 1: // download
									localDir = ((ClientActivity) getMainActivity()).getLocalFragment().getClient().getCurrentDirectory();
									asyncDownloadFile(localDir, file, false);
									break;
							}
						}
					})
					.theme(Theme.DARK)
					.show();
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// client is first assigned inside the background connect work, so until then the menu is
		// emptied and no server action can be chosen.
		if (client == null) {
			menu.clear();
		}
	}

	/**
	 * openIfOneFile only has an effect when exactly one file is passed, as here.
	 */
	@Override
	public void asyncDownloadFile(String localPath, TurboFile selectedFile, boolean openIfOneFile) {
		asyncDownloadFiles(localPath, new TurboFile[]{selectedFile}, openIfOneFile);
	}

	/**
	 * Downloads each selected remote entry into localPath on a background thread. onPreExecute
	 * takes a partial wake lock, creates the listener and shows a cancellable dialog sized to the
	 * selection. doInBackground remembers the remote directory, transfers each entry and returns
	 * to that directory. onPostExecute releases the lock, reports the result, and then either
	 * resolves conflicts or opens the single file.
	 */
	@Override
	public void asyncDownloadFiles(final String localPath, final TurboFile[] selectedFiles, final boolean openIfOneFile) {
		saveCurrentScrollPosition();
		new AsyncTask<Void, Integer, Boolean>() {
			private DataTransferListener dataTransfer;
			private Exception error;
			private PowerManager.WakeLock wakeLock;
			// Remote directory when the loop starts; the client changes back to it once every
			// entry has finished without an exception.
			private String initialRemoteFodler;
			SuperProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				// keep the CPU running during the transfer
				PowerManager pm = (PowerManager) getMainActivity().getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Turbo Client Wakelock");
				// Held from here until onPostExecute releases it, whatever the result.
				wakeLock.acquire();

				dataTransfer = new DataTransferListener((IServerClient) client);

				progressDialog = new SuperProgressDialog(getMainActivity(), "", false);
				progressDialog.setMaxFiles(selectedFiles.length);
				progressDialog.negativeText(android.R.string.cancel).callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog materialDialog) {
					}

					@Override
					public void onNegative(MaterialDialog materialDialog) {
						// stopTransfer runs on a new thread rather than the UI thread; the loop
						// checks isStopped only between entries.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									dataTransfer.stopTransfer();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				}).build().show();
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... voids) {
				//executed in a background thread
				try {
					// salva la directory remota per riportarla in questa cartella dopo le operazioni di download
					initialRemoteFodler = client.getCurrentDirectory();
					// scarica ogni file selezionato
					for (TurboFile remoteFile : selectedFiles) {
						// Rejecting empty, ".", ".." and any name containing a slash or the
						// platform separator keeps each local file directly inside localPath. For
						// example, "../x" throws, and that exception ends the whole batch through
						// the catch below.
						if (!isPlainFileName(remoteFile.getName())) {
							throw new IOException("Invalid file name: " + remoteFile.getName());
						}
						// Size and time are zero; the local entry copies only the name and the
						// folder flag.
						TurboFile localFile = new TurboFile(localPath, remoteFile.getName(), 0, 0, remoteFile.isFolder(), false);
						// After a cancel the loop breaks, the client still returns to the starting
						// directory, and the task returns true, so entries already copied are kept
						// and reported as a success.
						if (dataTransfer.isStopped) {
							break;
						}
						if (remoteFile.isFolder()) { // se il file è una cartella
							((IServerClient) client).downloadDirectory(remoteFile, localFile, dataTransfer);
						} else if (remoteFile.isFile()) { // se il file è un file
							((IServerClient) client).downloadFile(remoteFile, localFile, dataTransfer);
							// scannerizza il path come se fosse una scheda sd
							Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							// Each downloaded plain file is announced to the media scanner;
							// folders are not.
							mediaScanIntent.setData(Uri.fromFile(localFile.getLocalFile()));
							getMainActivity().sendBroadcast(mediaScanIntent);
						}
					}
					client.changeDirectory(initialRemoteFodler);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					error = e;
				}
				// Any exception is kept in error for onPostExecute, and the task returns false.
				return false;
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {
				//executed on the UI thread
				progressDialog.setProgress(progress[0]);
				// After each percent update, the notification shows the dialog's current content,
				// progress and max.
				NotificationHelper.updateDownload(
						getMainActivity(),
						progressDialog.getContent(),
						progressDialog.getProgress(),
						progressDialog.getMax());
				super.onProgressUpdate(progress[0]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// chiude la notifica
				wakeLock.release();
				// Runs on the UI thread for success and failure alike; dataTransfer is set to null
				// at the end so the finished task no longer holds the listener.
				dataTransfer.stopTransfer();
				progressDialog.end();
				NotificationHelper.cancelAll(getMainActivity());

				if (result) {
					//se ci sono dei conflitti mostrarli con una dialog
					// se tutti hanno TransferAction != UNDEFINED non mostra un toast e non apre plus il dialogo di scelta
					if (!openIfOneFile && dataTransfer.getAmbiguosFiles().size() != selectedFiles.length) {
						Toast.makeText(getMainActivity(), R.string.download_completato, Toast.LENGTH_SHORT).show();
						if(selectedFiles.length == 1){
							// The completion notification is only for a single file and carries
							// its full local path.
							NotificationHelper.downloadEnded(getMainActivity(), StringHelper.join(localPath, selectedFiles[0].getName()));
						}
						((ClientActivity) getMainActivity()).showAd();
					}

					((ClientActivity) getMainActivity()).getLocalFragment().updateList();

					// reset transfer action
					for(TurboFile file : selectedFiles){
						// Returns every selected file to UNDEFINED, including one that the Open
						// choice had set to OVERWRITE, so later transfers of the same objects
						// start clean.
						file.setTransferAction(TransferAction.UNDEFINED);
					}

					// se ci sono conflitti
					if (dataTransfer != null && dataTransfer.getAmbiguosFiles().size() > 0) {
						TurboFile[] downloadWhichFiles = dataTransfer.getAmbiguosFiles().toArray(new TurboFile[dataTransfer.getAmbiguosFiles().size()]);
						FileActionsDialog dialog = new FileActionsDialog(downloadWhichFiles, true);
						dialog.setTargetFragment(RemoteFragment.this, 0);
						dialog.show(getFragmentManager().beginTransaction(), "dialog");
					} else { // se non ci sono conflitti
						// se era un solo file apri automaticamente nella scheda editor o visualizzatore per immagini
						if (selectedFiles.length == 1 && openIfOneFile) {
							((ClientActivity) getMainActivity()).showAd();
							// Rebuilt from localPath and the remote name, which is where the loop
							// wrote the file.
							File downloadedFile = new File(StringHelper.join(localPath, selectedFiles[0].getName()));
							try {
								openLocalFile(downloadedFile);
							} catch (Exception ex) {
								ToastUtils.showShort(getMainActivity(), getString(R.string.err_cant_open_the_file));
								ToastUtils.showShort(getMainActivity(), ex);
							}

						}
					}
				} else {
					// error was set by the catch in doInBackground.
					ToastUtils.showShort(getMainActivity(), error);
				}
				dataTransfer = null;
				super.onPostExecute(result);
			}

			// Bridges ProgressMonitor callbacks from the transfer thread to the dialog: newFile
			// and willHaveToTransferMoreFiles post to the UI thread, and percentDone goes through
			// publishProgress to onProgressUpdate.
			class DataTransferListener extends ProgressMonitor {

				public DataTransferListener(IServerClient client) {
					super(client);
				}

				@Override
				public void newFile(final String fileName) {
					super.newFile(fileName);
					getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.setContent(fileName);
							progressDialog.newFileTransferring();
						}
					});
				}

				@Override
				public void percentDone(int percentDone) {
					publishProgress(percentDone);
				}

				/**
				 * Grows the file count as a folder's contents are found; for one selected folder
				 * the max starts at 1, and a report of 4 more makes it 5.
				 */
				@Override
				public void willHaveToTransferMoreFiles(final int howMany) {
					getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.setMaxFiles(progressDialog.getMaxFiles() + howMany);
						}
					});
				}
			}
		}.execute();
	}

	@Override
	public void asyncUploadFile(TurboFile selectedFile) {
		asyncUploadFiles(new TurboFile[]{selectedFile});
	}

	/**
	 * Uploads local entries into the client's current remote directory, using the same wake lock,
	 * dialog and listener pattern as asyncDownloadFiles. Unlike the download, it has no name check
	 * and no directory restore, and it refreshes both lists when done.
	 */
	public void asyncUploadFiles(final TurboFile[] selectedFiles) {
		//fa un upload dei file e delle cartelle (locali) dentro quella remota corrente
		new AsyncTask<Void, Integer, Boolean>() {
			private PowerManager.WakeLock wakeLock;

			Exception error;
			private DataTransferListener dataTransfer;
			SuperProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				// keep the CPU running during the transfer
				PowerManager pm = (PowerManager) getMainActivity().getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Turbo Client Wakelock");
				wakeLock.acquire();

				dataTransfer = new DataTransferListener((IServerClient) client);

				progressDialog = new SuperProgressDialog(getMainActivity(), "", false);
				progressDialog.setMaxFiles(selectedFiles.length);
				progressDialog.negativeText(android.R.string.cancel).callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog materialDialog) {
					}

					@Override
					public void onNegative(MaterialDialog materialDialog) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									dataTransfer.stopTransfer();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				}).build().show();

				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... voids) {
				//executed in a background thread
				try {
					// carica ogni file selezionato
					for (TurboFile localFile : selectedFiles) {
						// se sono stato stoppato, esci dal ciclo
						if (dataTransfer.isStopped) {
							break;
						}
						// The current remote directory is read again for each entry.
						TurboFile remoteFile = new TurboFile(client.getCurrentDirectory(), localFile.getName(), 0, 0, localFile.isFolder(), false);
						if (localFile.isFolder()) {
							((IServerClient) client).uploadDirectory(remoteFile, localFile, dataTransfer);
						} else if (localFile.isFile()) {
							((IServerClient) client).uploadFile(remoteFile, localFile, dataTransfer);
						}
					}
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					error = e;
				}
				return false;
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {
				//executed on the UI thread
				progressDialog.setProgress(progress[0]);
				NotificationHelper.updateUpload(getMainActivity(), progressDialog.getContent(), progressDialog.getProgress(), progressDialog.getMax());
				super.onProgressUpdate(progress[0]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// chiude la notifica
				wakeLock.release();
				dataTransfer.stopTransfer();
				progressDialog.end();
				NotificationHelper.cancelAll(getMainActivity());

				if (result) {
					//se ci sono dei conflitti mostrarli con una dialog
					if (dataTransfer.getAmbiguosFiles().size() != selectedFiles.length) {
						Toast.makeText(getMainActivity(), R.string.upload_completato, Toast.LENGTH_SHORT).show();
						if(selectedFiles.length == 1){
							NotificationHelper.uploadEnded(getMainActivity(), selectedFiles[0].getPathname());
						}
						((ClientActivity) getMainActivity()).showAd();
					}
					// se ci sono conflitti
					if (dataTransfer.getAmbiguosFiles().size() > 0) {
						TurboFile[] downloadWhichFiles = dataTransfer.getAmbiguosFiles().toArray(new TurboFile[dataTransfer.getAmbiguosFiles().size()]);
						// false marks the dialog as an upload, so the chosen files go back through
						// asyncUploadFiles.
						FileActionsDialog dialog = new FileActionsDialog(downloadWhichFiles, false);
						dialog.setTargetFragment(RemoteFragment.this, 0);
						dialog.show(getFragmentManager().beginTransaction(), "dialog");
					}

					((ClientActivity) getMainActivity()).getLocalFragment().updateList();
					// Refreshes the remote list to show the uploaded entries.
					updateList();
				} else {
					ToastUtils.showShort(getMainActivity(), error);
				}
				dataTransfer = null;
				super.onPostExecute(result);
			}

			class DataTransferListener extends ProgressMonitor {
				public DataTransferListener(IServerClient client) {
					super(client);
				}

				@Override
				public void newFile(final String fileName) {
					super.newFile(fileName);
					getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.setContent(fileName);
							progressDialog.newFileTransferring();
						}
					});
				}

				@Override
				public void percentDone(int percentDone) {
					publishProgress(percentDone);
				}

				@Override
				public void willHaveToTransferMoreFiles(final int howMany) {
					getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.setMaxFiles(progressDialog.getMaxFiles() + howMany);
						}
					});
				}
			}

		}.execute();
	}

	/**
	 * Copies the content behind a Uri into a cache file named after its display name, marks it as
	 * a plain file with OVERWRITE and uploads it. Any exception, including the IOException for a
	 * rejected name, only shows a generic error toast.
	 */
	public void asyncUploadUri(Uri uri) {
		try {
			String name = AccessStorageApi.getName(getMainActivity(), uri);
			if (!isPlainFileName(name)) {
				throw new IOException("Invalid file name: " + name);
			}
			// The name check above keeps this file directly inside the cache directory.
			File uploadableFile = new File(getMainActivity().getCacheDir(), name);
			// An existing cache file with the same name is reused, and the copy below writes over
			// its content.
			uploadableFile.createNewFile();
			InputStream in = getMainActivity().getContentResolver().openInputStream(uri);

			FileUtils.copyInputStreamToFile(in, uploadableFile);

			TurboFile tf = new TurboFile(uploadableFile);
			tf.setIsFile(true);
			tf.setTransferAction(TransferAction.OVERWRITE);
			asyncUploadFile(tf);
		} catch (Exception e) {
			ToastUtils.showShort(getMainActivity(), R.string.err_occured);
		}
	}

	/**
	 * Returns true only for a non-null, non-empty name that is not "." or ".." and contains
	 * neither '/' nor the platform separator. For example, "notes.txt" passes, while "a/b" and
	 * ".." fail.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0
				&& !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0;
	}

	/**
	 * The dialog cannot be cancelled; submitting stores the input as the account's password and
	 * starts a new connect.
	 */
	private void showDialogPassword() {
		new MaterialDialog.Builder(getMainActivity())
				.title(R.string.password)
				.inputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT)
				.input(getString(R.string.password), "", new MaterialDialog.InputCallback() {
					@Override
					public void onInput(MaterialDialog dialog, CharSequence input) {
						account.setPassword(input.toString());
						asyncConnectToServer(account);
					}
				}).cancelable(false)
				.theme(Theme.DARK)
				.build().show();
	}

	/**
	 * Same flow as showDialogPassword, but the input becomes the passphrase; the hint reuses the
	 * password string.
	 */
	private void showDialogPassphrase() {
		new MaterialDialog.Builder(getMainActivity())
				.title(R.string.passphrase)
				.inputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT)
				.input(getString(R.string.password), "", new MaterialDialog.InputCallback() {
					@Override
					public void onInput(MaterialDialog dialog, CharSequence input) {
						account.setPassphrase(input.toString());
						asyncConnectToServer(account);
					}
				}).cancelable(false)
				.theme(Theme.DARK)
				.build().show();
	}

	private void openLocalFile(File localFile) {
		String localFilePath = localFile.getAbsolutePath();

		String ext = FileHelper.getExtension(localFile.getName());
		if (FileHelper.canOpenAsImage(localFile.getName())) {
			Intent i = new Intent(getMainActivity(), ActivityPictureView.class);
			i.putExtra("path", localFilePath);
			getMainActivity().startActivity(i);
		} else {
			Intent it = new Intent();
			it.setAction(Intent.ACTION_VIEW);
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			String type;
			if (FileHelper.canOpenAsText(localFile.getName())) {
				type = "text/*";
			} else {
				type = mime.getMimeTypeFromExtension(ext);
			}
			it.setDataAndType(Uri.fromFile(localFile), type);

			if (FileHelper.canOpenAsText(localFile.getName())) {
				IntentHelper.addClient((IServerClient) client);
				IntentHelper.addFilePath(localFilePath);
				OpenFileHelper.setId(localFile.length() + localFile.lastModified());

				getMainActivity().startActivityForResult(it, OPEN_FILE_CODE);

				((ClientActivity) getMainActivity()).anotherEditorOpened();
			} else {
				getMainActivity().startActivityForResult(it, OPEN_FILE_CODE);
			}
		}
	}

	/**
	 * Receives the choices from FileActionsDialog. Downloads go to the local fragment's current
	 * directory without opening, and uploads go to the current remote directory through
	 * asyncUploadFiles.
	 */
	@Override
	public void onFileActionsDialogClosed(TurboFile[] filesToTransfer, boolean downloadFiles) {
		if (downloadFiles) {
			// posto che quella attuale locale è dove i singoli file erano già stati scaricati
			String localPath = ((ClientActivity) getMainActivity()).getLocalFragment().getClient().getCurrentDirectory();
			asyncDownloadFiles(localPath, filesToTransfer, false);
		} else {
			asyncUploadFiles(filesToTransfer);
		}
	}
}
