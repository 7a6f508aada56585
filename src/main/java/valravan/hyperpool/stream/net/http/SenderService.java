package valravan.hyperpool.stream.net.http;

import java.io.File;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import valravan.hyperpool.Utils;

/**
 * Web server: answers requests with the files under root (SenderStream). map gives the content
 * type of an extension.
 */
public class SenderService extends Service {
    private String root;
    Map<String, String> map = new HashMap<String, String>();

    public SenderService() {
    }

    /**
     * root is kept with '/' separators; a relative one lies in the home folder.
     */
    public String getRoot() {
        return Utils.getFile(new File(root.replace('/', File.separatorChar))).getPath();
    }

    public void setRoot(String root) {
        this.root = root;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }

    @Override
    public valravan.hyperpool.stream.Connection getConnection() {
        return new Connection(this) {
            @Override
            protected Session getSession() {
                return new Session(this) {
                    @Override
                    public void setClient(OutputStream outputstream) {
                        setClient(new SenderStream(this));
                    }
                };
            }
        };
    }
}
