/*
 * Serves a file from the sender service's root directory as the HTTP response to a request the
 * proxy has parsed. When the request head is complete, end() starts run() on a new thread. run()
 * holds the connection's monitor while it writes the status line and fields through the session's
 * server stream, then copies the file bytes to the connection's server stream. It answers 405,
 * 404, 304, 206 or 200, always with Connection: close, and closes the connection on the early
 * answers and after any exception. close() ends the stream and closes the connection's server
 * stream from another thread.
 */
package valravan.hyperpool.stream.net.http;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.logging.Level;

import valravan.hyperpool.Start;
import valravan.hyperpool.stream.BreakException;
import valravan.hyperpool.stream.NullStream;

/**
 * Stream of the session for the sender service. It is chain of request of the client part of the http proxy
 */
class SenderStream extends ClientStream implements Runnable {
    /**
     * Format of the http date fields (GMT); one per stream, since a SimpleDateFormat may not be
     * shared between the threads that serve different connections
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat(
            "E, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);

    {
        // Dates are written in GMT with English day and month names, as the Date and Last-Modified
        // fields need.
        sdf.setTimeZone(new SimpleTimeZone(0, "GMT"));
    }

    /**
     * The one constructor
     * @param session of the sender client
     */
    SenderStream(Session session) {
        // The request is parsed over a NullStream rather than forwarded to an upstream server; the
        // answer is produced by run().
        super(session, new NullStream());
    }

    /**
     * Geting bytes of the sender file, converting it to http stream and redirecting to the proxy response stream
     */
    public void run() {
        synchronized (connection) {
            // One timestamp is taken up front and reused for the Date field of whichever answer is
            // sent.
            String date = sdf.format(new Date());
            try {
                String method = getMethod();
                // Only HEAD, GET and POST are served, compared without case; any other method gets
                // a bare 405 head, and the connection is closed.
                if (!method.equalsIgnoreCase(HEAD) && !method.equalsIgnoreCase(GET) && !method.equalsIgnoreCase(POST)) {
                    session.getServer().head("HTTP/1.1", 405, "");
                    session.getServer().field("Server", Start.SYSTEM_NAME + "/" + Start.VERSION);
                    session.getServer().field("Connection", "close");
                    session.getServer().field("Date", date);
                    session.getServer().header();
                    connection.getServer().close();
                    return;
                }

                // The request path is appended to the root as it is, so a root of /srv/www and a
                // path of /docs/ give /srv/www/docs/, which the trailing-separator rule below
                // turns into /srv/www/docs/index.html.
                String filename = ((SenderService)connection.element).getRoot() + getFile();
                filename = filename.replace('/', File.separatorChar);
                if (filename.endsWith(File.separator))
                    filename += "index.html";

                File file = new File(filename);
                // files outside of the root are treated as missing
                String root = new File(((SenderService)connection.element).getRoot()).getCanonicalPath();
                if (!file.exists() || !file.getCanonicalFile().toPath().startsWith(root)) {
                    session.getServer().head("HTTP/1.1", 404, "");
                    session.getServer().field("Server", Start.SYSTEM_NAME + "/" + Start.VERSION);
                    session.getServer().field("Connection", "close");
                    session.getServer().field("Date", date);
                    session.getServer().header();
                    connection.getServer().close();
                    return;
                }
                
                String ims = getFields().get("if-modified-since");
                String md = sdf.format(new Date(new File(filename).lastModified()));
                // The modification time is formatted the same way as the Date field and compared
                // as text, so only an exact string match, ignoring case, yields 304; any other
                // value sends the file in full.
                if(ims != null && ims.equalsIgnoreCase(md)) {
                    session.getServer().head("HTTP/1.1", 304, "");
                    session.getServer().field("Server", Start.SYSTEM_NAME + "/" + Start.VERSION);
                    session.getServer().field("Connection", "close");
                    session.getServer().field("Date", date);
                    session.getServer().header();
                    connection.getServer().close();
                    return;
                }
                
                String range = getFields().get("range");
                InputStream inputstream = new BufferedInputStream(new FileInputStream(filename));
                
                try {
                    if(range != null && range.startsWith("bytes")) {
                        // Only the start of the range is read. For bytes=100-499 the text between
                        // '=' and '-' is 100, so 100 bytes are skipped and the reply states bytes
                        // 100 to length-1; the end value is ignored.
                        long skip = Long.parseLong(range.substring(range.indexOf('=') + 1, range.indexOf('-')));
                        inputstream.skip(skip);
                        session.getServer().head("HTTP/1.1", 206, "");
                        long length = new File(filename).length();
                        session.getServer().field("Content-Range", "bytes " + skip + "-" + String.valueOf(length - 1) + "/" + String.valueOf(length));
                    }
                    else {
                        session.getServer().head("HTTP/1.1", 200, "");
                        session.getServer().field("Accept-Ranges", "bytes");
                    }

                    // make content type field
                    String type = ((SenderService)connection.element).map.get(getFile().substring(getFile().lastIndexOf('.') + 1));
                    // The type is looked up by the text after the last dot of the request path,
                    // for example css for /a/b.css. A path without a dot uses the whole path as
                    // the key, and an unknown key falls back to text/html.
                    session.getServer().field("Content-Type", type == null ? "text/html" : type);
                    session.getServer().field("Server", Start.SYSTEM_NAME + "/" + Start.VERSION);
                    // The length is whatever the buffered file stream reports as available, taken
                    // after any range skip, so it counts the bytes still to be sent.
                    session.getServer().field("Content-Length", String.valueOf(inputstream.available()));
                    session.getServer().field("Connection", "close");
                    session.getServer().field("Date", date);
                    session.getServer().field("Last-Modified", md);
                    session.getServer().header();

                    // For HEAD the fields, including the length, are sent, but the body loop is
                    // skipped.
                    if(!method.equalsIgnoreCase(HEAD)) {
                        int i;
                        while ((i = inputstream.read()) != -1) {
                            // Bytes are copied one at a time, and the thread yields between
                            // writes.
                            Thread.yield();
                            connection.getServer().write(i);
                        }
                    }
                } finally {
                    try {
                        inputstream.close();
                    } catch (Exception e) {
                    }
                }

                connection.getServer().flush();
                
                String connectionField = getFields().get("connection");
                // The connection is closed here only if the request asked for it; the return skips
                // the close below.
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
            // Reached only after an exception. Every failure, whether logged or not, ends with the
            // connection closed, and errors while closing are ignored.
            try {
                connection.getServer().close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * End of the http proxy request field, start generating of the sender stream
     */
    public void end() {
        // super.end() marks the stream as ended first. A request whose head named no file starts
        // no thread and so gets no answer.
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
        // The connection's server stream is closed on a separate thread, after the stream itself
        // has been closed, and any failure there is ignored.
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
