/*
 * Two-column editable table model: column 0 shows each item in data, and column 1 shows the group
 * object the selector assigns it to. Edits update data and the selector's per-group lists, then
 * hand the lists back through setList. setSelector must be called before any cell is read or
 * written.
 */
package valravan.hyperpool.stream;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ISelectorModel extends AbstractTableModel {
	private Object itemTitle;
	private Object groupTitle;
	public List<Object> data;
	protected IListSelector selector;

	public ISelectorModel(Object itemTitle, Object groupTitle, List<Object> data) {
		this.itemTitle = itemTitle;
		this.groupTitle = groupTitle;
		this.data = data;
	}
	
	public void setSelector(IListSelector selector) {
		this.selector = selector;
	}
	
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		if (value == null) return;
		Object item = data.get(rowIndex);
		int group = selector.getIndex(item);
		List list = selector.getList();
		int def = selector.getDef();
		switch (columnIndex) {
		case 0:
			// Renaming to an item that already exists is ignored, which keeps items unique.
			if (data.contains(value)) return;
			// Items of the default group def sit in no group list, so only other groups need the
			// renamed entry.
			if (def != group) {
				List groupList = (List) list.get(group);
				groupList.set(groupList.indexOf(item), value);
			}
			data.set(rowIndex, value);
			break;
		case 1:
			if (def != group)
			((List) list.get(group)).remove(item);
			// The chosen group is found by its position among the group's objects.
			int newGroup = selector.getGroup().getObjects().indexOf(value);
			if (newGroup != def)
			((List) list.get(newGroup)).add(item);
			break;
		}
		selector.setList(list);
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		Object item = data.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return item;
		case 1:
			return selector.getGroup().getObjects().get(selector.getIndex(item));
		}
		return null;
	}

	public int getRowCount() {
		return data.size();
	}

	public int getColumnCount() {
		return 2;
	}

	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return itemTitle.toString();
		case 1:
			return groupTitle.toString();
		}
		return null;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return true;
	}
}
