/*
 * Remote view of a file service: its attribute keys, chunked reads of stored files, and the
 * options object used to change the directory.
 */
package valravan.hyperpool.stream;

import java.io.File;
import java.io.IOException;

import valravan.hyperpool.ServiceMBean;

public interface FileServiceMBean extends ServiceMBean {
    public final static String ZAP = "zap";
    public final static String CLEAR = "clear";
    public final static String OPTIONS = "options";
    public byte[] get(File file,long start) throws IOException;
    public FileService getOptions();
}
