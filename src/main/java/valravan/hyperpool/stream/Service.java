package valravan.hyperpool.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import valravan.hyperpool.ElementMBean;
import valravan.hyperpool.ServiceMBean;
import valravan.hyperpool.Start;

/**
 * A link of a chain: each get opens a connection whose client side is the next element's stream.
 */
public class Service extends valravan.hyperpool.Element implements Element, ServiceMBean {
	private transient ElementMBean element;
	private transient List<Connection> connections = new ArrayList<Connection>();

	public Service() {
	}

	public void setElement(ElementMBean element) {
		this.element = element;
	}

	public ElementMBean getElement() {
		return element;
	}

	/**
	 * out becomes the connection's server side; without an element the client side has nowhere
	 * to write.
	 */
	public OutputStream get(OutputStream out) throws IOException {
		Connection connection = getConnection();
		connection.setServer(out);
		if (element == null)
			connection.setClient((OutputStream) null);
		else
			connection.setClient(((Element) element).get(connection.getServer()));
		add(connection);
		return connection.getClient();
	}

	public Connection getConnection() {
		return new Connection(this);
	}

	/**
	 * A connection that closed before it was added (its far end answered and went at once) stays
	 * out: close() has already run its remove.
	 */
	public synchronized void add(Connection connection) {
		if (!connection.closed)
			connections.add(connection);
		Start.logger.finest(this.getClass().getName() + ":connections.size:" + connections.size());
	}

	public synchronized void remove(Connection connection) {
		connections.remove(connection);
		Start.logger.finest(this.getClass().getName() + ":connections.size:" + connections.size());
	}

	/**
	 * Returns the live list. add and remove lock this, so callers iterating it should too.
	 */
	public List<Connection> getConnections() {
		return connections;
	}
}
