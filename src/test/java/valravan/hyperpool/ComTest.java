package valravan.hyperpool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ComTest {
    static class Probe extends IElement {
        final List<String> current = new ArrayList<String>(), other = new ArrayList<String>();

        Probe() {
            super(ComMBean.class, null);
        }

        static String text(String type, Object o) {
            return type + "=" + (o instanceof ComData ? new String(((ComData) o).b) : o);
        }

        protected void currentNotification(String type, Object o) {
            current.add(text(type, o));
        }

        protected void otherNotification(String type, Object o) {
            other.add(text(type, o));
        }
    }

    /** A view that a document item makes; the editor holds it. */
    public static class View extends Probe {
        static final List<View> made = new ArrayList<View>();

        public View() {
            made.add(this);
        }
    }

    static String doc(String... names) {
        String s = "<java>";
        for (String name : names)
            s += "<object class=\"javax.swing.JLabel\"><void property=\"name\"><string>" + name + "</string></void></object>";
        return s + "</java>";
    }

    static List<String> titles(JTabbedPane pane) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < pane.getTabCount(); i++)
            list.add(pane.getTitleAt(i));
        return list;
    }

    @Test
    public void documentAndFilesThroughJmx() throws Exception {
        Com com = new Com();
        Start.server = true;
        com.start();
        try {
            Probe a = new Probe(), b = new Probe();
            a.connect(ManagementFactory.getPlatformMBeanServer());
            a.setAttribute("read", new ComData(doc("x", "y", "z").getBytes()));
            b.connect(ManagementFactory.getPlatformMBeanServer());
            a.setAttribute("up", 2);
            a.setAttribute("remove", 0);
            assertEquals(Arrays.asList("init=null", "read=" + doc("x", "y", "z"), "up=2", "remove=0"), a.current);
            assertEquals(Arrays.asList("init=" + doc("x", "y", "z")), b.current);
            assertEquals(Arrays.asList("up=2", "remove=0"), b.other);
            assertTrue(new String(((ComMBean) b.melement).get()).endsWith(doc("z", "y")));
            b.setAttribute("set", new ComData("<java><null/></java>".getBytes()));
            assertEquals("set=null", a.other.get(a.other.size() - 1));
            assertNull(com.get());

            File dir = Files.createTempDirectory("com").toFile();
            IFileSystemView fsv = new IFileSystemView((ComMBean) a.melement);
            File one = fsv.createNewFolder(dir), two = fsv.createNewFolder(dir);
            assertEquals(Arrays.asList("NewFolder", "NewFolder.1"), Arrays.asList(one.getName(), two.getName()));
            File child = fsv.createFileObject(one.getPath());
            assertTrue(child instanceof ComFile && fsv.isTraversable(child));
            assertEquals(dir.getAbsoluteFile(), fsv.getParentDirectory(child));
            assertEquals(2, fsv.getFiles(dir, true).length);
        } finally {
            com.stop();
            Start.server = false;
        }
    }

    @Test
    public void editorAndWriterFollowTheDocument() throws Exception {
        Com com = new Com();
        ILiteWriter writer = new ILiteWriter();
        writer.setCom(com);
        assertEquals(ILiteWriter.Status.EMPTY, writer.check());

        JTabbedPane pane = new JTabbedPane();
        ILiteEditor editor = new ILiteEditor(pane);
        editor.setReader(new IReader("/valravan/downloader/resources/ibuild.xsl"));
        editor.setWriter(writer);
        com.setAttribute("set", new ComData(doc("x", "y", "z").getBytes()));
        editor.set(new ComData(com.get()), true);
        assertEquals(ILiteWriter.Status.OK, writer.check());
        assertEquals(Arrays.asList("x", "y", "z"), titles(pane));

        com.setAttribute("down", 0);
        editor.down(0);
        com.setAttribute("remove", 2);
        editor.remove(2);
        assertEquals(Arrays.asList("y", "x"), titles(pane));
        editor.set(new ComData(com.get()), false);
        assertEquals(Arrays.asList("y", "x"), titles(pane));

        File file = new File(Files.createTempDirectory("doc").toFile(), "a/doc.xml");
        writer.save(file);
        assertArrayEquals(com.get(), Files.readAllBytes(file.toPath()));
        assertEquals(ILiteWriter.Status.OK, writer.check());

        String held = "<java><object class=\"" + View.class.getName() + "\"/></java>";
        com.setAttribute("set", new ComData(held.getBytes()));
        editor.set(new ComData(com.get()), true);
        Start.server = true;
        com.start();
        try {
            editor.connect(ManagementFactory.getPlatformMBeanServer());
            titles(pane);
            View view = View.made.get(View.made.size() - 1);
            assertEquals(1, view.current.size());
            assertTrue(view.current.get(0).endsWith(held));
        } finally {
            com.stop();
            Start.server = false;
        }
    }
}
