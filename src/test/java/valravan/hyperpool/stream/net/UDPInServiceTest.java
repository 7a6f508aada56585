/*
 * Checks that a UDP listener relays each sender's datagrams over TCP to a local server and sends
 * the server's replies back as datagrams to that sender. It keeps one TCP connection per sending
 * socket, so a later datagram from the same sender reuses that sender's connection. Every socket
 * binds port 0 so the system picks free ports. After stop, the test expects both accepted
 * connections to read end of stream and the connection list to be empty.
 */
package valravan.hyperpool.stream.net;

import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * UDP relay: UDPInService -> OutService -> a local server, answers back as datagrams.
 */
public class UDPInServiceTest {

    /**
     * Encodes as US-ASCII so each character is one byte and the server side can read exactly three
     * bytes per word.
     */
    private static void send(DatagramSocket sender, String s, int port) throws Exception {
        byte[] b = s.getBytes("US-ASCII");
        sender.send(new DatagramPacket(b, b.length, InetAddress.getByName("localhost"), port));
    }

    private static String receive(DatagramSocket sender) throws Exception {
        // A 100-byte buffer is enough for the three-byte answers; getLength limits the decoded
        // text to what the datagram carried rather than the whole buffer.
        DatagramPacket packet = new DatagramPacket(new byte[100], 100);
        sender.receive(packet);
        return new String(packet.getData(), 0, packet.getLength(), "US-ASCII");
    }

    @Test(timeout = 20000)
    public void oneConnectionPerSenderAnswersGoBack() throws Exception {
        ServerSocket origin = new ServerSocket(0);
        origin.setSoTimeout(5000);
        UDPInService udp = new UDPInService("busy", 100);
        udp.setElement(InServiceTest.out(origin.getLocalPort()));
        udp.setPort(0);
        // Read after setPort(0), when the socket is bound and holds the port the system chose.
        int port = udp.socket.getLocalPort();
        DatagramSocket first = new DatagramSocket();
        DatagramSocket second = new DatagramSocket();
        first.setSoTimeout(5000);
        second.setSoTimeout(5000);

        send(first, "one", port);
        // The first datagram from a sender makes the listener open a new connection, so accept has
        // to return before the payload can be read from it.
        Socket a = origin.accept();
        assertEquals("one", InServiceTest.read(a.getInputStream(), 3));
        send(second, "two", port);
        Socket b = origin.accept();
        assertEquals("two", InServiceTest.read(b.getInputStream(), 3));
        // The first sender's next datagram goes down its own connection.
        send(first, "ten", port);
        assertEquals("ten", InServiceTest.read(a.getInputStream(), 3));
        // Two senders give two connections: the third datagram went down the first connection
        // instead of opening another.
        assertEquals(2, udp.getConnections().size());

        b.getOutputStream().write("TWO".getBytes("US-ASCII"));
        assertEquals("TWO", receive(second));
        a.getOutputStream().write("ONE".getBytes("US-ASCII"));
        assertEquals("ONE", receive(first));

        udp.stop();
        // built with its size alone, it listens on the port it is given
        UDPInService sized = new UDPInService(100);
        sized.setAttribute("port", 0);
        sized.stop();
        // End of stream on both sides shows that stopping the listener closed every relayed
        // connection.
        assertEquals(-1, a.getInputStream().read());
        assertEquals(-1, b.getInputStream().read());
        assertEquals(0, udp.getConnections().size());
        first.close();
        second.close();
        origin.close();
    }
}
