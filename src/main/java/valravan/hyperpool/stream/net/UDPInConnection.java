package valravan.hyperpool.stream.net;

import java.io.OutputStream;
import java.net.InetAddress;

/**
 * Соединение входного UDP сервиса с одним отправителем
 */
class UDPInConnection extends Connection {

    /**
     * Адрес отправителя
     */
    InetAddress address;
    /**
     * Порт отправителя
     */
    int port;

    /**
     * Конструктор
     *
     * @param service Сервис
     * @param address Адрес отправителя
     * @param port Порт отправителя
     */
    UDPInConnection(UDPInService service, InetAddress address, int port) {
        super(service);
        this.address = address;
        this.port = port;
    }

    /**
     * Ответы, записанные в серверную сторону, уходят отправителю датаграммами
     *
     * @param server Буфер датаграммы
     */
    @Override
    public void setServer(OutputStream server) {
        setServer(new UDPInStream(this, server, address));
    }
}
