/*
 * Swing front end for a recording service's options. Clicking the options button loads the current
 * directory and size limit into a dialog and shows it. If the dialog closed with OK, the edited
 * options go back through setAttribute(OPTIONS), and any failure is logged. The dialog's content
 * pane must be a JOptionPane, and set shows the received total in whole megabytes.
 */
package valravan.hyperpool.stream;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import valravan.hyperpool.Start;

public class IRecordService extends IFileService implements RecordServiceMBean, ActionListener {

	private JFormattedTextField textView;
	private JDialog dialog;
	private JOptionPane optionPane;
	private JTextField textDir;
	private JFormattedTextField textSize;

	public IRecordService(String name, JButton buttonOptions,
			JDialog dialogOptions, JFormattedTextField textView,
			JDialog dialog, JTextField textDir, JFormattedTextField textSize) {
		super(RecordServiceMBean.class, name, buttonOptions, dialogOptions);
		this.textView = textView;
		this.dialog = dialog;
		optionPane = (JOptionPane) dialog.getContentPane();
		optionPane.addPropertyChangeListener(this);
		this.textDir = textDir;
		this.textSize = textSize;
		updateUI();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		RecordService data = (RecordService) getOptions();
		textDir.setText(data.path);
		textSize.setValue(data.getSize());
		dialog.setLocationRelativeTo(dialog.getOwner());
		dialog.setVisible(true);
		Object value = optionPane.getValue();
		if (value == JOptionPane.UNINITIALIZED_VALUE) {
			return;
		}
		// Resetting the pane's value lets the next opening start unset, so a stale choice is not
		// read again, and picking the same button next time still changes the value.
		optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
		if ((Integer) value != JOptionPane.OK_OPTION)
			return;
		data.path = textDir.getText();
		data.setSize((Long) textSize.getValue());
		try {
			setAttribute(OPTIONS, data);
		} catch (Exception e1) {
			Start.logger.log(Level.SEVERE, e1.getMessage(), e1);
		}
	}

	@Override
	public void updateUI() {
		SwingUtilities.updateComponentTreeUI(dialog);
		super.updateUI();
	}

	@Override
	protected void set(FileData data) {
		// Integer division truncates, so 5,767,168 bytes shows as 5 MB.
		textView.setValue(Long.valueOf(((RecordData) data).receive / 1024 / 1024));
		super.set(data);
	}
}
