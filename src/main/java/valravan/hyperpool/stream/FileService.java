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
 * Disk cache kept under dir. map holds at most cachesize files, oldest first. On start a
 * minimum-priority thread scans the directory, then zap() trims from the oldest file.
 */
abstract public class FileService extends Service implements FileServiceMBean, Runnable, Serializable {
    private transient int cachesize;
    private transient SortedSet<File> map;
    private String dir;
    protected boolean noscan;
    private boolean nozap;
    private boolean clear;
    protected boolean stopping;
    static private int BUFFER = 100*1024;
    public String path;
    public FileService() {
    }
    public FileService(int nCACHESIZE) {
        cachesize = nCACHESIZE;
        // Orders by lastModified and breaks ties by path, so files sharing a timestamp are all
        // kept. The long difference is reduced to its sign to avoid int overflow.
        map = new TreeSet<File>(new Comparator<File>() {
                                    public int compare(File f,File s) {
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
     * Without a map (no-arg constructor) only the field is set. A different path stops scan, zap
     * and clear, waits for them, empties the map and rescans through pack().
     */
    public synchronized void setDir(String path) {
        if(map == null) {
            dir = path;
        } else {
            if((dir == null) || dir.equals(path))
                dir = path;
            else {
                // Makes scan, zap and clear(File) return early, so the wait below can end.
                stopping = true;
                // wait until scanning, zapping and clearing are finished
                while(!noscan || !nozap || clear)
                    try {
                        wait();
                    } catch(InterruptedException ex) {
                    }
                stopping = false;
                dir = path;
                map.clear();
                pack();
            }
            // The directory is created even when the path is unchanged.
            Utils.getFile(new File(path.replace('/',File.separatorChar))).mkdirs();
        }
    }
    public String dir2path() {
        return dir.replace('/',File.separatorChar);
    }
    public void path2dir(String path) {
        setDir(path.replace(File.separatorChar,'/'));
    }
    /**
     * Body of the filler thread. noscan becomes true only after zap() ends, so pack() and setDir
     * see the scan as running until then.
     */
    public void run() {
        File dirfile = Utils.getFile(new File(dir2path()));
        if(dirfile.exists())
            scan(dirfile);
        zap();
        synchronized(this) {
            noscan = true;
            notifyAll();
        }
    }
    /**
     * Empty or unlistable directories are deleted; delpath never removes the cache root. Files
     * refused by checkPut are deleted from disk.
     */
    private void scan(File etalon) {
        File[] etalons = etalon.listFiles();
        if((etalons == null) || (etalons.length == 0)) {
            delete(etalon);
            return;
        }
        
        for(int i=0;i<etalons.length;i++) {
            if(stopping)
                return;
            // Yields so the low-priority scan leaves CPU to request threads.
            Thread.yield();
            if(etalons[i].isFile()) {
                if(checkPut(etalons[i]))
                    put(etalons[i]);
                else
                    delete(etalons[i]);
            } else
                scan(etalons[i]);
        }
    }
    public abstract boolean checkPut(File file);
    /**
     * Starts at most one background job. It rescans when the map is empty, otherwise it zaps. The
     * flag is claimed under the lock, so a concurrent call returns at once. A copy without a map
     * (the options a window edits) has nothing to pack.
     */
    public void pack() {
        synchronized(this) {
            if(map == null || !noscan || !nozap || clear)
                return;
            if(map.size() == 0)
                noscan = false;
            else
                nozap = false;
        }
        if(map.size() == 0)
            fill();
        else
            new Thread() {
                public void run() {
                    zap();
                }
            }.start();
    }
    protected void zap() {
        File etalon;
        // map.first() is the oldest file. Trimming stops at the first file checkRemove keeps,
        // since the rest are newer.
        while(!stopping && (map.size() > 0)) {
            Thread.yield();
            etalon = map.first();
            if(checkRemove(etalon)) {
                remove(etalon);
                delete(etalon);
            } else
                break;
        }
        synchronized(this) {
            // ZAP is sent even when zapping was cut short by stopping.
            sendAttribute(ZAP,getFileData());
            nozap = true;
            notifyAll();
        }
    }
    public abstract boolean checkRemove(File file);
    synchronized protected void delete(File file) {
        delpath(file);
    }
    /**
     * Deletes the file, then climbs and deletes each parent left empty, stopping at the cache
     * root. Example: root/a/b/f with nothing else in a or b removes f, b and a.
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
    /**
     * Returns if a clear is already running. Otherwise waits for scan and zap, then deletes
     * everything under dir outside the lock; the root itself is kept.
     */
    protected void clear() {
        synchronized(this) {
            if(clear)
                return;
            while(!noscan || !nozap)
                try {
                    wait();
                } catch(InterruptedException ex) {
                }
            clear = true;
        }
        clear(Utils.getFile(new File(dir2path())));
        map.clear();
        synchronized(this) {
            clear = false;
            notifyAll();
        }
    }
    protected void clear(File etalon) {
        File[] etalons = etalon.listFiles();
        
        if(etalons != null)
            for(int i=0;i<etalons.length;i++) {
                if(stopping)
                    return;
                Thread.yield();
                if(etalons[i].isFile())
                    etalons[i].delete();
                else
                    clear(etalons[i]);
            }
        if(!etalon.equals(Utils.getFile(new File(dir.replace('/',File.separatorChar)))))
            etalon.delete();
    }
    synchronized protected void put(File file) {
        map.add(file);
        // Over capacity the newest entry leaves the map but stays on disk.
        if(map.size() > cachesize)
            map.remove(map.last());
        Start.logger.finest("map.size:"+map.size());
    }
    synchronized public void remove(File file) {
        map.remove(file);
        Start.logger.finest("map.size:"+map.size());
    }
    protected void fill() {
        Thread filter = new Thread(this);
        filter.setPriority(Thread.MIN_PRIORITY);
        filter.start();
    }
    public void start() throws Exception {
        super.start();
        // A start after stop() scans and zaps again.
        stopping = false;
        fill();
    }
    /**
     * Running scan and zap threads see stopping and exit at their next check.
     */
    public synchronized void stop() throws Exception {
        stopping = true;
        super.stop();
    }
    /**
     * Returns up to BUFFER (100 KiB) bytes starting at offset start; the array is shorter at end
     * of file.
     */
    public byte[] get(File file,long start) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        in.skip(start);
        int out;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        
        for(int i=0;i<BUFFER;i++) {
            Thread.yield();
            out = in.read();
            
            if(out == -1)
                break;
            o.write(out);
        }
        in.close();
        o.close();
        return o.toByteArray();
    }
    /**
     * OPTIONS carries another FileService whose path becomes the new directory. Every other key,
     * after CLEAR has wiped the cache, is forwarded with the current FileData instead of the
     * passed value.
     */
    public void setAttribute(String key,Object value) throws Exception {
        if(key.equals(OPTIONS))
            path2dir(((FileService)value).path);
        else {
            if(key.equals(CLEAR))
                clear();
            super.setAttribute(key,getFileData());
        }
    }
    protected FileData getFileData() {
        File file = Utils.getFile(new File(dir.replace('/',File.separatorChar)));
        return new FileData(file.exists() && (file.list().length > 0));
    }
    public FileService getOptions() {
        // path uses platform separators; path2dir turns it back into the '/' form kept in dir.
        path = dir.replace('/',File.separatorChar);
        return this;
    }
}
