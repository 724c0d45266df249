/*
 * Holds a parent folder and name, fixed once built, plus size, time, kind flags and a transfer
 * action that starts UNDEFINED. getPathname rebuilds the path by joining the two.
 */
package garratro.turboeditor.util;

import java.io.File;

/**
 * One entry of either side, local or remote. Its path is the parent folder and the name joined by
 * StringHelper.join.
 */
public class TurboFile {
    private final String parent;
    private final String name;
    private long size;
    private long time;
    private boolean isFile;
    private boolean isFolder;
    private boolean isLink;
    private TransferAction transferAction = TransferAction.UNDEFINED;

    /**
     * A bare path is neither file nor folder until setIsFile or setIsFolder is called.
     */
    public TurboFile(String pathname) {
        File file = new File(pathname);
        // A path with no folder, such as "b.txt", gets parent "" and keeps the path as its name;
        // "/a/b.txt" gives "/a" and "b.txt".
        this.parent = file.getParent() == null ? "" : file.getParent();
        this.name = file.getParent() == null ? pathname : file.getName();
    }

    public TurboFile(String parent, String name, long size, long time, boolean isFolder, boolean isLink) {
        this.parent = parent;
        this.name = name;
        this.size = size;
        this.time = time;
        this.isFolder = isFolder;
        // Exactly one of file or folder is true here; links are classed by isFolder like anything
        // else.
        this.isFile = !isFolder;
        this.isLink = isLink;
    }

    public TurboFile(File file) {
        // The absolute form gives relative files a real parent folder.
        this(file.getAbsoluteFile().getParent(), file.getName(), file.length(), file.lastModified(), file.isDirectory(), false);
    }

    public File getLocalFile() {
        return new File(getPathname());
    }

    public String getName() {
        return name;
    }

    public String getPathname() {
        // Parent "/sd" and name "x" give "/sd/x"; an empty parent gives the name alone.
        return parent.isEmpty() ? name : StringHelper.join(parent, name);
    }

    public long getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }

    public TransferAction getTransferAction() {
        return transferAction;
    }

    public boolean isFile() {
        return isFile;
    }

    public boolean isFolder() {
        return isFolder;
    }

    public boolean isLink() {
        return isLink;
    }

    public void setIsFile(boolean isFile) {
        this.isFile = isFile;
    }

    public void setIsFolder(boolean isFolder) {
        this.isFolder = isFolder;
    }

    public void setTransferAction(TransferAction transferAction) {
        this.transferAction = transferAction;
    }
}
