package valravan.hyperpool.stream.net;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Соединение, считающее байты в обе стороны в статистику своего клиента
 */
class StatConnection extends Connection {

    /**
     * Адрес клиента, ключ статистики
     */
    Object client;
    /**
     * Статистика клиента; задается сервисом и сменяется каждый час
     */
    volatile StatValues stats;

    /**
     * Конструктор
     *
     * @param service Сервис
     */
    StatConnection(StatService service) {
        super(service);
    }

    /**
     * Ответы считаются как байты клиенту; адрес клиента берется из сокета
     * в цепочке серверных потоков
     *
     * @param server Выходной серверный поток
     */
    @Override
    public void setServer(OutputStream server) {
        Stream stream = new CountStream(server, true);
        Socket socket = stream.getSocket();
        client = socket == null || socket.getInetAddress() == null ? null : socket.getInetAddress().getHostAddress();
        setServer(stream);
    }

    /**
     * Запросы считаются как байты от клиента
     *
     * @param client Выходной клиентский поток
     */
    @Override
    public void setClient(OutputStream client) {
        setClient(new CountStream(client, false));
    }

    /**
     * Поток, считающий каждый записанный байт
     */
    private class CountStream extends Stream {

        /**
         * Серверная сторона (байты клиенту) или клиентская (байты от клиента)
         */
        private boolean server;

        CountStream(OutputStream outputstream, boolean server) {
            super(StatConnection.this, outputstream);
            this.server = server;
        }

        @Override
        public void write(int b) throws IOException {
            super.write(b);
            StatValues values = stats;
            if (values != null) {
                if (server) {
                    values.addServerSize(1);
                } else {
                    values.addClientSize(1);
                }
            }
        }
    }
}
