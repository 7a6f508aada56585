package valravan.hyperpool.stream.net.http;

import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

/**
 * Parses an answer: the status line, the fields, then the body. HEAD, 1xx, 204 and 304 answers
 * have no body; a 200 to CONNECT is raw from then on; without a length the body runs to close.
 */
public class ServerStream extends Stream {
    private String version;
    private int code;

    public ServerStream() {
    }

    public ServerStream(Session session, OutputStream outputstream) {
        super(session, outputstream);
    }

    /**
     * "HTTP/1.1 404 Not Found" gives the version, the code 404 and the description "Not Found".
     */
    @Override
    protected void head(String s) throws IOException {
        StringTokenizer tokenizer = new StringTokenizer(s);
        String ver = tokenizer.nextToken();
        int status = Integer.parseInt(tokenizer.nextToken());
        head(ver, status, tokenizer.hasMoreTokens() ? tokenizer.nextToken("").trim() : "");
    }

    public void head(String version, int code, String descr) throws IOException {
        this.version = version;
        this.code = code;
        super.head(version + ' ' + code + ' ' + descr);
    }

    public String getVersion() {
        return version;
    }

    public int getCode() {
        return code;
    }

    @Override
    public void header() throws IOException {
        // An interim answer (100 Continue) is followed by the real one.
        if (code / 100 == 1 && code != 101) {
            line("");
            mode = Mode.HEAD;
        } else
            super.header();
    }

    @Override
    protected boolean isContent() {
        String method = session.getClient() == null ? null : session.getClient().getMethod();
        if (method != null && method.equalsIgnoreCase("CONNECT") && code == 200) {
            length = -1;
            isChunked = false;
            return true;
        }
        if (method != null && method.equalsIgnoreCase(ClientStream.HEAD) || code / 100 == 1 && code != 101 || code == 204 || code == 304)
            return false;
        return isChunked || length != 0;
    }

    /**
     * The answer has ended: its session leaves the connection.
     */
    @Override
    protected void set() throws IOException {
        ((Connection) connection).remove(session);
    }
}
