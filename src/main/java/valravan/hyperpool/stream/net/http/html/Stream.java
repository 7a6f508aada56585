/*
 * Rewrites an HTML response on its way through. When Content-Type is text/html, header() starts a
 * parser thread (run) and routes the client-bound body through out, while content() hands each
 * body byte to that thread one at a time. The fields available and nextByte form a one-byte slot
 * guarded by this object's monitor, with content() and end() filling it and read() emptying it.
 * The parser's callbacks write tags, text and comments back out, escaped again, and gzip bodies
 * are unzipped for parsing and zipped again. end() sends -1, waits for the parser to finish, then
 * restores the saved output stream.
 */
package valravan.hyperpool.stream.net.http.html;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

import valravan.hyperpool.stream.NullStream;
import valravan.hyperpool.stream.net.http.ServerStream;

public class Stream extends ServerStream implements Runnable {

	private boolean started;
	private boolean gzip;
	private OutputStream original;
	private OutputStream out;
	private static final String ST = "<";
	private static final String ET = ">";
	private boolean available;
	private int nextByte;
	private boolean finished;
	/**
	 * True from a style start tag until the next end tag; text in that span is written without
	 * escaping.
	 */
	private boolean style;

	public Stream() {

		super();
	}

	public Stream(Session session, OutputStream outputstream) {

		super(session, outputstream);
	}

	public void field(String name, String value) throws IOException {

		super.field(name, value);

		// The parser thread starts with the header, once every field (Content-Encoding too) is known.
		if (name.equalsIgnoreCase("Content-Type") && value.startsWith("text/html")) {
			started = true;
		} else if (name.equalsIgnoreCase("Content-Encoding") && value.contains("gzip")) {
			gzip = true;
		}
	}

	protected void go() {

		started = true;
		new Thread(this).start();
	}

	public void header() throws IOException {

		// Kept before super.header(): an answer without a body ends in it, and end() restores this.
		original = outputstream;
		// The parser thread starts before super.header() but blocks in read() until content()
		// hands it a byte.
		if (started) {
			go();
		}
		super.header();

		if (outputstream == null || !started) {
			return;
		}

		// The rewritten body goes to out, compressed again when the source was gzip; outputstream
		// becomes a NullStream around the real stream for the super class's own writes.
		out = gzip ? new GZIPOutputStream(outputstream) : outputstream;
		outputstream = new NullStream(outputstream);
	}

	private void put(HTML.Tag t, MutableAttributeSet a) throws IOException {

		String s = ST + t;

		// Attributes follow in the set's own order, each written as name="value". Example: a value
		// a&"b is written as a&amp;&quot;b.
		for (Enumeration enumeration = a.getAttributeNames(); enumeration.hasMoreElements();) {

			Object name = enumeration.nextElement();
			// The parser has decoded the value's entities; they are written escaped again.
			s += " " + name + "=\"" + String.valueOf(a.getAttribute(name)).replace("&", "&amp;").replace("\"", "&quot;") + "\"";
		}

		s += ET;
		// getBytes uses the platform default charset, as does the reader the parser reads through.
		out.write(s.getBytes());
	}

	public void start(HTML.Tag t, MutableAttributeSet a, int pos) throws IOException {

		style = t == HTML.Tag.STYLE;
		put(t, a);
	}

	public void end(HTML.Tag t, int pos) throws IOException {

		style = false;
		out.write(("</" + t + ">").getBytes());
	}

	public void text(char[] data, int pos) throws IOException {

		// The parser has decoded the text's entities; they are written escaped again, but for a
		// style sheet, which is kept as it came.
		String s = new String(data);
		// Example: the text 1<2 & 3 is written as 1&lt;2 &amp; 3.
		out.write((style ? s : s.replace("&", "&amp;").replace("<", "&lt;")).getBytes());
	}

	public void simple(HTML.Tag t, MutableAttributeSet a, int pos) throws IOException {

		put(t, a);
	}

	public void comment(char[] data, int pos) throws IOException {

		out.write((ST + "!--" + new String(data) + "--" + ET).getBytes());
	}

	/**
	 * Blocks until the slot is filled. A real byte empties it again, but -1 stays, so each later
	 * read also returns end of stream; notifyAll wakes a content() or end() waiting to refill it.
	 */
	private synchronized int read() {

		while (!available) {
			try {
				wait();
			} catch (InterruptedException e) {

			}
		}

		if (nextByte != -1) {
			available = false;
		}

		int ret = nextByte;
		notifyAll();
		return ret;
	}

	public void run() {

		try {
			(new HTMLEditorKit() {
				public Parser getParser() {
					return super.getParser();
				}
			}).getParser().parse(
				new InputStreamReader(
					gzip ?
						new GZIPInputStream(
							new InputStream() {
								public int read() {
									return Stream.this.read();
								}
							}
						) :
						new InputStream() {
							public int read() {
								return Stream.this.read();
							}
						}
				),
				new HTMLEditorKit.ParserCallback() {
					// Each callback forwards to the matching method; an exception from one element
					// is dropped and parsing goes on.
					public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {

						try {
							Stream.this.start(t, a, pos);
						} catch (Exception e) {

						}
					}

					public void handleEndTag(HTML.Tag t, int pos) {

						try {
							Stream.this.end(t, pos);
						} catch (Exception e) {

						}
					}

					public void handleText(char[] data, int pos) {

						try {
							Stream.this.text(data, pos);
						} catch (Exception e) {

						}
					}

					public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {

						try {
							Stream.this.simple(t, a, pos);
						} catch (Exception e) {

						}
					}

					public void handleComment(char[] data, int pos) {

						try {
							Stream.this.comment(data, pos);
						} catch (Exception e) {

						}
					}
				},
				true
			);

			// finish writes the gzip trailer without closing the stream beneath it.
			if (gzip) {
				((GZIPOutputStream) out).finish();
			}
		} catch (Exception e) {

		}

		// Set even after a failure, so content() and end() stop waiting on this thread.
		finished = true;

		//reset wait
		synchronized (this) {
			notifyAll();
		}
	} //run

	public synchronized void content(int b) throws IOException {

		// Without a parser, bytes go only to super.content.
		if (started) {
			// A parser that has ended takes no more bytes.
			while (available && !finished) {
				try {
					wait();
				} catch (InterruptedException e) {

				}
			}

			nextByte = b;
			available = true;
			notifyAll();
		}

		super.content(b);
	}

	public synchronized void end() {

		if (started) {
			// Waits until the last byte is taken, then puts -1 in the slot and waits for run() to
			// set finished, so the whole rewritten body is written before super.end().
			while (available && !finished) {
				try {
					wait();
				} catch (InterruptedException e) {

				}
			}

			nextByte = -1;
			available = true;
			notifyAll();

			while (!finished) {
				try {
					wait();
				} catch (InterruptedException e) {

				}
			}

			outputstream = original;
		}

		super.end();
	}
}
