/*
 * Drives a client window through a failed Connect. A Com server is started in server mode, the
 * reader connects to it, and it sends a document holding one label and one View. A second Connect
 * then goes to a closed port. It must show the modal message, wait for OK, and leave the editor
 * with no tabs while the server still holds the document. A final Connect with null brings the tab
 * back. Start.server is set before start and cleared in finally, so no later test in the JVM runs
 * in server mode.
 */
package valravan.hyperpool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** A Connect to a port with nothing listening, from a window connected to its server. */
public class ConnectFailTest {
    /**
     * Element class named in the sent document; each construction stores the newest instance in
     * made, so the test can check its melement after the failed Connect.
     */
    public static class View extends IElement {
        static View made;

        public View() {
            super(ComMBean.class, null);
            made = this;
        }
    }

    /**
     * Runs an empty task synchronously on the Swing thread, so every tab change the editor already
     * queued is applied before the count is read.
     */
    private static int tabs(JTabbedPane pane) throws Exception {
        SwingUtilities.invokeAndWait(() -> {});
        return pane.getTabCount();
    }

    @Test(timeout = 60000)
    public void failedConnectShowsTheMessageAndLeavesTheEditorEmpty() throws Exception {
        Com com = new Com();
        Start.server = true;
        com.start();
        // The port is bound only to get a free number; the socket is closed further down, leaving
        // an address where nothing listens.
        try (ServerSocket socket = new ServerSocket(0)) {
            JTabbedPane pane = new JTabbedPane();
            IReader reader = new IReader("/valravan/downloader/resources/ibuild.xsl");
            reader.setCloser("/valravan/downloader/resources/documents/close.xml");
            ILiteEditor editor = new ILiteEditor(pane);
            editor.setReader(reader);
            JOptionPane message = new JOptionPane("The server cannot be reached.");
            // messageDialog is modal with no owner, so showing it blocks the thread that shows it
            // until the message is answered.
            JDialog messageDialog = new JDialog((JDialog) null, true), connectDialog = new JDialog();
            messageDialog.setContentPane(message);
            connectDialog.setContentPane(new JOptionPane());
            ICom icom = new ICom(reader, editor, new ILiteWriter(), connectDialog, new JTextField(), messageDialog);
            reader.setCom(icom);
            // Connect with null goes to the Com server started above.
            reader.connect(null);
            // Document in the java.beans XMLEncoder format: an Object array holding a JLabel named
            // Types and one View, from which the editor shows one tab.
            byte[] doc = ("<java><array class=\"java.lang.Object\"><object class=\"javax.swing.JLabel\"><void property=\"name\">"
                    + "<string>Types</string></void></object><object class=\"" + View.class.getName() + "\"/></array></java>").getBytes();
            icom.setAttribute("set", new ComData(doc));
            assertEquals(1, tabs(pane));

            // The port number is read before the socket closes; the address text stays usable
            // although nothing listens on it any more.
            String nothing = "localhost:" + socket.getLocalPort();
            socket.close();
            // Connect runs off the test thread because the modal message blocks the connecting
            // thread until it is answered.
            Thread connect = new Thread(() -> {
                try {
                    reader.connect(nothing);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            connect.start();
            // Polls up to 400 times at 50 ms, about 20 s, for the message to appear.
            for (int i = 0; i < 400 && !messageDialog.isShowing(); i++)
                Thread.sleep(50);
            assertTrue("message shown", messageDialog.isShowing());
            // Answers the message with OK on the Swing thread; the dialog must then close and the
            // connect thread end.
            SwingUtilities.invokeAndWait(() -> message.setValue(JOptionPane.OK_OPTION));
            connect.join(20000);
            assertTrue(!connect.isAlive() && !messageDialog.isShowing());
            // After the failure the editor has no tabs, the View has lost its melement, and the
            // server still holds the exact bytes sent before.
            assertEquals(0, tabs(pane));
            assertNull(View.made.melement);
            assertArrayEquals(doc, com.get());

            // a later Connect brings the server's document back
            reader.connect(null);
            assertEquals(1, tabs(pane));
        } finally {
            com.stop();
            Start.server = false;
        }
    }
}
