/*
 * Maps a request URL to a file under the cache directory. head joins the path segments from index
 * 1 into a relative path and falls back to counter-named files when that name is unusable, and
 * inside keeps every result within the directory.
 */
package valravan.hyperpool.stream.net.http;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class FileStream extends PathStream {
 private File dir;
 private static long count=System.currentTimeMillis();
 public transient File localFile;
 public FileStream() {}
 public FileStream(Session session,OutputStream output,File dir) {
  super(session,output);this.dir=dir;
 }
 @Override
 public void head(String method,String url,String version) throws IOException {
  super.head(method,url,version);
  // A segment such as "user@host:8080" becomes "host#8080".
  int index=path[1].indexOf('@');if (index!=-1) path[1]=path[1].substring(index+1);
  path[1]=path[1].replace(':','#');
  String relative="";
  int i=1;
  for (;i<path.length-1;i++) relative+=path[i]+File.separatorChar;
  relative+=path[i];
  boolean unsafe=false;
  for (char c:":;\"*><|".toCharArray())
   if (relative.indexOf(c)!=-1) {
    unsafe=true;
    break;
   }
  File file=null;
  // The 254-character limit counts the absolute dir path plus the raw relative path, measured
  // before "%20" is replaced.
  if (!unsafe&&(dir.getAbsolutePath()+relative).length()<=254)
   file=new File(dir,relative.replace("%20"," ").replace("?","#"));
  // Numbered fallback, first under the host folder and then directly under dir; count starts at
  // the class-load time in milliseconds and grows by one per use.
  if (file==null||!inside(file)) file=new File(dir,path[1]+File.separatorChar+String.valueOf(count++));
  if (!inside(file)) file=new File(dir,String.valueOf(count++));
  localFile=file;
 }
 private boolean inside(File file) throws IOException {
  String base=dir.getCanonicalPath();
  // The trailing separator stops "/cache2" from passing as inside "/cache".
  if (!base.endsWith(File.separator)) base+=File.separator;
  return file.getCanonicalPath().startsWith(base);
 }
}
