package valravan.hyperpool.stream.net.http;

import valravan.hyperpool.ServiceMBean;

/**
 * Management view of a TransService: the host and port reached through the next proxy.
 */
public interface TransServiceMBean extends ServiceMBean {
    String getHost();

    int getPort();
}
