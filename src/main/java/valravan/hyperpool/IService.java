package valravan.hyperpool;

/**
 * The base of every service view.
 */
public class IService extends IElement implements ServiceMBean {
    public IService(Class<?> mbean, String name) {
        super(mbean, name);
    }
}
