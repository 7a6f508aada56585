/*
 * Selector front end that mirrors index insertions and removals into a list model and refreshes a
 * table model when a "list" notification arrives. Either model may be null, and then that step is
 * skipped.
 */
package valravan.hyperpool.stream;

public class IValSelector extends IListSelector implements ValSelectorMBean {
	private ISelectorListModel valModel;
	protected ISelectorModel model;

	public IValSelector(Class<?> mclass, String name, ISelectorListModel valModel,
			ISelectorModel model) {
		super(mclass, name);
		this.valModel = valModel;
		this.model = model;
	}
	
	public IValSelector(String name, ISelectorListModel valModel,
			ISelectorModel model) {
		this(ValSelectorMBean.class, name, valModel, model);
	}

	public void added(int index) {
		if(valModel != null)valModel.insert(index);
	}

	public void removed(int index) {
		if(valModel != null)valModel.remove(index);
	}

	@Override
	protected void otherNotification(String key, Object object) {
		if(model != null && key.equals("list")) model.fireTableDataChanged();
	}
}
