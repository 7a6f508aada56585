/*
 * Serves a JFileChooser from the server through com: listings, home, roots and new folders come
 * back as ComFile snapshots. Paths the chooser builds itself go through resolve, which looks the
 * path up in its parent folder's listing on the server. A root is any file without a parent, and
 * drive, floppy, computer-node and link checks all answer false.
 */
package valravan.hyperpool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

/**
 * The server's folders for a JFileChooser: every question goes to the server through com, so a
 * window connected to a remote server chooses among that server's files.
 */
public class IFileSystemView extends FileSystemView {
    private ComMBean com;

    public IFileSystemView(ComMBean com) {
        this.com = com;
    }

    @Override
    public File createNewFolder(File containingDir) throws IOException {
        return com.createFolder(containingDir);
    }

    @Override
    public File[] getFiles(File dir, boolean useFileHiding) {
        File[] files = com.listFiles(dir);
        List<File> list = new ArrayList<File>();
        // A null listing, such as for a missing folder or one that is not a folder, becomes an
        // empty array.
        if (files != null) {
            for (File file : files) {
                if (!useFileHiding || !file.isHidden()) {
                    list.add(file);
                }
            }
        }
        return list.toArray(new File[list.size()]);
    }

    @Override
    public File[] getRoots() {
        // The loop climbs from the server's home to its topmost ancestor. A ComFile's
        // getParentFile builds a folder ComFile locally, so climbing asks the server nothing more,
        // and exactly one root is offered.
        File root = com.getRoot();
        while (root.getParentFile() != null) {
            root = root.getParentFile();
        }
        return new File[] {root};
    }

    @Override
    public File[] getChooserComboBoxFiles() {
        return getRoots();
    }

    @Override
    public File getHomeDirectory() {
        // The home and the default folder are both the server's home folder.
        return com.getRoot();
    }

    @Override
    public File getDefaultDirectory() {
        return com.getRoot();
    }

    @Override
    public File getParentDirectory(File dir) {
        // The path is resolved first, so the parent comes from the server's answer when the server
        // lists it.
        return dir == null ? null : resolve(dir).getParentFile();
    }

    @Override
    public File createFileObject(String path) {
        return resolve(new File(path));
    }

    @Override
    public File createFileObject(File dir, String filename) {
        return resolve(dir == null ? new File(filename) : new File(dir, filename));
    }

    @Override
    public File getChild(File parent, String fileName) {
        return createFileObject(parent, fileName);
    }

    /**
     * The server's answer for this path, if its folder lists it; else the path as it is.
     */
    private File resolve(File file) {
        // A ComFile is already the server's answer, and a parentless file has no folder to look it
        // up in, so both are returned without a server call.
        if (file instanceof ComFile || file.getParentFile() == null) {
            return file;
        }
        // Each resolve costs one listFiles call to the server for the parent folder.
        File[] files = com.listFiles(file.getParentFile());
        if (files != null) {
            for (File f : files) {
                // A path not found in the listing, such as a new name typed for saving, comes back
                // as a plain File whose attribute calls read the window's own disk.
                if (f.equals(file)) {
                    return f;
                }
            }
        }
        return file;
    }

    @Override
    public Boolean isTraversable(File f) {
        // For a ComFile this uses the directory flag recorded on the server.
        return Boolean.valueOf(f.isDirectory());
    }

    @Override
    public boolean isRoot(File f) {
        return f != null && f.getParentFile() == null;
    }

    @Override
    public boolean isFileSystemRoot(File dir) {
        return isRoot(dir);
    }

    @Override
    public boolean isDrive(File dir) {
        return false;
    }

    @Override
    public boolean isFloppyDrive(File dir) {
        return false;
    }

    @Override
    public boolean isComputerNode(File dir) {
        return false;
    }

    @Override
    public boolean isLink(File file) {
        return false;
    }

    @Override
    public String getSystemDisplayName(File f) {
        // A root such as "/" has an empty name, so its path is shown instead.
        return f == null ? null : f.getName().length() == 0 ? f.getPath() : f.getName();
    }

    @Override
    public String getSystemTypeDescription(File f) {
        return null;
    }

    @Override
    public Icon getSystemIcon(File f) {
        // Every file gets the look and feel's generic folder or file icon, chosen by isDirectory.
        return f == null ? null : UIManager.getIcon(f.isDirectory() ? "FileView.directoryIcon" : "FileView.fileIcon");
    }
}
