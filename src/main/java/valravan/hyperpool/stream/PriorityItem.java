package valravan.hyperpool.stream;

import java.io.Serializable;

/**
 * Snapshot of one line for the priorities table: weights, measured speeds and the speed the line
 * may take now (KiB/s; ISpeedService.UNLIMIT for an unlimited line).
 */
public class PriorityItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public int client;
	public int server;
	public double clientSpeed;
	public double serverSpeed;
	public double clientLimit;
	public double serverLimit;

	public PriorityItem(Priorities list, Priority priority) {
		client = priority.getClient();
		server = priority.getServer();
		clientSpeed = priority.clientSpeed;
		serverSpeed = priority.serverSpeed;
		clientLimit = limit(client, list.getClient() - list.getClientSpeedNoLimit(), list.clientActive, priority.clientCounted);
		serverLimit = limit(server, list.getServer() - list.getServerSpeedNoLimit(), list.serverActive, priority.serverCounted);
	}

	/**
	 * The weight's share of the rest among the active weights, this line counted as active.
	 */
	private static double limit(int weight, double rest, int active, boolean counted) {
		if (weight == 0)
			return ISpeedService.UNLIMIT;
		if (!counted)
			active += weight;
		return Math.max(rest, 0) * weight / active;
	}
}
