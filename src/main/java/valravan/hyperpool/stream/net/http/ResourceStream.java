package valravan.hyperpool.stream.net.http;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.logging.Level;

import valravan.hyperpool.Start;
import valravan.hyperpool.stream.BreakException;
import valravan.hyperpool.stream.NullStream;

/**
 * Stream of the session for the resource service. It is chain of request of the client part of the http proxy
 */
class ResourceStream extends ClientStream implements Runnable {
    /**
     * The one constructor
     * @param session of the resource client
     */
    ResourceStream(Session session) {
        super(session, new NullStream());
    }

    /**
     * Geting bytes of the resource file, converting it to http stream and redirecting to the proxy response stream
     */
    @Override
    public void run() {
        synchronized (connection) {
            try {
                // The status line and fields go through the session's server stream, while the
                // body bytes below are written straight to the connection's server stream.
                session.getServer().head("HTTP/1.1", 200, "");

                // make content type field
                String type = ((ResourceService)connection.element).map.get(getFile().substring(getFile().lastIndexOf('.') + 1));

                // The key is the text after the last dot of the file, so "/a/b.css" gives "css";
                // with no dot the whole path is the key. Unknown keys fall back to text/html.
                session.getServer().field("Content-Type",
                        type == null ? "text/html" : type);
                session.getServer().field("Server", Start.SYSTEM_NAME + "/" + Start.VERSION);

                // A resource that getResource cannot find ends in the generic handler below, which
                // logs it and closes the connection.
                InputStream inputstream = new BufferedInputStream(getClass().getResource(getFile()).openStream());
                try {
                    session.getServer().field("Content-Length", String.valueOf(inputstream.available()));
                    session.getServer().field("Connection", "close");
                    session.getServer().header();

                    int i;
                    // HEAD gets the same fields as GET but no body.
                    while (!getMethod().equalsIgnoreCase(HEAD) && (i = inputstream.read()) != -1) {
                        Thread.yield();
                        connection.getServer().write(i);
                    }
                } finally {
                    try {
                        inputstream.close();
                    } catch (Exception e) {
                    }
                }

                connection.getServer().flush();
                
                // The connection is closed only when the request asked for it; otherwise it stays
                // open after the flush.
                String connectionField = getFields().get("connection");
                if(connectionField != null && connectionField.equalsIgnoreCase("close")) connection.getServer().close();
                return;
            } catch (SocketException e) {
                Start.logger.fine(e.getMessage());
            } catch (SocketTimeoutException e) {
                Start.logger.fine(e.getMessage());
            } catch (UnknownHostException e) {
                Start.logger.fine(e.getMessage());
            } catch (BreakException e) {
            } catch (Exception e) {
                Start.logger.log(Level.SEVERE, e.getMessage(), e);
            }
            // Reached only after an exception, because the normal path returned above.
            try {
                connection.getServer().close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * End of the http proxy request field, start generating of the resource stream
     */
    @Override
    public void end() {
        // The response thread starts only when the request named a file.
        super.end();

        // start send resourse
        if (getFile() != null)
            new Thread(this).start();
    }

    /**
     * Cancel service of the stream, force to close of the connection too
     */
    @Override
    public void close() throws IOException {
        super.close();
        // The close runs on its own thread so this method does not wait for it.
        new Thread() {
            public void run() {
                try {
                    connection.getServer().close();
                } catch (Exception e) {
                }
            }
        }.start();
    }
}
