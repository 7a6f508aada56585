package valravan.hyperpool.stream.net;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;

/**
 * Исходящий сервис поддержка протокола TCP/IP
 */
public class OutService extends Service implements OutServiceMBean, Serializable {

    /**
     * Таймаут
     */
    int timeout;
    /** Адрес подключения 
     */
    public InetAddress address;

    /**
     * Конструктор
     */
    public OutService() {
    }

    /**
     * Конструктор
     *
     * @param timeout Таймаут
     */
    public OutService(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Устанавливаем хост
     *
     * @param host Хост
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Получаем хост
     *
     * @return Хост
     */
    public String getHost() {
        return host;
    }

    /**
     * Хост
     */
    private String host;

    /**
     * Устанавливаем порт
     *
     * @param port Порт
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Получаем порт
     *
     * @return Порт
     */
    public int getPort() {
        return port;
    }

    /**
     * Порт
     */
    private int port;

    /**
     * Установка настроечных параметров
     * @param key Имя отдельного параметра
     *  или список всех параметров
     * @param value Значение отдельного параметра
     *  или список всех параметров 
     * @throws java.lang.Exception
     */
    @Override
    public void setAttribute(String key, Object value) throws Exception {
        // The "options" value must be an OutService. Its port and host are copied before the
        // superclass applies the rest.
        if (key.equals("options")) {
            setPort(((OutService) value).getPort());
            setHost(((OutService) value).getHost());
        }
        super.setAttribute(key, value);
    }

    /**
     * Создание нового соединения
     *
     * @param client Подключаемый выходной поток
     * @return Выходной серверный поток
     */
    public OutputStream get(OutputStream client) throws IOException {
        // Each call creates and registers a separate connection for this client stream.
        Connection connection = new OutConnection(this);
        connection.setServer(client);
        connection.setClient((OutputStream) null);
        add(connection);
        return connection.getClient();
    }
}
