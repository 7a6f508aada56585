package valravan.hyperpool.stream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A connection of an element: server is the side answers go to, client the side requests go to.
 */
public class Connection {
	public transient Element element;
	private transient Stream server;
	private transient Stream client;
	transient boolean closed;
	private transient boolean removed;

	public Connection(Element element) {
		this.element = element;
	}

	public void setServer(OutputStream server) {
		setServer(new Stream(this, server));
	}

	public void setServer(Stream server) {
		this.server = server;
	}

	public Stream getServer() {
		return server;
	}

	public void setClient(OutputStream client) {
		setClient(new Stream(this, client));
	}

	public void setClient(Stream client) {
		this.client = client;
	}

	public Stream getClient() {
		return client;
	}

	/**
	 * Closes both sides once and removes the connection from its element once. A close that finds
	 * the connection closing in another thread still removes it, under the element's lock, so that
	 * a loop closing until the list is empty (Task.close, which holds that lock, InService's stop)
	 * ends while that thread waits for the lock.
	 */
	public void close() {
		boolean first;
		synchronized (this) {
			first = !closed;
			closed = true;
		}
		try {
			if (first && server != null)
				server.close();
		} catch (IOException e) {
		}
		try {
			if (first && client != null)
				client.close();
		} catch (IOException e) {
		}
		synchronized (element) {
			if (removed)
				return;
			removed = true;
			if (element instanceof Service)
				((Service) element).remove(this);
			else if (element instanceof Selector)
				((Selector) element).remove(this);
		}
	}
}
