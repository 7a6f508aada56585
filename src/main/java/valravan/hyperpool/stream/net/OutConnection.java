package valravan.hyperpool.stream.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Соединение исходящего сервиса с хостом и портом сервиса
 */
class OutConnection extends Connection {

    /**
     * Сокет подключения к хосту
     */
    private java.net.Socket socket;
    /**
     * Входной поток сокета
     */
    private InputStream in;
    /**
     * Выходной поток сокета
     */
    private OutputStream out;

    /**
     * Конструктор: подключение к хосту и порту сервиса
     *
     * @param service Сервис
     * @throws IOException Хост недоступен
     */
    OutConnection(OutService service) throws IOException {
        super(service);
        socket = new java.net.Socket();
        try {
            // The timeout bounds both the connect and every read of an answer.
            socket.connect(new InetSocketAddress(service.getHost(), service.getPort()), service.timeout);
            socket.setSoTimeout(service.timeout);
            in = new BufferedInputStream(socket.getInputStream());
            out = new BufferedOutputStream(socket.getOutputStream());
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }

    /**
     * Клиентская сторона пишет в сокет, а ответы хоста копируются в серверную сторону,
     * поэтому серверная сторона должна быть уже задана
     *
     * @param client Не используется
     */
    @Override
    public void setClient(OutputStream client) {
        setClient(new SocketStream(this, out, new Socket(socket)));
        Transfer.start(in, getServer());
    }

    /**
     * Закрытие соединения
     */
    @Override
    public void close() {
        try {
            socket.close();
        } catch (Exception e) {
        }
        super.close();
    }
}
