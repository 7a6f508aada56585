package valravan.hyperpool.stream;

import java.io.IOException;

/**
 * Thrown by a write into a stream whose side is already closed.
 */
public class BreakException extends IOException {
	private static final long serialVersionUID = 1L;

	public BreakException() {
	}
}
