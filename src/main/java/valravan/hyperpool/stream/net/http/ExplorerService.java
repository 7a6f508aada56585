/*
 * Manages a size-limited cache directory and lets callers browse stored responses by content type
 * and date. Bytes held are tracked in receive: put and add grow it, remove shrinks it, fill and
 * clear reset it, and checkRemove allows eviction while it exceeds size MiB. Each cached file has
 * a twin at the same relative path under base, which delete removes with it. select and listFiles
 * search the base tree, reading each file as a stored Session and matching its Content-Type prefix
 * and modification date.
 */
package valravan.hyperpool.stream.net.http;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import valravan.hyperpool.Reader;
import valravan.hyperpool.Start;
import valravan.hyperpool.Utils;
import valravan.hyperpool.Writer;
import valravan.hyperpool.stream.FileService;
import valravan.hyperpool.stream.PeriodControl;

public class ExplorerService extends FileService implements ExplorerServiceMBean, Serializable {
 transient Reader reader;
 transient Writer writer;
 private transient String cache;
 private transient String base;
 /**
  * Limit for the whole cache in MiB; Long.MAX_VALUE disables counting.
  */
 private long size;
 /**
  * Largest single file in MiB; Long.MAX_VALUE accepts any size.
  */
 private long max;
 private transient long receive;

 public ExplorerService() {}

 public ExplorerService(final int mode, final Reader reader, final Writer writer, final String cache, final String base) {
  super(mode);
  this.reader = reader;
  this.writer = writer;
  this.cache = cache;
  this.base = base;
 }

 public void setSize(long size) {
  // Changing size once a directory is set repacks at once through pack.
  if (getDir() != null && this.size != size) {
   this.size = size;
   pack();
  }
  else this.size = size;
 }

 public long getSize() {
  return size;
 }

 public void setMax(final long max) {
  this.max = max;
 }

 public long getMax() {
  return max;
 }

 public boolean checkPut(final File file) {
  // Example: max 2 accepts files up to 2097152 bytes.
  return max == Long.MAX_VALUE || file.length() <= max * 1048576L;
 }

 public boolean checkRemove(final File file) {
  // Removal is allowed while the stored bytes exceed size MiB; Long.MAX_VALUE means no limit.
  return size != Long.MAX_VALUE && receive > size * 1048576L;
 }

 protected synchronized void delete(final File file) {
  // The base twin is removed before the cached file.
  super.delete(getBase(file));
  super.delete(file);
 }

 File getBase(final File file) {
  // dir2path here includes the cache subdirectory, so the relative part is taken below it and
  // placed under super.dir2path()/base. Example: root/cache/x/y gives root/base/x/y.
  return new File(Utils.getFile(new File(super.dir2path(), base)), file.getAbsolutePath().substring(Utils.getFile(new File(dir2path())).getAbsolutePath().length() + 1));
 }

 protected synchronized void add(final File file) {
  receive += file.length();
 }

 protected void put(final File file) {
  super.put(file);
  add(file);
 }

 public synchronized void remove(final File file) {
  super.remove(file);
  receive -= file.length();
 }

 public Connection getConnection() {
  return new ExplorerConnection(this);
 }

 protected synchronized void fill() {
  // A size of Long.MAX_VALUE means no limit, so nothing is counted and filling is skipped; the
  // scan counts as done, so pack and clear do not wait for it.
  if (size == Long.MAX_VALUE) {
   noscan = true;
   notifyAll();
   return;
  }
  receive = 0L;
  super.fill();
 }

 protected synchronized void clear() {
  super.clear();
  receive = 0L;
 }

 protected void clear(final File file) {
  // Clearing the cache root also clears the whole base tree.
  if (file.equals(Utils.getFile(new File(dir2path())))) super.clear(Utils.getFile(new File(super.dir2path(), base)));
  super.clear(file);
 }

 public String dir2path() {
  // Points FileService at the cache subdirectory; super.dir2path() still gives the root.
  return super.dir2path() + File.separatorChar + cache;
 }

 public void setAttribute(final String key, final Object value)
  throws Exception {
  if (key.equals(OPTIONS)) {
   // For OPTIONS the value is another ExplorerService whose size and max are copied.
   setSize(((ExplorerService) value).getSize());
   setMax(((ExplorerService) value).getMax());
  }
  super.setAttribute(key, value);
 }

 /**
  * Depth-first search for any matching file, returning at the first match.
  */
 private boolean sel(final File dir, final PeriodControl period, final String[] type) {
  final File[] group = dir.listFiles();
  if (group == null) return false;
  for (int i = 0; i < group.length; ++i) {
   // The scan returns false as soon as stopping is true. The yield gives other threads a turn between
   // entries.
   if (stopping) return false;
   Thread.yield();
   if (group[i].isFile()) {
    if (chk(group[i], period, type)) return true;
   }
   else {
    if (sel(group[i], period, type)) return true;
   }
  }
  return false;
 }

 public File[] select(File dir, final PeriodControl period, final String[] type) {
  // A null dir starts at the base root.
  if (dir == null) dir = Utils.getFile(new File(super.dir2path(), base));
  final List list = new ArrayList();
  final File[] group = dir.listFiles(new FileFilter() {
   public boolean accept(final File file) {
    return file.isDirectory();
   }
  });
  // listFiles gives null for a path it cannot list, and that null is returned.
  if (group == null) return null;
  for (int i = 0; i < group.length; ++i) {
   if (stopping) return null;
   Thread.yield();
   // Only top-level directories holding a match somewhere below are returned.
   if (sel(group[i], period, type)) list.add(group[i]);
  }
  return (File[]) list.toArray(new File[0]);
 }

 public long lastModified(final File file) {
  return file.lastModified();
 }

 public File[] listFiles(File dir, final PeriodControl period, final String[] type) {
  if (dir == null) dir = Utils.getFile(new File(super.dir2path(), base));
  return dir.listFiles(new FileFilter() {
   public boolean accept(final File file) {
    return file.isFile() && chk(file, period, type);
   }
  });
 }

 private boolean chk(File file, PeriodControl period, String[] type) {
  try {
   final String mime = ((Session) reader.getObject(file)).getServer().getFields().get("content-type");
   if (mime == null) return false;
   // The first matching prefix decides: e.g. types {"image/"} with image/png return the period
   // check on the file's date.
   for (int i = 0; i < type.length; ++i) if (mime.startsWith(type[i])) return period.check(new Date(file.lastModified()));
   return false;
  }
  catch (final Exception ex) {
   // An unreadable file is logged and counts as no match.
   Start.logger.log(Level.SEVERE, ex.getMessage(), ex);
   return false;
  }
 }
}
