package valravan.hyperpool.stream.net.http;

import static org.junit.Assert.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import valravan.hyperpool.Reader;
import valravan.hyperpool.Writer;
import valravan.hyperpool.stream.net.InService;

/** InService -> CacheService -> ExplorerService -> HostService: the origin is asked only for what is missing or changed. */
public class CacheServiceTest {
    private static final String DATE = "Mon, 07 Dec 2026 10:00:00 GMT";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 20000)
    public void storesAndAnswersFromTheFile() throws Exception {
        byte[] body = "0123456789".repeat(100).getBytes();
        List<String> asked = new CopyOnWriteArrayList<String>();
        HttpServer origin = Net.origin(null, ex -> {
            String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
            String range = ex.getRequestHeaders().getFirst("Range");
            asked.add(since + " " + range);
            ex.getResponseHeaders().set("Last-Modified", DATE);
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            if (DATE.equals(since))
                ex.sendResponseHeaders(304, -1);
            else if (range != null) {
                int from = Integer.parseInt(range.substring(6, range.length() - 1));
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-999/1000");
                ex.sendResponseHeaders(206, 1000 - from);
                ex.getResponseBody().write(body, from, 1000 - from);
            } else {
                ex.sendResponseHeaders(200, 1000);
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        String dir = tmp.getRoot().getPath(), host = "localhost#" + origin.getAddress().getPort();
        Reader reader = new Reader("/valravan/downloader/resources/build.xsl");
        ExplorerService explorer = new ExplorerService(1000, reader, new Writer(), "cache", "base");
        explorer.setDir(dir);
        explorer.setSize(Long.MAX_VALUE);
        explorer.setMax(Long.MAX_VALUE);
        explorer.setElement(new HostService());
        CacheService cache = new CacheService(reader, "cache", "base");
        cache.setDir(dir);
        cache.setElement(explorer);
        List<Object> counters = new CopyOnWriteArrayList<Object>();
        cache.addNotificationListener((n, h) -> counters.add(Arrays.toString((Long[]) n.getUserData())), null, null);
        InService in = Net.in(cache);
        String get = "GET " + Net.url(origin, "/doc") + " HTTP/1.1\r\n\r\n";
        String expected = "\n\n" + new String(body);
        File file = new File(dir, "cache/" + host + "/doc");
        try (Socket s = Net.client(in)) {
            assertTrue(Net.call(s, get).endsWith(expected));
            // complete copy, its session stored under base: asked whether it changed, answered from the file
            String answer = Net.call(s, get);
            assertTrue(answer, answer.startsWith("HTTP/1.1 200 \n") && answer.endsWith(expected));
            // partial copy: only the rest is asked for
            try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
                f.setLength(400);
            }
            assertTrue(Net.call(s, get).endsWith(expected));
            assertEquals(1000, file.length());
        } finally {
            in.stop();
            origin.stop(0);
        }
        assertEquals(Arrays.asList("null null", DATE + " null", "null bytes=400-"), asked);
        assertEquals("[1400, 1601]", counters.get(counters.size() - 1));
    }
}
