/*
 * Fetches crawl addresses for a Task: run() writes a GET request for address on the client stream,
 * and when the session ends remove() asks the task for the next address, so one connection serves
 * many.
 */
package valravan.hyperpool.stream.net.http.html;

import java.net.URL;

import valravan.hyperpool.Start;
import valravan.hyperpool.stream.net.http.ClientStream;

class TaskConnection extends Connection implements Runnable {

	String address;
	int level;

	TaskConnection(Service element) {

		super(element);
	}

	protected valravan.hyperpool.stream.net.http.Session getSession() {

		return new TaskSession(this);
	}

	public void run() {

		try {
			URL url = new URL(address);
			((ClientStream) getClient().outputstream)
				.head(ClientStream.GET, url.getFile().isEmpty() ? address + "/" : address, "HTTP/1.1");
			((ClientStream) getClient().outputstream).field("Host", url.getAuthority());
			((ClientStream) getClient().outputstream)
				.field("User-Agent", Start.SYSTEM_NAME + "/" + Start.VERSION);
			((ClientStream) getClient().outputstream).header();
			getClient().flush();
		} catch (Exception e) {

			try {
				getClient().close();
			} catch (Exception e1) {
			}
		}
	}

	public void remove(valravan.hyperpool.stream.net.http.Session session) {

		super.remove(session);

		try {
			// After a session ends, the connection takes the next address unless the client has no
			// output or the server stream's closing flag is set.
			if (getClient().outputstream == null || ((TaskStream) session.getServer()).closing) {
				return;
			}

			((Task) element).action(this);
		} catch (Exception e) {

		}
	}
}
