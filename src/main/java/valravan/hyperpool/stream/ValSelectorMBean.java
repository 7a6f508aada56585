package valravan.hyperpool.stream;

import java.util.List;

import valravan.hyperpool.ElementMBean;
import valravan.hyperpool.Group;

/**
 * Management view of ListSelector: the lines, the default line and one list of values per line.
 */
public interface ValSelectorMBean extends ElementMBean {
	public Group getGroup();

	public int getDef();

	public List<List<Object>> getList();

	public void setList(List<List<Object>> list);

	public int getIndex(Object value);
}
