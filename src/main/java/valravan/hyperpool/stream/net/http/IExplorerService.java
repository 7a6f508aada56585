/*
 * Swing controller for the explorer service: a directory tree, a file table and an options dialog.
 * Expanding a node clears it, lists its subdirectories through select on a background thread and
 * adds them on the event thread. Selecting a node fills the table through listFiles, using the
 * checked type filters. Selecting a table row copies its URL and enables Open, which hands that
 * URL to the desktop browser. hold disables the tree and Refresh while loading, and set re-enables
 * them only if the directory exists.
 */
package valravan.hyperpool.stream.net.http;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultTreeModel;

import valravan.hyperpool.Start;
import valravan.hyperpool.stream.IPeriodService;
import valravan.hyperpool.stream.PeriodControl;

public class IExplorerService extends IPeriodService implements ExplorerServiceMBean,TreeSelectionListener,ActionListener,ListSelectionListener,TreeExpansionListener {
 private JTree tree;
 private DefaultTreeModel model;
 private IExplorerNode root;
 private JTable table;
 private IExplorerModel mFile;
 private JButton buttonRefresh,buttonOpen;
 private JDialog dialog;
 private JOptionPane optionPane;
 private JTextField textDir;
 private JFormattedTextField textSize,textMax;
 /**
  * Check boxes whose action commands become the type filters passed to the service.
  */
 private AbstractButton[] buttonType;
 public IExplorerService(String name,JButton buttonStart,JDialog dialogStart,JButton buttonStop,JButton buttonClear,JComboBox combo,JDialog dialogPeriod,AbstractButton buttonPlay,AbstractButton buttonPause,
  JTree tree,JTable table,JButton buttonRefresh,JButton buttonOpen,JDialog dialogOptions,JTextField textDir,JFormattedTextField textSize,JFormattedTextField textMax,AbstractButton[] checks) {
  super(ExplorerServiceMBean.class,name,buttonStart,dialogStart,buttonStop,buttonClear,combo,dialogPeriod,buttonPlay,buttonPause);
  this.tree=tree;this.model=(DefaultTreeModel)tree.getModel();this.root=(IExplorerNode)model.getRoot();
  this.table=table;this.mFile=(IExplorerModel)table.getModel();
  tree.addTreeSelectionListener(this);tree.addTreeExpansionListener(this);table.getSelectionModel().addListSelectionListener(this);
  buttonRefresh.addActionListener(this);this.buttonRefresh=buttonRefresh;
  buttonOpen.setEnabled(false);buttonOpen.addActionListener(this);this.buttonOpen=buttonOpen;
  dialogOptions.getContentPane().addPropertyChangeListener(this);this.dialog=dialogOptions;optionPane=(JOptionPane)dialog.getContentPane();this.textDir=textDir;this.textSize=textSize;this.textMax=textMax;
  buttonType=checks;
  updateUI();
 }
 @Override
 public void valueChanged(TreeSelectionEvent event) {
  IExplorerNode node=(IExplorerNode)tree.getLastSelectedPathComponent();
  // With nothing selected, the root directory is listed.
  if (node==null) node=root;
  mFile.setData(listFiles(node.dir,pc,getType()));
 }
 @Override
 public void valueChanged(ListSelectionEvent event) {
  // Skips intermediate events while the selection is still changing.
  if (event.getValueIsAdjusting()) return;
  if (table.getSelectedRow()==-1) buttonOpen.setEnabled(false);
  else {
   buttonOpen.setEnabled(true);
   // Copying through a throwaway text field puts the row's URL on the system clipboard.
   JTextComponent textField=new JTextField(((IExplorerDoc)table.getValueAt(table.getSelectedRow(),0)).file);
   textField.selectAll();
   textField.copy();
  }
 }
 @Override
 protected void hold() {
  super.hold();
  buttonRefresh.setEnabled(false);
  tree.setEnabled(false);
 }
 @Override
 public void actionPerformed(ActionEvent event) {
  Object source=event.getSource();
  if (source==buttonOpen)
   try {Desktop.getDesktop().browse(new URI(((IExplorerDoc)table.getValueAt(table.getSelectedRow(),0)).file));} catch (Exception e) {Start.logger.log(Level.SEVERE,e.getMessage(),e);}
  else if (source==buttonRefresh) {
   // Collapsing and re-expanding the root fires treeExpanded, which reloads it from the service.
   tree.collapseRow(0);
   tree.expandRow(0);
  }else {
   // Any other source opens the options dialog, prefilled from the current options.
   ExplorerService options=(ExplorerService)getOptions();
   textDir.setText(options.path);textSize.setValue(options.getSize());textMax.setValue(options.getMax());
   dialog.setLocationRelativeTo(dialog.getOwner());
   dialog.setVisible(true);
   Object value=optionPane.getValue();
   // Closed without a choice; the value is reset and only OK applies the edited
   // options.
   if (value==JOptionPane.UNINITIALIZED_VALUE) return;
   optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
   if ((Integer)value!=JOptionPane.OK_OPTION) return;
   // The edited values reach the service only through the OPTIONS attribute below.
   options.path=textDir.getText();options.setSize((Long)textSize.getValue());options.setMax((Long)textMax.getValue());
   try {setAttribute(OPTIONS,options);}catch (Exception e) {Start.logger.log(Level.SEVERE,e.getMessage(),e);}
  }
 }
 @Override
 protected void set() {
  super.set();
  // While the directory is missing, the tree and Refresh stay disabled and the root is emptied, so
  // stale nodes disappear.
  buttonRefresh.setEnabled(isDirExists);
  tree.setEnabled(isDirExists);
  if (!isDirExists) {
   root.removeAllChildren();
   model.reload();
  }
 }
 @Override
 public void updateUI() {
  SwingUtilities.updateComponentTreeUI(dialog);
  super.updateUI();
 }
 @Override
 public void treeExpanded(TreeExpansionEvent event) {
  // Blocks further tree use until set runs at the end of loading.
  hold();
  final IExplorerNode node=(IExplorerNode)event.getPath().getLastPathComponent();
  // Old children are removed first, so expanding again does not duplicate nodes.
  node.removeAllChildren();
  model.reload(node);
  new Thread() {
   public void run() {
    // The service call runs off the event thread, and the node changes are queued back to it with
    // invokeLater.
    final File[] files=select(node.dir,pc,getType());
    SwingUtilities.invokeLater(new Runnable() {
     public void run() {
      // files may be null; set still runs afterwards, so the controls come back.
      if (files!=null)
       for (File file:files) {
        Thread.yield();
        node.add(new IExplorerNode(file,null));
        // Reloading after each file shows the nodes as they are added.
        model.reload(node);
       }
      set();
     }
    });
   }
  }.start();
 }
 @Override
 public void treeCollapsed(TreeExpansionEvent event) {}
 public File[] select(File dir,PeriodControl pc,String[] type) {
  return ((ExplorerServiceMBean)melement).select(dir,pc,type);
 }
 public long lastModified(File file) {
  return ((ExplorerServiceMBean)melement).lastModified(file);
 }
 public File[] listFiles(File dir,PeriodControl pc,String[] type) {
  return((ExplorerServiceMBean)melement).listFiles(dir,pc,type);
 }
 private String[] getType() {
  List<String> list=new ArrayList<String>();
  // With two boxes checked whose commands are "html" and "jpg", the filter is {"html","jpg"}; with
  // none checked it is an empty array.
  for (AbstractButton check:buttonType) if (check.isSelected()) list.add(check.getActionCommand());
  return list.toArray(new String[0]);
 }
}
