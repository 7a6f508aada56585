package valravan.hyperpool.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Limits the total speed of all its connections: client (requests) and server (answers), in
 * KiB/s, ISpeedService.UNLIMIT for none. Once a second it sends a SpeedItem sample.
 */
public class SpeedService extends Service implements SpeedServiceMBean {
	static private final long SLEEP = 50;
	private transient Meter client = new Meter();
	private transient Meter server = new Meter();
	private transient Timer timer;

	/**
	 * Bytes of one direction: the limit holds per second window, the sample counts since the
	 * last one.
	 */
	private static class Meter {
		double limit = ISpeedService.UNLIMIT;
		long window;
		long bytes;
		long count;

		void write() {
			synchronized (this) {
				count++;
				bytes++;
			}
			while (true) {
				synchronized (this) {
					long now = System.currentTimeMillis();
					if (now - window >= 1000) {
						window = now;
						bytes = 1;
					}
					if (limit == ISpeedService.UNLIMIT || bytes <= limit * 1024)
						return;
				}
				try {
					Thread.sleep(SLEEP);
				} catch (InterruptedException ex) {
					return;
				}
			}
		}

		synchronized double speed(double seconds) {
			double speed = count / 1024d / seconds;
			count = 0;
			return speed;
		}
	}

	private class SpeedStream extends Stream {
		private Meter meter;

		SpeedStream(Connection connection, OutputStream outputstream, Meter meter) {
			super(connection, outputstream);
			this.meter = meter;
		}

		public void write(int b) throws IOException {
			meter.write();
			super.write(b);
		}
	}

	public double getClient() {
		return client.limit;
	}

	public void setClient(double client) {
		this.client.limit = client;
	}

	public double getServer() {
		return server.limit;
	}

	public void setServer(double server) {
		this.server.limit = server;
	}

	public Connection getConnection() {
		return new Connection(this) {
			public void setServer(OutputStream out) {
				setServer(new SpeedStream(this, out, server));
			}

			public void setClient(OutputStream out) {
				setClient(new SpeedStream(this, out, client));
			}
		};
	}

	/**
	 * A limit is answered only when it changed, so views that set their sliders from an answer and
	 * send it back do not bounce it between them. init is answered to every view.
	 */
	public void setAttribute(String key, Object value) throws Exception {
		if (key.equals("client")) {
			if (((Number) value).doubleValue() != getClient()) {
				setClient(((Number) value).doubleValue());
				super.setAttribute(key, getClient());
			}
		} else if (key.equals("server")) {
			if (((Number) value).doubleValue() != getServer()) {
				setServer(((Number) value).doubleValue());
				super.setAttribute(key, getServer());
			}
		} else if (key.equals("init")) {
			sendAttribute("client", getClient());
			sendAttribute("server", getServer());
		} else
			super.setAttribute(key, value);
	}

	public void start() throws Exception {
		super.start();
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			private long time = System.currentTimeMillis();

			public void run() {
				long now = System.currentTimeMillis();
				double seconds = Math.max(now - time, 1) / 1000d;
				time = now;
				sendAttribute("speed", new SpeedItem(now, client.speed(seconds), server.speed(seconds)));
			}
		}, 1000, 1000);
	}

	public void stop() throws Exception {
		if (timer != null)
			timer.cancel();
		super.stop();
	}
}
