package valravan.hyperpool.stream.net;

import java.net.InetAddress;

/**
 * Адрес удаленной стороны соединения
 */
public class Socket {

    /**
     * Адрес
     */
    private InetAddress address;

    /**
     * Конструктор
     *
     * @param socket Сокет, чей удаленный адрес запоминается
     */
    public Socket(java.net.Socket socket) {
        this(socket.getInetAddress());
    }

    /**
     * Конструктор
     *
     * @param address Адрес
     */
    public Socket(InetAddress address) {
        this.address = address;
    }

    public InetAddress getInetAddress() {
        return address;
    }
}
