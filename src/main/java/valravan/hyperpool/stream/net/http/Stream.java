package valravan.hyperpool.stream.net.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Parses an HTTP message byte by byte, rewriting it line by line to the wrapped output while
 * recording its fields. Bytes collect in a buffer until a newline arrives. The line then goes to
 * head(), field() or header() according to mode, which moves from HEAD through FIELD to CONTENT or
 * CHUNK. Body bytes pass through content() unparsed while a length counts down. When the message
 * is complete, end() and the subclass's set() run and the output is detached.
 */
public abstract class Stream extends valravan.hyperpool.stream.net.Stream {
    protected Mode mode = Mode.HEAD;
    protected boolean isChunked;
    /**
     * -1 means no Content-Length was seen. content() only counts down a positive length, so such a
     * body never completes by itself.
     */
    protected long length = -1;
    private Map<String, String> fields;
    private static final int MAX_FIELDS_SIZE = 100;
    protected ByteArrayOutputStream stream;
    public Session session;
    public boolean isEnd;

    protected enum Mode { HEAD, FIELD, CONTENT, CHUNK, POSTCHUNK }

    public Stream() {
    }

    public Stream(Session session, OutputStream outputstream) {
        super(session.connection, outputstream);
        this.session = session;

        stream = new ByteArrayOutputStream();
        fields = new HashMap<String, String>();
    }

    public void write(int i) throws IOException {
        if (mode == Mode.CONTENT)
            content(i);
        else {
            if (i == '\n') {
                byte[] bytes = stream.toByteArray();
                // A trailing carriage return is dropped, so Host: x followed by CR becomes Host:
                // x.
                String s = new String(bytes, 0, bytes.length > 0 && bytes[bytes.length - 1] == '\r' ? bytes.length - 1 : bytes.length);
                stream.reset();

                if (mode == Mode.HEAD)
                    if (s.length() == 0) line(s);      // pass empty lines through
                    else if (s.equals("0")) line(s);
                    else head(s);
                else if (mode == Mode.FIELD)
                    if (s.length() == 0)
                        header();                      // end head
                    else {
                        int j = s.indexOf(':');
                        // A single space after the colon is removed: Host: a and Host:a both give
                        // the value a, while two spaces leave one.
                        field(s.substring(0, j), j + 1 < s.length() && s.charAt(j + 1) == ' ' ? s.substring(j + 2) : s.substring(j + 1));
                    }
                else if (mode == Mode.CHUNK) {
                    // pass the chunk size line through
                    line(s);

                    if (s.length() != 0) {
                        // The first whitespace-delimited token is read as hexadecimal, so 1a gives
                        // 26. Zero moves to POSTCHUNK; otherwise the countdown runs in CONTENT and
                        // then returns to CHUNK, where the empty line after the data is simply
                        // passed through.
                        length = Long.parseLong(new StringTokenizer(s).nextToken(), 16);

                        if (length == 0) mode = Mode.POSTCHUNK;
                        else mode = Mode.CONTENT;
                    }
                }
                else {
                    // Any line read in POSTCHUNK ends the message.
                    line(s);

                    // all streams was read
                    end();
                    set();
                    outputstream = null;
                }
            } else
                stream.write(i);
        }
    }

    public void content(int i) throws IOException {
        // send content without analyse
        super.write(i);
        if (length > 0 && --length == 0) {
            if (isChunked)
                mode = Mode.CHUNK;
            else {
                // all streams was read
                end();
                set();
                outputstream = null;
            }
        }
    }

    protected void head(String s) throws IOException {
        line(s);
        mode = Mode.FIELD;
    }

    public void field(String name, String value) throws IOException {
        if (name.equalsIgnoreCase("Content-Length")) {
            length = Long.parseLong(value.trim());
        } else if (name.equalsIgnoreCase("Transfer-Encoding") && value.equalsIgnoreCase("chunked")) {
            isChunked = true;
        }

        // The limit is checked before the put, so once 101 names are stored any further field
        // throws, even a repeated name.
        if (fields.size() > MAX_FIELDS_SIZE)
            throw new IOException("Size of fields list is too big");

        // Names are stored in lower case, which is why callers look fields up as connection or
        // range.
        fields.put(name.toLowerCase(), value);
        line(name + ": " + value);
    }

    protected void line(String s) throws IOException {
        // Lines are encoded with the platform default charset and terminated with CRLF.
        for (byte b : (s + "\r\n").getBytes()) super.write(b);
    }

    public void header() throws IOException {
        // end of header
        line("");

        // The subclass decides whether a body follows; without one, the message ends at the blank
        // line.
        if (isContent()) {
            mode = isChunked ? Mode.CHUNK : Mode.CONTENT;
        } else {
            // all streams was read
            end();
            set();
            outputstream = null;
        }
    }

    protected abstract boolean isContent();

    public void setFields(Map<String, String> fields) { this.fields = fields; }

    public Map<String, String> getFields() { return fields; }

    public void end() { isEnd = true; }

    /**
     * close calls end() only if the message has not already ended.
     */
    public void close() throws IOException { if (!isEnd) end(); super.close(); }

    protected abstract void set() throws IOException;
}
