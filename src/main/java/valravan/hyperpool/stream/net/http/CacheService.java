/*
 * Holds the cache directory settings and the byte counters shared by the cache streams. dir is
 * stored with '/' separators and turned into a platform path by dir2path; cache and base name
 * subdirectories under it. add sums counts from finished responses and publishes them as the
 * ACTION attribute in the order lInt, lExt.
 */
package valravan.hyperpool.stream.net.http;

import java.io.File;

import valravan.hyperpool.Reader;
import valravan.hyperpool.Utils;

public class CacheService extends Service implements CacheServiceMBean {
transient Reader reader;
transient String cache;
private transient String base;
private String dir;
/**
 * Setting ACTION resets both counters to these starting values.
 */
private transient long lExt = 1, lInt = 0;

public CacheService() {}

public CacheService(final Reader reader, final String cache, final String base) {
 this.reader = reader;
 this.cache = cache;
 this.base = base;
}

public String getDir() {
 return dir;
}

public void setDir(final String dir) {
 this.dir = dir;
}

String dir2path() {
 return dir.replace('/', File.separatorChar);
}

private void path2dir(final String path) {
 setDir(path.replace(File.separatorChar, '/'));
}

public Connection getConnection() {
 return new CacheConnection(this);
}

synchronized void add(final long delExt, final long delInt) {
 lExt += delExt;
 lInt += delInt;
 sendAttribute("ACTION", new Long[] {Long.valueOf(lInt), Long.valueOf(lExt)});
}

File getBase(final File file) {
 // Maps a file under the cache directory to the same relative path under base; the +1 drops the
 // separator. Example: root/cache/a/b gives root/base/a/b.
 return new File(Utils.getFile(new File(dir2path(), base)), file.getAbsolutePath().substring(Utils.getFile(new File(dir2path(), cache)).getAbsolutePath().length() + 1));
}

public synchronized void setAttribute(String key, Object value)
 throws Exception {
 if (key.equals("dir")) path2dir((String) value);
 else {
  if (key.equals("ACTION")) {
   lExt = 1;
   lInt = 0;
  }
  // Any key except dir stores the current counters, whatever value was passed.
  super.setAttribute(key, new Long[] {Long.valueOf(lInt), Long.valueOf(lExt)});
 }
}

public String getPath() {
 return dir2path();
}
}
