/*
 * Writes an HTTP request's start line and records its method, target and version for later use.
 * head(String) splits the line on whitespace into three tokens, and the three-argument head stores
 * them and writes them joined by single spaces. isContent decides whether a body follows,
 * getLocale picks the preferred language, and set and reconnect hand the stream over between
 * sessions of a Connection.
 */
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

 public ClientStream(final Session session, final OutputStream outputstream) {
  super(session, outputstream);
 }

 public void head(final String s)
  throws IOException {
  final StringTokenizer stringtokenizer = new StringTokenizer(s);
  // Fewer than three tokens throws NoSuchElementException; tokens after the third are ignored.
  head(stringtokenizer.nextToken(), stringtokenizer.nextToken(), stringtokenizer.nextToken());
 }

 public void head(String method, String file, String version)
  throws IOException {
  this.method = method;
  this.file = file;
  this.version = version;
  super.head(method + SP + file + SP + version);
 }

 protected boolean isContent() {
  // A body is expected for POST without a length (-1), any CONNECT, a positive Content-Length or
  // chunked encoding.
  return method.equalsIgnoreCase(POST) && length == -1 || method.equalsIgnoreCase("connect") || length > 0 || isChunked;
 }

 /**
  * Returns the Accept-Language entry with the highest q. For example, "de;q=0.5, en-US" gives
  * en_US.
  */
 public Locale getLocale() {
  final String header = getFields().get("accept-language");
  if (header == null) return Locale.getDefault();
  final TreeMap byWeight = new TreeMap();
  for (final StringTokenizer stringtokenizer = new StringTokenizer(header, ","); stringtokenizer.hasMoreTokens();) {
   String entry = stringtokenizer.nextToken().trim();
   // A missing q counts as 1.0; an unparseable one counts as 0 and drops the entry below.
   double q = 1.0D;
   final int i = entry.indexOf(";q=");
   if (i != -1) {
    try {
     q = Double.parseDouble(entry.substring(i + 3));
    }
    catch (final NumberFormatException e) {
     q = 0.0D;
    }
    entry = entry.substring(0, i);
   }
   if (q >= 5.0E-5 && !entry.equals("*")) {
    String language = entry;
    String country = "";
    String variant = "";
    final int j = entry.indexOf('-');
    if (j != -1) {
     language = entry.substring(0, j);
     // Example: "zh-Hant-TW" gives language zh, country Hant and variant TW.
     country = entry.substring(j + 1);
     final int k = country.indexOf('-');
     if (k != -1) {
      variant = country.substring(k + 1);
      country = country.substring(0, k);
     }
    }
    // Negated weights make the TreeMap's first key the highest q; equal weights overwrite, so in
    // "en, de" the later de wins.
    byWeight.put(Double.valueOf(-q), new Locale(language, country, variant));
   }
  }
  if (byWeight.isEmpty()) return Locale.getDefault();
  return (Locale) byWeight.get(byWeight.firstKey());
 }

 protected void set()
  throws IOException {
  // Hands output over to the connection's next session: it writes to this stream's output, the
  // connection's client becomes the new session's client, and threads waiting on the current
  // session are woken once it is added.
  Session next = ((Connection) connection).getSession();
  next.setClient(outputstream);
  connection.getClient().outputstream = next.getClient();
  synchronized (session) {
   ((Connection) connection).add(next);
   session.notifyAll();
  }
 }

 protected void reconnect()
  throws IOException {
  // While more than one session is pending, waits for a notify or up to 3600000 ms, then gives the
  // connection a new net Stream over this session's server before closing the output.
  synchronized (connection) {
   if (((Connection) connection).getSessions().size() > 1) try {
    connection.wait(3600000L);
   }
   catch (InterruptedException e) {
   }
  }
  connection.getServer().outputstream = null;
  connection.setServer(new valravan.hyperpool.stream.net.Stream(connection, session.getServer()));
  outputstream.close();
 }
}
