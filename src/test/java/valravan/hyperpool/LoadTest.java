/*
 * Runs the server part of resources/load.xml through MReader and build.xsl inside a temporary
 * user.home. It first writes a user.xml whose home points to a kept folder, and it sets every
 * listening port through system properties. It then checks the home property, the folders created
 * under the home, and the Name of every MBean registered under the softswebdownloader domain.
 * Last, it fetches a page from the web server through the proxy port.
 */
package valravan.hyperpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

/** The server part of load.xml as the downloader's -d start reads it. */
public class LoadTest {
    /**
     * Binds port 0 so the system picks a free port, and returns that number after the socket
     * closes so a service can bind it.
     */
    static String port() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return String.valueOf(socket.getLocalPort());
        }
    }

    @Test(timeout = 60000)
    public void serverPartKeepsTheHomeStartsAndRegistersEveryElement() throws Exception {
        // Class.forName initializes valravan.downloader.Start, running its static initializers,
        // before load.xml is read.
        Class.forName("valravan.downloader.Start");
        Start.server = true;
        File user = Files.createTempDirectory("load").toFile();
        File home = new File(user, "kept");
        // user.home points to the temporary folder and the home property is cleared, so the home
        // can only come from the user.xml written below.
        System.setProperty("user.home", user.getPath());
        System.clearProperty("softswebdownloader.home");
        // the home folder that an earlier run kept
        User kept = new User();
        kept.setHome(home.getPath());
        new Writer().putObject(kept, new File(user, ".softswebdownloader/user.xml"));
        String proxy = port(), web = port();
        System.setProperty("softswebdownloader.proxy.port", proxy);
        System.setProperty("softswebdownloader.web.port", web);
        // Port 0 lets each of these services bind any free port; only the proxy and web ports must
        // be known to the test.
        for (String name : new String[] {"resource", "forward", "udp", "tunnel"})
            System.setProperty("softswebdownloader." + name + ".port", "0");

        // Builds what the server part of load.xml describes; its elements are registered with the
        // platform MBean server during this call.
        new MReader("/valravan/downloader/resources/build.xsl").getObject("resources/load.xml");
        // registered now; left set, Start.main of a later test in this JVM would sleep as a server
        Start.server = false;

        // The kept home from user.xml becomes the softswebdownloader.home property, and its four
        // subfolders exist.
        assertEquals(home.getPath(), System.getProperty("softswebdownloader.home"));
        for (String folder : new String[] {"www", "explorer", "record", "stat"})
            assertTrue(folder, new File(home, folder).isDirectory());
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        Set<String> names = new TreeSet<String>();
        // Collects each registered MBean's Name attribute into a TreeSet, so the comparison does
        // not depend on the order of registration.
        for (ObjectName name : server.queryNames(new ObjectName("softswebdownloader:*"), null))
            names.add((String) server.getAttribute(name, "Name"));
        assertEquals(new TreeSet<String>(Arrays.asList("cache", "com", "content", "dial", "document",
                "explorer", "forward", "forwardout", "host", "proxy", "record", "resource", "resources",
                "sender", "speed", "stat", "task", "trans", "tunnel", "tunnelout", "udp", "udpout",
                "unpack", "web")), names);

        // a page of the web server, asked through the whole proxy chain
        Files.write(new File(home, "www/index.html").toPath(), "<html>page</html>".getBytes());
        // Requests the web server's URL through an HTTP proxy on the proxy port, so the request
        // passes the proxy chain before reaching the web service.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + web + "/index.html")
                .openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", Integer.parseInt(proxy))));
        // A 20 s read timeout stops a stalled chain from hanging until the 60 s test timeout.
        c.setReadTimeout(20000);
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            assertEquals("<html>page</html>", new String(in.readAllBytes()));
        }
    }
}
