/*
 * Copies bytes from an input stream or from a datagram into an output stream. The stream form
 * reads one byte at a time, flushes whenever no more input is ready, and closes both streams in
 * its finally block. It logs socket errors at fine level and ends quietly on BreakException. start
 * runs the same copy on a new thread and logs any IOException it throws. The datagram form writes
 * the packet bytes and flushes, but closes nothing.
 */
package valravan.hyperpool.stream.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.logging.Level;

import valravan.hyperpool.Start;
import valravan.hyperpool.stream.BreakException;

/**
 * Модуль трансляции(передачи) потока данных.
 */
public class Transfer {

    /**
     * Запуск цикла
     *
     * @param in Входной поток
     * @param out Выходной поток
     * @throws java.io.IOException
     */
    public static void run(InputStream in, OutputStream out) throws IOException {
        try {
            for (int i; (i = in.read()) != -1;) {
                Thread.yield();
                out.write(i);
                int available;
                try {
                    // If available() fails, the loop ends and the finally block still closes both
                    // streams.
                    available = in.available();
                } catch (IOException e) {
                    break;
                }
                // Flushing only when no input is waiting sends a burst in one flush, but still
                // pushes data out on a pause. Five bytes arriving together are written and flushed
                // once, after the fifth.
                if (available == 0) {
                    out.flush();
                }
            }
        } catch (SocketException e) {
            Start.logger.fine(e.getMessage());
        } catch (SocketTimeoutException e) {
            Start.logger.fine(e.getMessage());
        } catch (UnknownHostException e) {
            Start.logger.fine(e.getMessage());
        } catch (BreakException e) {
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Запуск цикла в отдельном потоке
     *
     * @param in Входной поток
     * @param out Выходной поток
     */
    public static void start(final InputStream in, final OutputStream out) {
        new Thread() {

            @Override
            public void run() {
                try {
                    Transfer.run(in, out);
                } catch (IOException e) {
                    Start.logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }.start();
    }

    /**
     * Запуск цикла
     *
     * @param packet Датаграмма
     * @param out Выходной поток
     * @throws java.io.IOException
     */
    public static void run(DatagramPacket packet, OutputStream out) throws IOException {
        Start.logger.finest("length:" + packet.getLength());
        try {
            // Copies getLength bytes, counting from index zero of the array that getData returns.
            for (int i = 0; i < packet.getLength(); i++) {
                Thread.yield();
                out.write(packet.getData()[i]);
            }
            out.flush();
        } catch (SocketException e) {
            Start.logger.fine(e.getMessage());
        } catch (SocketTimeoutException e) {
            Start.logger.fine(e.getMessage());
        } catch (UnknownHostException e) {
            Start.logger.fine(e.getMessage());
        } catch (BreakException e) {
        }
    }
}
