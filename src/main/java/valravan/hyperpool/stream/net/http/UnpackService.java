package valravan.hyperpool.stream.net.http;

/**
 * Passes requests on and unpacks gzip answers (UnpackSession).
 */
public class UnpackService extends Service {

    @Override
    public valravan.hyperpool.stream.Connection getConnection() {
        return new Connection(this) {
            @Override
            protected Session getSession() {
                return new UnpackSession(this);
            }

            /**
             * An unpacked answer goes out without its length, so only a close ends it for the
             * client.
             */
            @Override
            public void remove(Session session) {
                super.remove(session);
                close();
            }
        };
    }
}
