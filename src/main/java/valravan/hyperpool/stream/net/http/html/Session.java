package valravan.hyperpool.stream.net.http.html;

import java.io.OutputStream;

/**
 * An http session whose answer is parsed by html.Stream.
 */
public class Session extends valravan.hyperpool.stream.net.http.Session {

	public Session(Connection connection) {

		super(connection);
	}

	public void setServer(OutputStream outputstream) {

		setServer(new Stream(this, outputstream));
	}
}
