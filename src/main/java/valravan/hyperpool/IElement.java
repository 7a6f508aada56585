package valravan.hyperpool;

import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.Query;
import javax.management.QueryExp;

/**
 * Window side of an element. connect finds the element by name (no name: the one element that is
 * an instance of the view's MBean interface), keeps a proxy in melement and listens to it. A
 * notification whose source ID is this view's ID answers this view's own request and goes to
 * currentNotification; any other goes to otherNotification. Both do nothing here: a view's own
 * request is already on its screen, so only a view that wants its own answers overrides
 * currentNotification.
 */
public class IElement implements ElementMBean, NotificationListener {
    protected ElementMBean melement;
    private final Class<?> mbean;
    private final String name;
    private MBeanServerConnection connection;
    private ObjectName objectname;

    public IElement(Class<?> mbean, String name) {
        this.mbean = mbean;
        this.name = name;
    }

    /**
     * Sends "init" once listening, so the element answers with its current state.
     */
    public void connect(MBeanServerConnection connection) throws Exception {
        QueryExp query = name == null ? Query.isInstanceOf(Query.value(mbean.getName()))
                : Query.eq(Query.attr("Name"), Query.value(name));
        Set<ObjectName> names = connection.queryNames(new ObjectName(Start.SYSTEM_NAME.toLowerCase() + ":*"), query);
        if (names.isEmpty()) {
            throw new InstanceNotFoundException(name == null ? mbean.getName() : name);
        }
        objectname = names.iterator().next();
        melement = (ElementMBean) JMX.newMBeanProxy(connection, objectname, mbean);
        connection.addNotificationListener(objectname, this, null, null);
        this.connection = connection;
        setAttribute("init");
    }

    public void disconnect() throws Exception {
        MBeanServerConnection c = connection;
        connection = null;
        melement = null;
        if (c != null) {
            c.removeNotificationListener(objectname, this);
        }
    }

    @Override
    public void handleNotification(Notification notification, Object handback) {
        if (notification instanceof AttributeNotification
                && ((AttributeNotification) notification).getSourceID() == getID()) {
            currentNotification(notification.getType(), notification.getUserData());
        } else {
            otherNotification(notification.getType(), notification.getUserData());
        }
    }

    protected void currentNotification(String type, Object userData) {
    }

    protected void otherNotification(String type, Object userData) {
    }

    public int getID() {
        return hashCode();
    }

    public String getName() {
        return name;
    }

    public void setAttribute(String name, long source, Object newValue) throws Exception {
        melement.setAttribute(name, source, newValue);
    }

    public void setAttribute(String name, Object newValue) throws Exception {
        setAttribute(name, getID(), newValue);
    }

    public void setAttribute(String name) throws Exception {
        setAttribute(name, null);
    }

    public void updateUI() {
    }
}
