/*
 * Record service that keeps receive, the total length of the files it holds, and marks files for
 * removal once that total exceeds the size limit in megabytes. put, remove, fill and clear keep
 * the total in step, with add, remove, fill and clear holding the object's lock.
 */
package valravan.hyperpool.stream;

import java.io.File;
import java.io.Serializable;

import valravan.hyperpool.Start;

public class RecordService extends FileService implements RecordServiceMBean,
		Serializable {
	transient String client;
	transient String server;
	private long size;

	public RecordService() {
	}

	public RecordService(int cachesize, String client, String server) {
		super(cachesize);
		this.client = client;
		this.server = server;
	}
	
	public void setSize(long size) {
		// Changing the limit while a directory is set repacks at once.
		if(getDir() != null && this.size != size) {
			this.size = size;
			pack();
		}
		else this.size = size;
	}

	public long getSize() {
		return size;
	}

	protected long receive;

	public Connection getConnection() {
		return new RecordConnection(this);
	}

	public boolean checkPut(File file) {
		return true;
	}

	public boolean checkRemove(File file) {
		// A limit of 100 means 104,857,600 bytes.
		return receive > size * 1024 * 1024;
	}

	synchronized protected void add(File file) {
		receive += file.length();
		Start.logger.finest("receive:"+receive);
	}

	protected void put(File file) {
		super.put(file);
		add(file);
	}

	public synchronized void remove(File file) {
		super.remove(file);
		receive -= file.length();
		Start.logger.finest("receive:"+receive);
	}

	synchronized protected void fill() {
		receive = 0;
		super.fill();
	}

	synchronized protected void clear() {
		super.clear();
		receive = 0;
	}

	public void setAttribute(String key, Object object) throws Exception {
		// New options apply their size limit here before the superclass stores them.
		if(key.equals(OPTIONS))
		setSize(((RecordService) object).getSize());
		super.setAttribute(key, object);
	}

	protected FileData getFileData() {
		return new RecordData(super.getFileData().isDirExists, receive);
	}
}
