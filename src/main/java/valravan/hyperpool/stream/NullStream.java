/*
 * Output stream that discards every byte written, while flush and close pass through to an
 * optional wrapped stream. close drops that stream, so later calls do nothing.
 */
package valravan.hyperpool.stream;

import java.io.IOException;
import java.io.OutputStream;

public class NullStream extends OutputStream {
	public OutputStream outputstream;

	public NullStream() {
	}

	public NullStream(OutputStream outputstream) {
		this.outputstream = outputstream;
	}

	public void write(int b) throws IOException {
	}

	public void flush() throws IOException {
		if (outputstream != null)
			outputstream.flush();
	}

	public void close() throws IOException {
		if (outputstream == null)
			return;
		outputstream.close();
		outputstream = null;
	}

}
