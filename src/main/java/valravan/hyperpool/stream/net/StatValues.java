package valravan.hyperpool.stream.net;

/**
 * Сводная статистика трафика одного клиентского адреса
 */
public class StatValues {

    /**
     * Байты от клиента
     */
    private long clientSize;
    /**
     * Байты клиенту
     */
    private long serverSize;

    synchronized void addClientSize(long size) {
        clientSize += size;
    }

    synchronized void addServerSize(long size) {
        serverSize += size;
    }

    public synchronized long getClientSize() {
        return clientSize;
    }

    public synchronized long getServerSize() {
        return serverSize;
    }
}
