/*
 * Binds a text field and an OK button to the host service's "host" attribute: edits enable OK,
 * pressing it sends the text and disables OK, and notifications copy the service's host into the
 * field.
 */
package valravan.hyperpool.stream.net.http;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import valravan.hyperpool.IService;
import valravan.hyperpool.Start;

public class IHostService extends IService implements HostServiceMBean,ActionListener,DocumentListener {
 private JTextField text;
 private JButton buttonOK;
 public IHostService(String name, JTextField text, JButton buttonOK) {
  super(HostServiceMBean.class,name);
  text.getDocument().addDocumentListener(this);
  this.text=text;
  buttonOK.setEnabled(false);
  buttonOK.addActionListener(this);
  this.buttonOK=buttonOK;
 }
 @Override
 public void actionPerformed(ActionEvent event) {
  // OK is disabled first, so another send needs a new edit.
  buttonOK.setEnabled(false);
  try {setAttribute("host",text.getText());}
  catch (Exception e) {Start.logger.log(Level.SEVERE,e.getMessage(),e);}
 }
 @Override
 public void insertUpdate(DocumentEvent event) {
  update();
 }
 @Override
 public void removeUpdate(DocumentEvent event) {
  update();
 }
 @Override
 public void changedUpdate(DocumentEvent event) {
  update();
 }
 private void update() {
  buttonOK.setEnabled(true);
 }
 @Override 
 protected void otherNotification(String message,Object userData) {
  // setText fires document events, so a value pushed by the service also re-enables OK.
  text.setText((String)userData);
 }
}
