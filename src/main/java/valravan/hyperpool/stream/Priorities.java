package valravan.hyperpool.stream;

import java.util.ArrayList;
import java.util.List;

/**
 * One Priority per line plus the total client and server limits in KiB/s. action() closes a
 * measuring second: what the unlimited lines (weight 0) took, and the summed weight of the limited
 * lines that moved bytes (active), among which the rest is shared. A line that asks for its speed
 * is sending, so it counts as active from then on.
 */
public class Priorities extends ArrayList<List<Object>> {
	private static final long serialVersionUID = 1L;
	private double client;
	private double server;
	transient int clientActive;
	transient int serverActive;
	private transient double clientSpeedNoLimit;
	private transient double serverSpeedNoLimit;

	public double getClient() {
		return client;
	}

	public void setClient(double client) {
		this.client = client;
	}

	public double getServer() {
		return server;
	}

	public void setServer(double server) {
		this.server = server;
	}

	/**
	 * The live speed of priority, which from now on counts as active.
	 */
	public synchronized double getClientSpeed(Priority priority) {
		if (!priority.clientCounted) {
			priority.clientCounted = true;
			clientActive += priority.getClient();
		}
		return priority.clientLive();
	}

	public synchronized double getServerSpeed(Priority priority) {
		if (!priority.serverCounted) {
			priority.serverCounted = true;
			serverActive += priority.getServer();
		}
		return priority.serverLive();
	}

	public double getClientSpeedNoLimit() {
		return clientSpeedNoLimit;
	}

	public double getServerSpeedNoLimit() {
		return serverSpeedNoLimit;
	}

	public synchronized void action() {
		double clientNoLimit = 0, serverNoLimit = 0;
		int clientWeight = 0, serverWeight = 0;
		for (Object object : this) {
			Priority priority = (Priority) object;
			priority.action();
			priority.clientCounted = priority.getClient() > 0 && priority.clientSpeed > 0;
			priority.serverCounted = priority.getServer() > 0 && priority.serverSpeed > 0;
			if (priority.getClient() == 0)
				clientNoLimit += priority.clientSpeed;
			else if (priority.clientCounted)
				clientWeight += priority.getClient();
			if (priority.getServer() == 0)
				serverNoLimit += priority.serverSpeed;
			else if (priority.serverCounted)
				serverWeight += priority.getServer();
		}
		clientSpeedNoLimit = clientNoLimit;
		serverSpeedNoLimit = serverNoLimit;
		clientActive = clientWeight;
		serverActive = serverWeight;
	}
}
