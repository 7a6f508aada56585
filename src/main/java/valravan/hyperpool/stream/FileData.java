/*
 * Serializable holder of one flag, isDirExists, sent with file-service attribute updates.
 */
package valravan.hyperpool.stream;

import java.io.Serializable;

public class FileData implements Serializable {
    boolean isDirExists;
    public FileData(boolean isDirExists) {
        this.isDirExists = isDirExists;
    }
}
