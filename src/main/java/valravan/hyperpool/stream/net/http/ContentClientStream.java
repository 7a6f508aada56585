/*
 * Picks the output line for a request by the content type of its target. For http GET and POST it
 * first sends a HEAD request for the same path over a side connection and reads the returned
 * Content-Type; the MIME type without parameters is sent as the seek attribute and mapped to a
 * line by the ListSelector. Other requests, or a reply without Content-Type, use the selector's
 * default line. When the line differs from the connection's current one, the old output is
 * reconnected and a new one obtained before the request line is written.
 */
package valravan.hyperpool.stream.net.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import valravan.hyperpool.Element;
import valravan.hyperpool.ElementMBean;
import valravan.hyperpool.Start;
import valravan.hyperpool.stream.ListSelector;
import valravan.hyperpool.stream.Selector;

class ContentClientStream extends ClientStream {
 ContentClientStream(final Session session, final OutputStream outputstream) {
  super(session, outputstream);
 }

 public void head(String method, String path, String version)
  throws IOException {
  URL url;
  try {
   url = new URL(path);
  }
  catch (MalformedURLException ex) {
   url = new URL("https://" + path);
  }
  int line;
  if (url.getProtocol().equalsIgnoreCase("http") && (method.equalsIgnoreCase(GET) || method.equalsIgnoreCase(POST))) {
   // The HEAD connection is built on first use and again once its client output is null; its
   // element is the group object at the default index.
   if (((ContentConnection) connection).headConnection == null || ((ContentConnection) connection).headConnection.getClient().outputstream == null) {
    final Service contentHeadService = new ContentHeadService();
    contentHeadService.setElement((ElementMBean) ((Selector) connection.element).getGroup().getObjects().get(((Selector) connection.element).getDef()).getObject());
    ((ContentConnection) connection).headConnection = (Connection) ((valravan.hyperpool.stream.net.Stream) contentHeadService.get(connection.getServer())).connection;
   }
   ClientStream clientStream = (ClientStream) ((ContentConnection) connection).headConnection.getClient().outputstream;
   clientStream.head(HEAD, path, version);
   clientStream.field("Host", url.getAuthority());
   clientStream.field("User-Agent", Start.SYSTEM_NAME + '/' + Start.VERSION);
   clientStream.header();
   ((ContentConnection) connection).headConnection.getClient().flush();
   // Waits for a notify or up to 60000 ms while more than one session is pending; fields are read
   // afterwards either way.
   synchronized (((ContentConnection) connection).headConnection) {
    if (((ContentConnection) connection).headConnection.getSessions().size() > 1) try {
     ((ContentConnection) connection).headConnection.wait(60000);
    }
    catch (InterruptedException e) {
    }
   }
   final String type = clientStream.session.getServer().getFields().get("content-type");
   if (type == null) {
    line = ((Selector) connection.element).getDef();
   }
   else {
    int i = type.indexOf(';');
    // Example: "text/html; charset=utf-8" gives text/html.
    String mime = i == -1 ? type : type.substring(0, i);
    ((Element) connection.element).sendAttribute("seek", mime);
    line = ((ListSelector) connection.element).getIndex(mime);
   }
  }
  else {
   line = ((Selector) connection.element).getDef();
  }
  if (((ContentConnection) connection).index != line) {
   if (outputstream != null) reconnect();
   ((ContentConnection) connection).index = line;
   outputstream = ((Selector) connection.element).get(connection.getServer(), line);
  }
  super.head(method, path, version);
 }

 public void close()
  throws IOException {
  super.close();
  // Errors closing the HEAD connection are ignored, including when none was ever created.
  try {
   ((ContentConnection) connection).headConnection.getClient().close();
  }
  catch (Exception ex) {
  }
 }
}
