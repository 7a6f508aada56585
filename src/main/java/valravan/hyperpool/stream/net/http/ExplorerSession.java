package valravan.hyperpool.stream.net.http;

import java.io.File;
import java.io.OutputStream;

import valravan.hyperpool.Utils;

/**
 * Session of an ExplorerService: the request is a FileStream naming the local file, the answer an
 * ExplorerStream that stores it. The session itself is stored beside the file, so it is a bean.
 */
public class ExplorerSession extends Session {

    public ExplorerSession() {
    }

    ExplorerSession(Connection connection) {
        super(connection);
    }

    @Override
    public void setClient(OutputStream outputstream) {
        setClient(new FileStream(this, outputstream, Utils.getFile(new File(((ExplorerService) connection.element).dir2path()))));
    }

    @Override
    public void setServer(OutputStream outputstream) {
        setServer(new ExplorerStream(this, outputstream));
    }
}
