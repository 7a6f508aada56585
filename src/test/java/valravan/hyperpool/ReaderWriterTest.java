/*
 * Checks that a User written by Writer reads back through MReader and build.xsl with its home
 * intact, even with a space in the home and parent folders that do not yet exist. It also checks
 * that parts.xml yields a server Line under build.xsl and the string client under ibuild.xsl.
 */
package valravan.hyperpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReaderWriterTest {
    private static final String BUILD = "/valravan/downloader/resources/build.xsl";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writtenObjectReadsBackThroughBuildXsl() throws Exception {
        User user = new User();
        user.setHome("/tmp/home folder");
        File file = new File(folder.getRoot(), "a/b/user.xml");
        new Writer().putObject(user, file);
        User read = (User) new MReader(BUILD).getObject(file);
        assertEquals("/tmp/home folder", read.getHome());
    }

    @Test
    public void hyperpoolDocumentYieldsItsPart() throws Exception {
        MReader server = new MReader(BUILD);
        Line line = (Line) server.getObject("parts.xml");
        assertEquals("server", line.toString());
        // The Line's object is the very reader that built it.
        assertSame(server, line.getObject());
        assertEquals("client", new Reader("/valravan/downloader/resources/ibuild.xsl").getObject("parts.xml"));
    }
}
