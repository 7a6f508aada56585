/*
 * Saves the "hyperpool.home" system property, with the key derived from the system name, through
 * writer.putObject to a file. setOut must be called before run, and the getter and setter let a
 * decoder restore the value.
 */
package valravan.hyperpool;

import java.io.File;
import java.util.logging.Level;

public class User implements Runnable {
    private Writer writer;
    private File file;
    private String home;

    public void setOut(Writer writer, File file) {
        this.writer = writer;
        this.file = file;
    }

    @Override
    public void run() {
        home = System.getProperty(Start.SYSTEM_NAME.toLowerCase() + ".home");
        try {
            writer.putObject(this, file);
        } catch (Exception ex) {
            Start.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    public String getHome() {
        return home;
    }

    public void setHome(String home) {
        this.home = home;
    }
}
