/*
 * Checks how IElement sorts the notifications of a registered Element. Changes the view made
 * itself go to currentNotification, and changes from anywhere else go to otherNotification. The
 * first test uses an anonymous Element named probe and two Probe views on the platform MBean
 * server. The second uses two views of a SpeedService. Each test starts the service with
 * Start.server set, then stops it and clears the flag in finally.
 */
package valravan.hyperpool;

import static org.junit.Assert.assertEquals;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.management.MBeanServer;

import org.junit.Test;

import valravan.hyperpool.stream.SpeedService;
import valravan.hyperpool.stream.SpeedServiceMBean;

public class IElementTest {
    /**
     * Records each notification as type=value in one of two lists, chosen by the callback that
     * delivered it.
     */
    static class Probe extends IElement {
        final List<String> current = new ArrayList<String>(), other = new ArrayList<String>();

        Probe(String name) {
            this(ElementMBean.class, name);
        }

        Probe(Class<?> mbean, String name) {
            super(mbean, name);
        }

        static String text(String type, Object o) {
            // ComData payloads print as the text of their bytes; any other value, null included,
            // is concatenated, so a null payload gives type=null.
            return type + "=" + (o instanceof ComData ? new String(((ComData) o).b) : o);
        }

        @Override
        protected void currentNotification(String type, Object userData) {
            current.add(text(type, userData));
        }

        @Override
        protected void otherNotification(String type, Object userData) {
            other.add(text(type, userData));
        }
    }

    @Test
    public void ownNotificationsAreCurrentOthersAreOther() throws Exception {
        Element element = new Element() {
        };
        element.setName("probe");
        Start.server = true;
        element.start();
        try {
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            // a is bound to the name probe and b to null; on connect both receive init as a
            // current notification.
            Probe a = new Probe("probe"), b = new Probe(null);
            a.connect(server);
            b.connect(server);
            // a's own change x arrives as current at a and as other at b, while changes sent by
            // the element itself arrive as other at both.
            a.setAttribute("x", 1);
            element.sendAttribute("y", 2);
            // After disconnect b receives nothing more, so z reaches only a.
            b.disconnect();
            element.sendAttribute("z");
            assertEquals(Arrays.asList("init=null", "x=1"), a.current);
            assertEquals(Arrays.asList("init=null", "y=2", "z=null"), a.other);
            assertEquals(Arrays.asList("init=null"), b.current);
            assertEquals(Arrays.asList("x=1", "y=2"), b.other);
        } finally {
            element.stop();
            Start.server = false;
        }
    }

    /** Two Speed tabs: a view does not get its own value back, and a value sent again is not answered. */
    @Test
    public void ownValueDoesNotComeBackAsOther() throws Exception {
        SpeedService speed = new SpeedService();
        speed.setName("speed");
        Start.server = true;
        speed.start();
        try {
            List<List<String>> others = new ArrayList<List<String>>();
            IElement[] views = new IElement[2];
            for (int i = 0; i < 2; i++) {
                List<String> other = new ArrayList<String>();
                others.add(other);
                // Each view collects its other notifications except those of type speed, which the
                // test ignores.
                views[i] = new IElement(SpeedServiceMBean.class, "speed") {
                    @Override
                    protected void otherNotification(String type, Object userData) {
                        if (!type.equals("speed"))
                            other.add(type + "=" + userData);
                    }
                };
                views[i].connect(ManagementFactory.getPlatformMBeanServer());
            }
            // The first view, connected before the second, holds client and server at -1.0 twice;
            // both lists are cleared before the real check.
            assertEquals(Arrays.asList("client=-1.0", "server=-1.0", "client=-1.0", "server=-1.0"), others.get(0));
            others.get(0).clear();
            others.get(1).clear();
            // views[0] sets 100 first, and views[1] sees it as other while views[0] gets nothing
            // back. views[1] then sends the same 100, and views[0] still gets nothing, so an
            // unchanged value is not answered.
            views[0].setAttribute("server", 100d);
            views[1].setAttribute("server", 100d);
            assertEquals(Arrays.asList(), others.get(0));
            assertEquals(Arrays.asList("server=100.0"), others.get(1));
        } finally {
            speed.stop();
            Start.server = false;
        }
    }
}
