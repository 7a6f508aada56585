package valravan.hyperpool.stream.net;

import java.io.OutputStream;

/**
 * Поток соединения сетевых сервисов
 */
public class Stream extends valravan.hyperpool.stream.Stream {

    public Stream() {
    }

    /**
     * Конструктор
     *
     * @param connection Соединение
     * @param outputstream Выходной поток
     */
    public Stream(valravan.hyperpool.stream.Connection connection, OutputStream outputstream) {
        super(connection, outputstream);
    }

    /**
     * Сокет ближайшего сетевого потока в цепочке обернутых потоков
     *
     * @return Сокет или null, если цепочка не доходит до сокета
     */
    public Socket getSocket() {
        OutputStream out = outputstream;
        while (out instanceof valravan.hyperpool.stream.Stream) {
            if (out instanceof Stream) {
                return ((Stream) out).getSocket();
            }
            out = ((valravan.hyperpool.stream.Stream) out).outputstream;
        }
        return null;
    }
}
