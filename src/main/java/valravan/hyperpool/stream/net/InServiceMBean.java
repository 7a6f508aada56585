/*
 * Management view of InService, exposing only its port.
 */
package valravan.hyperpool.stream.net;

import valravan.hyperpool.ServiceMBean;

public interface InServiceMBean extends ServiceMBean {
    public int getPort();
}
