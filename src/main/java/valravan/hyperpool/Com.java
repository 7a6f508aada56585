/*
 * Holds the document the windows edit and answers the windows' questions about the server's files
 * and system properties. The document is kept in data and shared by the synchronized setAttribute
 * and get. setAttribute treats a document with no real items as no document. Its remove, up and
 * down keys edit the stored bytes by parsing them, moving a DOM node and serializing the result
 * again. File answers are ComFile snapshots taken on the server, and the property methods read and
 * write this JVM's system properties.
 */
package valravan.hyperpool;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The server's side of the windows: it holds the document they edit and answers for the server's
 * files and system properties. A document whose items are all null is no document.
 */
public class Com extends Element implements ComMBean {
    private ComData data;

    @Override
    public synchronized void setAttribute(String name, Object newValue) throws Exception {
        // Whatever value came with init is replaced by the stored document, so the answer carries
        // the current state or null.
        if (name.equals("init")) {
            newValue = data;
        } else if (name.equals("set") || name.equals("read") || name.equals("changed")) {
            // The same value, either the document or null, is stored and passed on.
            newValue = data = isEmpty((ComData) newValue) ? null : (ComData) newValue;
        } else if (name.equals("remove") || name.equals("up") || name.equals("down")) {
            // Only the stored document changes here; the value passed on is still the Integer
            // index.
            data = new ComData(edit(name, ((Integer) newValue).intValue()));
        }
        super.setAttribute(name, newValue);
    }

    /**
     * An empty document is null, has null bytes, or has items that are all elements named "null",
     * which includes having no items at all. For example, a root holding <null/><null/> is empty,
     * but one holding <null/><x/> is not.
     */
    private static boolean isEmpty(ComData data) throws Exception {
        if (data == null || data.b == null) {
            return true;
        }
        // Bytes that do not parse throw out of setAttribute before data is replaced.
        for (Node node : ComData.items(ComData.parse(data.b))) {
            if (!node.getNodeName().equals("null")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes item i, or moves it one place up or down.
     */
    private byte[] edit(String name, int i) throws Exception {
        if (data == null) {
            throw new IllegalStateException("no document");
        }
        // The edit works on a freshly parsed copy, so data is unchanged if an index lookup throws.
        Document document = ComData.parse(data.b);
        List<Node> items = ComData.items(document);
        Node item = items.get(i);
        if (name.equals("remove")) {
            item.getParentNode().removeChild(item);
        } else if (name.equals("up")) {
            // For up, i must be at least 1: with items [a,b,c] and i=1, the result is [b,a,c].
            item.getParentNode().insertBefore(item, items.get(i - 1));
        } else {
            // For down, i must be below the last index: with items [a,b,c] and i=1, the next item
            // is put before item i, giving [a,c,b].
            item.getParentNode().insertBefore(items.get(i + 1), item);
        }
        return ComData.toBytes(document);
    }

    @Override
    public synchronized byte[] get() {
        // The stored array itself is returned, not a copy.
        return data == null ? null : data.b;
    }

    /**
     * Makes NewFolder in dir, or NewFolder.1, NewFolder.2, ... when that is taken.
     */
    @Override
    public File createFolder(File dir) throws IOException {
        File folder = new File(dir, "NewFolder");
        // If NewFolder and NewFolder.1 exist, the loop stops at NewFolder.2.
        for (int i = 1; folder.exists(); i++) {
            folder = new File(dir, "NewFolder." + i);
        }
        if (!folder.mkdir()) {
            throw new IOException("cannot create " + folder);
        }
        // The ComFile records the new folder's attributes as seen on the server.
        return new ComFile(folder);
    }

    /**
     * The server's home folder, or its nearest folder that is there.
     */
    @Override
    public File getRoot() {
        // The key is the lowercased system name plus ".home", and user.home is used when that key
        // is unset.
        String home = System.getProperty(Start.SYSTEM_NAME.toLowerCase() + ".home");
        File file = new File(home == null ? System.getProperty("user.home") : home).getAbsoluteFile();
        // The loop stops at a filesystem root even if the root itself does not exist.
        while (!file.exists() && file.getParentFile() != null) {
            file = file.getParentFile();
        }
        return new ComFile(file);
    }

    @Override
    public File[] listFiles(File dir) {
        // Rebuilding a plain File from the path makes the listing come from the server's disk
        // rather than from a ComFile's recorded flags.
        File[] files = new File(dir.getPath()).listFiles();
        if (files == null) {
            return null;
        }
        File[] list = new File[files.length];
        for (int i = 0; i < files.length; i++) {
            list[i] = new ComFile(files[i]);
        }
        return list;
    }

    @Override
    public String getProperty(String key) {
        return System.getProperty(key);
    }

    @Override
    public void setProperty(String key, String value) {
        System.setProperty(key, value);
    }
}
