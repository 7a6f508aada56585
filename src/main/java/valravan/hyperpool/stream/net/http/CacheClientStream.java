package valravan.hyperpool.stream.net.http;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import valravan.hyperpool.Utils;

class CacheClientStream extends FileStream {
 private static final String IFMODS = "If-Modified-Since";
 private String modifiedSince;
 private boolean bypass;
 /**
  * True when the client's own date matched the stored one, so CacheServerStream lets a 304 reach
  * the client unchanged.
  */
 boolean notModified;

 CacheClientStream(final Session session, final OutputStream outputstream) {
  super(session, outputstream, Utils.getFile(new File(((CacheService) session.connection.element).dir2path(), ((CacheService) session.connection.element).cache)));
 }

 public void header()
  throws IOException {
  // check runs before super.header so its fields are written inside the header.
  check();
  super.header();
 }

 private void check()
  throws IOException {
  if (bypass) {
   if (modifiedSince != null) super.field(IFMODS, modifiedSince);
   return;
  }
  if (!localFile.exists()) return;
  final File base = ((CacheService) session.connection.element).getBase(localFile);
  if (!base.exists()) return;
  if (base.isDirectory()) return;
  try {
   final Session cacheSession = (Session) ((CacheService) this.connection.element).reader.getObject(base);
   if (!cacheSession.getClient().getFile().equals(getFile())) return;
   final String lastModified = cacheSession.getServer().getFields().get("last-modified");
   if (lastModified == null) return;
   // The client already holds this version, so its condition is forwarded and no stored session is
   // attached.
   if (modifiedSince != null && modifiedSince.equals(lastModified)) {
    notModified = true;
    super.field(IFMODS, modifiedSince);
    return;
   }
   final String contentLength = cacheSession.getServer().getFields().get("content-length");
   if (contentLength == null) return;
   // Example: local file 400 bytes, stored content-length 1000 gives "Range: bytes=400-", asking
   // for the remaining 600 bytes, but only if the server advertised byte ranges.
   if (localFile.length() < Long.parseLong(contentLength)) {
    final String acceptRanges = cacheSession.getServer().getFields().get("accept-ranges");
    if (acceptRanges == null) return;
    if (!acceptRanges.equalsIgnoreCase("bytes")) return;
    field("Range", "bytes=" + localFile.length() + "-");
   }
   else {
    super.field(IFMODS, lastModified);
   }
   ((CacheSession) session).session = cacheSession;
  }
  catch (final Exception ex) {
  }
 }

 public void field(final String key, final String value)
  throws IOException {
  if (key.equalsIgnoreCase("Pragma") && value.equalsIgnoreCase("no-cache") || key.equalsIgnoreCase("Range")) {
   bypass = true;
  }
  if (key.equalsIgnoreCase(IFMODS)) modifiedSince = value;
  else super.field(key, value);
 }
}
