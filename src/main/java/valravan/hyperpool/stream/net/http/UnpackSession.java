package valravan.hyperpool.stream.net.http;

import java.io.OutputStream;

/**
 * This stream resented for administrating of connection and proxy response streams.
 * The proxy response stream unpacks gzip encoded content.
 */
class UnpackSession extends Session {
    /**
     * The one constructor
     * @param connection session of connection
     */
    UnpackSession(Connection connection) {
        super(connection);
    }

    /**
     * Override set of the proxy response stream
     */
    @Override
    public void setServer(OutputStream outputstream) {
        // Every proxy response stream of this session is wrapped in UnpackStream, which unpacks
        // gzip bodies.
        setServer(new UnpackStream(this, outputstream));
    }
}
