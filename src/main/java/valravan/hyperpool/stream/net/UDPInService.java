/*
 * Receives UDP datagrams on a configured port and hands each one to a connection kept per sender
 * address and port. setPort binds a DatagramSocket and starts a thread running run, which
 * allocates a buffer of size bytes for each datagram, blocks in receive and processes the packet
 * through Trans. Trans finds the matching connection under the service's lock, or creates one
 * whose server side is a ByteArrayOutputStream and whose client comes from the element, then
 * passes the packet to Transfer. close sets socket to null, which ends the receive loop, and keeps
 * closing the first connection's client while any connections remain.
 */
package valravan.hyperpool.stream.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.logging.Level;

import valravan.hyperpool.Start;
import valravan.hyperpool.stream.BreakException;
import valravan.hyperpool.stream.Element;

public class UDPInService extends Service implements Runnable, UDPInServiceMBean {
 /**
  * Printed in place of rethrowing when the port cannot be bound; when null, the BindException
  * propagates to the caller.
  */
 private String msg;
 /**
  * Receive buffer length in bytes; a datagram longer than this is truncated by DatagramPacket.
  */
 private int size;
 public DatagramSocket socket;
 private int port;

 public UDPInService() {}

 public UDPInService(int size) {
  this(null, size);
 }

 public UDPInService(String msg, int size) {
  this.msg = msg;
  this.size = size;
 }

 public void setPort(final int port)
  throws IOException {
  this.port = port;
  // A socket opens only when a buffer size was given. Otherwise only the port is recorded, the
  // socket stays null and setAttribute throws BindException.
  if (size > 0) {
   // Closing the old socket first makes the old receive thread's receive throw, ending that
   // thread, and drops its connections before the port is rebound.
   if (socket != null) close();
   try {
    socket = new DatagramSocket(port);
    new Thread(this).start();
   }
   catch (BindException e) {
    if (msg == null) throw e;
    else System.out.println(msg);
   }
  }
 }


 public int getPort() {
  return port;
 }

 public void run() {
  try {
   while (socket != null) {
    final byte[] buffer = new byte[size];
    final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
    socket.receive(packet);
    // Trans.run is called directly, not on a new thread, so datagrams are handled one at a time
    // and a slow transfer delays the next receive.
    new Trans(packet).run();
   }
  }
  catch (IOException e) {
  }
 }

 public void stop()
  throws Exception {
  close();
  super.stop();
 }

 public void setAttribute(String key, Object value)
  throws Exception {
  // For "init" the local host address is stored in place of the given value; any other key must
  // carry an Integer port.
  if (key.equals("init")) super.setAttribute(key, InetAddress.getLocalHost().getHostAddress());
  else {
   setPort(((Integer) value).intValue());
   super.setAttribute(key, value);
  }
  // Reports a missing socket after the attribute is stored, e.g. when size is 0 or when msg was
  // printed in place of the BindException.
  if (socket == null) throw new BindException();
 }

 private void close()
  throws IOException {
  try {
   socket.close();
  }
  catch (Exception e) {
  }
  socket = null;
  while (getConnections().size() > 0)
   getConnections().get(0).getClient().close();
 }

 private class Trans {
  private DatagramPacket packet;

  public Trans(final DatagramPacket packet) {
   this.packet = packet;
  }

  public void run() {
   try {
    final InetAddress address = packet.getAddress();
    final int port = packet.getPort();
    UDPInConnection connection = null;
    // Lookup and creation share one lock, so the connection list cannot change between finding no
    // match and adding the new connection.
    synchronized (UDPInService.this) {
     for (final Iterator iterator = getConnections().iterator(); iterator.hasNext();) {
      final UDPInConnection existing = (UDPInConnection) iterator.next();
      if (existing.address.equals(address) && existing.port == port) {
       connection = existing;
       break;
      }
     }
     if (connection == null) {
      connection = new UDPInConnection(UDPInService.this, address, port);
      connection.setServer(new ByteArrayOutputStream());
      connection.setClient(((Element) getElement()).get(connection.getServer()));
      add(connection);
     }
    }
    // Transfer runs outside the lock, so other threads can use the connection list meanwhile.
    Transfer.run(packet, connection.getClient());
   }
   catch (final SocketException ex) {
    Start.logger.fine(ex.getMessage());
   }
   catch (final SocketTimeoutException ex) {
    Start.logger.fine(ex.getMessage());
   }
   catch (final UnknownHostException ex) {
    Start.logger.fine(ex.getMessage());
   }
   catch (final BreakException ex) {
   }
   catch (final Exception ex) {
    Start.logger.log(Level.SEVERE, ex.getMessage(), ex);
   }
  }
 }
}
