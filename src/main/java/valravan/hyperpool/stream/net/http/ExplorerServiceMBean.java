/*
 * Management interface for ExplorerService's cache browsing: directories holding matching files, a
 * file's modification time and the matching files in one directory.
 */
package valravan.hyperpool.stream.net.http;

import java.io.File;

import valravan.hyperpool.stream.FileServiceMBean;
import valravan.hyperpool.stream.PeriodControl;

public interface ExplorerServiceMBean extends FileServiceMBean {
File[] select(File file, PeriodControl period, String[] mime);
long lastModified(File file);
File[] listFiles(File dir, PeriodControl period, String[] mime);
}
