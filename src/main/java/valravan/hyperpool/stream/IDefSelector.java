/*
 * A Swing client for a priority selector that keeps a default-priority combo box, a priorities
 * table and optional client and server speed fields in step with the remote list. An edit to
 * either speed field enables OK. OK writes the values into the Priorities list and sends it with
 * setList. A "def" notification selects the combo entry, and a "list" notification loads the
 * speeds and refreshes the table. While connected, a Swing timer polls getItems each second and
 * updates the table's live columns.
 */
package valravan.hyperpool.stream;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.List;

import javax.management.MBeanServerConnection;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class IDefSelector extends IValSelector implements DefSelectorMBean, DocumentListener {
    private JComboBox defBox;
    private ISelectorListModel defModel;
    private JTable ptable;
    private IPrioritiesModel pmodel;
    private JFormattedTextField textClient;
    private JFormattedTextField textServer;
    private JButton buttonOK;
    private JProgressBar bar;
    /**
     * A javax.swing Timer, so action() runs on the event thread. It is created in connect() and
     * stopped in disconnect().
     */
    private javax.swing.Timer timer;
    public IDefSelector(Class mbean,String name,ISelectorListModel model,ISelectorModel nmodel,JComboBox def,JTable ptable,JFormattedTextField textClient,JFormattedTextField textServer,JButton buttonOK,JProgressBar bar) {
        super(mbean,name,model,nmodel);
        
        defBox = def;
        defModel = (ISelectorListModel)defBox.getModel();
        this.ptable = ptable;
        pmodel = (IPrioritiesModel)ptable.getModel();
        // Either speed field may be null, and then that side is skipped in every method.
        if(textClient != null)
            textClient.getDocument().addDocumentListener(this);
        this.textClient = textClient;
        if(textServer != null)
            textServer.getDocument().addDocumentListener(this);
        this.textServer = textServer;
        // Stays disabled until a document edit in either speed field.
        buttonOK.setEnabled(false);
        buttonOK.addActionListener(new ActionListener() {
                                       public void actionPerformed(ActionEvent actionEvent) {
                                           buttonOK.setEnabled(false);
                                           Priorities list = (Priorities)getList();
                                           
                                           if(IDefSelector.this.textClient != null) {
                                               // The field's formatter must yield a Double, or this
                                               // cast fails.
                                               list.setClient((Double)IDefSelector.this.textClient.getValue());
                                               // pmodel mirrors the value at once, so the table
                                               // matches before any list notification arrives.
                                               pmodel.clientsSpeed = (Double)IDefSelector.this.textClient.getValue();
                                           }
                                           if(IDefSelector.this.textServer != null) {
                                               list.setServer((Double)IDefSelector.this.textServer.getValue());
                                               pmodel.serversSpeed = (Double)IDefSelector.this.textServer.getValue();
                                           }
                                           setList(list);
                                       }
                                   }
                                   );
        this.buttonOK = buttonOK;
        this.bar = bar;
    }
    public IDefSelector(String name,ISelectorListModel model,ISelectorModel nmodel,JComboBox def,JTable ptable,JFormattedTextField textClient,JFormattedTextField textServer,JButton buttonOK,JProgressBar bar) {
        this(DefSelectorMBean.class,name,model,nmodel,def,ptable,textClient,textServer,buttonOK,bar);
        // Only this constructor refreshes the bar, and subclasses using the other one call
        // updateUI themselves.
        updateUI();
    }
	public void added(int index) {
        super.added(index);
        // Keeps the combo box and priorities table rows aligned with the selector's list index.
        defModel.insert(index);
        pmodel.insert(index);
    }
	public void removed(int index) {
        super.removed(index);
        // Same alignment on removal, so later indexes shift together in all three models.
        defModel.remove(index);
        pmodel.remove(index);
    }
	protected void otherNotification(String type,Object object) {
        final String DEF = "def";
        final String LIST = "list";
        
        if(type.equals(DEF)) {
            // The object is the Integer index of the default priority.
            defBox.setSelectedIndex((Integer)object);
            defBox.repaint();
        } else if(type.equals(LIST)) {
            if(textClient != null) {
                // The object is the whole Priorities list, and its limits feed both the field and
                // the table model.
                textClient.setValue(((Priorities)object).getClient());
                pmodel.clientsSpeed = ((Priorities)object).getClient();
            }
            if(textServer != null) {
                textServer.setValue(((Priorities)object).getServer());
                pmodel.serversSpeed = ((Priorities)object).getServer();
            }
            // Refreshes every row because the speed limits can affect all of them.
            pmodel.fireTableDataChanged();
        }
        super.otherNotification(type,object);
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
        // Any change in either field enables OK, with no check of the value.
        buttonOK.setEnabled(true);
    }
    public void updateUI() {
        // Refreshes only the progress bar's look.
        bar.updateUI();
    }
    public List<PriorityItem> getItems() {
        try {
            // melement is the remote proxy. A checked failure arriving as
            // UndeclaredThrowableException yields null, and action() then skips the refresh.
            return ((DefSelectorMBean)melement).getItems();
        } catch(UndeclaredThrowableException ex) {
            return null;
        }
    }
    protected void action() {
        // Avoids a remote call each second while the table is hidden.
        if(!ptable.isShowing())
            return;
        
        pmodel.items = getItems();
        if(pmodel.items != null)
            for(int i=0;i<pmodel.items.size();i++) {
                // Only columns 3 to 6 come from the polled items, so only they are repainted.
                pmodel.fireTableCellUpdated(i,3);
                pmodel.fireTableCellUpdated(i,4);
                pmodel.fireTableCellUpdated(i,5);
                pmodel.fireTableCellUpdated(i,6);
            }
    }
    public void connect(MBeanServerConnection connection) throws Exception {
        super.connect(connection);
        // Polling starts only after the connection is up.
        timer = new javax.swing.Timer(1000,new ActionListener() {
                                          public void actionPerformed(ActionEvent event) {
                                              action();
                                          }
                                      }
                                      );
        timer.start();
    }
    public void disconnect() throws Exception {
        super.disconnect();
        timer.stop();
    }
    /**
     * Recomputes the enable state on every call. Example: if every priority has client 0,
     * textClient is disabled and clientsEnabled becomes false.
     */
    public List<List<Object>> getList() {
        List list = super.getList();
        boolean enable;
        
        if(textClient != null) {
            enable = false;
            for(List listelement : (List<List>)list) {
                if(((Priority)listelement).getClient() > 0) {
                    enable = true;
                    break;
                }
            }
            textClient.setEnabled(enable);
            pmodel.clientsEnabled = enable;
        }
        if(textServer != null) {
            enable = false;
            for(List listelement : (List<List>)list) {
                if(((Priority)listelement).getServer() > 0) {
                    enable = true;
                    break;
                }
            }
            textServer.setEnabled(enable);
            pmodel.serversEnabled = enable;
        }
        return list;
    }
}
