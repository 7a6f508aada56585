package valravan.hyperpool;

/**
 * An element with a group of lines and a default line; changing the default notifies "def".
 */
public abstract class Selector extends Element {
    private Group group = new Group();
    private int def;

    public Group getGroup() {
        return group;
    }

    public int getDef() {
        return def;
    }

    public void setDef(int def) {
        this.def = def;
        sendAttribute("def", def);
    }
}
