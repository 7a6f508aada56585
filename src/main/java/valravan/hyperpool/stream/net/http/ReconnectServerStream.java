package valravan.hyperpool.stream.net.http;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Answer of a HostService. When the host closes after it (Connection: close, or HTTP/1.0 without
 * keep-alive), the host is cut off at once, so its close cannot reach the client and the next
 * request connects anew.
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
        // The host's copying ends with this answer, so its flush is done here.
        flush();
        super.set();
        synchronized (connection) {
            List<Session> sessions = ((Connection) connection).getSessions();
            if (sessions.isEmpty())
                return;
            ClientStream client = sessions.get(sessions.size() - 1).getClient();
            valravan.hyperpool.stream.Stream host = (valravan.hyperpool.stream.Stream) client.outputstream;
            if (client == session.getClient() || host == null)
                return;
            host.connection.getServer().outputstream = null;
            client.outputstream = null;
            host.close();
        }
    }
}
