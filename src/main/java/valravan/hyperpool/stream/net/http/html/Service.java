package valravan.hyperpool.stream.net.http.html;

/**
 * An http service whose answers go through html.Stream.
 */
public class Service extends valravan.hyperpool.stream.net.http.Service {

	public Service() {

		super();
	}

	public valravan.hyperpool.stream.Connection getConnection() {

		return new Connection(this);
	}
}
