/*
 * Passes a response through while unpacking a gzip body for the client. When a Content-Encoding
 * field naming gzip arrives, that field is dropped and a decoder thread starts. header() then
 * keeps the real output in stream, where the decoder writes, and routes the raw body to a
 * NullStream wrapper. content() and readContent() hand over one byte at a time through the
 * object's monitor, and end() posts -1 and waits for the decoder to finish before restoring the
 * output. Content-Length and Transfer-Encoding are held back until header() runs.
 */
package valravan.hyperpool.stream.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

import valravan.hyperpool.stream.NullStream;

/**
 * This responseStream resented for header response and response body for http request.
 * Gzip encoded content is unpacked on the fly.
 */
class UnpackStream extends ServerStream implements Runnable {
    /**
     * Trigger of using of unpacking
     */
    private boolean gzip;

    private String contentLength;
    private String transferEncoding;
    private static final String CL = "Content-Length";
    private static final String TE = "Transfer-Encoding";
    
    private OutputStream stream;
    
    private boolean available, finished;
    private int nextByte;
    

    /**
     * The one constructor
     * @param session session of proxy response
     * @param outputstream of the proxy response
     */
    UnpackStream(Session session, OutputStream outputstream) {
        super(session, outputstream);
    }

    /**
     * Detect content-encoding field and if it == gzip then start decompressing of the input stream
     */
    public void field(String name, String value) throws IOException {
        if(name.equalsIgnoreCase(CL)) {
            contentLength = value;
            return;
        }
        if(name.equalsIgnoreCase(TE)) {
            transferEncoding = value;
            return;
        }
        
       if(name.equalsIgnoreCase("Content-Encoding") && value.contains("gzip")) {
            gzip = true;
           new Thread(this).start();
            return ;
        }
        super.field(name, value);
    }

    public void header() throws IOException {
        if(gzip) {
            stream = outputstream;
            // With gzip, the held-back length fields go to the wrapper instead of the real output.
            // The blank line then goes to the real output, and the body goes to the wrapper again.
            outputstream = new NullStream(outputstream);
        }
        if(contentLength != null)
            super.field(CL, contentLength);
        if(transferEncoding != null)
            super.field(TE, transferEncoding);
        if(gzip)
            outputstream = stream;


        super.header();
        if(gzip)
            outputstream = new NullStream(outputstream);
    }
    
    private synchronized int readContent() {
        while (!available)
            try { wait(); } catch (InterruptedException e) {}

        // -1 leaves the slot full, so every later read also returns -1.
        if (nextByte != -1) available = false;

        int content = nextByte;
        notifyAll();
        return content;
    }
    
    public void run() {
        try {
            InputStream inputstream = new GZIPInputStream(new InputStream() {
                @Override
                public int read() { return readContent(); }
            });

            int i;
            while ((i = inputstream.read()) != -1) {
                Thread.yield();
                // The decoder blocks in readContent() until content() supplies a byte, which only
                // happens after header() has set stream.
                stream.write(i);
            }
        } catch (Exception e) {}

        finished = true;

        synchronized (this) { notifyAll(); }
    }

    public synchronized void content(int i) throws IOException {
        if (gzip) {
            // A decoder that has ended takes no more bytes.
            while (available && !finished)
                try { wait(); } catch (InterruptedException e) {}

            nextByte = i;
            available = true;
            notifyAll();
        }

        // The raw byte still goes through super.content(), which counts down the length and ends
        // the message.
        super.content(i);
    }

    public synchronized void end() {
        if (gzip) {
            while (available && !finished)
                try { wait(); } catch (InterruptedException e) {}

            nextByte = -1;
            available = true;
            notifyAll();

            // wait() releases the monitor, which lets the decoder take the final byte and read -1
            // before stream becomes the output again.
            while (!finished)
                try { wait(); } catch (InterruptedException e) {}

            outputstream = stream;
        }

        super.end();
    }
}
