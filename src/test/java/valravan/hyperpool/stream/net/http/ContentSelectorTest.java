/*
 * Drives a ContentSelector that picks one of three lines by the answer's Content-Type: a direct
 * HostService with no type, an UnpackService for text, and a DocumentService for images. The
 * origin gzips /page, labels /bad as gzip though it is not, and serves /pic as PNG. The test
 * checks unpacking, the redirect to the document's url, the seek notifications in request order,
 * and that a bad gzip body still yields a 200 head.
 */
package valravan.hyperpool.stream.net.http;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import valravan.hyperpool.Line;
import valravan.hyperpool.stream.Priorities;
import valravan.hyperpool.stream.Priority;
import valravan.hyperpool.stream.net.InService;

/** InService -> ContentSelector with the lines direct, unpack (-> HostService) and document. */
public class ContentSelectorTest {

    @Test(timeout = 20000)
    public void routesByTypeUnpacksAndRedirects() throws Exception {
        HttpServer origin = Net.origin(null, ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] b = ("body of " + path).getBytes();
            // /bad says gzip but is not
            if (path.equals("/bad"))
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
            if (path.equals("/page")) {
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                try (GZIPOutputStream out = new GZIPOutputStream(zip)) {
                    out.write(b);
                }
                b = zip.toByteArray();
                ex.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            // The types pick the line: text/html for /page and /bad, image/png for /pic, and
            // another type for /other.
            ex.getResponseHeaders().set("Content-Type", path.equals("/page") || path.equals("/bad") ? "text/html; charset=utf-8" : path.equals("/pic") ? "image/png" : "application/x-other");
            boolean head = ex.getRequestMethod().equals("HEAD");
            ex.sendResponseHeaders(200, head ? -1 : b.length);
            if (!head)
                ex.getResponseBody().write(b);
            ex.close();
        });
        // Counts serverwrite calls per index; the later assertion needs each of the three to be
        // used at least once.
        long[] bytes = new long[3];
        ContentSelector selector = new ContentSelector() {
            @Override
            public void serverwrite(int index) {
                bytes[index]++;
                super.serverwrite(index);
            }
        };
        UnpackService unpack = new UnpackService();
        unpack.setElement(new HostService());
        DocumentService document = new DocumentService();
        document.setAttribute("url", "http://localhost/start.html");
        Priorities list = new Priorities();
        // Each row is a line name, its element and the type prefix its Priority holds; row order
        // gives the indexes 0 to 2.
        Object[][] lines = {{"direct", new HostService(), null}, {"unpack", unpack, "text/"}, {"document", document, "image/"}};
        for (Object[] line : lines) {
            selector.getGroup().getObjects().add(new Line((String) line[0], line[1]));
            Priority priority = new Priority();
            // The direct line gets an empty Priority.
            if (line[2] != null)
                priority.add(line[2]);
            list.add(priority);
        }
        selector.setList(list);
        List<Object> seek = new CopyOnWriteArrayList<Object>();
        selector.addNotificationListener((n, h) -> seek.add(n.getType() + ' ' + n.getUserData()), null, null);
        InService in = Net.in(selector);
        try {
            try (Socket s = Net.client(in)) {
                // The client accepts gzip, yet the unpack line is expected to return the plain
                // body with no Content-Encoding field.
                String answer = Net.call(s, "GET " + Net.url(origin, "/page") + " HTTP/1.1\r\nAccept-Encoding: gzip\r\n\r\n");
                assertTrue(answer, answer.endsWith("\n\nbody of /page") && !answer.contains("Content-Encoding"));
            }
            try (Socket s = Net.client(in)) {
                assertTrue(Net.call(s, "GET " + Net.url(origin, "/other") + " HTTP/1.1\r\n\r\n").endsWith("\n\nbody of /other"));
                String answer = Net.call(s, "GET " + Net.url(origin, "/pic") + " HTTP/1.1\r\n\r\n");
                // Images go to the document line, which answers with a 302 to the url set on it.
                assertTrue(answer, answer.startsWith("HTTP/1.1 302 Found\nLocation: http://localhost/start.html\n"));
            }
            // One seek notification per request, carrying the Content-Type that was routed.
            assertEquals("[seek text/html, seek application/x-other, seek image/png]", seek.toString());
            assertTrue(bytes[0] > 0 && bytes[1] > 0 && bytes[2] > 0);
            try (Socket s = Net.client(in)) {
                // A body marked gzip that is not still gets a 200 head; nothing is required of its
                // body.
                assertTrue(Net.call(s, "GET " + Net.url(origin, "/bad") + " HTTP/1.1\r\n\r\n").startsWith("HTTP/1.1 200 OK\n"));
            }
        } finally {
            in.stop();
            origin.stop(0);
        }
    }
}
