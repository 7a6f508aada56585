package valravan.hyperpool.stream.net;

import java.io.OutputStream;

/**
 * Поток, пишущий в сокет
 */
public class SocketStream extends Stream {

    /**
     * Сокет
     */
    private Socket socket;

    /**
     * Конструктор
     *
     * @param connection Соединение
     * @param outputstream Выходной поток сокета
     * @param socket Сокет
     */
    public SocketStream(valravan.hyperpool.stream.Connection connection, OutputStream outputstream, Socket socket) {
        super(connection, outputstream);
        this.socket = socket;
    }

    @Override
    public Socket getSocket() {
        return socket;
    }
}
