package valravan.hyperpool.stream;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.logging.Level;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import valravan.hyperpool.Start;

/**
 * A file service view that works over a period pc. The combo picks the kind of period (its index is
 * the kind), back and forward move the period by its own length, and the first and last buttons show
 * its bounds; clicking one opens dialogPeriod, an input option pane, to type that bound as a date,
 * which makes the period a custom one.
 */
public abstract class IPeriodService extends IFileService {
	protected PeriodControl pc = new PeriodControl();
	private JButton buttonBack, buttonForward;
	private JComboBox comboBox;
	private JDialog dialogPeriod;
	private JOptionPane optionPeriod;
	private AbstractButton buttonFirst, buttonLast;

	public IPeriodService(Class<?> mclass, String name, JButton buttonOptions, JDialog dialogOptions,
			JButton buttonBack, JButton buttonForward, JComboBox comboBox, JDialog dialogPeriod,
			AbstractButton buttonFirst, AbstractButton buttonLast) {
		super(mclass, name, buttonOptions, dialogOptions);
		this.buttonBack = buttonBack;
		this.buttonForward = buttonForward;
		this.comboBox = comboBox;
		this.dialogPeriod = dialogPeriod;
		optionPeriod = (JOptionPane) dialogPeriod.getContentPane();
		optionPeriod.addPropertyChangeListener(this);
		this.buttonFirst = buttonFirst;
		this.buttonLast = buttonLast;
		comboBox.setSelectedIndex(pc.getKind());
		show();
		enable(false);
		// Not this view's actionPerformed: subclasses keep that for their options and refresh.
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				Object source = event.getSource();
				if (source == IPeriodService.this.buttonBack)
					pc.back();
				else if (source == IPeriodService.this.buttonForward)
					pc.forward();
				else if (source == IPeriodService.this.comboBox) {
					// Selecting the kind the period already has (as after a typed bound) keeps it.
					if (IPeriodService.this.comboBox.getSelectedIndex() != pc.getKind())
						pc.setKind(IPeriodService.this.comboBox.getSelectedIndex());
				} else
					input(source == IPeriodService.this.buttonFirst);
				show();
			}
		};
		buttonBack.addActionListener(listener);
		buttonForward.addActionListener(listener);
		comboBox.addActionListener(listener);
		buttonFirst.addActionListener(listener);
		buttonLast.addActionListener(listener);
	}

	private void input(boolean first) {
		optionPeriod.setInitialSelectionValue(format(first ? pc.getFirst() : pc.getLast()));
		dialogPeriod.setLocationRelativeTo(dialogPeriod.getOwner());
		dialogPeriod.setVisible(true);
		Object value = optionPeriod.getValue();
		Object input = optionPeriod.getInputValue();
		if (value == JOptionPane.UNINITIALIZED_VALUE)
			return;
		optionPeriod.setValue(JOptionPane.UNINITIALIZED_VALUE);
		optionPeriod.setInputValue(JOptionPane.UNINITIALIZED_VALUE);
		if ((Integer) value != JOptionPane.OK_OPTION)
			return;
		try {
			Date date = DateFormat.getDateInstance().parse(input.toString());
			// A typed bound makes the period a custom one; a typed last day counts to its end.
			pc.setKind(PeriodControl.CUSTOM);
			if (first)
				pc.setFirst(date);
			else
				pc.setLast(PeriodControl.lastTime(date));
		} catch (ParseException e) {
			Start.logger.log(Level.WARNING, e.getMessage(), e);
		}
	}

	private static String format(Date date) {
		return date == null ? "" : DateFormat.getDateInstance().format(date);
	}

	/**
	 * Shows the period: its kind in the combo and its bounds on the first and last buttons.
	 */
	private void show() {
		if (comboBox.getSelectedIndex() != pc.getKind())
			comboBox.setSelectedIndex(pc.getKind());
		buttonFirst.setText(format(pc.getFirst()));
		buttonLast.setText(format(pc.getLast()));
	}

	private void enable(boolean b) {
		buttonBack.setEnabled(b);
		buttonForward.setEnabled(b);
		comboBox.setEnabled(b);
		buttonFirst.setEnabled(b);
		buttonLast.setEnabled(b);
	}

	@Override
	protected void hold() {
		super.hold();
		enable(false);
	}

	@Override
	protected void set() {
		super.set();
		enable(true);
	}

	@Override
	public void updateUI() {
		SwingUtilities.updateComponentTreeUI(dialogPeriod);
		super.updateUI();
	}
}
