package valravan.hyperpool.stream.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import valravan.hyperpool.Start;
import valravan.hyperpool.stream.BreakException;
import valravan.hyperpool.stream.Element;

/**
 * Входной сервис поддержка протокола TCP/IP
 */
public class InService extends Service implements Runnable, InServiceMBean {

    /**
     * Серверный сокет, принимающий входящие подключения
     */
    private ServerSocket serversocket;

    /**
     * Конструктор
     */
    public InService() {
    }

    /**
     * Таймаут
     */
    public int timeout;

    /**
     * Конструктор
     *
     * @param timeout Таймаут
     */
    public InService(int timeout) {
        this(null, timeout);
    }

    /**
     * Конструктор с сообщением, выводимым в консоль вместо
     * BindException при открытии порта
     *
     * @param msg Сообщение в консоль
     * @param timeout Таймаут
     */
    public InService(String msg, int timeout) {
        this.timeout = timeout;
        this.msg = msg;
    }
    /**
     * Сообщение в консоль для подавления BindException
     */
    private String msg;

    @Override
    public void setAttribute(String key, Object value) throws Exception {
        // "init" stores the local host address instead of the given value. Any other key treats
        // the value as an Integer port and rebinds.
        if (key.equals("init")) {
            super.setAttribute(key, InetAddress.getLocalHost().getHostAddress());
        } else {
            setPort((Integer) value);
            super.setAttribute(key, value);
        }
        // Reached after any key: without a listening socket this always throws. That includes
        // "init" before any port is set, timeout <= 0, and a bind failure suppressed by msg.
        if (serversocket == null) {
            throw new BindException();
        }
    }

    /**
     * Установка порта и повторное открытие серверного сокета
     *
     * @param port Порт
     * @throws IOException
     */
    public void setPort(int port) throws IOException {
        this.port = port;
        // A listener is opened only when timeout > 0.
        if (timeout > 0) {
            if (serversocket != null) {
                // Rebinding first closes the old socket and drops all current connections.
                close();
            }
            try {
                serversocket = new ServerSocket(port);
                new Thread(this).start();
            } catch (BindException e) {
                if (msg == null) {
                    throw e;
                }
                // With msg set the bind error is printed instead of thrown. serversocket stays
                // null, so setAttribute still throws BindException.
                System.out.println(msg);
            }
        }
    }

    public int getPort() {
        return port;
    }
    /**
     * Порт ожидания
     */
    private int port;

    /**
     * Количество потоков ожидания.
     * При нуле каждое принятое соединение обрабатывается в отдельном потоке
     */
    private static int threadCount = 0;

    /**
     * Метод ожидания соединений
     */
    public void run() {
        // threadCount is always 0 here, so each accepted socket gets its own Trans thread.
        if (threadCount > 0) {
            for (int i = 0; i < threadCount; i++) {
                new ReTrans().start();
            }
        } else {
            // The loop ends when close() closes the socket and accept() throws; any other failure
            // of accept (say, no file descriptor left for a moment) only skips that connection.
            while (serversocket != null) {
                try {
                    new Trans(serversocket.accept()).start();
                } catch (IOException e) {
                    ServerSocket socket = serversocket;
                    if (socket == null || socket.isClosed()) {
                        break;
                    }
                    Start.logger.fine(e.getMessage());
                }
            }
        }
    }

    /**
     * Повторный класс трансляции
     */
    private class ReTrans extends Thread {

        @Override
        public void run() {
            try {
                while (serversocket != null) {
                    // run() is called directly, so the pool thread serves the connection itself
                    // before accepting the next one.
                    new Trans(serversocket.accept()).run();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Класс трансляции
     */
    private class Trans extends Thread {

        /**
         * Обрабатываемый сокет
         */
        private java.net.Socket socket;

        /**
         * Конструктор
         *
         * @param socket Обрабатываемый сокет
         */
        public Trans(java.net.Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                // контроль максимального количества подключений
                if (Start.MU > 0) {
                    Set<String> set = new HashSet<String>();
                    for (valravan.hyperpool.stream.Connection connection : getConnections()) {
                        // Assumes every registered connection's server side is a Stream holding a
                        // socket.
                        set.add(((Stream) connection.getServer()).getSocket().getInetAddress().getHostAddress());
                    }
                    Start.logger.finest(
                            getClass().getName() + ":"
                            + "AddressSet.size:" + set.size());
                    set.add(socket.getInetAddress().getHostAddress());
                    if (set.size() > Start.MU) {
                        try {
                            socket.close();
                        } catch (Exception e) {
                        }
                        return;
                    }
                }
                valravan.hyperpool.stream.Connection connection = getConnection(socket);
                // Reads on the client socket block at most timeout milliseconds.
                socket.setSoTimeout(timeout);
                connection.setServer(new BufferedOutputStream(socket.getOutputStream()));
                connection.setClient(((Element) getElement()).get(connection.getServer()));
                add(connection);
                // Blocks until the client input ends; finally then closes the socket.
                Transfer.run(new BufferedInputStream(socket.getInputStream()), connection.getClient());
            } catch (SocketException e) {
                Start.logger.fine(e.getMessage());
            } catch (SocketTimeoutException e) {
                Start.logger.fine(e.getMessage());
            } catch (UnknownHostException e) {
                Start.logger.fine(e.getMessage());
            } catch (BreakException e) {
            } catch (Exception e) {
                Start.logger.log(Level.SEVERE, e.getMessage(), e);
            } finally {
                try {
                    socket.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Метод создания нового соединения
     *
     * @param socket Сокет для настройки параметров соединения
     * @return Создаваемое соединение
     */
    protected valravan.hyperpool.stream.Connection getConnection(java.net.Socket socket) {
        return new InConnection(this, socket);
    }

    @Override
    public void stop() throws Exception {
        close();
        super.stop();
    }

    /**
     * Закрытие серверного сокета и закрытие всех соединений
     *
     * @throws IOException
     */
    private void close() throws IOException {
        try {
            serversocket.close();
        } catch (Exception e) {
        }
        // сброс ссылки завершает циклы ожидания соединений
        serversocket = null;
        // The loop relies on closing a client removing its connection from the list; otherwise it
        // would never end.
        while (getConnections().size() > 0) {
            valravan.hyperpool.stream.Connection connection;
            // A connection may remove itself between the size check and get(0).
            synchronized (this) {
                connection = getConnections().isEmpty() ? null : getConnections().get(0);
            }
            if (connection != null) {
                connection.getClient().close();
            }
        }
    }
}
