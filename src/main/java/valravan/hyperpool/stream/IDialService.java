/*
 * A Swing client for a dial service where editing the text field enables OK, OK sends the text as
 * the "command" attribute, and any notification replaces the field with the sent string.
 */
package valravan.hyperpool.stream;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import valravan.hyperpool.IService;
import valravan.hyperpool.Start;

public class IDialService extends IService implements DialServiceMBean, ActionListener, DocumentListener {
    private JTextField textCommand;
    private JButton buttonOK;
    public IDialService(String name,JTextField textCommand,JButton buttonOK) {
        super(DialServiceMBean.class,name);
        textCommand.getDocument().addDocumentListener(this);
        this.textCommand = textCommand;
        buttonOK.setEnabled(false);
        buttonOK.addActionListener(this);
        this.buttonOK = buttonOK;
    }
    public void actionPerformed(ActionEvent event) {
        buttonOK.setEnabled(false);
        try {
            setAttribute("command",textCommand.getText());
        } catch(Exception ex) {
            // The failure is only logged, and OK stays disabled until the next edit.
            Start.logger.log(Level.SEVERE,ex.getMessage(),ex);
        }
    }
    public void insertUpdate(DocumentEvent documentEvent) {
        update();
    }
    public void removeUpdate(DocumentEvent documentEvent) {
        update();
    }
    public void changedUpdate(DocumentEvent documentEvent) {
        update();
    }
    private void update() {
        buttonOK.setEnabled(true);
    }
    protected void otherNotification(String type,Object object) {
        // Every notification type is read as the command string. setText fires document events,
        // which enable OK again.
        textCommand.setText((String)object);
    }
}
