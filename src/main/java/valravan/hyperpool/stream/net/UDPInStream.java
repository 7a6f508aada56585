/*
 * Output stream of a UDP connection: writes collect in the connection's ByteArrayOutputStream, and
 * each flush sends them as one datagram from the service's shared socket to the connection's
 * address and port, then empties the buffer. close also closes the connection's client stream.
 */
package valravan.hyperpool.stream.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;

class UDPInStream extends SocketStream {
 UDPInStream(final Connection connection, final OutputStream outputstream, final InetAddress address) {
  super(connection, outputstream, new Socket(address));
 }

 public void flush()
  throws IOException {
  super.flush();
  final byte[] data = ((ByteArrayOutputStream) this.outputstream).toByteArray();
  final DatagramPacket packet = new DatagramPacket(data, data.length, ((UDPInConnection) this.connection).address, ((UDPInConnection) this.connection).port);
  ((UDPInService) this.connection.element).socket.send(packet);
  ((ByteArrayOutputStream) this.outputstream).reset();
 }

 public void close()
  throws IOException {
  super.close();
  this.connection.getClient().close();
 }
}
