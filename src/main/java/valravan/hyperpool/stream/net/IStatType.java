package valravan.hyperpool.stream.net;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jfree.data.category.DefaultCategoryDataset;

/**
 * A way to aggregate the lines of the statistics files into the chart: each line's client and
 * server bytes are added, in KiB, to the category that getKey gives, in one series named by the
 * type. Categories are kept in ascending order whatever order the lines come in. The name is what
 * the list of types shows.
 */
public abstract class IStatType {
	private String name;
	private DefaultCategoryDataset data;

	public IStatType(String name) {
		this.name = name;
	}

	public void setData(DefaultCategoryDataset data) {
		this.data = data;
	}

	protected abstract String getKey(Date date, String client);

	/**
	 * Returns the category's new total, so the caller can fit the axis to it.
	 */
	public double add(Date date, String client, long clientSize, long serverSize) {
		String key = getKey(date, client);
		double value = (clientSize + serverSize) / 1024D;
		if (data.getColumnIndex(key) >= 0) {
			value += data.getValue(name, key).doubleValue();
			data.setValue(value, name, key);
			return value;
		}
		// The dataset only appends columns: the ones after the new key are taken out and put back
		// behind it.
		List<String> keys = new ArrayList<String>();
		List<Number> values = new ArrayList<Number>();
		for (int i = data.getColumnCount() - 1; i >= 0 && data.getColumnKey(i).compareTo(key) > 0; i--) {
			keys.add(0, (String) data.getColumnKey(i));
			values.add(0, data.getValue(0, i));
			data.removeColumn(i);
		}
		data.setValue(value, name, key);
		for (int i = 0; i < keys.size(); i++)
			data.setValue(values.get(i), name, keys.get(i));
		return value;
	}

	public String toString() {
		return name;
	}
}
