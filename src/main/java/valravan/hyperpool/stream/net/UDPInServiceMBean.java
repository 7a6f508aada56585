/*
 * Management view of UDPInService, exposing only its port.
 */
package valravan.hyperpool.stream.net;

import valravan.hyperpool.ServiceMBean;

public interface UDPInServiceMBean extends ServiceMBean {
    public int getPort();
}
