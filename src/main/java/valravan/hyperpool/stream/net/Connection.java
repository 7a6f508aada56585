package valravan.hyperpool.stream.net;

import java.io.OutputStream;

import valravan.hyperpool.stream.Element;

/**
 * Соединение сетевых сервисов: обе стороны оборачиваются в сетевые потоки
 */
public class Connection extends valravan.hyperpool.stream.Connection {

    /**
     * Конструктор
     *
     * @param element Сервис
     */
    public Connection(Element element) {
        super(element);
    }

    @Override
    public void setServer(OutputStream server) {
        setServer(new Stream(this, server));
    }

    @Override
    public void setClient(OutputStream client) {
        setClient(new Stream(this, client));
    }
}
