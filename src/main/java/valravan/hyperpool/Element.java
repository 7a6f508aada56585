/*
 * Base for objects published as JMX MBeans that report attribute changes as notifications. Each
 * notification gets the next sequence number and either the source id last stored by the
 * three-argument setAttribute, or 0 from sendAttribute. start registers the object on the platform
 * MBean server under SYSTEM_NAME and the hash-based id when Start.server is set, and stop
 * unregisters that same name, so start must run first.
 */
package valravan.hyperpool;

import java.lang.management.ManagementFactory;

import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

public abstract class Element extends NotificationBroadcasterSupport implements ElementMBean, Unit {
    private transient long sequenceNumber, sourceID;
    private transient ObjectName objectname;
    private String name;

    public int getID()
    {
        return hashCode();
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Synchronized so the stored source and the notification sent with it belong to one call; the
     * two-argument form reuses whatever source was stored last.
     */
    public synchronized void setAttribute(String name, long source, Object newValue) throws Exception
    {
        sourceID = source;
        setAttribute(name, newValue);
    }

    public void setAttribute(String name, Object newValue) throws Exception
    {
        // Pre-increment makes the first sequence number 1.
        sendNotification(new AttributeNotification(name, this, ++sequenceNumber, sourceID, newValue));
    }

    public void sendAttribute(String name, Object newValue)
    {
        sendNotification(new AttributeNotification(name, this, ++sequenceNumber, 0, newValue));
    }

    public void sendAttribute(String name)
    {
        sendAttribute(name, null);
    }

    public void start() throws Exception
    {
        if (Start.server)
        {
            objectname = new ObjectName(Start.SYSTEM_NAME.toLowerCase() + ":type=" + getID());
            ManagementFactory.getPlatformMBeanServer().registerMBean(this, objectname);
        }
    }

    public void stop() throws Exception
    {
        if (Start.server)
            ManagementFactory.getPlatformMBeanServer().unregisterMBean(objectname);
    }
}
