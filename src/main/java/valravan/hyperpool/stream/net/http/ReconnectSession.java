package valravan.hyperpool.stream.net.http;

import java.io.OutputStream;

/**
 * This stream resented for administrating of connection and proxy response streams.
 * It is used for reconnect connection.
 */
class ReconnectSession extends Session {

    /**
     * The one constructor
     * @param connection seession of connection
     */
    ReconnectSession(Connection connection) {
        super(connection);
    }

    /**
     * Override set of the proxy response stream
     */
    @Override
    public void setServer(OutputStream outputstream) {
        // Every proxy response stream set on this session is wrapped in ReconnectServerStream, and
        // client streams are wrapped the same way in setClient.
        setServer(new ReconnectServerStream(this, outputstream));
    }
    
    /**
     * Wrap client stream to the ReconnectClientStream
     */
    @Override
    public void setClient(OutputStream outputstream) {
        setClient(new ReconnectClientStream(this, outputstream));
    }
}
