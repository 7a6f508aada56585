/*
 * Checks a file-serving SenderService rooted at a temporary folder, with a map from extension to
 * type, over a raw client. It expects a 200 with type and Last-Modified, a byte range, a 304 for
 * that same date, HEAD, 404 for missing files and for a path leaving the root, and 405 for DELETE.
 * A ResourceService with the same map then serves a class-path file.
 */
package valravan.hyperpool.stream.net.http;

import static org.junit.Assert.*;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import valravan.hyperpool.stream.net.InService;

/** InService -> SenderService (files under its root), then InService -> ResourceService. */
public class SenderServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String call(InService in, String request, String... fields) throws Exception {
        try (Socket s = Net.client(in)) {
            // Each call opens its own connection and sends Host plus the given fields, each ending
            // in CRLF, then the blank line.
            return Net.call(s, request + " HTTP/1.1\r\nHost: localhost\r\n" + String.join("", fields) + "\r\n");
        }
    }

    @Test(timeout = 20000)
    public void answersFromItsRootAndTheClassPath() throws Exception {
        File root = tmp.newFolder("www");
        Files.write(new File(root, "a.txt").toPath(), "0123456789".getBytes());
        // secret.txt lies one level above the root, so /../secret.txt must not reach it.
        Files.write(tmp.newFile("secret.txt").toPath(), "secret".getBytes());
        SenderService sender = new SenderService();
        sender.setRoot(root.getPath());
        Map<String, String> map = new HashMap<String, String>();
        map.put("txt", "text/plain");
        sender.setMap(map);
        InService in = Net.in(sender);
        try {
            String answer = call(in, "GET /a.txt");
            assertTrue(answer, answer.startsWith("HTTP/1.1 200 \n") && answer.contains("\nContent-Type: text/plain\n") && answer.endsWith("\n\n0123456789"));
            // 15 is the length of the Last-Modified name with its colon and space; the value runs
            // to the end of that line and is sent back in If-Modified-Since.
            String modified = answer.substring(answer.indexOf("Last-Modified: ") + 15);
            modified = modified.substring(0, modified.indexOf('\n'));
            answer = call(in, "GET /a.txt", "Range: bytes=4-\r\n");
            // bytes=4- on a 10-byte file gives bytes 4 to 9, six bytes.
            assertTrue(answer, answer.startsWith("HTTP/1.1 206 \n") && answer.contains("\nContent-Range: bytes 4-9/10\n") && answer.endsWith("\n\n456789"));
            assertTrue(call(in, "GET /a.txt", "If-Modified-Since: " + modified + "\r\n").startsWith("HTTP/1.1 304 \n"));
            answer = call(in, "HEAD /a.txt");
            assertTrue(answer, answer.startsWith("HTTP/1.1 200 \n") && answer.contains("\nContent-Length: 10\n"));
            assertTrue(call(in, "GET /missing.txt").startsWith("HTTP/1.1 404 \n"));
            assertTrue(call(in, "GET /../secret.txt").startsWith("HTTP/1.1 404 \n"));
            assertTrue(call(in, "DELETE /a.txt").startsWith("HTTP/1.1 405 \n"));
        } finally {
            in.stop();
        }
        ResourceService resources = new ResourceService();
        resources.setMap(map);
        in = Net.in(resources);
        try {
            String answer = call(in, "GET /valravan/hyperpool/resources/application.properties");
            // The map names only txt, yet the test expects text/html for this properties file.
            assertTrue(answer, answer.startsWith("HTTP/1.1 200 \n") && answer.contains("\nContent-Type: text/html\n") && answer.contains("name="));
            // HEAD answers the fields only: the next answer on the connection follows them
            try (Socket s = Net.client(in)) {
                // After the loop, answer holds the GET reply, which must start at a status line,
                // so the HEAD reply left no body on the connection.
                for (String method : new String[] {"HEAD", "GET"})
                    answer = Net.call(s, method + " /valravan/hyperpool/resources/application.properties HTTP/1.1\r\n\r\n");
                assertTrue(answer, answer.startsWith("HTTP/1.1 200 \n") && answer.contains("name="));
            }
        } finally {
            in.stop();
        }
    }
}
