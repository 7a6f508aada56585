package valravan.hyperpool;

import javax.xml.transform.TransformerException;

/**
 * The server's reader: builds the server part of a document.
 */
public class MReader extends Reader {
    public MReader(String transformer) throws TransformerException {
        super(transformer);
    }
}
