package valravan.hyperpool.stream;

/**
 * Management view of a DefSelector whose list entries are edited in a table.
 */
public interface ControlListSelectorMBean extends DefSelectorMBean {
}
