package valravan.hyperpool.stream;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Selector whose list holds Priority entries; client and server writes are throttled per priority
 * against the list's overall limits.
 */
public class DefSelector extends ListSelector implements DefSelectorMBean {
    static private final int CHECK_EVERY = 256;
    static private final long SLEEP = 128;
    private transient Timer timer;
    public List<List<Object>> getListRoot() {
        return new Priorities();
    }
    public List<Object> getListObject() {
        return new Priority();
    }
    public void start() throws Exception {
        timer = new Timer();
        // Calls action() on the priority list once a second, first after one second. The timer
        // exists only after start(), so stop() must follow start().
        timer.schedule(new TimerTask() {
                           public void run() {
                               ((Priorities)getList()).action();
                           }
                       },
                       1000,1000);
        super.start();
    }
    public void stop() throws Exception {
        timer.cancel();
        super.stop();
    }
    public void clientwrite(int index) {
        Priorities list = (Priorities)getList();
        Priority priority = (Priority)list.get(index);
        priority.clientInc();
        // A priority whose client value is 0 is never throttled.
        if(priority.getClient() == 0)
            return;
        double rest;
        // Only every 256th write (CHECK_EVERY) is checked. The writer sleeps in 128 ms steps while the
        // list limit minus the unlimited speed is negative, or while this priority's speed divided
        // by its client value exceeds the remaining budget per active priority. Example: a limit
        // of 100, 40 unlimited and 3 active gives a share of 20.
        while((priority.clientcount % CHECK_EVERY) == 0 && (((rest = (list.getClient()-list.getClientSpeedNoLimit())) < 0) || ((list.getClientSpeed(priority)/priority.getClient()) > (rest/list.clientActive))))
            try {
                Thread.sleep(SLEEP);
            } catch(InterruptedException ex) {
                // an interrupted writer is let through, its flag kept
                Thread.currentThread().interrupt();
                return;
            }
    }
    public void serverwrite(int index) {
        Priorities list = (Priorities)getList();
        Priority priority = (Priority)list.get(index);
        priority.serverInc();
        // A priority whose server value is 0 is never throttled.
        if(priority.getServer() == 0)
            return;
        double rest;
        // Same rule as clientwrite, using the server counters and limits.
        while((priority.servercount % CHECK_EVERY) == 0 && (((rest = (list.getServer()-list.getServerSpeedNoLimit())) < 0) || ((list.getServerSpeed(priority)/priority.getServer()) > (rest/list.serverActive))))
            try {
                Thread.sleep(SLEEP);
            } catch(InterruptedException ex) {
                // an interrupted writer is let through, its flag kept
                Thread.currentThread().interrupt();
                return;
            }
    }
    public List<PriorityItem> getItems() {
        List list = new ArrayList<PriorityItem>();
        Priorities priorities = (Priorities)getList();
        
        // One PriorityItem per priority, in list order.
        for(Object obj : priorities) {
            list.add(new PriorityItem(priorities,(Priority)obj));
        }
        
        return list;
    }
}
