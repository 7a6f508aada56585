/*
 * Exercises an HTTP cache chain in a temporary directory: requests enter through a local listener,
 * and the cache answers from files it stored under the cache directory. It asks the origin only
 * with If-Modified-Since or a Range for what it lacks, and the explorer lists stored pages and
 * trims the cache to a size limit. setUp builds the chain anew for each test, sharing one Reader
 * and the directory names cache and base between cache and explorer. Each test stops its listener
 * and origin in a finally block so a failed assertion does not leave ports bound.
 */
package valravan.hyperpool.stream.net.http;

import static org.junit.Assert.*;
import static valravan.hyperpool.stream.ChainTest.waitFor;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.net.Socket;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

import valravan.hyperpool.Reader;
import valravan.hyperpool.Writer;
import valravan.hyperpool.stream.FileServiceMBean;
import valravan.hyperpool.stream.PeriodControl;
import valravan.hyperpool.stream.net.InService;

/** InService -> CacheService -> ExplorerService -> HostService: the origin is asked only for what is missing or changed. */
public class CacheServiceTest {
    /**
     * The fixed Last-Modified value the origin sends; when a request repeats it in
     * If-Modified-Since, the origin answers 304.
     */
    private static final String DATE = "Mon, 07 Dec 2026 10:00:00 GMT";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String dir;
    private ExplorerService explorer;
    private CacheService cache;

    @Before
    public void setUp() throws Exception {
        dir = tmp.getRoot().getPath();
        Reader reader = new Reader("/valravan/downloader/resources/build.xsl");
        // Size and max are Long.MAX_VALUE so nothing is trimmed in the first two tests; the third
        // test lowers the size itself.
        explorer = new ExplorerService(1000, reader, new Writer(), "cache", "base");
        explorer.setDir(dir);
        explorer.setSize(Long.MAX_VALUE);
        explorer.setMax(Long.MAX_VALUE);
        explorer.setElement(new HostService());
        cache = new CacheService(reader, "cache", "base");
        cache.setDir(dir);
        cache.setElement(explorer);
    }

