package valravan.hyperpool.stream.net.http.html;

/**
 * An http connection whose sessions are html ones.
 */
public class Connection extends valravan.hyperpool.stream.net.http.Connection {

	public Connection(Service element) {

		super(element);
	}

	protected valravan.hyperpool.stream.net.http.Session getSession() {

		return new Session(this);
	}
}
