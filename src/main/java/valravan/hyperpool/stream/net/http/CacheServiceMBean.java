package valravan.hyperpool.stream.net.http;

import valravan.hyperpool.ServiceMBean;

/**
 * Management view of a CacheService: the folder of its cache.
 */
public interface CacheServiceMBean extends ServiceMBean {
    String getPath();
}
