package valravan.hyperpool.stream;

import valravan.hyperpool.ServiceMBean;

/**
 * Management view of SpeedService; limits travel as the "client" and "server" attributes.
 */
public interface SpeedServiceMBean extends ServiceMBean {
}
