/*
 * Mirrors an HTTP response body into a local file while passing every byte on to the parent
 * stream. header picks the target file from the client-side FileStream. It opens a fresh file for
 * a 200 reply, or an appending one when a content-range reply starts at or before the file's
 * current length. content and flush feed that file stream, and end closes it and then either keeps
 * the file through the service or drops it.
 */
package valravan.hyperpool.stream.net.http;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.StringTokenizer;

import valravan.hyperpool.Utils;
import valravan.hyperpool.stream.FileService;

public class ExplorerStream extends ServerStream {
 private OutputStream stream;
 private long skip;
 public ExplorerStream() {}
 ExplorerStream(Session session,OutputStream output) {
  super(session,output);
 }
 @Override
 public void header() throws IOException {
  super.header();
  File file=((FileStream)session.getClient()).localFile;
  // Only GET replies are saved, and an existing directory at the target path is left alone.
  if (session.getClient().getMethod()==null||!session.getClient().getMethod().equalsIgnoreCase(ClientStream.GET)||file.exists()&&!file.isFile()) return;
  if (file.exists()) ((FileService)connection.element).remove(file);
  // Any exception in the steps below is swallowed; if it happens before a stream is opened, the
  // body is only forwarded and not saved.
  try {
   if (getCode()==200) {
    // Climbs until an ancestor exists or the service root is reached; a plain file there would
    // make mkdirs fail, so it is dropped from the service and deleted.
    for (File current=file;;) {current=current.getParentFile();if (current.exists()||Utils.getFile(new File(((FileService)connection.element).dir2path())).equals(current)) {
     if (current.isFile()) {((FileService)connection.element).remove(current);current.delete();}
     break;
    }}
    file.getParentFile().mkdirs();
    stream=new BufferedOutputStream(new FileOutputStream(file));
   }else {
    String line=getFields().get("content-range");
    if (line!=null&&line.startsWith("bytes")) {
     // For "bytes 600-999/2000" the first token is "bytes", and the token up to "-" then gives
     // 600.
     StringTokenizer tokenizer=new StringTokenizer(line);tokenizer.nextToken();
     long start=Long.parseLong(tokenizer.nextToken("-").trim());
     if (start<=file.length()) {
      stream=new BufferedOutputStream(new FileOutputStream(file,true));
      // If the file already holds 1000 bytes and the range starts at 600, the first 400 body bytes
      // are skipped, so appending resumes at byte 1000.
      skip=file.length()-start;
      return;
     }
    }
    file.setLastModified(new Date().getTime());
    ((ExplorerService)connection.element).add(file);
   }
  }catch (Exception e) {}
 }
 @Override
 public void content(int data) throws IOException {
  // Skipped bytes are withheld from the file only; super.content still receives every byte.
  if (stream!=null)
   if (skip>0) skip--;
    else stream.write(data);
  super.content(data);
 }
 @Override
 public void flush() throws IOException {
  if (stream!=null) stream.flush();
  super.flush();
 }
 @Override
 public void end() {
  if (stream!=null) {
   try {stream.close();}catch (Exception e) {}
   File file=((FileStream)session.getClient()).localFile;
   // checkPut decides whether the saved file is kept; otherwise delpath discards it.
   if (((FileService)connection.element).checkPut(file)) {
    File base=((ExplorerService)connection.element).getBase(file);
    if (getCode()==200) {
     File current=base;
     // As in header, a plain file where a directory is needed is deleted.
     for (;;) {current=current.getParentFile();if (current.exists()) break;}
     if (current.isFile()) current.delete();
     // Chunked encoding is removed from the fields before they are stored with putObject.
     String chunked=getFields().get("transfer-encoding");
     if (chunked!=null&&chunked.equalsIgnoreCase("chunked")) getFields().remove("transfer-encoding");
     try {((ExplorerService)connection.element).writer.putObject(session,base);}catch (Exception e) {}
    }else {
     if (base.exists()) base.setLastModified(new Date().getTime());
    }
    ((ExplorerService)connection.element).add(file);
    ((FileService)connection.element).pack();
   }else ((FileService)connection.element).delpath(file);
  }
  super.end();
 }
}
