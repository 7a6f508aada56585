/*
 * Keeps an index of the files under one directory, while a subclass decides through checkPut which
 * scanned files are indexed and through checkRemove which old ones are deleted. fill() runs this
 * object on a low-priority thread. run() walks the tree, indexes or deletes each file, trims
 * through zap() and then sets noscan. The flags noscan, nozap and clearing tell whether background
 * work is idle. setDir, pack and clear test them under this object's monitor and wait until the
 * jobs call notifyAll. noscan and nozap start false, so this waiting lasts until the first run()
 * has set both. get() returns one chunk of a file from an offset.
 */
package valravan.hyperpool.stream;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

import valravan.hyperpool.Start;
import valravan.hyperpool.Utils;

/**
 * Disk cache kept under dir. cache holds at most cachesize files, oldest first. On start a
 * minimum-priority thread scans the directory, then zap() trims from the oldest file.
 */
abstract public class FileService extends Service implements FileServiceMBean, Runnable, Serializable {
    private transient int cachesize;
    /**
     * Transient, so it is null after the no-arg constructor or deserialization. Every method that
     * uses it needs the cachesize constructor.
     */
    private transient SortedSet<File> cache;
    private String dir;
    /**
     * True while no scan is running. It stays false until the first run() ends.
     */
    protected boolean noscan;
    private boolean nozap;
    private boolean clearing;
    /**
     * Checked in the scan, zap and clear loops so they stop early. Set by stop() and setDir().
     */
    protected boolean stopping;
    /**
     * Upper bound on bytes returned by one get() call: 100*1024 = 102400.
     */
    static private int BUFFER = 100*1024;
    /**
     * Filled by getOptions() with platform separators and read back by setAttribute(OPTIONS).
     */
    public String path;
    public FileService() {
    }
    public FileService(int cachesize) {
        this.cachesize = cachesize;
        cache = new TreeSet<File>(new Comparator<File>() {
                                    public int compare(File f,File s) {
                                        // A TreeSet treats a result of 0 as a duplicate, so equal
                                        // modification times fall back to the path. Two files both
                                        // stamped 5000 then stay as separate entries, ordered by
                                        // path.
                                        long n = f.lastModified()-s.lastModified();
                                        if(n == 0) {
                                            return f.getPath().compareTo(s.getPath());
                                        } else
                                            return n < 0 ? -1 : 1;
                                    }
                                }
                                );
    }
    public String getDir() {
        return dir;
    }
    /**
     * Without a cache (no-arg constructor) only the field is set. A different path stops scan, zap
     * and clear, waits for them, empties the cache and rescans through pack().
     */
    public synchronized void setDir(String path) {
        if(cache == null) {
            dir = path;
        } else {
            // The first assignment, or the same path again, only records it, with no rescan.
            if((dir == null) || dir.equals(path))
                dir = path;
            else {
                stopping = true;
                // wait until scanning, zapping and clearing are finished
                while(!noscan || !nozap || clearing)
                    try {
                        // wait() releases the monitor so run(), zap() and clear() can enter their
                        // synchronized blocks and notify. An interrupt is ignored and the
                        // condition is checked again.
                        wait();
                    } catch(InterruptedException ex) {
                    }
                // Reset before pack() so the new scan is not cut short at once.
                stopping = false;
                dir = path;
                cache.clear();
                pack();
            }
            // Runs in both branches whenever a cache exists, so the directory is there for later
            // scans and writes.
            Utils.getFile(new File(path.replace('/',File.separatorChar))).mkdirs();
        }
    }
    public String dir2path() {
        return dir.replace('/',File.separatorChar);
    }
    public void path2dir(String path) {
        setDir(path.replace(File.separatorChar,'/'));
    }
    public void run() {
        File dirfile = Utils.getFile(new File(dir2path()));
        // A missing directory skips scanning, but zap() still runs and marks nozap done.
        if(dirfile.exists())
            scan(dirfile);
        zap();
        synchronized(this) {
            noscan = true;
            notifyAll();
        }
    }
    /**
     * Depth first. An empty or unlistable folder is handed to delete(), which also removes empty
     * parents up to dir.
     */
    private void scan(File folder) {
        File[] entries = folder.listFiles();
        if((entries == null) || (entries.length == 0)) {
            delete(folder);
            return;
        }
        
        for(int i=0;i<entries.length;i++) {
            // Returning here leaves the remaining entries unindexed and undeleted.
            if(stopping)
                return;
            Thread.yield();
            if(entries[i].isFile()) {
                if(checkPut(entries[i]))
                    put(entries[i]);
                else
                    delete(entries[i]);
            } else
                scan(entries[i]);
        }
    }
    /**
     * Returns true to index a file found on disk. On false, scan() deletes that file.
     */
    public abstract boolean checkPut(File file);
    /**
     * Starts at most one background job. It rescans when the cache is empty, otherwise it zaps. The
     * flag is claimed under the lock, so a concurrent call returns at once. A copy without a cache
     * (the options a window edits) has nothing to pack.
     */
    public void pack() {
        synchronized(this) {
            if(cache == null || !noscan || !nozap || clearing)
                return;
            if(cache.size() == 0)
                noscan = false;
            else
                nozap = false;
        }
        // Same test as inside the lock. An empty cache clears noscan and starts a full scan, and a
        // non-empty one clears nozap and trims on a new thread.
        if(cache.size() == 0)
            fill();
        else
            new Thread() {
                public void run() {
                    zap();
                }
            }.start();
    }
    /**
     * Runs on the filler thread from run() or on its own thread from pack().
     */
    protected void zap() {
        File oldest;
        // cache.first() is the oldest file. Trimming stops at the first file checkRemove keeps,
        // since the rest are newer.
        while(!stopping && (cache.size() > 0)) {
            Thread.yield();
            oldest = cache.first();
            if(checkRemove(oldest)) {
                remove(oldest);
                delete(oldest);
            } else
                break;
        }
        synchronized(this) {
            // Reports whether the directory still has entries, then releases waiters in setDir,
            // pack and clear.
            sendAttribute(ZAP,getFileData());
            nozap = true;
            notifyAll();
        }
    }
    /**
     * Returns true when the oldest file should leave both the index and the disk.
     */
    public abstract boolean checkRemove(File file);
    synchronized protected void delete(File file) {
        delpath(file);
    }
    /**
     * Deletes the file, then climbs through each parent that became empty and stops at dir itself.
     * Example: with dir/a/b/f the only file, it deletes f, then b, then a, and keeps dir.
     */
    public void delpath(File file) {
        if(file.equals(Utils.getFile(new File(dir.replace('/',File.separatorChar)))))
            return;
        file.delete();
        file = file.getParentFile();
        if(file == null)
            return;
        File[] files = file.listFiles();
        if(files == null)
            return;
        if(files.length == 0)
            delpath(file);
    }
    protected void clear() {
        synchronized(this) {
            // A second concurrent clear returns at once instead of waiting.
            if(clearing)
                return;
            // Deleting must not overlap a running scan or zap.
            while(!noscan || !nozap)
                try {
                    wait();
                } catch(InterruptedException ex) {
                }
            clearing = true;
        }
        clear(Utils.getFile(new File(dir2path())));
        cache.clear();
        synchronized(this) {
            // Lets setDir and other waiters proceed.
            clearing = false;
            notifyAll();
        }
    }
    /**
     * Removes files and subfolders recursively but keeps the dir root itself. If stopping is set,
     * the walk ends with only part of the tree deleted.
     */
    protected void clear(File folder) {
        File[] entries = folder.listFiles();
        
        if(entries != null)
            for(int i=0;i<entries.length;i++) {
                if(stopping)
                    return;
                Thread.yield();
                if(entries[i].isFile())
                    entries[i].delete();
                else
                    clear(entries[i]);
            }
        if(!folder.equals(Utils.getFile(new File(dir.replace('/',File.separatorChar)))))
            folder.delete();
    }
    /**
     * Synchronized with remove() and delete() because the TreeSet is shared between the scan
     * thread, zap thread and callers.
     */
    synchronized protected void put(File file) {
        cache.add(file);
        // Over capacity the newest entry leaves the cache but stays on disk.
        if(cache.size() > cachesize)
            cache.remove(cache.last());
        Start.logger.finest("cache.size:"+cache.size());
    }
    synchronized public void remove(File file) {
        cache.remove(file);
        Start.logger.finest("cache.size:"+cache.size());
    }
    /**
     * Starts run() on a new thread at minimum priority so the scan yields to other work.
     */
    protected void fill() {
        Thread filler = new Thread(this);
        filler.setPriority(Thread.MIN_PRIORITY);
        filler.start();
    }
    public void start() throws Exception {
        super.start();
        // A start after stop() scans and zaps again.
        stopping = false;
        fill();
    }
    public synchronized void stop() throws Exception {
        // Seen by running scan, zap and clear loops, which then return.
        stopping = true;
        super.stop();
    }
    /**
     * Skips start bytes, then copies byte by byte, yielding between reads. It returns fewer than
     * BUFFER bytes when the file ends first.
     */
    public byte[] get(File file,long start) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        in.skip(start);
        int b;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        
        for(int i=0;i<BUFFER;i++) {
            Thread.yield();
            b = in.read();
            
            if(b == -1)
                break;
            out.write(b);
        }
        in.close();
        out.close();
        return out.toByteArray();
    }
    public void setAttribute(String key,Object value) throws Exception {
        // The value is an options object whose path field holds the new directory. Switching goes
        // through setDir and may rescan.
        if(key.equals(OPTIONS))
            path2dir(((FileService)value).path);
        else {
            // CLEAR empties the directory first. The key is then forwarded with the current
            // FileData instead of the given value.
            if(key.equals(CLEAR))
                clear();
            super.setAttribute(key,getFileData());
        }
    }
    protected FileData getFileData() {
        File file = Utils.getFile(new File(dir.replace('/',File.separatorChar)));
        // True only when the directory exists and lists at least one entry.
        return new FileData(file.exists() && (file.list().length > 0));
    }
    /**
     * Returns this object with path set. cache and cachesize are transient, so a serialized copy
     * carries no cache, only fields such as dir and path.
     */
    public FileService getOptions() {
        path = dir.replace('/',File.separatorChar);
        return this;
    }
}
