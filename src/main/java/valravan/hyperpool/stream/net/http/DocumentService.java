/*
 * Each session's client side writes into a NullStream, so request bytes are dropped. When a
 * request ends, its ClientStream writes a 302 header with Location set to url and an empty body,
 * then flushes the connection's server side.
 */
package valravan.hyperpool.stream.net.http;

import java.io.IOException;
import java.io.OutputStream;

import valravan.hyperpool.Start;
import valravan.hyperpool.stream.NullStream;

/**
 * Answers every request with a redirect (302) to url.
 */
public class DocumentService extends Service implements DocumentServiceMBean {
    private String url = "";

    public DocumentService() {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public valravan.hyperpool.stream.Connection getConnection() {
        return new Connection(this) {
            @Override
            protected Session getSession() {
                return new Session(this) {
                    @Override
                    public void setClient(OutputStream outputstream) {
                        setClient(new ClientStream(this, new NullStream()) {
                            @Override
                            public void end() {
                                super.end();
                                // a connection closed before its next request came gets no answer
                                if (getMethod() == null)
                                    return;
                                try {
                                    ServerStream server = session.getServer();
                                    server.head("HTTP/1.1", 302, "Found");
                                    server.field("Location", url);
                                    server.field("Server", Start.SYSTEM_NAME + '/' + Start.VERSION);
                                    // Content-Length 0 marks the answer as complete with no body,
                                    // so the client can send its next request on the same
                                    // connection.
                                    server.field("Content-Length", "0");
                                    server.header();
                                    // Flushing the connection's server side pushes the buffered
                                    // header out through the stream of the session now holding it.
                                    connection.getServer().flush();
                                } catch (IOException e) {
                                    Start.logger.fine(e.getMessage());
                                }
                            }
                        });
                    }
                };
            }
        };
    }

    /**
     * "url" sets the address; "init" is answered to every view with it.
     */
    @Override
    public void setAttribute(String key, Object value) throws Exception {
        // init returns here and is not passed to super, so the views receive only the current url.
        if (key.equals("init")) {
            sendAttribute(key, url);
            return;
        }
        if (key.equals("url"))
            setUrl((String) value);
        // Every other key, url included, still goes to the base class, after the field is set.
        super.setAttribute(key, value);
    }
}
