package valravan.hyperpool.stream.net.http;

/**
 * Connection of an ExplorerService: its sessions store GET answers.
 */
class ExplorerConnection extends Connection {

    ExplorerConnection(ExplorerService service) {
        super(service);
    }

    @Override
    protected Session getSession() {
        return new ExplorerSession(this);
    }
}
