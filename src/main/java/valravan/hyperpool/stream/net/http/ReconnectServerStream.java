package valravan.hyperpool.stream.net.http;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Answer of a HostService. When the host closes after it (Connection: close, or HTTP/1.0 without
 * keep-alive), the host is cut off before its close can reach the client, and the next request
 * connects anew.
 */
class ReconnectServerStream extends ServerStream {

    ReconnectServerStream(Session session, OutputStream outputstream) {
        super(session, outputstream);
    }

    @Override
    protected void set() throws IOException {
        String value = getFields().get("connection");
        if (value == null ? !"HTTP/1.0".equalsIgnoreCase(getVersion()) : !value.equalsIgnoreCase("close")) {
            super.set();
            return;
        }
        Connection c = (Connection) connection;
        synchronized (c) {
            c.getServer().outputstream = null;
            c.setServer(new valravan.hyperpool.stream.net.Stream(c, this));
            super.set();
            List<Session> sessions = c.getSessions();
            if (sessions.isEmpty())
                return;
            ClientStream client = sessions.get(sessions.size() - 1).getClient();
            OutputStream host = client.outputstream;
            if (client == session.getClient() || host == null)
                return;
            client.outputstream = null;
            host.close();
        }
    }
}
