package valravan.hyperpool.stream.net.http;

/**
 * Connection of a CacheService: its sessions are cache sessions.
 */
class CacheConnection extends Connection {

    CacheConnection(CacheService service) {
        super(service);
    }

    @Override
    protected Session getSession() {
        return new CacheSession(this);
    }
}
