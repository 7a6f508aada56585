package valravan.hyperpool.stream.net.http;

import valravan.hyperpool.ServiceMBean;

/**
 * Management view of a DocumentService; its address travels as the "url" attribute.
 */
public interface DocumentServiceMBean extends ServiceMBean {
}
