package valravan.hyperpool.stream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * One side of a connection. Writes pass on to outputstream; once it is null they throw
 * BreakException. close() closes this side once, then the whole connection.
 */
public class Stream extends OutputStream {
	public transient OutputStream outputstream;
	public transient Connection connection;

	public Stream() {
	}

	public Stream(Connection connection, OutputStream outputstream) {
		this.connection = connection;
		this.outputstream = outputstream;
	}

	public void write(int b) throws IOException {
		OutputStream out = outputstream;
		if (out == null)
			throw new BreakException();
		out.write(b);
	}

	public void flush() throws IOException {
		OutputStream out = outputstream;
		if (out != null)
			out.flush();
	}

	/**
	 * A stream whose outputstream was taken away (null) and that is no longer a side of its
	 * connection is detached: closing it closes nothing.
	 */
	public void close() throws IOException {
		OutputStream out;
		synchronized (this) {
			out = outputstream;
			outputstream = null;
		}
		try {
			if (out != null)
				out.close();
		} finally {
			if (connection != null && (out != null || connection.getServer() == this || connection.getClient() == this))
				connection.close();
		}
	}
}
