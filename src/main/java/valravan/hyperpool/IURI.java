/*
 * Opens a fixed URI in the platform's default browser when an action fires; any failure is
 * ignored.
 */
package valravan.hyperpool;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

public class IURI implements ActionListener {
    private URI uri;

    public IURI(URI uri) {
        this.uri = uri;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            Desktop.getDesktop().browse(uri);
        } catch (Exception ex) {}
    }
}
