package valravan.hyperpool.stream.net;

import valravan.hyperpool.stream.ReportServiceMBean;

/**
 * Management view of StatService: the window reads the report files through ReportServiceMBean.
 */
public interface StatServiceMBean extends ReportServiceMBean {
}
