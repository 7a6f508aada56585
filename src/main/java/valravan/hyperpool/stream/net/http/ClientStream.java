package valravan.hyperpool.stream.net.http;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class ClientStream extends Stream {
 private static final char SP = ' ';
 private String method, file, version;
 public static final String GET = "GET";
 public static final String POST = "POST";
 public static final String HEAD = "HEAD";

 public ClientStream() {}

 public void setMethod(String method) {
  this.method = method;
 }

 public String getMethod() {
  return method;
 }

 public void setFile(String file) {
  this.file = file;
 }

 public String getFile() {
  return file;
 }

 public void setVersion(String version) {
  this.version = version;
 }

 public String getVersion() {
  return version;
 }

 public ClientStream(final Session context, final OutputStream outputstream) {
  super(context, outputstream);
 }

 /**
  * The request line is split on whitespace. Fewer than three tokens throws NoSuchElementException,
  * and tokens past the third are ignored.
  */
 public void head(final String s)
  throws IOException {
  final StringTokenizer stringtokenizer = new StringTokenizer(s);
  head(stringtokenizer.nextToken(), stringtokenizer.nextToken(), stringtokenizer.nextToken());
 }

 public void head(String line1, String line2, String line3)
  throws IOException {
  method = line1;
  file = line2;
  version = line3;
  super.head(method + SP + file + SP + version);
 }

 protected boolean isContent() {
  // A body is expected for POST with no length, for CONNECT, for a positive length, or for chunked
  // transfer.
  return method.equalsIgnoreCase(POST) && length == -1 || method.equalsIgnoreCase("connect") || length > 0 || isChunked;
 }

 /**
  * Returns the Accept-Language entry with the highest q. For example, "de;q=0.5, en-US" gives
  * en_US.
  */
 public Locale getLocale() {
  final String s = getFields().get("accept-language");
  if (s == null) return Locale.getDefault();
  final TreeMap treemap = new TreeMap();
  for (final StringTokenizer stringtokenizer = new StringTokenizer(s, ","); stringtokenizer.hasMoreTokens();) {
   String s1 = stringtokenizer.nextToken().trim();
   double d = 1.0D;
   final int i = s1.indexOf(";q=");
   if (i != -1) {
    try {
     d = Double.parseDouble(s1.substring(i + 3));
    }
    catch (final NumberFormatException _ex) {
     d = 0.0D;
    }
    s1 = s1.substring(0, i);
   }
   // Entries with q under 0.00005, with an unreadable q (taken as 0), or equal to "*" are skipped.
   // If none remain, the default locale is returned.
   if (d >= 5.0E-5 && !s1.equals("*")) {
    String s2 = s1;
    String s3 = "";
    String s4 = "";
    final int j = s1.indexOf('-');
    if (j != -1) {
     s2 = s1.substring(0, j);
     s3 = s1.substring(j + 1);
     final int k = s3.indexOf('-');
     if (k != -1) {
      s4 = s3.substring(k + 1);
      s3 = s3.substring(0, k);
     }
    }
    // The key is negated so firstKey holds the highest weight. With equal weights, a later entry
    // replaces an earlier one.
    treemap.put(Double.valueOf(-d), new Locale(s2, s3, s4));
   }
  }
  if (treemap.isEmpty()) return Locale.getDefault();
  return (Locale) treemap.get(treemap.firstKey());
 }

 protected void set()
  throws IOException {
  Session context = ((Connection) connection).getSession();
  context.setClient(outputstream);
  connection.getClient().outputstream = context.getClient();
  // Waiters on the session are woken only after the new session has been added to the connection.
  synchronized (session) {
   ((Connection) connection).add(context);
   session.notifyAll();
  }
 }

 protected void reconnect()
  throws IOException {
  synchronized (connection) {
   // Waits at most one hour while other sessions are pending on this connection, then replaces the
   // server stream.
   if (((Connection) connection).getSessions().size() > 1) try {
    connection.wait(3600000L);
   }
   catch (InterruptedException _ex) {
   }
  }
  connection.getServer().outputstream = null;
  connection.setServer(new valravan.hyperpool.stream.net.Stream(connection, session.getServer()));
  outputstream.close();
 }
}
