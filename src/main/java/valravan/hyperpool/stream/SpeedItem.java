package valravan.hyperpool.stream;

import java.io.Serializable;

/**
 * One speed sample of SpeedService: when it was taken and the client and server speeds in KiB/s.
 */
public class SpeedItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public long time;
	public double clientSpeed;
	public double serverSpeed;

	public SpeedItem(long time, double clientSpeed, double serverSpeed) {
		this.time = time;
		this.clientSpeed = clientSpeed;
		this.serverSpeed = serverSpeed;
	}
}
