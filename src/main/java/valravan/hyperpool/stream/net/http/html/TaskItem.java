package valravan.hyperpool.stream.net.http.html;

/**
 * Snapshot sent to the UI and kept at exit. id keeps the source Task's hashCode so equals matches it
 * back.
 */
public class TaskItem extends Task {

	private int id;

	public TaskItem() {

		super();
	}

	TaskItem(Task task) {

		super();
		id = task.hashCode();
		set(task);
		// dir is shown as a platform path.
		setDir(task.dir2path());
		index = task.index;
		size = task.size;
		status = task.status;
	}

	public int hashCode() {

		return id;
	}

	public String toString() {

		return getAddress();
	}
}
