package valravan.hyperpool;

import java.io.File;

/**
 * A file of the server as the window sees it: what the window asks of it is answered from what
 * the server found, not from the window's own disk.
 */
public class ComFile extends File {
    private static final long serialVersionUID = 1L;
    private boolean exists, directory, hidden, writable;
    private long length, modified;

    public ComFile(File file) {
        super(file.getAbsolutePath());
        exists = file.exists();
        directory = file.isDirectory();
        hidden = file.isHidden();
        writable = file.canWrite();
        length = file.length();
        modified = file.lastModified();
    }

    /**
     * A parent of a listed file: it is there and is a folder.
     */
    private ComFile(String path) {
        super(path);
        exists = directory = writable = true;
    }

    public boolean exists() {
        return exists;
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean isFile() {
        return exists && !directory;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean canWrite() {
        return writable;
    }

    public boolean canRead() {
        return exists;
    }

    public long length() {
        return length;
    }

    public long lastModified() {
        return modified;
    }

    public File getAbsoluteFile() {
        return this;
    }

    public File getParentFile() {
        String parent = getParent();
        return parent == null ? null : new ComFile(parent);
    }
}
