package valravan.hyperpool.stream.net;

import java.io.OutputStream;

import valravan.hyperpool.stream.Element;

/**
 * Соединение входных сервисов
 */
class InConnection extends Connection {

    /**
     * Клиентский сокет
     */
    private java.net.Socket socket;

    /**
     * Конструктор
     *
     * @param service Сервис
     * @param socket Клиентский сокет
     */
    InConnection(Element service, java.net.Socket socket) {
        super(service);
        this.socket = socket;
    }

    /**
     * Открытие сквозного сетевого серверного соединения
     *
     * @param server Выходной серверный поток
     */
    @Override
    public void setServer(OutputStream server) {
        // The accepted client socket is wrapped so the server-side stream can reach it.
        setServer(new SocketStream(this, server, new valravan.hyperpool.stream.net.Socket(socket)));
    }

    /**
     * Закрытие соединения
     */
    @Override
    public void close() {
        try {
            // Closing the socket first ends blocked reads. Errors are ignored so super.close()
            // always runs.
            socket.close();
        } catch (Exception e) {
        }
        super.close();
    }
}
