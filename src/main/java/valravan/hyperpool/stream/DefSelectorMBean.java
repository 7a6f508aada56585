/*
 * Adds a getter for per-priority items to the selector management view.
 */
package valravan.hyperpool.stream;

import java.util.List;

public interface DefSelectorMBean extends ValSelectorMBean {
    List<PriorityItem> getItems();
}
