/*
 * Server side of the cache: when the origin answers 206, or 304 to a condition the cache added,
 * and a stored session is attached, the reply becomes a 200 built from the stored header fields
 * followed by the local file bytes. head swaps outputstream for a NullStream so the origin's
 * status line and fields are discarded, and header restores it before writing. Origin content that
 * follows, such as the rest of a range, is appended. lInt counts bytes read from the local file,
 * lExt bytes passing through content, and end adds both to the CacheService totals.
 */
package valravan.hyperpool.stream.net.http;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

import valravan.hyperpool.Start;
import valravan.hyperpool.stream.NullStream;

class CacheServerStream extends ServerStream {
 private OutputStream stream;
 private long lInt, lExt;

 CacheServerStream(final Session session, final OutputStream outStream) {
  super(session, outStream);
 }

 public void head(final String ver, final int code, final String descr)
  throws IOException {
  // A 304 passes through when notModified is true, since it answers the client's own condition.
  if ((code == 304 && !((CacheClientStream) session.getClient()).notModified || code == 206) && ((CacheSession) session).session != null) {
   stream = outputstream;
   outputstream = new NullStream(outputstream);
  }
  super.head(ver, code, descr);
 }

 public void header()
  throws IOException {
  if (stream == null) super.header();
  else {
   outputstream = stream;
   stream = null;
   super.head(getVersion(), 200, "");
   for (Iterator iterator = ((CacheSession) session).session.getServer().getFields().entrySet().iterator(); iterator.hasNext();) {
    final Map.Entry entry = (Map.Entry) iterator.next();
    field((String) entry.getKey(), (String) entry.getValue());
   }
   super.header();
   final InputStream input = new BufferedInputStream(new FileInputStream(((CacheClientStream) session.getClient()).localFile));
   try {
    int i;
    // Each local byte goes through super.content, bypassing this class's content, so it counts in
    // lInt and not lExt.
    while ((i = input.read()) != -1) {
     ++lInt;
     super.content(i);
    }
   }
   finally {
    try {
     input.close();
    }
    catch (Exception ex) {
    }
   }
   Start.logger.fine("file:" + session.getClient().getFile());
  }
 }

 public void content(final int i)
  throws IOException {
  ++lExt;
  super.content(i);
 }

 public void end() {
  super.end();
  ((CacheService) connection.element).add(lExt, lInt);
 }
}
