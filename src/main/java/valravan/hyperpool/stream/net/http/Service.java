package valravan.hyperpool.stream.net.http;

/**
 * A network service whose connections are http ones.
 */
public class Service extends valravan.hyperpool.stream.net.Service {

    @Override
    public valravan.hyperpool.stream.Connection getConnection() {
        return new Connection(this);
    }
}
