/*
 * Each connection it hands out makes sessions whose client is a ResourceStream built from the
 * session alone, so the output stream the connection offers for the client is left unused.
 */
package valravan.hyperpool.stream.net.http;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves the class-path resource each request names (ResourceStream). map gives the content type
 * of an extension.
 */
public class ResourceService extends Service {
    /**
     * Replaced whole by setMap, not merged; it starts empty.
     */
    Map<String, String> map = new HashMap<String, String>();

    public ResourceService() {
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
                        setClient(new ResourceStream(this));
                    }
                };
            }
        };
    }
}
