/*
 * Loads one XSL stylesheet from the class path, compiles it once into Templates, and applies it to
 * whole documents given as bytes. Each call to transform builds its own transformer from the
 * shared Templates and returns the output bytes.
 */
package valravan.hyperpool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Applies one XSL, named by its class-path path, to whole documents. The compiled stylesheet is
 * shared, each transform gets its own transformer.
 */
public class Processor {
    private final Templates templates;

    public Processor(String transformer) throws TransformerException {
        // The path is resolved through Reader's class, so a path without a leading slash is
        // relative to this package.
        URL url = Reader.class.getResource(transformer);
        if (url == null) {
            throw new TransformerException("not found: " + transformer);
        }
        // Passing the URL's external form as the source's system ID lets relative references
        // inside the stylesheet resolve against its location.
        templates = TransformerFactory.newInstance().newTemplates(new StreamSource(url.toExternalForm()));
    }

    public byte[] transform(byte[] b) throws TransformerException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The whole output is buffered in memory before the bytes are returned.
        templates.newTransformer().transform(new StreamSource(new ByteArrayInputStream(b)), new StreamResult(buffer));
        return buffer.toByteArray();
    }
}
