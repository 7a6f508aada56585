/*
 * Registers a RecordService in a fresh MBean server under the system name's domain, then reads one
 * of its files through a connected IFileService view. The file is 250 KiB plus 7 bytes of seeded
 * random data, so getStream must join several pieces. The test reads one byte, then the rest, then
 * expects end of stream.
 */
package valravan.hyperpool.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import valravan.hyperpool.Start;

public class IFileServiceTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Minimal view on the records service; the empty actionPerformed only meets the ActionListener
	 * type.
	 */
	static class View extends IFileService implements ActionListener {
		View() {
			super(RecordServiceMBean.class, "records", new JButton(), null);
		}

		public void actionPerformed(ActionEvent e) {
		}
	}

	@Test(timeout = 20000)
	public void readsServerFileInPieces() throws Exception {
		// Over two pieces of 100 KiB, so the stream has to join them.
		byte[] bytes = new byte[250 * 1024 + 7];
		new Random(1).nextBytes(bytes);
		File file = folder.newFile("record");
		Files.write(file.toPath(), bytes);
		RecordService service = new RecordService(10, null, null);
		service.setName("records");
		service.setDir(folder.getRoot().getPath().replace(File.separatorChar, '/'));
		MBeanServer server = MBeanServerFactory.newMBeanServer();
		server.registerMBean(service, new ObjectName(Start.SYSTEM_NAME.toLowerCase() + ":type=1"));
		View view = new View();
		view.connect(server);
		// An empty task run synchronously on the Swing thread flushes the events already queued
		// before isDirExists is read.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		// The answer to init has reached the view.
		assertTrue(view.isDirExists);
		InputStream in = view.getStream(file);
		// The mask turns the signed byte into the 0 to 255 value that read returns.
		assertEquals(bytes[0] & 0xff, in.read());
		assertArrayEquals(Arrays.copyOfRange(bytes, 1, bytes.length), in.readAllBytes());
		assertEquals(-1, in.read());
		view.disconnect();
	}
}
