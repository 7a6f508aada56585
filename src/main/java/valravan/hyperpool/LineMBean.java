/*
 * Gives code the element that a selector line leads to.
 */
package valravan.hyperpool;

public interface LineMBean {
    public Object getObject();
}
