package valravan.hyperpool;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import javax.management.MBeanServerConnection;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Shows the document in a tabbed pane. Each item of the document is read on its own by the reader;
 * its value (a component, a view, or an array of them) gives the item's tab (the first component,
 * titled by its name) and the views that connect with the editor. Changes are made on the event
 * thread, in the order they come.
 */
public class ILiteEditor implements ActionListener {
    private static class Item {
        Component component;
        List<IElement> views = new ArrayList<IElement>();
    }

    private JTabbedPane pane;
    private IReader reader;
    private IElement com;
    private ILiteWriter writer;
    private List<Item> items = new ArrayList<Item>();
    private byte[] b;
    private MBeanServerConnection connection;

    public ILiteEditor(JTabbedPane pane) {
        this.pane = pane;
    }

    public void setReader(IReader reader) {
        this.reader = reader;
    }

    /**
     * The view that takes the user's edits (remove, up, down) to the server.
     */
    public void setCom(IElement com) {
        this.com = com;
    }

    public void setWriter(ILiteWriter writer) {
        this.writer = writer;
    }

    /**
     * Views connected before are disconnected from their old connection first.
     */
    public void connect(final MBeanServerConnection mbsc) {
        later(new Runnable() {
            public void run() {
                if (connection != null) {
                    for (Item item : items) {
                        disconnect(item.views);
                    }
                }
                connection = mbsc;
                for (Item item : items) {
                    for (IElement view : item.views) {
                        connect(view);
                    }
                }
            }
        });
    }

    /**
     * current: this window put the document there, so it counts as unchanged here.
     */
    public void set(final ComData data, boolean current) {
        if (current && writer != null) {
            writer.data = data == null ? null : data.b;
        }
        changed(data);
    }

    public void changed(final ComData data) {
        later(new Runnable() {
            public void run() {
                show(data);
            }
        });
    }

    public void remove(final int i) {
        later(new Runnable() {
            public void run() {
                disconnect(items.remove(i).views);
                b = null;
                layout();
            }
        });
    }

    public void up(int i) {
        swap(i - 1);
    }

    public void down(int i) {
        swap(i);
    }

    private void swap(final int i) {
        later(new Runnable() {
            public void run() {
                items.add(i, items.remove(i + 1));
                b = null;
                layout();
            }
        });
    }

    /**
     * remove, up and down send the edit of the item of the selected tab to the server.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Component component = pane.getSelectedComponent();
        int i = 0;
        while (i < items.size() && (component == null || items.get(i).component != component)) {
            i++;
        }
        String cmd = e.getActionCommand();
        if (i == items.size() || (cmd.equals("up") && i == 0) || (cmd.equals("down") && i == items.size() - 1)) {
            return;
        }
        try {
            com.setAttribute(cmd, Integer.valueOf(i));
        } catch (Exception ex) {
            Start.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    private void show(ComData data) {
        if (data != null && Arrays.equals(data.b, b)) {
            return;
        }
        for (Item item : items) {
            disconnect(item.views);
        }
        items.clear();
        b = data == null ? null : data.b;
        if (b != null) {
            try {
                Document document = ComData.parse(b);
                for (Node node : ComData.items(document)) {
                    Item item = new Item();
                    add(item, read(document, node));
                    items.add(item);
                    if (connection != null) {
                        for (IElement view : item.views) {
                            connect(view);
                        }
                    }
                }
            } catch (Exception e) {
                Start.logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
        layout();
    }

    /**
     * The value of one item, read in a document of its own; null when it has none.
     */
    private Object read(Document document, Node node) throws Exception {
        Document one = ComData.parse(ComData.toBytes(document.getDocumentElement().cloneNode(false)));
        one.getDocumentElement().appendChild(one.importNode(node, true));
        try {
            return reader.getObject(ComData.toBytes(one));
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    private static void add(Item item, Object value) {
        if (value instanceof Object[]) {
            for (Object object : (Object[]) value) {
                add(item, object);
            }
        } else if (value instanceof IElement) {
            item.views.add((IElement) value);
        } else if (value instanceof Component && item.component == null) {
            item.component = (Component) value;
        }
    }

    private void layout() {
        Component selected = pane.getSelectedComponent();
        pane.removeAll();
        for (Item item : items) {
            if (item.component != null) {
                String title = item.component.getName();
                pane.addTab(title == null ? "" : title, item.component);
            }
        }
        if (selected != null && pane.indexOfComponent(selected) != -1) {
            pane.setSelectedComponent(selected);
        }
    }

    private void connect(IElement view) {
        try {
            view.connect(connection);
        } catch (Exception e) {
            Start.logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    private static void disconnect(List<IElement> list) {
        for (IElement view : list) {
            try {
                view.disconnect();
            } catch (Exception e) {
                Start.logger.log(Level.FINE, e.getMessage(), e);
            }
        }
    }

    private static void later(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }
}
