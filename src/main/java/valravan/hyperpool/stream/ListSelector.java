package valravan.hyperpool.stream;

import java.util.ArrayList;
import java.util.List;

/**
 * Selector with one list of values per line; getIndex finds the line whose list holds a value.
 * "def" sets the default line, "init" answers every view with "def" and "list".
 */
public class ListSelector extends Selector implements ValSelectorMBean {
	private List<List<Object>> list;

	public List<List<Object>> getListRoot() {
		return new ArrayList<List<Object>>();
	}

	public List<Object> getListObject() {
		return new ArrayList<Object>();
	}

	/**
	 * The list grows to one entry per line of the group.
	 */
	public synchronized List<List<Object>> getList() {
		if (list == null)
			list = getListRoot();
		while (list.size() < getGroup().getObjects().size())
			list.add(getListObject());
		return list;
	}

	public void setList(List<List<Object>> list) {
		synchronized (this) {
			this.list = list;
		}
		sendAttribute("list", getList());
	}

	/**
	 * The line whose list holds value, else the default line.
	 */
	public int getIndex(Object value) {
		List<List<Object>> list = getList();
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).contains(value))
				return i;
		return getDef();
	}

	public void setAttribute(String key, Object value) throws Exception {
		if (key.equals("def"))
			setDef((Integer) value);
		else if (key.equals("init")) {
			sendAttribute("def", getDef());
			sendAttribute("list", getList());
		} else
			super.setAttribute(key, value);
	}
}
