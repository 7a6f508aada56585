package valravan.hyperpool.stream;

import java.util.ArrayList;

/**
 * The values of one line and its weights for client and server speed; a weight of 0 is
 * unlimited. Priorities.action closes a measuring second; the live speed counts from there.
 */
public class Priority extends ArrayList<Object> {
	private static final long serialVersionUID = 1L;
	private int client;
	private int server;
	transient long clientcount;
	transient long servercount;
	private transient long clientmark;
	private transient long servermark;
	private transient long time;
	transient double clientSpeed;
	transient double serverSpeed;
	transient boolean clientCounted;
	transient boolean serverCounted;

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public int getServer() {
		return server;
	}

	public void setServer(int server) {
		this.server = server;
	}

	public synchronized void clientInc() {
		if (time == 0)
			time = System.currentTimeMillis();
		clientcount++;
	}

	public synchronized void serverInc() {
		if (time == 0)
			time = System.currentTimeMillis();
		servercount++;
	}

	/**
	 * Speeds in KiB/s since the last measuring second.
	 */
	synchronized double clientLive() {
		return (clientcount - clientmark) / 1024d / seconds();
	}

	synchronized double serverLive() {
		return (servercount - servermark) / 1024d / seconds();
	}

	private double seconds() {
		return time == 0 ? 1 : Math.max(System.currentTimeMillis() - time, 1) / 1000d;
	}

	/**
	 * Closes a measuring second: the speeds of that second are kept for the table.
	 */
	synchronized void action() {
		clientSpeed = clientLive();
		serverSpeed = serverLive();
		clientmark = clientcount;
		servermark = servercount;
		time = System.currentTimeMillis();
	}
}
