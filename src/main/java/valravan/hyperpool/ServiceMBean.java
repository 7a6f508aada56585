/*
 * Management interface for a service, with no members beyond ElementMBean's.
 */
package valravan.hyperpool;

public interface ServiceMBean extends ElementMBean {
}
