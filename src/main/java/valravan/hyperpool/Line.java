package valravan.hyperpool;

import java.io.Serializable;

/**
 * One line of a selector: a name shown in the window and the element it leads to. The element stays
 * on the server; a copy sent to a remote window keeps only the name, so lines compare by name.
 */
public class Line implements LineMBean, Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private transient Object object;

    public Line(String name, Object object) {
        this.name = name;
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Line && String.valueOf(name).equals(String.valueOf(((Line) obj).name));
    }

    @Override
    public int hashCode() {
        return String.valueOf(name).hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
