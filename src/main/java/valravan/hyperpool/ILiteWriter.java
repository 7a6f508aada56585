package valravan.hyperpool;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Saves the server's document into a file of the window. data holds the document as it was last
 * read, saved or put in place by this window; a document that differs from it is changed.
 */
public class ILiteWriter implements ActionListener, PropertyChangeListener, Runnable {
    /**
     * OK: a document is there and may be replaced; CANCEL: keep it; EMPTY: there is no document.
     */
    public enum Status {
        OK, CANCEL, EMPTY
    }

    public byte[] data;
    private ComMBean com;
    private IReader reader;
    private JFileChooser chooser;
    private Component parent;
    private JDialog dialog;
    private JOptionPane optionPane;
    private File file;

    public void setCom(ComMBean com) {
        this.com = com;
    }

    public void setReader(IReader reader) {
        this.reader = reader;
    }

    public void setChooser(JFileChooser chooser) {
        this.chooser = chooser;
    }

    public void setParent(Component parent) {
        this.parent = parent;
    }

    /**
     * The question asked before a changed document is replaced: a pane with YES, NO and CANCEL.
     */
    public void setDialog(JDialog dialog) {
        this.dialog = dialog;
        optionPane = (JOptionPane) dialog.getContentPane();
        optionPane.addPropertyChangeListener(this);
    }

    /**
     * The file that run() keeps the last document in.
     */
    public void setFile(File file) {
        this.file = file;
    }

    /**
     * A changed document asks whether to save it: YES saves it (a cancelled save cancels), NO
     * drops the changes, CANCEL or closing the question keeps it.
     */
    public Status check() throws Exception {
        byte[] b = com.get();
        if (b == null) {
            return Status.EMPTY;
        }
        if (Arrays.equals(b, data)) {
            return Status.OK;
        }
        dialog.setLocationRelativeTo(dialog.getOwner());
        dialog.setVisible(true);
        Object value = optionPane.getValue();
        if (value == JOptionPane.UNINITIALIZED_VALUE) {
            return Status.CANCEL;
        }
        optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
        if (value.equals(JOptionPane.YES_OPTION)) {
            return save() ? Status.OK : Status.CANCEL;
        }
        return value.equals(JOptionPane.NO_OPTION) ? Status.OK : Status.CANCEL;
    }

    /**
     * Asks for the file, starting at the one this window opened.
     */
    boolean save() throws Exception {
        File in = reader == null ? null : reader.getIn();
        if (in != null) {
            chooser.setSelectedFile(in);
        }
        if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        save(chooser.getSelectedFile());
        return true;
    }

    public void save(File file) throws Exception {
        byte[] b = com.get();
        write(b, file);
        data = b;
    }

    private static void write(byte[] b, File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(b);
        } finally {
            out.close();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (com.get() != null) {
                save();
            }
        } catch (Exception ex) {
            Start.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Keeps the document in file for the next start, or removes the file when there is none.
     */
    @Override
    public void run() {
        try {
            byte[] b = com.get();
            if (b == null) {
                file.delete();
            } else {
                write(b, file);
            }
        } catch (Exception ex) {
            Start.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        Component c = ((JComponent) e.getSource()).getTopLevelAncestor();
        String prop = e.getPropertyName();
        if (c.isVisible()
                && (prop.equals(JOptionPane.VALUE_PROPERTY) || prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
            c.setVisible(false);
        }
    }
}