    @Test(timeout = 20000)
    public void storesAndAnswersFromTheFile() throws Exception {
        byte[] body = "0123456789".repeat(100).getBytes();
        List<String> asked = new CopyOnWriteArrayList<String>();
        HttpServer origin = Net.origin(null, ex -> {
            String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
            String range = ex.getRequestHeaders().getFirst("Range");
            // Records each request as its If-Modified-Since and Range values, with null for an
            // absent header, for the check at the end.
            asked.add(since + " " + range);
            ex.getResponseHeaders().set("Last-Modified", DATE);
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            if (DATE.equals(since))
                ex.sendResponseHeaders(304, -1);
            else if (range != null) {
                // For a header such as bytes=400-, substring(6) skips the six characters of bytes=
                // and the trailing dash is dropped, so only open-ended ranges are handled.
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
        // The host#port form is the folder name the stored file is checked under below.
        String host = "localhost#" + origin.getAddress().getPort();
        List<Object> counters = new CopyOnWriteArrayList<Object>();
        // Keeps each notification's user data, an array of Long, as text; only the last one is
        // checked.
        cache.addNotificationListener((n, h) -> counters.add(Arrays.toString((Long[]) n.getUserData())), null, null);
        InService in = Net.in(cache);
        String get = "GET " + Net.url(origin, "/doc") + " HTTP/1.1\r\n\r\n";
        // Net.call puts a blank line between head and body, so the body follows two newlines.
        String expected = "\n\n" + new String(body);
        File file = new File(dir, "cache/" + host + "/doc");
        try (Socket s = Net.client(in)) {
            assertTrue(Net.call(s, get).endsWith(expected));
            // complete copy, its session stored under base: asked whether it changed, answered from the file
            String answer = Net.call(s, get);
            assertTrue(answer, answer.startsWith("HTTP/1.1 200 \n") && answer.endsWith(expected));
            // partial copy: only the rest is asked for
            try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
                // Cutting the stored copy to 400 bytes makes the next request ask the origin for
                // bytes=400- and append the 600 bytes returned.
                f.setLength(400);
            }
            assertTrue(Net.call(s, get).endsWith(expected));
            assertEquals(1000, file.length());
        } finally {
            in.stop();
            origin.stop(0);
        }
        // Three origin calls in all: a plain first fetch, a conditional check answered 304 while
        // the body came from the file, and a range request for the truncated rest.
        assertEquals(Arrays.asList("null null", DATE + " null", "null bytes=400-"), asked);
        assertEquals("[1400, 1601]", counters.get(counters.size() - 1));
    }

    /** Pages stored through the cache, listed by the explorer by period and type as its view asks. */
    @Test(timeout = 20000)
    public void explorerListsStoredPagesByPeriodAndType() throws Exception {
        HttpServer origin = Net.origin(null, ex -> {
            ex.getResponseHeaders().set("Content-Type", ex.getRequestURI().getPath().endsWith(".png") ? "image/png" : "text/html");
            // new.html comes chunked
            ex.sendResponseHeaders(200, ex.getRequestURI().getPath().endsWith("new.html") ? 0 : 1);
            // The length passed above is 0 for new.html, which the JDK server sends chunked, and 1
            // for the others, matching this single byte.
            ex.getResponseBody().write('x');
            ex.close();
        });
        InService in = Net.in(cache);
        try (Socket s = Net.client(in)) {
            for (String page : new String[] {"/s/img/p.png", "/s/old.html", "/s/new.html"})
                Net.call(s, "GET " + Net.url(origin, page) + " HTTP/1.1\r\n\r\n");
        } finally {
            in.stop();
            origin.stop(0);
        }
        // Sessions are stored under base, so the explorer is queried on that tree rather than on
        // cache.
        File host = new File(dir, "base/localhost#" + origin.getAddress().getPort()), site = new File(host, "s");
        PeriodControl all = new PeriodControl(), recent = new PeriodControl();
        all.setKind(PeriodControl.ALL);
        recent.setKind(PeriodControl.CUSTOM);
        // A custom period starting a day ago; setLast(null) leaves it open at the end.
        recent.setFirst(new Date(System.currentTimeMillis() - 86400000L));
        recent.setLast(null);
        String[] text = {"text"}, image = {"image"};
        // Storing may finish after the client has its answers, so the test waits until both HTML
        // pages are listed.
        waitFor(() -> explorer.listFiles(site, all, text).length == 2);
        for (String old : new String[] {"img/p.png", "old.html"})
            new File(site, old).setLastModified(System.currentTimeMillis() - 10 * 86400000L);
        // Selecting from null yields the top host folders that hold an image; under site, only the
        // img folder does.
        assertArrayEquals(new File[] {host}, explorer.select(null, all, image));
        assertArrayEquals(new File[] {new File(site, "img")}, explorer.select(site, all, image));
        assertEquals(0, explorer.select(null, recent, image).length);
        assertArrayEquals(new File[] {site}, explorer.select(host, recent, text));
        assertArrayEquals(new File[] {new File(site, "new.html")}, explorer.listFiles(site, recent, text));
        // the stored body is not chunked, so neither is its stored answer
        assertNull(((Session) explorer.reader.getObject(new File(site, "new.html"))).getServer().getFields().get("transfer-encoding"));
    }

    /** The size set to no limit (Long.MAX_VALUE) through the options keeps the cache, and lets it be cleared. */
    @Test(timeout = 20000)
    public void unlimitedSizeKeepsTheCache() throws Exception {
        // Written before start, so the cache holds a file when the explorer begins.
        File page = new File(dir, "cache/h/p");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), new byte[] {'x'});
        List<String> zaps = new CopyOnWriteArrayList<String>();
        explorer.addNotificationListener((n, h) -> zaps.add(n.getType()), null, null);
        // A bare ExplorerService used only as the options value, with the same path and the size
        // to apply.
        ExplorerService options = new ExplorerService();
        options.path = dir;
        explorer.setSize(100);
        explorer.start();
        // The listener counts notifications, and the test waits on that count to know the explorer
        // has acted before changing options.
        waitFor(() -> zaps.size() == 1);
        options.setSize(Long.MAX_VALUE);
        explorer.setAttribute(FileServiceMBean.OPTIONS, options);
        waitFor(() -> zaps.size() == 2);
        assertTrue(page.exists());
        // on an empty cache
        explorer.setAttribute(FileServiceMBean.CLEAR, null);
        options.setSize(100);
        explorer.setAttribute(FileServiceMBean.OPTIONS, options);
        // After CLEAR and a size of 100, the test expects two more notifications before going on.
        waitFor(() -> zaps.size() == 4);
        options.setSize(Long.MAX_VALUE);
        explorer.setAttribute(FileServiceMBean.OPTIONS, options);
        explorer.setAttribute(FileServiceMBean.CLEAR, null);
        explorer.stop();
    }
}
