package valravan.hyperpool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The lines of a selector, in order; a line's index is the one the selector routes by.
 */
public class Group implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<LineMBean> objects = new ArrayList<LineMBean>();

    public List<LineMBean> getObjects() {
        return objects;
    }
}
