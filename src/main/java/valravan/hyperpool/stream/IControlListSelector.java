/*
 * A Swing client for a control list that adds an entry table (data) to the priority selector view.
 * The add button appends getObject() if it is absent and opens its first cell for editing. The
 * remove button deletes each selected row from data and from the priority list holding it, then
 * sends that list back once through setList. A "seek" notification adds its object only in auto
 * mode, and a "list" notification adds every inner entry not yet shown. Both are then passed on to
 * IDefSelector. The item listener switches auto mode.
 */
package valravan.hyperpool.stream;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class IControlListSelector extends IDefSelector implements ControlListSelectorMBean, ItemListener, ListSelectionListener {
    protected JTable table;
    /**
     * Rows shown in the table. Each add or remove here is paired with a fireTableRows call.
     */
    private List<Object> data;
    private JButton buttonRemove;
    /**
     * Only while true are objects from seek notifications added as rows.
     */
    private boolean auto;
    
    /**
     * Value the add button inserts. It is an empty string here, so a second click finds the
     * existing empty row through indexOf instead of adding another.
     */
    protected Object getObject() {
        return "";
    }
    
    public IControlListSelector(Class mbean,String name,ISelectorListModel model,JComboBox def,JTable ptable,JFormattedTextField textClient,JFormattedTextField textServer,JButton buttonOK,JProgressBar bar,JTable table,JButton buttonAdd,JButton buttonRemove,List<Object> data) {
        super(mbean,name,model,(ISelectorModel)table.getModel(),def,ptable,textClient,textServer,buttonOK,bar);
        
        this.table = table;
        table.getSelectionModel().addListSelectionListener(this);
        this.data = data;
        buttonAdd.addActionListener(new ActionListener() {
                                        public void actionPerformed(ActionEvent actionEvent) {
                                            Object o = getObject();
                                            // Example: with data ["a"], "" is absent, so it is
                                            // appended at 1, row 1 is announced, and editing opens
                                            // at (1,0). If "" is already row 0, editing just opens
                                            // there.
                                            int index = data.indexOf(o);
                                            
                                            if(index == -1) {
                                                data.add(o);
                                                index = data.size()-1;
                                                IControlListSelector.this.model.fireTableRowsInserted(data.size()-1,data.size()-1);
                                            }
                                            table.editCellAt(index,0);
                                            table.repaint();
                                        }
                                    }
                                    );
        this.buttonRemove = buttonRemove;
        // Stays disabled until valueChanged sees a selected row.
        buttonRemove.setEnabled(false);
        buttonRemove.addActionListener(new ActionListener() {
                                           public void actionPerformed(ActionEvent actionEvent) {
                                               int index,row;
                                               Object o;
                                               List list;
                                               
                                               // Removing rows while a cell editor is open would
                                               // leave the editor on a shifted row.
                                               if(table.isEditing())
                                                   return;
                                               list = getList();
                                               // Takes the first selected row each time. The
                                               // deleted event makes JTable drop that row from its
                                               // selection, so the loop ends when none are left.
                                               while(table.getSelectedRows().length > 0) {
                                                   row = table.getSelectedRow();
                                                   o = data.get(row);
                                                   // getIndex(o) gives the position in list of the
                                                   // inner list that holds the entry, which is where it
                                                   // is removed.
                                                   index = getIndex(o);
                                                   ((List<Object>)list.get(index)).remove(o);
                                                   data.remove(row);
                                                   IControlListSelector.this.model.fireTableRowsDeleted(row,row);
                                               }
                                               // Sends the list back once, after all the selected
                                               // rows are gone.
                                               setList(list);
                                           }
                                       }
                                       );
    }
    public IControlListSelector(String name,ISelectorListModel model,JComboBox def,JTable ptable,JFormattedTextField textClient,JFormattedTextField textServer,JButton buttonOK,JProgressBar bar,JTable table,JButton buttonAdd,JButton buttonRemove,List<Object> data) {
        this(ControlListSelectorMBean.class,name,model,def,ptable,textClient,textServer,buttonOK,bar,table,buttonAdd,buttonRemove,data);
        // The protected constructor does not refresh the UI, so this public one calls updateUI
        // itself.
        updateUI();
    }
    public void itemStateChanged(ItemEvent event) {
        auto = ((AbstractButton) event.getItemSelectable()).isSelected();
    }
    public void valueChanged(ListSelectionEvent event) {
        // Ignores intermediate events while the selection is still being dragged.
        if(event.getValueIsAdjusting())
            return;
        buttonRemove.setEnabled(table.getSelectedRow() != -1);
    }
	protected void otherNotification(String type,Object object) {
        final String SEEK = "seek";
        
        if(type.equals(SEEK)) {
            // Duplicates are skipped so each entry appears once.
            if(!auto || data.contains(object))
                return;
            data.add(object);
            model.fireTableRowsInserted(data.size()-1,data.size()-1);
        } else if(type.equals("list"))
            for(List<Object> list : (List<List<Object>>)object)
                for(Object obj : list)
                    if(!data.contains(obj)) {
                        data.add(obj);
                        model.fireTableRowsInserted(data.size()-1,data.size()-1);
                    }
        // Every type, handled here or not, also reaches IDefSelector.
        super.otherNotification(type,object);
	}
}
