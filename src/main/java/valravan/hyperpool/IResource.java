package valravan.hyperpool;

/**
 * A document that the window offers, shown by its name: resource is its class-path path.
 */
public class IResource {
    public String name;
    public String resource;

    public IResource(String name, String resource) {
        this.name = name;
        this.resource = resource;
    }

    @Override
    public String toString() {
        return name;
    }
}
