/*
 * Runs Start.main with -r toward a local port that nothing listens on, in a daemon thread. It then
 * waits for a showing splash JWindow and for a Help menu holding both Register... and Activate...;
 * each wait has its own 30 second limit.
 */
package valravan.downloader;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JWindow;

import org.junit.Test;

/** The window that -r starts, as a new user starts it. */
public class RemoteWindowTest {
    /**
     * Polls every 100 ms until the condition holds or 30 s pass. The deadline is checked only
     * after a false result, so a condition that is already true returns at once.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(100))
            if (System.currentTimeMillis() > end)
                return false;
        return true;
    }

    /**
     * Texts of the items of each Help menu in every showing JFrame with a menu bar; the list is
     * empty until such a frame is up, so the wait keeps polling.
     */
    private static List<String> helpItems() {
        List<String> items = new ArrayList<String>();
        for (Frame frame : Frame.getFrames())
            if (frame instanceof JFrame && frame.isShowing() && ((JFrame) frame).getJMenuBar() != null)
                for (Component menu : ((JFrame) frame).getJMenuBar().getComponents())
                    if (((JMenu) menu).getText().equals("Help"))
                        for (Component item : ((JMenu) menu).getMenuComponents())
                            items.add(((JMenuItem) item).getText());
        return items;
    }

    @Test(timeout = 90000)
    public void remoteWindowRunsTheRegistrationCheck() throws Exception {
        // A fresh empty home folder, so no earlier settings are read.
        System.setProperty("user.home", Files.createTempDirectory("window").toString());
        int port;
        // Binding port 0 and closing the socket gives a free port that nothing listens on.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // nothing listens there: the start stays in its message; the window is built before
        Thread start = new Thread(() -> Start.main(new String[] {"-r", "localhost:" + port}));
        // Daemon, since Start.main may not return; the 90 s test timeout bounds both 30 s waits.
        start.setDaemon(true);
        start.start();
        assertTrue("splash", waitFor(() -> {
            for (Window window : Window.getWindows())
                if (window instanceof JWindow && window.isShowing())
                    return true;
            return false;
        }));
        assertTrue("help menu " + helpItems(), waitFor(() -> helpItems().contains("Register...") && helpItems().contains("Activate...")));
    }
}
