/*
 * Holds the crawl tasks and applies the window's commands to them. setAttribute finds the task for
 * an incoming TaskItem by equals, which matches hashCodes, and breaks, stops, edits, removes, runs
 * or adds it. start() runs every task marked autorun, and stop() breaks each task before the
 * service stops. getItems and setItems carry snapshots, with dir in platform path form, between
 * the window, the saved file and the tasks.
 */
package valravan.hyperpool.stream.net.http.html;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import valravan.hyperpool.Reader;
import valravan.hyperpool.Utils;
import valravan.hyperpool.Writer;

public class TaskService extends Service implements TaskServiceMBean, Runnable {

	Reader reader;
	Writer writer;
	String cache;
	String base;

	private List<Task> tasks = new ArrayList<Task>();

	public TaskService() {

		super();
	}

	public TaskService(Reader reader, Writer writer, String cache, String base) {

		super();
		this.reader = reader;
		this.writer = writer;
		this.cache = cache;
		this.base = base;
	}

	public valravan.hyperpool.stream.Connection getConnection() {

		return new valravan.hyperpool.stream.Connection(this);
	}

	public List<Task> getTasks() {

		return tasks;
	}

	public void setTasks(List<Task> tasks) {

		this.tasks = tasks;
	}

	public Task getTask() {

		// Tasks must be made here: only this constructor gives a task the service and its address
		// queues.
		return new Task(this);
	}

	public void start() throws Exception {

		super.start();

		for (Task task : tasks) {
			if (task.getAutorun()) {
				task.go();
			}
		}
	}

	public void stop() throws Exception {

		for (Task task : tasks) {
			task.close();
		}

		super.stop();
	}

	//public method call from client

	public void setAttribute(String command, Object data) throws Exception {

		if (command.equals(TaskServiceMBean.BREAK)) {

			// An item that matches no task makes indexOf return -1, and get then throws
			// IndexOutOfBoundsException to the caller.
			tasks.get(tasks.indexOf(data)).close();
		} else if (command.equals(TaskServiceMBean.STOP)) {

			tasks.get(tasks.indexOf(data)).cancel();
		} else if (command.equals(TaskServiceMBean.EDIT)) {

			Task task = tasks.get(tasks.indexOf(data));
			task.set((TaskItem) data);
			// Items carry dir with platform separators; path2dir stores it with '/'.
			task.path2dir(((TaskItem) data).getDir());
		} else if (command.equals(TaskServiceMBean.REMOVE)) {

			Task task = tasks.get(tasks.indexOf(data));
			task.close();
			tasks.remove(task);
		} else if (command.equals(TaskServiceMBean.GO)) {

			tasks.get(tasks.indexOf(data)).go();
		} else if (command.equals(TaskServiceMBean.ADD)) {

			Task task = getTask();
			task.set((TaskItem) data);
			task.path2dir(((TaskItem) data).getDir());
			tasks.add(task);
		}
	}

	public List<TaskItem> getItems() {

		List<TaskItem> list = new ArrayList<TaskItem>();

		for (Task task : tasks) {
			list.add(new TaskItem(task));
		}

		return list;
	}

	/**
	 * Items kept at an earlier exit (load.xml reads them before the start) are added as the window
	 * adds them.
	 */
	public void setItems(List<TaskItem> items) throws Exception {

		for (TaskItem item : items) {
			setAttribute(TaskServiceMBean.ADD, item);
		}
	}

	/**
	 * At exit (a shutdown hook, load.xml) the items are kept in task.xml under the home folder.
	 */
	public void run() {

		try {
			// Saves the same snapshots the window sees; a failed write is dropped.
			writer.putObject(getItems(), Utils.getFile(new File("task.xml")));
		} catch (IOException e) {
		}
	}
}
