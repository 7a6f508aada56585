package valravan.hyperpool.stream;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Priorities table, one row per line: 0 the line, 1 and 2 its client and server weights (edited
 * here, 0 is unlimited), then the live columns that IDefSelector refreshes from items once a
 * second: 3 client speed, 4 client limit, 5 server speed, 6 server limit (KiB/s). A limit is empty
 * for an unlimited line and while no line of that side is limited (clientsEnabled, serversEnabled).
 */
public class IPrioritiesModel extends AbstractTableModel {
	private Object[] names;
	private List<Object> lines = new ArrayList<Object>();
	private IListSelector selector;
	public List<PriorityItem> items;
	public double clientsSpeed;
	public double serversSpeed;
	public boolean clientsEnabled;
	public boolean serversEnabled;

	public IPrioritiesModel(Object line, Object client, Object server, Object clientSpeed,
			Object clientLimit, Object serverSpeed, Object serverLimit) {
		names = new Object[] { line, client, server, clientSpeed, clientLimit, serverSpeed, serverLimit };
	}

	public void setSelector(IListSelector selector) {
		this.selector = selector;
	}

	public void insert(int index) {
		lines.add(index, selector.getGroup().getObjects().get(index));
		fireTableRowsInserted(index, index);
	}

	public void remove(int index) {
		lines.remove(index);
		fireTableRowsDeleted(index, index);
	}

	public int getRowCount() {
		return lines.size();
	}

	public int getColumnCount() {
		return 7;
	}

	public String getColumnName(int columnIndex) {
		return names[columnIndex].toString();
	}

	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return Object.class;
		case 1:
		case 2:
			return Integer.class;
		}
		return Double.class;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return columnIndex == 1 || columnIndex == 2;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0)
			return lines.get(rowIndex);
		if (columnIndex < 3) {
			Priority priority = (Priority) selector.getList().get(rowIndex);
			return columnIndex == 1 ? priority.getClient() : priority.getServer();
		}
		if (items == null || rowIndex >= items.size())
			return null;
		PriorityItem item = items.get(rowIndex);
		switch (columnIndex) {
		case 3:
			return item.clientSpeed;
		case 4:
			return clientsEnabled && item.clientLimit != ISpeedService.UNLIMIT ? item.clientLimit : null;
		case 5:
			return item.serverSpeed;
		case 6:
			return serversEnabled && item.serverLimit != ISpeedService.UNLIMIT ? item.serverLimit : null;
		}
		return null;
	}

	/**
	 * A weight is a whole number from 0 up; the changed list goes back to the selector.
	 */
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		if (value == null || (Integer) value < 0)
			return;
		Priorities list = (Priorities) selector.getList();
		if (columnIndex == 1)
			((Priority) list.get(rowIndex)).setClient((Integer) value);
		else
			((Priority) list.get(rowIndex)).setServer((Integer) value);
		selector.setList(list);
	}
}
