package valravan.hyperpool.stream.net;

import java.util.Date;

/**
 * Traffic per client address over the whole period.
 */
public class IClientStatType extends IStatType {
	public IClientStatType(String name) {
		super(name);
	}

	protected String getKey(Date date, String client) {
		return client;
	}
}
