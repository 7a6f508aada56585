/*
 * Swing controller for a remote crawl-task service. It registers itself as listener on the task
 * table, on the dialog's option pane and on the five action buttons, and turns each click into a
 * setAttribute command on the managed bean. After connect, a one-second Swing Timer calls
 * actionPerformed, which fetches item snapshots, swaps them into the table model and reselects the
 * row that was selected before. During that swap the isTimer flag makes valueChanged ignore the
 * selection events it raises, and set() then enables each button from the selected task's status.
 * The add and edit actions both show the shared dialog, read its option pane value and reset it.
 */
package valravan.hyperpool.stream.net.http.html;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.logging.Level;

import javax.management.MBeanServerConnection;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileSystemView;

import valravan.hyperpool.IService;
import valravan.hyperpool.Start;

/**
 * Listener for all of its own controls; the source of each ActionEvent chooses the branch in
 * actionPerformed.
 */
public class ITaskService
	extends IService
	implements TaskServiceMBean, ActionListener, PropertyChangeListener, ListSelectionListener {

	private JTable table;
	private ITaskModel model;
	private JDialog dialogNew;
	private JOptionPane optionPaneNew;
	private JTextField textNewAddress;
	private JSlider sliderNewLevel;
	private JTextField textNewStart;
	private JSlider sliderNewThreads;
	private JTextField textNewSave;
	private JButton buttonEdit;
	private JButton buttonGo;
	private JButton buttonStop;
	private JButton buttonBreak;
	private JButton buttonDelete;
	private String prefix;
	private AbstractButton buttonAutorun;

	private Component parent;
	private FileSystemView fsv;

	private boolean isTimer;
	private JFileChooser chooser;
	private Timer timer;

	public ITaskService(String name,
		JTable table,
		JDialog dialogNew,
		JTextField textNewAddress,
		JSlider sliderNewLevel,
		JTextField textNewStart,
		JSlider sliderNewThreads,
		JTextField textNewSave,
		JButton buttonEdit,
		JButton buttonGo,
		JButton buttonStop,
		JButton buttonBreak,
		JButton buttonDelete,
		String prefix,
		AbstractButton buttonAutorun,
		Component parent,
		FileSystemView fsv) {

		// All five buttons start disabled and stay so until a row is selected and set() runs.
		super(TaskServiceMBean.class, name);

		table.getSelectionModel().addListSelectionListener(this);
		this.table = table;
		// The table's model must be an ITaskModel, or this cast throws; its data list is replaced
		// on every timer tick.
		this.model = (ITaskModel) table.getModel();
		this.dialogNew = dialogNew;

		// The dialog's content pane must be a JOptionPane; the listener added here is what hides
		// the dialog when a button is pressed.
		this.optionPaneNew = (JOptionPane) dialogNew.getContentPane();
		this.optionPaneNew.addPropertyChangeListener(this);
		this.textNewAddress = textNewAddress;
		this.sliderNewLevel = sliderNewLevel;
		this.textNewStart = textNewStart;
		this.sliderNewThreads = sliderNewThreads;
		this.textNewSave = textNewSave;

		buttonEdit.setEnabled(false);
		buttonEdit.addActionListener(this);
		this.buttonEdit = buttonEdit;
		buttonGo.setEnabled(false);
		buttonGo.addActionListener(this);
		this.buttonGo = buttonGo;
		buttonStop.setEnabled(false);
		buttonStop.addActionListener(this);
		this.buttonStop = buttonStop;
		buttonBreak.setEnabled(false);
		buttonBreak.addActionListener(this);
		this.buttonBreak = buttonBreak;
		buttonDelete.setEnabled(false);
		buttonDelete.addActionListener(this);
		this.buttonDelete = buttonDelete;
		this.prefix = prefix;
		this.buttonAutorun = buttonAutorun;
		this.parent = parent;
		this.fsv = fsv;
		updateUI();
	}

	@Override
	public void valueChanged(ListSelectionEvent event) {

		// Adjusting events come while a drag is still changing the selection; isTimer events come
		// from the timer's own model swap, which calls set() itself afterwards.
		if (event.getValueIsAdjusting() || isTimer) {
			return;
		}

		set();
	}

	/**
	 * Edit and Go need READY, Stop needs RUN, Break needs RUN or STOP, and Delete only needs a
	 * selected row; with no row selected all five are off. Example: a STOP task enables only Break
	 * and Delete.
	 */
	void set() {

		int index = table.getSelectedRow();
		if (index == -1) {
			set(buttonEdit, false);
			set(buttonGo, false);
			set(buttonStop, false);
			set(buttonBreak, false);
			set(buttonDelete, false);
		} else {
			Task item = (Task) model.getValueAt(index, 0);
			set(buttonEdit, item.status == Task.Status.READY);
			set(buttonGo, item.status == Task.Status.READY);
			set(buttonStop, item.status == Task.Status.RUN);
			set(buttonBreak, (item.status == Task.Status.RUN) || (item.status == Task.Status.STOP));
			set(buttonDelete, true);
		}
	}

	private void set(AbstractButton button, boolean value) {

		// setEnabled is called only when isEnabled() differs from value, so a refresh leaves
		// unchanged buttons alone.
		if ((button.isEnabled() && !value) || (!button.isEnabled() && value)) {
			button.setEnabled(value);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {

		Object object = event.getSource();

		if (object instanceof Timer) {

			// Ticks come every 1000 ms after connect and are skipped while the table is not on
			// screen.
			if (!table.isShowing()) {
				return;
			}

			List<TaskItem> list = getItems();

			// null means the remote call failed (see getItems); the table keeps its old rows until
			// the next tick.
			if (list == null) {
				return;
			}

			int index = table.getSelectedRow();
			// The selected item is read from the old list before that list is replaced.
			TaskItem item = (index == -1) ? null : model.data.get(index);
			// The swap raises selection events; isTimer makes valueChanged skip them, and set()
			// below runs once the row is restored.
			isTimer = true;
			model.data = list;
			model.fireTableDataChanged();
			isTimer = false;

			if (item != null) {

				// equals compares hashCode, and each TaskItem keeps its source task's hashCode, so
				// the fresh snapshot of the same task is found; -1 means the task is gone and no
				// row is reselected.
				index = list.indexOf(item);

				if (index != -1) {
					table.setRowSelectionInterval(index, index);
				}
			}

			set();
		} else if (object == buttonDelete) {
			try {
				// Each command sends the selected row's item, and the service finds its task by
				// hashCode; failures are only logged.
				setAttribute(TaskServiceMBean.REMOVE, model.getValueAt(table.getSelectedRow(), 0));
			} catch (Exception e) {

				Start.logger.log(Level.SEVERE, e.getMessage(), e);
			}
		} else if (object == buttonEdit) {

			// The dialog is filled with the selected task's values before it is shown.
			TaskItem item = (TaskItem) model.getValueAt(table.getSelectedRow(), 0);

			textNewAddress.setText(item.getAddress());
			sliderNewLevel.setValue(item.getLevel());
			textNewStart.setText(item.getStart());
			sliderNewThreads.setValue(item.getThreads());
			textNewSave.setText(item.getDir());
			buttonAutorun.setSelected(item.getAutorun());

			dialogNew.setLocationRelativeTo(dialogNew.getOwner());
			dialogNew.setVisible(true);
			// The value is read once setVisible(true) returns; propertyChange hides the dialog as
			// soon as a button sets it.
			Object value = optionPaneNew.getValue();

			if (value == JOptionPane.UNINITIALIZED_VALUE) {
				//ignore reset
				return;
			}

			// Reset the JOptionPane's value.
			// If you don't do this, then if the user
			// presses the same button next time, no
			// property change event will be fired.
			optionPaneNew.setValue(JOptionPane.UNINITIALIZED_VALUE);

			// Only YES copies the dialog fields into the item; the EDIT command below is sent in
			// either case.
			if ((Integer) value == JOptionPane.YES_OPTION) {
				set(item);
			}

			try {
			setAttribute(TaskServiceMBean.EDIT, item);
			} catch (Exception e) {

				Start.logger.log(Level.SEVERE, e.getMessage(), e);
			}
		} else if (object == buttonGo) {
			try {
				setAttribute(TaskServiceMBean.GO, model.getValueAt(table.getSelectedRow(), 0));
			} catch (Exception e) {

				Start.logger.log(Level.SEVERE, e.getMessage(), e);
			}
		} else if (object == buttonStop) {
			try {
				setAttribute(TaskServiceMBean.STOP, model.getValueAt(table.getSelectedRow(), 0));
			} catch (Exception e) {

				Start.logger.log(Level.SEVERE, e.getMessage(), e);
			}
		} else if (object == buttonBreak) {
			try {
				setAttribute(TaskServiceMBean.BREAK, model.getValueAt(table.getSelectedRow(), 0));
			} catch (Exception e) {

				Start.logger.log(Level.SEVERE, e.getMessage(), e);
			}
		} else if (event.getActionCommand().equals("browse")) {

			// The chooser is built on first use and then kept, so it reopens in the last folder it
			// showed.
			if (chooser == null) {
				chooser = new JFileChooser(fsv);
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			}

			if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
				textNewSave.setText(chooser.getSelectedFile().getPath());
			}
		} else {

			// Any other source opens the new-task dialog; a throwaway text field pastes the
			// clipboard so its content can be read as text.
			JTextField field = new JTextField();
			field.paste();
			String address = field.getText();

			try {

				URL url = new URL(address);
				textNewAddress.setText(address);
				textNewStart.setText(url.getProtocol() + "://" + url.getHost());
				textNewSave.setText(prefix + url.getHost());
			} catch (MalformedURLException e) {

			}

			dialogNew.setLocationRelativeTo(dialogNew.getOwner());
			dialogNew.setVisible(true);
			Object value = optionPaneNew.getValue();

			if (value == JOptionPane.UNINITIALIZED_VALUE) {
				//ignore reset
				return;
			}

			// Reset the JOptionPane's value.
			// If you don't do this, then if the user
			// presses the same button next time, no
			// property change event will be fired.
			optionPaneNew.setValue(JOptionPane.UNINITIALIZED_VALUE);

			// Any answer but YES, such as NO or CANCEL, adds nothing.
			if ((Integer) value != JOptionPane.YES_OPTION) {
				return;
			}

			TaskItem item = new TaskItem();
			set(item);

			try {
				setAttribute(TaskServiceMBean.ADD, item);
			} catch (Exception e) {

				Start.logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	private void set(TaskItem item) {

		// Spaces in the address and start are written as %20, so "a b" becomes "a%20b"; all other
		// characters are kept as typed.
		item.setAddress(textNewAddress.getText().replace(" ", "%20"));
		item.setLevel(sliderNewLevel.getValue());
		item.setStart(textNewStart.getText().replace(" ", "%20"));
		item.setThreads(sliderNewThreads.getValue());
		item.setDir(textNewSave.getText());
		item.setAutorun(buttonAutorun.isSelected());
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {

		String prop = event.getPropertyName();

		// The dialog is hidden only while showing and only for this pane's value or input value
		// changes; the caller then reads the value.
		if (dialogNew.isVisible() && event.getSource() == optionPaneNew &&
			(prop.equals(JOptionPane.VALUE_PROPERTY) || prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {
			dialogNew.setVisible(false);
		}
	}

	@Override
	public void updateUI() {

		// Reapplies the current look and feel to the dialog and all of its components.
		SwingUtilities.updateComponentTreeUI(dialogNew);
	}

	@Override
	public void connect(MBeanServerConnection conn) throws Exception {

		super.connect(conn);
		// A new Timer is made on each connect, with this as its listener, so ticks arrive as
		// actionPerformed with a Timer source.
		timer = new Timer(1000, this);
		timer.start();
	}

	@Override
	public void disconnect() throws Exception {

		super.disconnect();
		// timer is set only in connect, so connect must have run before this.
		timer.stop();
	}

	@Override
	public List<TaskItem> getItems() {

		try {
			// A remote failure that surfaces as UndeclaredThrowableException yields null, which
			// the timer tick takes as no update.
			return ((TaskServiceMBean) melement).getItems();
		} catch (UndeclaredThrowableException e) {

			return null;
		}
	}
}
