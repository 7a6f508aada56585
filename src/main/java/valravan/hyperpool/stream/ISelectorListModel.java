package valravan.hyperpool.stream;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

import valravan.hyperpool.Start;

/**
 * Combo model of a selector's lines, kept in step by insert and remove. Choosing a line other than
 * the selector's default sends "def" with its index, unless the model was made with def false (a
 * table cell editor's list).
 */
public class ISelectorListModel extends AbstractListModel implements ComboBoxModel {
	private List<Object> lines = new ArrayList<Object>();
	private Object selected;
	private IListSelector selector;
	private boolean def;

	public ISelectorListModel() {
		this(true);
	}

	public ISelectorListModel(boolean def) {
		this.def = def;
	}

	public void setSelector(IListSelector selector) {
		this.selector = selector;
	}

	public void insert(int index) {
		lines.add(index, selector.getGroup().getObjects().get(index));
		fireIntervalAdded(this, index, index);
	}

	public void remove(int index) {
		if (lines.remove(index).equals(selected))
			selected = null;
		fireIntervalRemoved(this, index, index);
	}

	public int getSize() {
		return lines.size();
	}

	public Object getElementAt(int index) {
		return lines.get(index);
	}

	public Object getSelectedItem() {
		return selected;
	}

	public void setSelectedItem(Object item) {
		if (item == null ? selected == null : item.equals(selected))
			return;
		selected = item;
		fireContentsChanged(this, -1, -1);
		int index = lines.indexOf(item);
		// The answer to "def" selects the same line again, which ends here above.
		if (def && index != -1 && index != selector.getDef())
			try {
				selector.setAttribute("def", index);
			} catch (Exception e) {
				Start.logger.log(Level.SEVERE, e.getMessage(), e);
			}
	}
}
