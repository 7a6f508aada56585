/*
 * Runs one crawl job. go() seeds the queue with the start address at depth 0 and builds the
 * element chain, and each TaskConnection fetches one queued address on its own thread. add()
 * appends further addresses and opens another connection while fewer than threads are open;
 * action() and remove() hand the next address on as a connection finishes. status goes from READY
 * to RUN, then possibly to STOP or BREAK, and back to READY once the last connection is removed
 * with no address left to hand on. The queue methods all lock the task.
 */
package valravan.hyperpool.stream.net.http.html;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import valravan.hyperpool.stream.net.http.CacheService;
import valravan.hyperpool.stream.net.http.ExplorerService;

/**
 * Crawl job. addresses holds queued addresses and levels their depths, both in the same order. index is
 * the next one to fetch. The transient fields exist only in instances built with a TaskService.
 */
public class Task extends Service implements Serializable {

	private transient TaskService service;
	private transient List<String> addresses;
	private transient List<Integer> levels;
	private String address;
	private int level;
	private String start;
	private int threads;
	private String dir;
	private boolean autorun;

	enum Status {
		READY, RUN, STOP, BREAK
	};
	Status status = Status.READY;
	int index;
	int size;

	public Task() {

		super();
	}

	Task(TaskService service) {

		super();
		this.service = service;
		addresses = new ArrayList<String>();
		levels = new ArrayList<Integer>();
	}

	public boolean equals(Object o) {

		// Equal when hashCode values match, so a TaskItem, which keeps its source's hashCode,
		// equals that task; the service finds tasks from UI items this way.
		return hashCode() == o.hashCode();
	}

	public String getAddress() {

		return address;
	}

	public void setAddress(String address) {

		this.address = address;
	}

	public int getLevel() {

		return level;
	}

	public void setLevel(int level) {

		this.level = level;
	}

	public String getStart() {

		return start;
	}

	public void setStart(String start) {

		this.start = start;
	}

	public int getThreads() {

		return threads;
	}

	public void setThreads(int threads) {

		this.threads = threads;
	}

	public String getDir() {

		return dir;
	}

	public void setDir(String dir) {

		this.dir = dir;
	}

	public String dir2path() {

		// Example: on Windows the dir a/b gives the path a\b, and path2dir turns it back.
		return dir.replace('/', File.separatorChar);
	}

	public void path2dir(String path) {

		setDir(path.replace(File.separatorChar, '/'));
	}

	public boolean getAutorun() {

		return autorun;
	}

	public void setAutorun(boolean autorun) {

		this.autorun = autorun;
	}

	void go() throws IOException {

		index = 0;
		addresses.clear();
		levels.clear();
		status = Status.RUN;
		// Each run builds a fresh chain: this task's element becomes a CacheService, which passes
		// on to an ExplorerService, which passes on to the service's own element; both use the
		// task's dir.
		ExplorerService s = new ExplorerService(0, null, service.writer, service.cache, service.base);
		s.setDir(dir);
		s.setSize(Long.MAX_VALUE);
		s.setMax(Long.MAX_VALUE);
		s.setElement(service.getElement());
		setElement(new CacheService(service.reader, service.cache, service.base));
		((CacheService) getElement()).setDir(dir);
		((CacheService) getElement()).setElement(s);
		addresses.add(address);
		levels.add(Integer.valueOf(0));
		// size counts every address queued in this run, the start address included.
		size = 1;
		next();
	}

	private synchronized void next() throws IOException {

		// get(null) must give a stream whose connection is a TaskConnection, or this cast fails;
		// index moves past the address taken.
		TaskConnection connection = (TaskConnection) ((valravan.hyperpool.stream.Stream) get(null)).connection;
		connection.address = addresses.get(index);
		connection.level = levels.get(index++).intValue();
		new Thread(connection).start();
	}

	synchronized void add(String address, int level) throws IOException {

		// Addresses are taken only while running, and each only once per run, compared as exact
		// strings.
		if (status != Status.RUN || addresses.contains(address)) {
			return;
		}

		addresses.add(address);
		levels.add(Integer.valueOf(level));
		size++;
		// Example: with threads 4 and 3 open connections a fourth opens; with 4 open, the address
		// waits for action() or remove().
		if (getConnections().size() < threads) {
			next();
		}
	}

	synchronized void action(TaskConnection connection) throws IOException {

		// A finished connection is reused for the next address; when the task is not running or
		// has no address left, its client is closed instead.
		if (status == Status.RUN && index < addresses.size()) {

			connection.address = addresses.get(index);
			connection.level = levels.get(index++).intValue();
			new Thread(connection).start();
		} else {

			connection.getClient().close();
		}
	}

	public synchronized void remove(valravan.hyperpool.stream.Connection connection) {

		super.remove(connection);

		// A removed connection is replaced while addresses wait; otherwise the last one to go puts
		// the task back to READY.
		if (status == Status.RUN && index < addresses.size()) {
			try {
				next();
			} catch (IOException e) {
			}
		} else if (getConnections().size() == 0) {
			status = Status.READY;
		}
	}

	public valravan.hyperpool.stream.Connection getConnection() {

		return new TaskConnection(this);
	}

	synchronized void cancel() {

		status = Status.STOP;
	}

	synchronized void close() throws IOException {

		status = Status.BREAK;

		// The loop ends only if closing a client removes its connection from getConnections().
		while (getConnections().size() > 0) {

			getConnections().get(0).getClient().close();
		}
	}

	void set(Task task) {

		// Settings are copied but not dir or run state; callers convert dir on their own.
		setAddress(task.getAddress());
		setLevel(task.getLevel());
		setStart(task.getStart());
		setThreads(task.getThreads());
		setAutorun(task.getAutorun());
	}
}
