/*
 * Helpers shared by the HTTP tests. They start a JDK HttpServer origin on a free loopback port, an
 * echo socket for tunnels, and an InService on a free port in front of a given element, then talk
 * to it through a raw Socket. call writes a request and parses one answer by hand, so tests see
 * the bytes the proxy sent, with CR removed.
 */
package valravan.hyperpool.stream.net.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import valravan.hyperpool.ElementMBean;
import valravan.hyperpool.stream.net.InService;

/** Loopback stand-ins: origins, an echo server, a proxy port and a plain client. */
class Net {
    /** An origin answering "name METHOD uri body" as text/plain, or as handler answers. */
    static HttpServer origin(String name, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Without a handler, the answer echoes the name, method, URI and request body, so a test
        // can tell which origin served it and what reached it.
        server.createContext("/", handler != null ? handler : ex -> {
            byte[] b = (name + ' ' + ex.getRequestMethod() + ' ' + ex.getRequestURI() + ' '
                    + new String(ex.getRequestBody().readAllBytes())).getBytes();
            ex.getResponseHeaders().set("Content-Type", "text/plain");
            boolean head = ex.getRequestMethod().equals("HEAD");
            // A length of -1 sends no body, which a HEAD answer needs.
            ex.sendResponseHeaders(200, head ? -1 : b.length);
            if (!head)
                ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        return server;
    }

    static String url(HttpServer server, String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    /** Echoes one connection. */
    static ServerSocket echo() throws IOException {
        ServerSocket echo = new ServerSocket(0);
        new Thread(() -> {
            try (Socket s = echo.accept()) {
                s.getInputStream().transferTo(s.getOutputStream());
            } catch (IOException e) {
            }
        }).start();
        return echo;
    }

    static InService in(ElementMBean element) throws IOException {
        InService in = new InService(5000);
        in.setElement(element);
        // Binding port 0 and closing at once yields a free port chosen by the system, which the
        // InService then listens on.
        ServerSocket s = new ServerSocket(0);
        s.close();
        in.setPort(s.getLocalPort());
        return in;
    }

    static Socket client(InService in) throws IOException {
        Socket socket = new Socket("localhost", in.getPort());
        socket.setSoTimeout(5000);
        return socket;
    }

    /** Sends the request and reads one answer: the head, then the body by length or to close. */
    static String call(Socket socket, String request) throws IOException {
        socket.getOutputStream().write(request.getBytes());
        InputStream in = socket.getInputStream();
        StringBuilder b = new StringBuilder();
        // HEAD and CONNECT answers carry no body, so length starts at 0; otherwise -1 means read
        // until close unless a Content-Length is found.
        int length = request.startsWith("HEAD") || request.startsWith("CONNECT") ? 0 : -1;
        for (String line; !(line = line(in)).isEmpty();) {
            b.append(line).append('\n');
            // Only the first Content-Length counts; 15 is the length of content-length: including
            // the colon.
            if (length == -1 && line.toLowerCase().startsWith("content-length:"))
                length = Integer.parseInt(line.substring(15).trim());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // With length -1 the loop reads until the peer closes the stream.
        for (int i = 0, c; (length == -1 || i < length) && (c = in.read()) != -1; i++)
            body.write(c);
        return b + "\n" + body;
    }

    static String line(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        // Reads one line up to LF, dropping CR; a stream that ends before LF throws, so callers
        // never loop on a closed socket.
        for (int c; (c = in.read()) != '\n';)
            if (c == -1)
                throw new IOException("closed");
            else if (c != '\r')
                b.append((char) c);
        return b.toString();
    }
}
