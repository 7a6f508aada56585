package valravan.hyperpool.stream.net.http;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.Notification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import valravan.hyperpool.AttributeNotification;
import valravan.hyperpool.stream.net.InService;
import valravan.hyperpool.stream.net.OutService;

/**
 * InService -> HostService: the proxy as the program joins it, with loopback origins.
 */
public class ProxyTest {
    private HttpServer a, b;
    private ServerSocket echo;
    private HostService host;
    private InService proxy;

    @Before
    public void setUp() throws Exception {
        a = Net.origin("a", null);
        b = Net.origin("b", null);
        echo = Net.echo();
        host = new HostService();
        proxy = Net.in(host);
    }

    @After
    public void tearDown() throws Exception {
        proxy.stop();
        a.stop(0);
        b.stop(0);
        echo.close();
    }

    @Test(timeout = 20000)
    public void keepAliveClientAsksTwoHosts() throws Exception {
        try (Socket s = Net.client(proxy)) {
            String get = Net.call(s, "GET " + Net.url(a, "/x?q=1") + " HTTP/1.1\r\nHost: a\r\n\r\n");
            assertTrue(get, get.startsWith("HTTP/1.1 200 OK\n"));
            assertTrue(get, get.endsWith("\na GET /x?q=1 "));
            // b closes after this answer: the client stays, and the next request to b connects anew
            String post = Net.call(s, "POST " + Net.url(b, "/y") + " HTTP/1.1\r\nHost: b\r\nConnection: close\r\nContent-Length: 5\r\n\r\nhello");
            System.err.println(post); assertTrue(post, post.endsWith("\nb POST /y hello"));
            Thread.sleep(200);
            assertTrue(Net.call(s, "GET " + Net.url(b, "/v") + " HTTP/1.1\r\nHost: b\r\n\r\n").endsWith("\nb GET /v "));
            String head = Net.call(s, "HEAD " + Net.url(a, "/z") + " HTTP/1.1\r\nHost: a\r\n\r\n");
            assertTrue(head, head.startsWith("HTTP/1.1 200 OK\n") && head.contains("Content-type: text/plain"));
            assertTrue(Net.call(s, "GET " + Net.url(a, "/w") + " HTTP/1.1\r\nHost: a\r\n\r\n").endsWith("\na GET /w "));
        }
    }

    @Test(timeout = 20000)
    public void connectIsAnsweredAndTunnelled() throws Exception {
        try (Socket s = Net.client(proxy)) {
            String answer = Net.call(s, "CONNECT localhost:" + echo.getLocalPort() + " HTTP/1.1\r\nHost: x\r\n\r\n");
            assertEquals("HTTP/1.1 200 Connection established\n\n", answer);
            s.getOutputStream().write("ping".getBytes());
            assertEquals("ping", new String(s.getInputStream().readNBytes(4)));
        }
    }

    /** With host set every request goes to that next proxy unchanged; emptied, straight again. */
    @Test(timeout = 20000)
    public void hostSendsEveryRequestToTheNextProxy() throws Exception {
        List<Notification> notes = new CopyOnWriteArrayList<Notification>();
        host.addNotificationListener((n, h) -> notes.add(n), null, null);
        try (ServerSocket next = new ServerSocket(0); Socket s = Net.client(proxy)) {
            host.setAttribute("host", 7L, "localhost:" + next.getLocalPort());
            new Thread(() -> {
                try (Socket p = next.accept()) {
                    String line = Net.line(p.getInputStream());
                    while (!Net.line(p.getInputStream()).isEmpty());
                    p.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + line.length() + "\r\n\r\n" + line).getBytes());
                    p.getOutputStream().flush();
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }).start();
            String answer = Net.call(s, "GET http://origin.invalid/a HTTP/1.1\r\nHost: origin.invalid\r\n\r\n");
            assertTrue(answer, answer.endsWith("\nGET http://origin.invalid/a HTTP/1.1"));
        }
        host.setAttribute("host", 7L, "");
        host.setAttribute("init", 8L, null);
        assertEquals("", ((AttributeNotification) notes.get(2)).getUserData());
        assertEquals("init", notes.get(2).getType());
        try (Socket s = Net.client(proxy)) {
            assertTrue(Net.call(s, "GET " + Net.url(a, "/d") + " HTTP/1.1\r\nHost: a\r\n\r\n").endsWith("\na GET /d "));
        }
    }

    /** InService -> TransService -> OutService(next proxy): CONNECT, its answer dropped, then raw. */
    @Test(timeout = 20000)
    public void transServiceTunnelsThroughTheNextProxy() throws Exception {
        TransService trans = new TransService();
        trans.setHost("localhost");
        trans.setPort(echo.getLocalPort());
        OutService out = new OutService(5000);
        out.setHost("localhost");
        out.setPort(proxy.getPort());
        trans.setElement(out);
        InService in = Net.in(trans);
        try (Socket s = Net.client(in)) {
            OutputStream o = s.getOutputStream();
            o.write("raw bytes\r\n".getBytes());
            o.flush();
            InputStream i = s.getInputStream();
            assertEquals("raw bytes\r\n", new String(i.readNBytes(11)));
        } finally {
            in.stop();
        }
    }
}
