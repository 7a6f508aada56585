/*
 * Tests the Com document shared through the platform MBean server. Two probes exchange read, up,
 * remove and set and see each other's changes, and an IFileSystemView on a probe creates and lists
 * folders. An ILiteEditor and ILiteWriter stay in step with the Com, and setting the home property
 * moves a SenderService's root. Tests that serve set Start.server before com.start and, in
 * finally, stop the Com and set it false again.
 */
package valravan.hyperpool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import valravan.hyperpool.IElementTest.Probe;
import valravan.hyperpool.stream.net.InService;
import valravan.hyperpool.stream.net.http.SenderService;

public class ComTest {
    /** A view that a document item makes; the editor holds it. */
    public static class View extends Probe {
        /**
         * Every View constructed, in order; the editor's view is taken as the last one, and the
         * list keeps growing across tests.
         */
        static final List<View> made = new ArrayList<View>();

        public View() {
            super(ComMBean.class, null);
            made.add(this);
        }
    }

    /**
     * doc("x", "y") is a document of two JLabels named x and y, in that order; the editor titles
     * its tabs by these names.
     */
    static String doc(String... names) {
        String s = "<java>";
        for (String name : names)
            s += "<object class=\"javax.swing.JLabel\"><void property=\"name\"><string>" + name + "</string></void></object>";
        return s + "</java>";
    }

    /**
     * Runs an empty task on the event thread and waits, so updates queued before it are applied
     * before the titles are read.
     */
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
            Probe a = new Probe(ComMBean.class, null), b = new Probe(ComMBean.class, null);
            a.connect(ManagementFactory.getPlatformMBeanServer());
            a.setAttribute("read", new ComData(doc("x", "y", "z").getBytes()));
            b.connect(ManagementFactory.getPlatformMBeanServer());
            // up 2 moves the third item up and remove 0 drops the first: x,y,z becomes x,z,y, then
            // z,y, which is what b's get ends with.
            a.setAttribute("up", 2);
            a.setAttribute("remove", 0);
            // a records its own changes in current, starting with init=null because the Com was
            // empty when it connected. b connected after read, so its init carries the document
            // and a's later changes arrive in other.
            assertEquals(Arrays.asList("init=null", "read=" + doc("x", "y", "z"), "up=2", "remove=0"), a.current);
            assertEquals(Arrays.asList("init=" + doc("x", "y", "z")), b.current);
            assertEquals(Arrays.asList("up=2", "remove=0"), b.other);
            assertTrue(new String(((ComMBean) b.melement).get()).endsWith(doc("z", "y")));
            // A document holding only null empties the Com: a sees set=null and get returns null.
            b.setAttribute("set", new ComData("<java><null/></java>".getBytes()));
            assertEquals("set=null", a.other.get(a.other.size() - 1));
            assertNull(com.get());

            File dir = Files.createTempDirectory("com").toFile();
            // New folders in one parent are named NewFolder, then NewFolder.1.
            IFileSystemView fsv = new IFileSystemView((ComMBean) a.melement);
            File one = fsv.createNewFolder(dir), two = fsv.createNewFolder(dir);
            assertEquals(Arrays.asList("NewFolder", "NewFolder.1"), Arrays.asList(one.getName(), two.getName()));
            // A path given back is a traversable ComFile whose parent is the temp folder; getFiles
            // then lists both new folders.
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
        // With no document yet, check reports EMPTY.
        assertEquals(ILiteWriter.Status.EMPTY, writer.check());

        JTabbedPane pane = new JTabbedPane();
        ILiteEditor editor = new ILiteEditor(pane);
        editor.setReader(new IReader("/valravan/downloader/resources/ibuild.xsl"));
        editor.setWriter(writer);
        // The editor is set from a copy of the Com's bytes and then kept in step by applying each
        // change to both.
        com.setAttribute("set", new ComData(doc("x", "y", "z").getBytes()));
        editor.set(new ComData(com.get()), true);
        assertEquals(ILiteWriter.Status.OK, writer.check());
        assertEquals(Arrays.asList("x", "y", "z"), titles(pane));

        // down 0 on x,y,z gives y,x,z; remove 2 then drops z, leaving y,x.
        com.setAttribute("down", 0);
        editor.down(0);
        com.setAttribute("remove", 2);
        editor.remove(2);
        assertEquals(Arrays.asList("y", "x"), titles(pane));
        // Setting the same document again with false leaves the tabs as they are.
        editor.set(new ComData(com.get()), false);
        assertEquals(Arrays.asList("y", "x"), titles(pane));

        // The folder a does not exist before save; the saved bytes equal the Com's.
        File file = new File(Files.createTempDirectory("doc").toFile(), "a/doc.xml");
        writer.save(file);
        assertArrayEquals(com.get(), Files.readAllBytes(file.toPath()));
        assertEquals(ILiteWriter.Status.OK, writer.check());

        // A document holding one View, so the editor's tab makes a View that connects as a probe.
        String held = "<java><object class=\"" + View.class.getName() + "\"/></java>";
        com.setAttribute("set", new ComData(held.getBytes()));
        editor.set(new ComData(com.get()), true);
        Start.server = true;
        com.start();
        try {
            // Connecting the editor connects its View; after titles has waited on the event
            // thread, the last View made has a single current entry, its init carrying the held
            // document.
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

    /** The Options dialog sets the server's home folder through the Com; the web server then serves the new home's www. */
    @Test(timeout = 20000)
    public void optionsHomeMovesTheWebServer() throws Exception {
        // The home property starts at an empty temp folder, so page.html answers 404 at first.
        String key = Start.SYSTEM_NAME.toLowerCase() + ".home";
        System.setProperty(key, Files.createTempDirectory("old").toString());
        File home = Files.createTempDirectory("home").toFile();
        new File(home, "www").mkdir();
        Files.write(new File(home, "www/page.html").toPath(), "new home".getBytes());
        SenderService sender = new SenderService();
        // A relative root lies in the home folder, so the served folder follows the home property.
        sender.setRoot("www");
        InService web = new InService(5000);
        web.setElement(sender);
        web.setPort(Integer.parseInt(LoadTest.port()));
        URL page = new URL("http://localhost:" + web.getPort() + "/page.html");
        Com com = new Com();
        Start.server = true;
        com.start();
        try {
            assertEquals(404, ((HttpURLConnection) page.openConnection()).getResponseCode());
            Probe options = new Probe(ComMBean.class, null);
            options.connect(ManagementFactory.getPlatformMBeanServer());
            ((ComMBean) options.melement).setProperty(key, home.getPath());
            try (InputStream in = page.openStream()) {
                assertEquals("new home", new String(in.readAllBytes()));
            }
        } finally {
            // Start.server is set back to false so that later tests see it unset.
            com.stop();
            Start.server = false;
            web.stop();
        }
    }
}
