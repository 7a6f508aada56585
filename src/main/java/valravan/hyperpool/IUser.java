/*
 * Takes a snapshot of window state and saves it as a bean. run records the component's bounds, the
 * split pane divider location, the "name" entry of the UIManager defaults, and whether the
 * component is hidden. It then passes the instance itself to writer.putObject with the target
 * file. The getter and setter pairs let a bean decoder such as Reader.getObject fill an instance
 * back in. setOut, setComponent and setPane must be called before run, or run throws on a null
 * field. run does not set f and serial; they only keep whatever the setters stored.
 */
package valravan.hyperpool;

import java.awt.Component;
import java.awt.Rectangle;
import java.io.File;
import java.util.logging.Level;

import javax.swing.JSplitPane;
import javax.swing.UIManager;

public class IUser implements Runnable {
    private Writer writer;
    private File file;
    private Component component;
    private JSplitPane pane;
    private Rectangle bounds;
    private int location;
    private String theme;
    private boolean tray;
    private long f;
    private String serial;

    public void setOut(Writer writer, File file) {
        this.writer = writer;
        this.file = file;
    }
    
    public void setComponent(Component component) {
        this.component = component;
    }
    
    public void setPane(JSplitPane pane) {
        this.pane = pane;
    }

    @Override
    public void run() {
        bounds = component.getBounds();
        location = pane.getDividerLocation();
        theme = UIManager.getDefaults().getString("name");
        // A hidden component is recorded as tray = true.
        tray = !component.isVisible();
        try {
            writer.putObject(this, file);
        } catch (Exception ex) {
            Start.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    public Rectangle getBounds() {
        return bounds;
    }

    public void setBounds(Rectangle bounds) {
        this.bounds = bounds;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public boolean getTray() {
        return tray;
    }

    public void setTray(boolean tray) {
        this.tray = tray;
    }

    public long getF() {
        return f;
    }

    public void setF(long f) {
        this.f = f;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }
}
