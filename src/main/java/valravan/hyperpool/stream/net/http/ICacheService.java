/*
 * Swing front end for a cache service: a two-slice pie chart fed by notifications, a reset button
 * and a directory dialog. Notifications arrive as a two-element Long array, which set writes into
 * the dataset and uses to toggle the reset button. User actions go back to the service as
 * attributes. updateUI repaints the chart colours from the current look and feel and refreshes the
 * dialog and component trees.
 */
package valravan.hyperpool.stream.net.http;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.general.DefaultPieDataset;

import valravan.hyperpool.IService;
import valravan.hyperpool.Start;

public class ICacheService extends IService implements CacheServiceMBean,ActionListener,PropertyChangeListener {
 private JFreeChart chart;
 private PiePlot plot;
 private JButton buttonReset;
 private LegendTitle legend;
 private DefaultPieDataset data;
 private JDialog dialog;
 private JOptionPane optionPane;
 private JTextField textDir;
 private Component component;
 /**
  * UIManager colour keys for the two slices, the backgrounds and the legend text.
  */
 private static final String key="activeCaption", keyi="inactiveCaption", keyw="window", keyt="controlText";
 public ICacheService(String name, JFreeChart chart, JButton buttonReset, JDialog dialog, JTextField textDir, Component component) {
  super(CacheServiceMBean.class, name);
  this.chart=chart;
  plot=(PiePlot)chart.getPlot();
  data=(DefaultPieDataset)plot.getDataset();
  buttonReset.addActionListener(this);
  this.buttonReset=buttonReset;
  legend=chart.getLegend();
  this.dialog=dialog;
  optionPane=(JOptionPane)dialog.getContentPane();
  optionPane.addPropertyChangeListener(this);
  this.textDir=textDir;
  this.component=component;
  // The dataset must already hold at least two keys, since updateUI reads keys 0 and 1.
  updateUI();
 }
 @Override
 public void actionPerformed(ActionEvent event) {
  if (event.getSource()==buttonReset) {
   // The reset goes out as the "ACTION" attribute; the button stays disabled until a notification
   // passes through set again.
   try {setAttribute("ACTION");}catch (Exception e) {Start.logger.log(Level.SEVERE,e.getMessage(),e);}
   buttonReset.setEnabled(false);
  }else {
   // Any other source opens the directory dialog, prefilled with the path reported by the service.
   textDir.setText(getPath());
   dialog.setLocationRelativeTo(dialog.getOwner());
   dialog.setVisible(true);
   Object value=optionPane.getValue();
   // Resetting the pane to UNINITIALIZED_VALUE lets the next opening detect a close without a
   // choice again.
   if (value==JOptionPane.UNINITIALIZED_VALUE) return;
   optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
   // Only OK applies the directory; any other button cancels.
   if ((Integer)value!=JOptionPane.OK_OPTION) return;
   try {setAttribute("dir",textDir.getText());}catch (Exception e) {Start.logger.log(Level.SEVERE,e.getMessage(),e);}
  }
 }
 @Override
 public void updateUI() {
  // Slice 0 takes the active caption colour and slice 1 the inactive one.
  plot.setSectionPaint(data.getKey(0),UIManager.getColor(key));
  plot.setSectionPaint(data.getKey(1),UIManager.getColor(keyi));
  chart.setBackgroundPaint(UIManager.getColor(keyw));
  plot.setBackgroundPaint(UIManager.getColor(keyw));
  legend.setBackgroundPaint(UIManager.getColor(keyw));
  plot.setOutlinePaint(UIManager.getColor(keyw));
  legend.setItemPaint(UIManager.getColor(keyt));
  SwingUtilities.updateComponentTreeUI(dialog);
  SwingUtilities.updateComponentTreeUI(component);
 }
 @Override
 public void propertyChange(PropertyChangeEvent event) {
  Component component=((JComponent)event.getSource()).getTopLevelAncestor();
  String prop=event.getPropertyName();
  // Hides the dialog as soon as the pane records a value, so the code after setVisible in
  // actionPerformed can read the choice.
  if (component.isVisible()&&(prop.equals(JOptionPane.VALUE_PROPERTY)||prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) component.setVisible(false);
 }
 private void set(Long[] values) {
  data.setValue(data.getKey(0),values[0]);
  data.setValue(data.getKey(1),values[1]);
  // Reset is disabled only when the first value is exactly 0 and the second exactly 1.
  buttonReset.setEnabled(values[0].longValue()!=0||values[1].longValue()!=1);
 }
 @Override
 protected void currentNotification(String message,Object userData) {
  set((Long[])userData);
 }
 @Override
 protected void otherNotification(String message,Object userData) {
  set((Long[])userData);
 }
 @Override
 public String getPath() {
  // The path comes from the managed service, not from the text field.
  return((CacheServiceMBean)melement).getPath();
 }
}
