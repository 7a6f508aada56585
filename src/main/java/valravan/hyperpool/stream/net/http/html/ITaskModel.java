package valravan.hyperpool.stream.net.http.html;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table of the tasks that ITaskService polls into data: the item itself (shown as its address),
 * its status, how many of its queued addresses it has taken (index/size) and its folder.
 */
public class ITaskModel extends AbstractTableModel {
	public List<TaskItem> data = new ArrayList<TaskItem>();
	private Object item, status, done, dir;

	public ITaskModel(Object item, Object status, Object done, Object dir) {
		this.item = item;
		this.status = status;
		this.done = done;
		this.dir = dir;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		TaskItem task = data.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return task;
		case 1:
			return task.status;
		case 2:
			return task.index + "/" + task.size;
		case 3:
			return task.getDir();
		}
		return null;
	}

	public int getRowCount() {
		return data.size();
	}

	public int getColumnCount() {
		return 4;
	}

	public String getColumnName(int columnIndex) {
		switch (columnIndex) {
		case 0:
			return item.toString();
		case 1:
			return status.toString();
		case 2:
			return done.toString();
		case 3:
			return dir.toString();
		}
		return null;
	}
}
