package valravan.hyperpool.stream.net.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A request whose URL is kept split: protocol, authority, then the segments of the file.
 */
public class PathStream extends ClientStream {
    protected String[] path;

    public PathStream() {
    }

    public PathStream(Session session, OutputStream outputstream) {
        super(session, outputstream);
    }

    @Override
    public void head(String method, String url, String version) throws IOException {
        // A target that is no URL (CONNECT host:port, a bare path) is kept whole as the authority.
        try {
            path = getPath(url);
        } catch (MalformedURLException e) {
            path = new String[] {"", url};
        }
        super.head(method, url, version);
    }

    /**
     * "http://h:8080/a/b.html?x" gives {"http", "h:8080", "a", "b.html?x"}; empty segments are
     * dropped, so "http://h/" gives {"http", "h"}.
     */
    public static String[] getPath(String s) throws MalformedURLException {
        URL url = new URL(s);
        List<String> list = new ArrayList<String>();
        list.add(url.getProtocol());
        list.add(url.getAuthority());
        for (StringTokenizer tokenizer = new StringTokenizer(url.getFile(), "/"); tokenizer.hasMoreTokens();)
            list.add(tokenizer.nextToken());
        return list.toArray(new String[0]);
    }
}
