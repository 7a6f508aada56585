/*
 * Management view of OutService: the host and port its connections reach.
 */
package valravan.hyperpool.stream.net;

import valravan.hyperpool.ServiceMBean;

public interface OutServiceMBean extends ServiceMBean {
    public String getHost();
    public int getPort();
}
