package valravan.hyperpool.stream.net.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

import valravan.hyperpool.stream.net.OutService;

/**
 * Request of a HostService. It goes to the host its URL names, or to the service's host when that
 * is set; another host than the one in use, or one that has closed, reconnects. A CONNECT straight to the host is answered
 * 200 here and tunnelled.
 */
class ReconnectClientStream extends ClientStream {
    private boolean tunnel;

    ReconnectClientStream(Session session, OutputStream outputstream) {
        super(session, outputstream);
    }

    @Override
    public void head(String method, String file, String version) throws IOException {
        String address = ((HostService) connection.element).getHost();
        if (address == null || address.length() == 0) {
            if (method.equalsIgnoreCase("CONNECT")) {
                address = file;
                tunnel = true;
            } else {
                // Straight to the host: the request line carries only the file.
                URL url = new URL(file);
                address = url.getHost() + ':' + (url.getPort() == -1 ? url.getDefaultPort() : url.getPort());
                file = url.getFile().length() == 0 ? "/" : url.getFile();
            }
        }
        // A host that has closed is connected anew.
        if (outputstream != null && ((valravan.hyperpool.stream.Stream) outputstream).outputstream == null)
            outputstream = null;
        if (outputstream == null || !address.equals(getAddress())) {
            if (outputstream != null)
                reconnect();
            int i = address.lastIndexOf(':');
            OutService service = new OutService();
            service.setHost(address.substring(0, i));
            service.setPort(Integer.parseInt(address.substring(i + 1)));
            outputstream = service.get(new valravan.hyperpool.stream.net.Stream(connection, connection.getServer()) {
                /**
                 * The host closing while no answer is awaited leaves the client for its next
                 * request.
                 */
                @Override
                public void close() throws IOException {
                    synchronized (connection) {
                        List<Session> sessions = ((Connection) connection).getSessions();
                        if (sessions.size() == 1 && sessions.get(0).getClient().getMethod() == null) {
                            outputstream = null;
                            return;
                        }
                    }
                    super.close();
                }
            });
        }
        if (tunnel) {
            setMethod(method);
            setFile(file);
            setVersion(version);
            mode = Mode.FIELD;
        } else
            super.head(method, file, version);
    }

    /**
     * host:port of the OutService written into.
     */
    private String getAddress() {
        OutService service = (OutService) ((valravan.hyperpool.stream.Stream) outputstream).connection.element;
        return service.getHost() + ':' + service.getPort();
    }

    /**
     * The lines of a tunnelled CONNECT are not passed on.
     */
    @Override
    protected void line(String s) throws IOException {
        if (!tunnel)
            super.line(s);
    }

    @Override
    public void header() throws IOException {
        super.header();
        if (tunnel) {
            ServerStream server = session.getServer();
            server.head(getVersion(), 200, "Connection established");
            server.header();
            server.flush();
        }
    }
}
