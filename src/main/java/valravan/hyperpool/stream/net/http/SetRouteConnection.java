package valravan.hyperpool.stream.net.http;

import java.io.OutputStream;

/**
 * Connection of a TransService: the next proxy's answer to its CONNECT is parsed and dropped,
 * then the bytes pass raw.
 */
class SetRouteConnection extends Connection {

    SetRouteConnection(TransService service) {
        super(service);
    }

    @Override
    protected Session getSession() {
        return new Session(this) {
            @Override
            public void setServer(OutputStream outputstream) {
                setServer(new ServerStream(this, outputstream) {
                    @Override
                    protected void line(String s) {
                    }
                });
            }
        };
    }
}
