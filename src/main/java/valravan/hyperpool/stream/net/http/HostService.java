package valravan.hyperpool.stream.net.http;

/**
 * Sends each request to the host its URL names, or, with host ("name:port") set, every request
 * to that host, a next proxy.
 */
public class HostService extends Service implements HostServiceMBean {
    private String host = "";

    public HostService() {
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    @Override
    public valravan.hyperpool.stream.Connection getConnection() {
        return new Connection(this) {
            @Override
            protected Session getSession() {
                return new ReconnectSession(this);
            }
        };
    }

    /**
     * "host" sets the host; "init" is answered to every view with it.
     */
    @Override
    public void setAttribute(String key, Object value) throws Exception {
        if (key.equals("init")) {
            sendAttribute(key, host);
            return;
        }
        if (key.equals("host"))
            setHost((String) value);
        super.setAttribute(key, value);
    }
}
