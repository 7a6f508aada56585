package valravan.hyperpool.stream.net.http;

import java.io.IOException;
import java.io.OutputStream;

import valravan.hyperpool.stream.NullStream;

/**
 * Carries the HEAD probes of a ContentSelector to its default line. The answers are only parsed
 * for their fields and go nowhere.
 */
class ContentHeadService extends Service {

    @Override
    public OutputStream get(OutputStream out) throws IOException {
        return super.get(new NullStream());
    }
}
