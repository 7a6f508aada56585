package valravan.hyperpool.stream.net.http;

import valravan.hyperpool.ServiceMBean;

/**
 * Management view of a HostService; its host travels as the "host" attribute.
 */
public interface HostServiceMBean extends ServiceMBean {
}
