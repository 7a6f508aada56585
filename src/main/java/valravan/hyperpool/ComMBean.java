package valravan.hyperpool;

import java.io.File;
import java.io.IOException;

import javax.xml.transform.TransformerException;

/**
 * The window's document and the server's files and properties. Attribute keys: set, read and
 * changed carry a ComData, remove, up and down the index of an item of the document; init is
 * answered with the current document or null.
 */
public interface ComMBean extends ElementMBean {
    public byte[] get() throws TransformerException;

    public File createFolder(File dir) throws IOException;

    public File getRoot();

    public File[] listFiles(File dir);

    public String getProperty(String key);

    public void setProperty(String key, String value);
}
