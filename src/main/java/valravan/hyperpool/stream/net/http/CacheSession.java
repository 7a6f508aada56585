package valravan.hyperpool.stream.net.http;

import java.io.OutputStream;

/**
 * Session of a cached request: session is the stored session of the local copy, when there is
 * one the answer can be completed from.
 */
class CacheSession extends Session {
    Session session;

    CacheSession(Connection connection) {
        super(connection);
    }

    @Override
    public void setClient(OutputStream outputstream) {
        setClient(new CacheClientStream(this, outputstream));
    }

    @Override
    public void setServer(OutputStream outputstream) {
        setServer(new CacheServerStream(this, outputstream));
    }
}
