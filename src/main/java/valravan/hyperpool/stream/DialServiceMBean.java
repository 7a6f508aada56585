package valravan.hyperpool.stream;

import valravan.hyperpool.ServiceMBean;

/**
 * Management view of DialService; the command travels as the "command" attribute.
 */
public interface DialServiceMBean extends ServiceMBean {
}
