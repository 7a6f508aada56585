package valravan.hyperpool.stream.net;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Traffic of all clients per day; the day is written year first, so its order is the days' order.
 */
public class IDayStatType extends IStatType {
	public IDayStatType(String name) {
		super(name);
	}

	protected String getKey(Date date, String client) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}
