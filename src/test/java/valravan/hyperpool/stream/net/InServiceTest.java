/*
 * Forwards TCP through an InService on a free port to an OutService that connects to a local
 * origin server. Each test opens clients through the forward and checks one exchange each way. It
 * then checks that closing either end, or stopping the service, ends the other side with end of
 * stream.
 */
package valravan.hyperpool.stream.net;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * TCP forwarding: InService -> OutService -> a local server.
 */
public class InServiceTest {

    private ServerSocket origin;
    private InService in;

    /**
     * The socket closes before the number returns, so InService can bind the port.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static OutService out(int port) {
        OutService out = new OutService(5000);
        out.setHost("localhost");
        out.setPort(port);
        return out;
    }

    /**
     * Reads exactly n bytes one at a time and decodes them as US-ASCII.
     */
    static String read(InputStream input, int n) throws Exception {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) input.read();
        }
        return new String(b, "US-ASCII");
    }

    @Before
    public void setUp() throws Exception {
        origin = new ServerSocket(0);
        in = new InService(5000);
        in.setElement(out(origin.getLocalPort()));
        // No start call follows; the tests connect to the port right after it is set.
        in.setPort(freePort());
    }

    @After
    public void tearDown() throws Exception {
        in.stop();
        origin.close();
    }

    /** Opens a client through the forward and checks one exchange each way. */
    private Socket[] open() throws Exception {
        Socket client = new Socket("localhost", in.getPort());
        client.setSoTimeout(5000);
        // accept waits for the connection the OutService opens when the client connects.
        Socket server = origin.accept();
        server.setSoTimeout(5000);
        client.getOutputStream().write("ping".getBytes("US-ASCII"));
        assertEquals("ping", read(server.getInputStream(), 4));
        server.getOutputStream().write("pong".getBytes("US-ASCII"));
        assertEquals("pong", read(client.getInputStream(), 4));
        return new Socket[] {client, server};
    }

    @Test(timeout = 20000)
    public void closingEitherEndClosesTheOther() throws Exception {
        Socket[] a = open();
        // The origin closes and the client reads end of stream; a second forward, closed from the
        // client, ends at the origin.
        a[1].close();
        assertEquals(-1, a[0].getInputStream().read());
        Socket[] b = open();
        b[0].close();
        assertEquals(-1, b[1].getInputStream().read());
        a[0].close();
    }

    @Test(timeout = 20000)
    public void stopClosesConnections() throws Exception {
        Socket[] a = open();
        // stop ends both sockets of the open forward and leaves no connections.
        in.stop();
        assertEquals(-1, a[0].getInputStream().read());
        assertEquals(-1, a[1].getInputStream().read());
        assertEquals(0, in.getConnections().size());
        a[0].close();
        a[1].close();
    }
}
