/*
 * Implements the client interface for the device's own storage. connect sets the current folder to
 * the SD card root, and the directory methods then move that folder as a plain path string.
 * listFiles reads the folder through java.io.File and falls back to a RootFW root shell when it
 * isn't readable. Create, delete, move and rename act directly on the file system through
 * java.io.File and Commons IO. connect must run before the directory and listing methods, because
 * currentFolder starts out null.
 */
package garratro.turboeditor.util.compat;

import android.text.TextUtils;

import com.spazedog.lib.rootfw4.RootFW;

import java.io.File;
import java.util.LinkedList;

import org.apache.commons.io.FileUtils;

import garratro.turboeditor.util.TurboFile;
import garratro.turboeditor.util.helpers.FileHelper;

public class LocalClient implements ILocalClient {
    private String currentFolder;

    @Override
    public void changeDirectory(String path) throws Exception {
        changeDirectory(path, true);
    }

    @Override
    public void changeDirectory(String path, boolean isRelative) throws Exception {
        // ".." is checked before the relative case so it steps up instead of being appended.
        // getParent returns null at "/", which is why changeDirectoryUp guards that case.
        if (path.equals("..")) {
            currentFolder = new File(currentFolder).getParent();
        } else if (isRelative) {
            // Joins by plain string, e.g. "/sdcard" with "Music" gives "/sdcard/Music"; the result
            // isn't normalised.
            currentFolder += "/" + path;
        } else {
            currentFolder = path;
        }
    }

    @Override
    public void changeDirectoryUp() throws Exception {
        // Stops at an empty path or "/" so the ".." step can never set currentFolder to null.
        if (TextUtils.isEmpty(getCurrentDirectory()) || getCurrentDirectory().equals("/")) {
            throw new RuntimeException("Can't go upper than this");
        }
        changeDirectory("..");
    }

    @Override
    public void connect() {
        currentFolder = FileHelper.SD_CARD_ROOT;
    }

    @Override
    public void createDirectory(String path) throws Exception {
        // The path is used as given, not joined with the current folder as in createFile; mkdirs
        // also creates any missing parents.
        File selectedFolder = new File(path);
        selectedFolder.mkdirs();
    }

    @Override
    public void createFile(String path) throws Exception {
        // Resolved against the current folder; if the file already exists, createNewFile returns
        // false and leaves it untouched.
        File selectedFile = new File(getCurrentDirectory(), path);
        selectedFile.createNewFile();
    }

    @Override
    public void deleteDirectory(String path) throws Exception {
        // Commons IO deletes the directory and all of its contents.
        FileUtils.deleteDirectory(new File(path));
    }

    @Override
    public void deleteFile(String path) throws Exception {
        // forceDelete removes a file or a whole directory and throws if the path doesn't exist.
        FileUtils.forceDelete(new File(path));
    }

    @Override
    public String getCurrentDirectory() {
        return currentFolder;
    }

    @Override
    public String getDefaultDirectory() {
        // Returns the same path connect starts from, whatever the current folder is now.
        return FileHelper.SD_CARD_ROOT;
    }

    @Override
    public LinkedList<TurboFile> listFiles(boolean hideDotFiles) throws Exception {
        File folderToList = new File(currentFolder);
        LinkedList<TurboFile> turboFiles = new LinkedList<>();
        // If the root shell can't be opened, nothing is added and the method returns an empty list
        // instead of failing.
        if (!folderToList.canRead()) {
            // Unreadable folder: list it with root access
            if (RootFW.connect()) {

                com.spazedog.lib.rootfw4.utils.File folder = RootFW.getFile(currentFolder);
                com.spazedog.lib.rootfw4.utils.File.FileStat[] stats = folder.getDetailedList();
                if (stats != null) {
                    for (com.spazedog.lib.rootfw4.utils.File.FileStat stat : stats) {
                        // Skip dot files when they are to be hidden
                        if (hideDotFiles && stat.name().startsWith(".")) continue;
                        // Root listings carry no modification time, so 0 is passed. The last two
                        // flags are true for stat types "d" and "l", in the same positions as
                        // isDirectory and isSymlink in the readable branch.
                        turboFiles.add(new TurboFile(currentFolder, stat.name(), stat.size(), 0L, stat.type().equals("d"), stat.type().equals("l")));
                    }
                }
            }
        } else {
            File[] files = folderToList.listFiles();
            for (File file : files) {
                // Skip dot files when they are to be hidden
                if (hideDotFiles && file.getName().startsWith(".")) continue;
                // Each entry records currentFolder as its parent, so the result reflects the
                // folder that was current when the call was made.
                turboFiles.add(new TurboFile(currentFolder, file.getName(), file.length(), file.lastModified(), file.isDirectory(), FileUtils.isSymlink(file)));
            }
        }

        return turboFiles;
    }

    @Override
    public void moveFile(String remoteFile, String targetFile) throws Exception {
        // Commons IO renames the file or, failing that, copies it and deletes the source; it
        // throws if the target already exists.
        FileUtils.moveFile(new File(remoteFile), new File(targetFile));
    }

    @Override
    public void renameDirectory(String from, String to) throws Exception {
        // isFile is false both for directories and for missing paths, so a missing source goes to
        // moveDirectory, which throws.
        if (new File(from).isFile()) {
            FileUtils.moveFile(new File(from), new File(to));
        } else {
            FileUtils.moveDirectory(new File(from), new File(to));
        }
    }

    @Override
    public void renameFile(String from, String to) throws Exception {
        // Same dispatch as renameDirectory, so the two methods behave identically.
        if (new File(from).isFile()) {
            FileUtils.moveFile(new File(from), new File(to));
        } else {
            FileUtils.moveDirectory(new File(from), new File(to));
        }
    }
}
