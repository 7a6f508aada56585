/*
 * Both sides are rewrapped as Count streams, which call the selector's clientwrite or serverwrite
 * for the current index before passing each byte on. Requests in each session go through a
 * ContentClientStream.
 */
package valravan.hyperpool.stream.net.http;

import java.io.IOException;
import java.io.OutputStream;

import valravan.hyperpool.stream.DefSelector;

/**
 * Connection of a ContentSelector. headConnection is the HEAD probe's connection, index the line in use
 * (-1 before the first request). Every byte is counted for that line by the selector.
 */
class ContentConnection extends Connection {
    Connection headConnection;
    int index = -1;

    ContentConnection(ContentSelector selector) {
        super(selector);
    }

    @Override
    protected Session getSession() {
        return new Session(this) {
            @Override
            public void setClient(OutputStream outputstream) {
                setClient(new ContentClientStream(this, outputstream));
            }
        };
    }

    @Override
    public void setClient(valravan.hyperpool.stream.Stream client) {
        // Only the inner stream of the given side is kept. Count is itself a network stream, so
        // getSocket can still walk through it to the socket.
        super.setClient(new Count(client.outputstream, true));
    }

    @Override
    public void setServer(valravan.hyperpool.stream.Stream server) {
        super.setServer(new Count(server.outputstream, false));
    }

    private class Count extends valravan.hyperpool.stream.net.Stream {
        private final boolean client;

        Count(OutputStream outputstream, boolean client) {
            super(ContentConnection.this, outputstream);
            this.client = client;
        }

        @Override
        public void write(int b) throws IOException {
            // index stays -1 until a line is chosen, so bytes written before that are not counted
            // for any line.
            if (index >= 0)
                if (client)
                    ((DefSelector) element).clientwrite(index);
                else
                    ((DefSelector) element).serverwrite(index);
            super.write(b);
        }
    }
}
