/*
 * Runs an InService in front of a HostService as the proxy and checks it against two default
 * origins and an echo server. It covers keep-alive requests to different hosts on one client
 * socket, HEAD, and POST to an origin that closes. It also covers CONNECT tunnels, forwarding
 * every request to a configured next proxy, and a TransService tunnelling through this proxy.
 * setUp and tearDown give each test fresh origins and a fresh proxy.
 */
package valravan.hyperpool.stream.net.http;

import static org.junit.Assert.*;
import static valravan.hyperpool.stream.ChainTest.waitFor;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import valravan.hyperpool.stream.Stream;
import valravan.hyperpool.stream.net.InService;
import valravan.hyperpool.stream.net.OutService;

/** InService -> HostService, the proxy as the program joins it, with loopback origins. */
public class ProxyTest {
    private HttpServer a, b;
    private ServerSocket echo;
    private HostService host = new HostService();
    private InService proxy;

    @Before
    public void setUp() throws Exception {
        a = Net.origin("a", null);
        b = Net.origin("b", null);
        echo = Net.echo();
        proxy = Net.in(host);
    }

    @After
    public void tearDown() throws Exception {
        proxy.stop();
        a.stop(0);
        b.stop(0);
        echo.close();
    }

    private String get(Socket s, HttpServer origin, String path) throws Exception {
        // An absolute URL is sent, as clients do to a proxy; the Host field does not match the
        // URL's host.
        return Net.call(s, "GET " + Net.url(origin, path) + " HTTP/1.1\r\nHost: o\r\n\r\n");
    }

    @Test(timeout = 20000)
    public void keepAliveClientAsksTwoHosts() throws Exception {
        try (Socket s = Net.client(proxy)) {
            String answer = get(s, a, "/x?q=1");
            // The default origin answer ends in a space because the GET body is empty.
            assertTrue(answer, answer.startsWith("HTTP/1.1 200 OK\n") && answer.endsWith("\n\na GET /x?q=1 "));
            // b closes after this answer, without a field saying so; the client stays
            answer = Net.call(s, "POST " + Net.url(b, "/y") + " HTTP/1.1\r\nConnection: close\r\nContent-Length: 5\r\n\r\nhello");
            assertTrue(answer, answer.endsWith("\n\nb POST /y hello"));
            // until the proxy has seen b close
            Stream out = (Stream) ((Stream) host.getConnections().get(0).getClient().outputstream).outputstream;
            waitFor(() -> out.outputstream == null);
            assertTrue(get(s, b, "/v").endsWith("\n\nb GET /v "));
            answer = Net.call(s, "HEAD " + Net.url(a, "/z") + " HTTP/1.1\r\n\r\n");
            // The JDK server writes the header name as Content-type, and the match is case exact.
            assertTrue(answer, answer.startsWith("HTTP/1.1 200 OK\n") && answer.contains("Content-type: text/plain"));
            assertTrue(get(s, a, "/w").endsWith("\n\na GET /w "));
        }
    }

    @Test(timeout = 20000)
    public void connectIsAnsweredAndTunnelled() throws Exception {
        try (Socket s = Net.client(proxy)) {
            // CONNECT has no body, so call returns after the blank line; after that, the socket
            // carries raw bytes to the echo server and back.
            assertEquals("HTTP/1.1 200 Connection established\n\n", Net.call(s, "CONNECT localhost:" + echo.getLocalPort() + " HTTP/1.1\r\n\r\n"));
            s.getOutputStream().write("ping".getBytes());
            assertEquals("ping", new String(s.getInputStream().readNBytes(4)));
        }
    }

    /** host set: every request goes to that next proxy; one answering "Connection: close" is left. */
    @Test(timeout = 20000)
    public void hostSendsEveryRequestToTheNextProxy() throws Exception {
        List<Object> notes = new CopyOnWriteArrayList<Object>();
        host.addNotificationListener((n, h) -> notes.add(n.getType() + '=' + n.getUserData()), null, null);
        try (ServerSocket next = new ServerSocket(0); Socket s = Net.client(proxy)) {
            // Every request now goes to the local next-proxy socket whatever its URL, so the
            // invalid host is never resolved.
            host.setAttribute("host", 7L, "localhost:" + next.getLocalPort());
            new Thread(() -> {
                try {
                    for (int i = 0; i < 2; i++) {
                        Socket p = next.accept();
                        // Reads the request line, then the loop below skips the rest of the head
                        // up to the blank line.
                        String line = Net.line(p.getInputStream());
                        while (!Net.line(p.getInputStream()).isEmpty());
                        // Answers with the request line as body and Connection: close, so the
                        // second request needs a new connection, hence two accepts.
                        p.getOutputStream().write(("HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Length: "
                                + line.length() + "\r\n\r\n" + line).getBytes());
                    }
                } catch (Exception e) {
                }
            }).start();
            // The body echoed back is the request line, showing that the proxy sent the absolute
            // URL on to the next proxy.
            for (String path : new String[] {"/a", "/b"})
                assertTrue(Net.call(s, "GET http://origin.invalid" + path + " HTTP/1.1\r\n\r\n").endsWith("\n\nGET http://origin.invalid" + path + " HTTP/1.1"));
        }
        host.setAttribute("host", 7L, "");
        host.setAttribute("init", 8L, null);
        // After the two host changes, the third notification is expected to be init.
        assertEquals("init=", notes.get(2));
        try (Socket s = Net.client(proxy)) {
            assertTrue(get(s, a, "/d").endsWith("\n\na GET /d "));
        }
    }

    /** InService -> TransService -> OutService(next proxy): CONNECT, its answer dropped, then raw. */
    @Test(timeout = 20000)
    public void transServiceTunnelsThroughTheNextProxy() throws Exception {
        // TransService targets the echo server and sits before an OutService bound to the proxy,
        // so the bytes pass through a CONNECT to the proxy and on to echo.
        TransService trans = new TransService();
        trans.setHost("localhost");
        trans.setPort(echo.getLocalPort());
        OutService out = new OutService(5000);
        out.setHost("localhost");
        out.setPort(proxy.getPort());
        trans.setElement(out);
        InService in = Net.in(trans);
        try (Socket s = Net.client(in)) {
            s.getOutputStream().write("raw bytes\r\n".getBytes());
            // Exactly the 11 bytes sent come back, so the CONNECT answer must not reach the
            // client.
            assertEquals("raw bytes\r\n", new String(s.getInputStream().readNBytes(11)));
        } finally {
            in.stop();
        }
    }
}
