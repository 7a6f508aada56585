/*
 * Management interface for ContentSelector, adding nothing to DefSelectorMBean.
 */
package valravan.hyperpool.stream.net.http;

import valravan.hyperpool.stream.DefSelectorMBean;

public interface ContentSelectorMBean extends DefSelectorMBean {}
