/*
 * Drives a document session over an ICom link from Swing actions and a resource selection dialog.
 * Payloads come from the inherited Reader.get and are pushed through com.setAttribute: "set" for
 * classpath resources such as the closer and creator paths, and "read" for files, with getIn
 * recording the last file sent. Each action first makes sure a connection exists, then asks the
 * writer for a status. CANCEL aborts the action, and OK means an open item is closed by sending
 * the closer before a new one is created or opened. The com, writer, chooser, list, closer,
 * creator and dialog must be set before any action arrives.
 */
package valravan.hyperpool;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.xml.transform.TransformerException;

import valravan.hyperpool.ILiteWriter.Status;

public class IReader extends Reader implements ActionListener, PropertyChangeListener {
    private ILiteWriter writer;
    private ICom com;
    private JFileChooser chooser;
    private Component parent;
    /**
     * Classpath resource whose contents are sent to close the current item.
     */
    private String closer;
    /**
     * Classpath resource whose contents are sent to create a new item.
     */
    private String creator;
    private JList list;
    private JDialog dialog;
    private JOptionPane optionPane;
    /**
     * The file last sent with "read". It is reset to null whenever a resource is sent instead.
     */
    private File in;
    private Object parameter;

    public IReader(String transformer) throws TransformerException {
        super(transformer);
    }

    public void setWriter(ILiteWriter writer) {
        this.writer = writer;
    }

    public void setCom(ICom com) {
        this.com = com;
    }

    public void connect(String url) throws Exception {
        com.connect(url);
    }

    void disconnect() throws Exception {
        // Unlike send, this goes through currentNotification and leaves in unchanged.
        com.currentNotification("set", new ComData(get(closer)));
    }

    public void setChooser(JFileChooser chooser) {
        this.chooser = chooser;
    }

    public void setParent(Component parent) {
        this.parent = parent;
    }

    public void setCloser(String closer) {
        this.closer = closer;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setList(JList list) {
        this.list = list;
    }

    public void setDialog(JDialog dialog) {
        this.dialog = dialog;
        // The content pane must be a JOptionPane; otherwise this cast throws.
        optionPane = (JOptionPane) dialog.getContentPane();
        optionPane.addPropertyChangeListener(this);
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent e) {
        Component c = ((JComponent) e.getSource()).getTopLevelAncestor();
        String prop = e.getPropertyName();
        if (c.isVisible()
            && (prop.equals(JOptionPane.VALUE_PROPERTY) || prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
            Object value = optionPane.getValue();
            // Resetting the value in the next step fires this listener again while the dialog is
            // still visible. That nested call sees the uninitialized value and stops here.
            if (value == JOptionPane.UNINITIALIZED_VALUE) {
                return;
            }
            optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
            // Any button other than OK only hides the dialog.
            if (((Integer) value).intValue() != JOptionPane.OK_OPTION) {
                c.setVisible(false);
                return;
            }
            IResource resource = (IResource) list.getSelectedValue();
            if (resource == null) {
                // OK with nothing selected leaves the dialog open.
                return;
            }
            try {
                // The dialog is hidden only if the send succeeds. On failure the error is logged
                // and the dialog stays open.
                send(resource.resource);
                c.setVisible(false);
            } catch (Exception exc) {
                Start.logger.log(Level.SEVERE, exc.getMessage(), exc);
            }
        }
    }

    void send(String resource) throws Exception {
        in = null;
        com.setAttribute("set", new ComData(get(resource)));
    }

    void send(File file) throws Exception {
        in = file;
        com.setAttribute("read", new ComData(get(file)));
    }

    public void start(Status status) throws Exception {
        // With OK status, the open item is closed before the selection dialog is shown.
        if (status == Status.OK) {
            send(closer);
        }
        dialog.setLocationRelativeTo(dialog.getOwner());
        dialog.setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // Makes one connection attempt. If the link is still down, the action is dropped
            // without any message.
            if (!com.isConnect()) {
                com.connect();
            }
            if (!com.isConnect()) {
                return;
            }
            Status status = writer.check();
            if (status == Status.CANCEL) {
                return;
            }
            String cmd = e.getActionCommand();
            if (cmd.equals("start")) {
                start(status);
                return;
            } else if (cmd.equals("new")) {
                if (status == Status.OK) {
                    send(closer);
                }
                send(creator);
                return;
            } else if (!cmd.equals("open")) {
                send(closer);
                return;
            }
            // The closer is sent only after a file is approved, so cancelling the chooser leaves
            // the current item open.
            if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
                if (status == Status.OK) {
                    send(closer);
                }
                send(chooser.getSelectedFile());
            }
        } catch (Exception ex) {
            Start.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    public File getIn() {
        return in;
    }

    public Object getParameter() {
        return parameter;
    }

    public void setParameter(Object parameter) {
        this.parameter = parameter;
    }

    @Override
    public void start(File file) throws Exception {
        if (file.exists()) {
            send(file);
        } else {
            // A missing file falls back to the selection dialog with EMPTY status, which sends no
            // closer.
            start(Status.EMPTY);
        }
    }
}
