package valravan.hyperpool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A document as it travels between the windows and the server: the bytes of an XML document whose
 * items are the element children of its root, one value each for the reader.
 */
public class ComData implements Serializable {
    private static final long serialVersionUID = 1L;
    public byte[] b;

    public ComData(byte[] b) {
        this.b = b;
    }

    static Document parse(byte[] b) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(b));
    }

    static List<Node> items(Document document) {
        List<Node> list = new ArrayList<Node>();
        for (Node node = document.getDocumentElement().getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                list.add(node);
            }
        }
        return list;
    }

    static byte[] toBytes(Node node) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(node), new StreamResult(buffer));
        return buffer.toByteArray();
    }
}
