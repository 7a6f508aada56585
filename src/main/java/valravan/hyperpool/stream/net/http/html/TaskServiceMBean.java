/*
 * Bean interface for the window: six command names that TaskService.setAttribute dispatches on,
 * plus the item snapshot getter.
 */
package valravan.hyperpool.stream.net.http.html;

import java.util.List;

import valravan.hyperpool.ServiceMBean;

public interface TaskServiceMBean extends ServiceMBean {

	String ADD = "add";
	String EDIT = "edit";
	String REMOVE = "remove";
	String GO = "go";
	String STOP = "stop";
	String BREAK = "break";

	List<TaskItem> getItems();
}
