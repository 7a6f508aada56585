/*
 * Speed-limit panel for a client and a server direction. Each direction has a slider, an on/off
 * button, a text field and a chart plot of speed samples, and slider values are tenths of the
 * speed (125 means 12.5). User changes go out through setAttribute("client" or "server") and carry
 * UNLIMIT when the button is off. otherNotification brings the controls back in line and appends
 * samples to the plots. Typing in a text field enables OK, which copies the typed values into the
 * sliders.
 */
package valravan.hyperpool.stream;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;
import java.util.logging.Level;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeriesCollection;

import valravan.hyperpool.IService;
import valravan.hyperpool.Start;

public class ISpeedService extends IService implements SpeedServiceMBean
, ChangeListener, ItemListener, ActionListener, DocumentListener {
	private JFreeChart chart;
	private XYPlot plotClient;
	private XYPlot plotServer;
	private JSlider sliderClient;
	private JSlider sliderServer;
	private Component component;
	private AbstractButton buttonClient;
	private AbstractButton buttonServer;
	private JFormattedTextField textClient;
	private JFormattedTextField textServer;
	private JButton buttonOK;
	
	/**
	 * Limit value meaning no limit; receiving it also turns the direction's button off.
	 */
	public static final double UNLIMIT = -1d;
	
	/**
	 * UIManager colour keys that updateUI applies to the series, the chart and the plot
	 * backgrounds.
	 */
	private static final String key = "activeCaption";
	private static final String keyc = "control";
	private static final String keyw = "window";

	public ISpeedService(String name,
			JFreeChart chart,
			XYPlot plotClient,
			XYPlot plotServer, 
			JSlider sliderClient, 
			JSlider sliderServer,
			Component component,
			AbstractButton buttonClient,
			AbstractButton buttonServer,
			JFormattedTextField textClient,
			JFormattedTextField textServer,
			JButton buttonOK) {
		super(SpeedServiceMBean.class, name);
		
		this.chart = chart;
		this.plotClient = plotClient;
		this.plotServer = plotServer;
		
		this.sliderClient = sliderClient;
		this.sliderServer = sliderServer;
		sliderClient.addChangeListener(this);
		sliderServer.addChangeListener(this);

		this.component = component;
		
		this.buttonClient = buttonClient;
		buttonClient.addItemListener(this);
		this.buttonServer = buttonServer;
		buttonServer.addItemListener(this);
		
		textClient.getDocument().addDocumentListener(this);
		this.textClient = textClient;
		textServer.getDocument().addDocumentListener(this);
		this.textServer = textServer;
		buttonOK.setEnabled(false);
		buttonOK.addActionListener(this);
		this.buttonOK = buttonOK;
		updateUI();
	}

	public void stateChanged(ChangeEvent e) {
		// Setting the text value below fires document events that would enable OK. The saved state
		// is restored at the end, so slider moves never enable it.
		boolean b = buttonOK.isEnabled();
		JSlider slider = (JSlider) e.getSource();
		double d = slider.getValue() / 10d;
		if (slider == sliderClient) {
			textClient.setValue(d);
			// Rescaling and sending the limit wait until the drag ends, so one attribute is sent
			// per drag.
			if(!slider.getValueIsAdjusting()) {
				set(slider);
				setPlot(slider, plotClient);
				try {
					setAttribute("client", d);
				} catch (Exception e1) {
					Start.logger.log(Level.SEVERE, e1.getMessage(), e1);
				}
			}
		} else {
			textServer.setValue(d);
			if(!slider.getValueIsAdjusting()){
				set(slider);
				setPlot(slider, plotServer);
				try {
					setAttribute("server", d);
				} catch (Exception e1) {
					Start.logger.log(Level.SEVERE, e1.getMessage(), e1);
				}
			}
		}
		buttonOK.setEnabled(b);
	}

	public static void set(JSlider slider) {
		slider.setMaximum(getValue(upper(slider)));
		// With a maximum of 160, the minor ticks fall every 20 and the major ticks every 80.
		slider.setMinorTickSpacing(slider.getMaximum()/8);
		slider.setMajorTickSpacing(slider.getMaximum()/2);
	}
	
	public static void setPlot(JSlider slider, XYPlot plot) {
		plot.getRangeAxis().setRange(0, upper(slider));
	}
	
	/**
	 * Rounds the speed down to a multiple of 8, adds 20% of it also rounded down to a multiple of
	 * 8, then adds 8 more, so the result lies above any non-negative speed. For example, value 125
	 * gives d = 12.5 and e = 2.5, and 12.5 - 4.5 + 2.5 - 2.5 + 8 = 16.
	 */
	private static double upper(JSlider slider) {
		double d = slider.getValue()/10d;
		double e = d*0.2;
		return d-d%8d+e-e%8+8d;
	}

	public void updateUI() {
		plotClient.getRenderer().setSeriesPaint(0, UIManager.getColor(key));
		plotServer.getRenderer().setSeriesPaint(0, UIManager.getColor(key));
		chart.setBackgroundPaint(UIManager.getColor(keyc));
		
		plotClient.setBackgroundPaint(UIManager.getColor(keyw));
		plotServer.setBackgroundPaint(UIManager.getColor(keyw));
		SwingUtilities.updateComponentTreeUI(component);
	}
	
	public static int getValue(double speed) {
		// Converts a speed to slider units, truncating, so 12.57 gives 125.
		return (int)(speed * 10);
	}
	
	protected void otherNotification(String key, Object object) {
		if (key.equals("client")) {
			// An UNLIMIT value leaves the slider as it is and only clears the button.
			if (!object.equals(UNLIMIT)) {
				int n = getValue((Double)object);
				// Setting the maximum to n as well lets a value above the old maximum be stored.
				// The change then reaches stateChanged, which recomputes the maximum through set
				// when not adjusting.
				sliderClient.getModel().setRangeProperties(n, sliderClient.getExtent(),
						sliderClient.getMinimum(), n, sliderClient.getValueIsAdjusting());
			}
			buttonClient.setSelected(!object.equals(UNLIMIT));
		} else if (key.equals("server")) {
			if (!object.equals(UNLIMIT)) {
				int n = getValue((Double)object);
				sliderServer.getModel().setRangeProperties(n, sliderServer.getExtent(),
						sliderServer.getMinimum(), n, sliderServer.getValueIsAdjusting());
			}
			buttonServer.setSelected(!object.equals(UNLIMIT));
		} else {
			// Any other key is taken as a SpeedItem sample. Its time is in milliseconds, and
			// addOrUpdate replaces a point already at that millisecond.
			Millisecond m = new Millisecond(new Date(((SpeedItem) object).time));
			TimeSeriesCollection d = (TimeSeriesCollection) plotClient
					.getDataset();
			d.getSeries(0).addOrUpdate(m, ((SpeedItem) object).clientSpeed);
			d = (TimeSeriesCollection) plotServer.getDataset();
			d.getSeries(0).addOrUpdate(m, ((SpeedItem) object).serverSpeed);
		}
	}

	public void itemStateChanged(ItemEvent e) {
		AbstractButton button = (AbstractButton) e.getItemSelectable();
		if (button == buttonClient) {
			textClient.setEnabled(button.isSelected());
			sliderClient.setEnabled(button.isSelected());
			// Turning the limit on fixes the axis to the slider's scale, and turning it off lets
			// the axis follow the data.
			if (button.isSelected()) {
				setPlot(sliderClient, plotClient);
			} else {
				plotClient.getRangeAxis().setAutoRange(true);
			}
			try {
				setAttribute("client", button.isSelected()?textClient.getValue():UNLIMIT);
			} catch (Exception e1) {
				Start.logger.log(Level.SEVERE, e1.getMessage(), e1);
			}
		} else {
			textServer.setEnabled(button.isSelected());
			sliderServer.setEnabled(button.isSelected());
			if (button.isSelected()) {
				setPlot(sliderServer, plotServer);
			} else {
				plotServer.getRangeAxis().setAutoRange(true);
			}
			try {
				setAttribute("server", button.isSelected()?textServer.getValue():UNLIMIT);
			} catch (Exception e1) {
				Start.logger.log(Level.SEVERE, e1.getMessage(), e1);
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		buttonOK.setEnabled(false);
		// Only enabled fields are applied, and the casts assume the formatted fields hold Double
		// values. stateChanged keeps OK disabled while the sliders move.
		if(textClient.isEnabled()) {
			int n = getValue((Double) textClient.getValue());
			sliderClient.getModel().setRangeProperties(n, sliderClient.getExtent(),
					sliderClient.getMinimum(), n, sliderClient.getValueIsAdjusting());
		}
		if(textServer.isEnabled()){
			int n = getValue((Double) textServer.getValue());
			sliderServer.getModel().setRangeProperties(n, sliderServer.getExtent(),
					sliderServer.getMinimum(), n, sliderServer.getValueIsAdjusting());
		}
	}

	public void insertUpdate(DocumentEvent e) {
		update();
	}

	public void removeUpdate(DocumentEvent e) {
		update();
	}

	public void changedUpdate(DocumentEvent e) {
		update();
	}
	
	private void update() {
		buttonOK.setEnabled(true);
	}

}
