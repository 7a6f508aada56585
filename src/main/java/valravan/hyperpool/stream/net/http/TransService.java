package valravan.hyperpool.stream.net.http;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Trans service of the http proxy server. Uses to connection through http proxy to another server
 */
public class TransService extends Service implements TransServiceMBean, Serializable {
    private String host;
    private int port;

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    /**
     * Set the trans port
     *
     * @param port trans port
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Get the trans port
     *
     * @return trans port
     */
    public int getPort() {
        return port;
    }


    @Override
    public OutputStream get(OutputStream stream) throws IOException {
        // Each new upstream stream first sends CONNECT host:port (for example "h:8080") and is
        // flushed, so the tunnel request goes out before any caller data.
        valravan.hyperpool.stream.net.Stream upstream = (valravan.hyperpool.stream.net.Stream) super.get(stream);

        ((ClientStream) upstream.outputstream).head("CONNECT", host + ':' + port, "HTTP/1.0");
        ((ClientStream) upstream.outputstream).header();
        upstream.flush();

        return upstream;
    }

    @Override
    public Connection getConnection() {
        return new SetRouteConnection(this);
    }

    @Override
    public void setAttribute(String name, Object object) throws Exception {
        // "options" copies host and port from the given TransService before the generic handling.
        if (name.equals("options")) {
            setPort(((TransService) object).getPort());
            setHost(((TransService)object).getHost());
        }

        super.setAttribute(name, object);
    }
}
