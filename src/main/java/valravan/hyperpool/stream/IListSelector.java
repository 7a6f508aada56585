package valravan.hyperpool.stream;

import java.util.List;

import valravan.hyperpool.Group;
import valravan.hyperpool.IService;

/**
 * Window view of a ListSelector. Its lines are announced with added(i) when it connects, before the
 * element answers init, and withdrawn with removed(i), last first, when it disconnects.
 */
public abstract class IListSelector extends IService {
	/**
	 * Lines announced since the last connect; -1 until then.
	 */
	private int size = -1;

	public IListSelector(Class<?> mclass, String name) {
		super(mclass, name);
	}

	public abstract void added(int index);

	public abstract void removed(int index);

	/**
	 * connect sends init through here once the proxy exists; the lines are announced first, so the
	 * def and list answers find them.
	 */
	@Override
	public void setAttribute(String name, long source, Object newValue) throws Exception {
		if (size == -1 && name.equals("init")) {
			int n = getGroup().getObjects().size();
			for (size = 0; size < n; size++)
				added(size);
		}
		super.setAttribute(name, source, newValue);
	}

	@Override
	public void disconnect() throws Exception {
		super.disconnect();
		for (; size > 0; size--)
			removed(size - 1);
		size = -1;
	}

	public Group getGroup() {
		return ((ValSelectorMBean) melement).getGroup();
	}

	public int getDef() {
		return ((ValSelectorMBean) melement).getDef();
	}

	public List<List<Object>> getList() {
		return ((ValSelectorMBean) melement).getList();
	}

	public void setList(List list) {
		((ValSelectorMBean) melement).setList(list);
	}

	public int getIndex(Object value) {
		return ((ValSelectorMBean) melement).getIndex(value);
	}
}
