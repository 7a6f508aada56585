package valravan.hyperpool.stream.net.http.html;

import java.io.OutputStream;

/**
 * Session of a task connection: its answer goes through a TaskStream.
 */
class TaskSession extends Session {

	TaskSession(TaskConnection connection) {

		super(connection);
	}

	public void setServer(OutputStream outputstream) {

		setServer(new TaskStream(this, outputstream));
	}
}
