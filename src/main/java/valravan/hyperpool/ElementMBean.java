package valravan.hyperpool;

/**
 * What a window view can ask of a server element: its id, its name (the view finds the element by
 * it) and attribute changes, either with the view's id as source or with the last stored one.
 */
public interface ElementMBean {
    public int getID();

    public String getName();

    public void setAttribute(String name, long source, Object newValue) throws Exception;

    public void setAttribute(String name, Object newValue) throws Exception;
}
