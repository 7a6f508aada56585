package valravan.hyperpool.stream.net.http;

import java.io.OutputStream;

/**
 * One request and its answer on an http connection. The kind of session decides the kind of its
 * streams; the typed setters keep a stream as given, so a stored session reads back as a bean.
 */
public class Session {
    public transient Connection connection;
    private ClientStream client;
    private ServerStream server;

    public Session() {
    }

    public Session(Connection connection) {
        this.connection = connection;
    }

    public ClientStream getClient() {
        return client;
    }

    public void setClient(ClientStream client) {
        this.client = client;
    }

    public void setClient(OutputStream outputstream) {
        setClient(new ClientStream(this, outputstream));
    }

    public ServerStream getServer() {
        return server;
    }

    public void setServer(ServerStream server) {
        this.server = server;
    }

    public void setServer(OutputStream outputstream) {
        setServer(new ServerStream(this, outputstream));
    }
}
