package valravan.hyperpool;

import javax.management.Notification;

/**
 * The type is the attribute name and the user data its value; the source ID tells a view whether
 * the change answers its own request.
 */
public class AttributeNotification extends Notification {
    private static final long serialVersionUID = 1L;
    private final long sourceID;

    public AttributeNotification(String type, Object source, long sequenceNumber, long sourceID, Object userData) {
        super(type, source, sequenceNumber);
        this.sourceID = sourceID;
        setUserData(userData);
    }

    public long getSourceID() {
        return sourceID;
    }
}
