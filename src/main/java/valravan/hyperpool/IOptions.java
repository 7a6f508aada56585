/*
 * Runs a modal options dialog that edits a home directory path and a theme choice, then applies
 * and stores them. One listener handles two kinds of command: "browse" fills the text field from a
 * directory chooser, and any other command opens the dialog. The dialog's content pane must be a
 * JOptionPane. propertyChange hides the dialog once the pane's value is set, which lets the
 * blocking setVisible(true) call in actionPerformed return and read the chosen option. On OK the
 * selected theme reader is run, the registered component trees are refreshed and the home path is
 * saved through com.
 */
package valravan.hyperpool;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

public class IOptions implements ActionListener, PropertyChangeListener {
    private JDialog dialog;
    private JOptionPane optionPane;
    private DefaultComboBoxModel model;
    private java.util.List<Component> components;
    private JTextField textHome;
    private Component parent;
    private IThemeReader reader;
    private FileSystemView fsv;
    private ComMBean com;
    /**
     * Property key built from the system name: "HyperPool" gives "hyperpool.home".
     */
    private static final String HOME = Start.SYSTEM_NAME.toLowerCase() + ".home";
    private JFileChooser chooser;

    public IOptions(JDialog dialog, DefaultComboBoxModel model,
            java.util.List<Component> components, JTextField textHome, Component parent,
            IThemeReader reader, FileSystemView fsv, ComMBean com) {
        this.dialog = dialog;
        optionPane = (JOptionPane) dialog.getContentPane();
        optionPane.addPropertyChangeListener(this);
        this.model = model;
        this.components = components;
        this.textHome = textHome;
        this.parent = parent;
        this.reader = reader;
        this.fsv = fsv;
        this.com = com;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("browse")) {
            // The chooser is created on the first browse and then reused, so it reopens in the
            // last directory used.
            if (chooser == null) {
                chooser = new JFileChooser(fsv);
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            }
            if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
                textHome.setText(chooser.getSelectedFile().getPath());
            }
        } else {
            textHome.setText(com.getProperty(HOME));
            // Preselects the current reader. If the reader is not in the model, getIndexOf gives
            // -1, getElementAt returns null and the selection is cleared.
            model.setSelectedItem(model.getElementAt(model.getIndexOf(reader)));
            dialog.setLocationRelativeTo(dialog.getOwner());
            // The dialog is modal, so this call blocks until propertyChange hides it.
            dialog.setVisible(true);
            Object value = optionPane.getValue();
            // No button was pressed, so nothing is applied.
            if (value == JOptionPane.UNINITIALIZED_VALUE) {
                return;
            }
            // Resetting the value means the next showing fires a change even if the same button is
            // pressed again.
            optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
            if (((Integer) value).intValue() != JOptionPane.OK_OPTION) {
                return;
            }
            // The chosen reader is remembered before run, so it stays current even if run throws.
            reader = (IThemeReader) model.getSelectedItem();
            try {
                reader.run();
            } catch (Exception exc) {
                Start.logger.log(Level.SEVERE, exc.getMessage(), exc);
            }
            // Re-applies the current look and feel to each registered tree, so a change made by
            // run becomes visible.
            for (Component component : components) {
                SwingUtilities.updateComponentTreeUI(component);
            }
            // The home path is saved only after OK, and it is saved even when run failed.
            com.setProperty(HOME, textHome.getText());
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
