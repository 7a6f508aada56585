package valravan.hyperpool.stream.net.http.html;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

import valravan.hyperpool.stream.NullStream;

/**
 * Answer of a task request. The body is dropped; the links of an html page (href, src and
 * background of any tag, resolved against the page or its base tag) are gathered while it is
 * parsed and handed to the task at the end of the answer, one level deeper, when they lie within
 * the task's start and level. A redirect is followed at the same level. closing is set when the answer
 * closes the connection (Connection: close, or HTTP/1.0 without keep-alive): the connection then
 * takes no next address and is closed when the answer ends.
 */
class TaskStream extends Stream {

	private static final HTML.Attribute[] LINKS = {
		HTML.Attribute.HREF, HTML.Attribute.SRC, HTML.Attribute.BACKGROUND
	};
	boolean closing;
	private URL base;
	private String location;
	private List<String> links = new ArrayList<String>();

	TaskStream(Session session, OutputStream outputstream) {

		// A task keeps no answer: with nowhere to write, the bytes are dropped.
		super(session, outputstream == null ? new NullStream() : outputstream);
	}

	public void head(String version, int code, String descr) throws IOException {

		super.head(version, code, descr);
		base = new URL(((TaskConnection) connection).address);
		// An HTTP/1.0 answer closes the connection unless a field keeps it.
		closing = version.equalsIgnoreCase("HTTP/1.0");
	}

	public void field(String name, String value) throws IOException {

		super.field(name, value);

		if (name.equalsIgnoreCase("Connection")) {
			closing = value.equalsIgnoreCase("close");
		} else if (name.equalsIgnoreCase("Location")) {
			location = link(value);
		}
	}

	/**
	 * An answer that closes the connection ends it here: the task goes on with a new one.
	 */
	protected void set() throws IOException {

		super.set();

		if (closing) {
			connection.getClient().close();
		}
	}

	public void start(HTML.Tag t, MutableAttributeSet a, int pos) throws IOException {

		find(t, a);
		super.start(t, a, pos);
	}

	public void simple(HTML.Tag t, MutableAttributeSet a, int pos) throws IOException {

		find(t, a);
		super.simple(t, a, pos);
	}

	private void find(HTML.Tag t, MutableAttributeSet a) throws IOException {

		for (HTML.Attribute attribute : LINKS) {

			Object value = a.getAttribute(attribute);

			if (!(value instanceof String)) {
				continue;
			}

			if (t == HTML.Tag.BASE) {
				base = new URL(base, (String) value);
			} else {
				String link = link((String) value);

				if (link != null) {
					links.add(link);
				}
			}
		}
	}

	/**
	 * Absolute http address without its fragment, or null.
	 */
	private String link(String ref) {

		try {
			URL url = new URL(base, ref.trim().replace(" ", "%20"));
			String s = url.toExternalForm();
			int i = s.indexOf('#');

			return !url.getProtocol().equals("http") ? null : i == -1 ? s : s.substring(0, i);
		} catch (MalformedURLException e) {

			return null;
		}
	}

	private boolean within(Task task, String link) {

		return task.getStart() == null || link.startsWith(task.getStart());
	}

	/**
	 * The parser has finished here (html.Stream.end waits for it), so every link is known. Links
	 * are queued only now: the parser thread never waits for the task.
	 */
	public void end() {

		super.end();
		Task task = (Task) connection.element;
		int level = ((TaskConnection) connection).level;

		try {
			if (location != null && within(task, location)) {
				task.add(location, level);
			}

			for (int i = 0; level < task.getLevel() && i < links.size(); i++) {
				if (within(task, links.get(i))) {
					task.add(links.get(i), level + 1);
				}
			}
		} catch (IOException e) {
		}
	}
}
