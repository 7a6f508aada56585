package valravan.hyperpool.stream.net.http;

import valravan.hyperpool.ServiceMBean;

/**
 * Management view of a TransService.
 */
public interface TransServiceMBean extends ServiceMBean {
}
