/*
 * Reads the whole byte contents of a classpath resource, a file or a stream, passes them through
 * the inherited Processor.transform, and decodes the result with XMLDecoder into an object.
 * Decoding errors go to exceptionThrown and are logged instead of thrown. The Reader itself is
 * passed to the decoder as its owner. start(File) decodes an existing file and discards the
 * result, and subclasses override it.
 */
package valravan.hyperpool;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

import javax.xml.transform.TransformerException;

public class Reader extends Processor implements ExceptionListener {
    public Reader(String transformer) throws TransformerException {
        super(transformer);
    }

    public static byte[] get(String resource) throws IOException {
        // Class.getResource resolves the path relative to this class's package unless it starts
        // with "/". A missing resource gives a null URL, so this line throws.
        return get(new BufferedInputStream(Reader.class.getResource(resource).openStream()));
    }

    public static byte[] get(File file) throws IOException {
        return get(new BufferedInputStream(new FileInputStream(file)));
    }

    private static byte[] get(InputStream stream) throws IOException {
        int i;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Copies one byte at a time, yielding the thread between bytes, until read returns -1.
        while ((i = stream.read()) != -1) {
            Thread.yield();
            buffer.write(i);
        }
        stream.close();
        buffer.close();
        return buffer.toByteArray();
    }

    public Object getObject(String resource) throws IOException, TransformerException {
        return getObject(get(resource));
    }

    public Object getObject(File file) throws IOException, TransformerException {
        return getObject(get(file));
    }

    public Object getObject(File file, Object object) throws IOException, TransformerException {
        // A missing or zero-length file returns the given default instead of being parsed.
        if (file.exists() && file.length() != 0) {
            return getObject(file);
        }
        return object;
    }

    public Object getObject(byte[] b) throws TransformerException {
        b = transform(b);
        // Logs the transformed XML at FINEST level.
        Start.logger.finest(new String(b));
        XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(b), this);
        decoder.setExceptionListener(this);
        // Only the first object in the document is read.
        Object object = decoder.readObject();
        decoder.close();
        return object;
    }

    public Object getObject(InputStream stream) throws IOException, TransformerException {
        return getObject(get(stream));
    }

    @Override
    public void exceptionThrown(Exception exception) {
        Start.logger.log(Level.SEVERE, exception.getMessage(), exception);
    }

    public void start(File file) throws Exception {
        if (file.exists()) {
            getObject(file);
        }
    }
}
