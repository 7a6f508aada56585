package valravan.hyperpool.stream.net.http;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import valravan.hyperpool.stream.Element;

/**
 * An http connection keeps its sessions in order. Requests are written into the newest session,
 * answers into the oldest one; between answers the server side writes straight out.
 */
public class Connection extends valravan.hyperpool.stream.net.Connection {
    private final List<Session> sessions = new ArrayList<Session>();

    public Connection(Element element) {
        super(element);
    }

    /**
     * A new session of this connection's kind.
     */
    protected Session getSession() {
        return new Session(this);
    }

    public List<Session> getSessions() {
        return sessions;
    }

    /**
     * A session added while none waits for an answer takes the server side at once.
     */
    public synchronized void add(Session session) {
        if (sessions.isEmpty() && getServer() != null) {
            session.setServer(getServer().outputstream);
            getServer().outputstream = session.getServer();
        }
        sessions.add(session);
    }

    /**
     * The answer of the session has ended: the server side moves to the next session and the
     * waiters on this connection are woken.
     */
    public synchronized void remove(Session session) {
        sessions.remove(session);
        OutputStream out = session.getServer().outputstream;
        if (sessions.isEmpty())
            getServer().outputstream = out;
        else {
            Session next = sessions.get(0);
            next.setServer(out);
            getServer().outputstream = next.getServer();
        }
        notifyAll();
    }

    @Override
    public void setServer(OutputStream server) {
        setServer(new valravan.hyperpool.stream.net.Stream(this, server));
        if (sessions.isEmpty())
            add(getSession());
    }

    @Override
    public void setClient(OutputStream client) {
        if (sessions.isEmpty())
            add(getSession());
        Session session = sessions.get(sessions.size() - 1);
        session.setClient(client);
        setClient(new valravan.hyperpool.stream.net.Stream(this, session.getClient()));
    }
}
