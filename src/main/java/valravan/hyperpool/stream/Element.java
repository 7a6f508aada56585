package valravan.hyperpool.stream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A link of a chain: opens a connection whose answers go to server and returns the stream that
 * requests are written into.
 */
public interface Element {
	public OutputStream get(OutputStream server) throws IOException;
}
