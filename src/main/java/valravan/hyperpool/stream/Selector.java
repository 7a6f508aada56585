/*
 * Stream selector that keeps a list of its connections. get wraps the given server stream in a new
 * Connection, registers it and returns the connection's client stream, while the indexed get
 * passes the stream to the i-th object of the group instead. add and remove are synchronized, and
 * getConnections returns the list itself.
 */
package valravan.hyperpool.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import valravan.hyperpool.Start;

public class Selector extends valravan.hyperpool.Selector implements Element {

	transient private List<Connection> connections;

	public Selector() {
		connections = new ArrayList<Connection>();
	}

	public OutputStream get(OutputStream out)
			throws IOException {
		Connection connection = getConnection();
		connection.setServer(out);
		connection.setClient((OutputStream) null);
		add(connection);
		return connection.getClient();
	}

	public OutputStream get(OutputStream out, int i)
			throws IOException {
		return ((Element) getGroup().getObjects().get(i)
				.getObject()).get(out);
	}

	/**
	 * get creates its connections here, so overriding this changes the connection type used.
	 */
	public Connection getConnection() {
		return new Connection(this);
	}

	public synchronized void add(Connection connection) {
		connections.add(connection);
		Start.logger.finest(this.getClass().getName() + ":connections.size:"
				+ connections.size());
	}

	public List<Connection> getConnections() {
		return connections;
	}

	public synchronized void remove(Connection connection) {
		connections.remove(connection);
		Start.logger.finest(this.getClass().getName() + ":connections.size:"
				+ connections.size());
	}

}
