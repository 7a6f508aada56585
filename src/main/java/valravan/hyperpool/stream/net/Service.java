/*
 * Network service whose connections wrap both sides in network streams, so a socket can be found
 * along them.
 */
package valravan.hyperpool.stream.net;

/**
 * Сетевой сервис, соединения которого сетевые
 */
public class Service extends valravan.hyperpool.stream.Service {

    @Override
    public valravan.hyperpool.stream.Connection getConnection() {
        return new Connection(this);
    }
}
