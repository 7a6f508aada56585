/*
 * Runs a RecordService on a real folder holding three 600 KiB files with ordered modification
 * times. It checks that start scans the folder and trims it to the size limit, and that get reads
 * pieces of a file. It also checks that CLEAR empties the folder, and that OPTIONS moves the
 * service to another folder that a restart scans and trims again.
 */
package valravan.hyperpool.stream;

import static org.junit.Assert.*;
import static valravan.hyperpool.stream.ChainTest.listen;
import static valravan.hyperpool.stream.ChainTest.waitFor;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.management.Notification;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FileService on a real folder, through RecordService: scan, trimming, CLEAR, OPTIONS, get.
 */
public class FileServiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes 600 KiB where byte i holds i mod 256, so a piece's first byte shows its offset, and
	 * sets the modification time that orders trimming.
	 */
	private File file(File dir, String name, long modified) throws Exception {
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		byte[] bytes = new byte[600 * 1024];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) i;
		Files.write(file.toPath(), bytes);
		file.setLastModified(modified);
		return file;
	}

	@Test(timeout = 30000)
	public void scanTrimClearOptionsGet() throws Exception {
		File dir = tmp.newFolder("cache");
		// a is the oldest and c the newest, 100 s apart.
		File a = file(dir, "a", 1000000000000L), b = file(dir, "x/b", 1000000100000L), c = file(dir, "y/c", 1000000200000L);
		new File(dir, "empty").mkdirs();
		RecordService rec = new RecordService(100, null, null);
		List<Notification> ns = listen(rec);
		rec.setDir(dir.getPath());
		rec.setSize(1);
		rec.start();
		waitFor(() -> ns.size() == 1);
		// 1800 KiB over 1 MiB: the two oldest go, with the folders they leave empty.
		assertFalse(a.exists() || b.exists() || new File(dir, "x").exists() || new File(dir, "empty").exists());
		assertTrue(c.exists());
		assertEquals(600 * 1024, ((RecordData) ns.get(0).getUserData()).receive);
		// Reading from 10 bytes before the end returns just those 10, and their first byte is the
		// offset mod 256; a read from 0 returns 100 KiB.
		byte[] part = rec.get(c, 600 * 1024 - 10);
		assertEquals(10, part.length);
		assertEquals((byte) (600 * 1024 - 10), part[0]);
		assertEquals(100 * 1024, rec.get(c, 0).length);

		// CLEAR keeps the folder but empties it and resets receive to 0.
		rec.setAttribute(FileServiceMBean.CLEAR, null);
		assertTrue(dir.exists());
		assertEquals(0, dir.list().length);
		assertEquals(0, rec.receive);
		assertFalse(((FileData) ns.get(1).getUserData()).isDirExists);

		File other = new File(tmp.getRoot(), "other");
		File d = file(other, "d", 1000000300000L);
		// getOptions returns a RecordService whose path is the current folder; sending OPTIONS
		// with another one switches the folder and the size.
		RecordService options = (RecordService) rec.getOptions();
		assertEquals(dir.getPath(), options.path);
		RecordService data = new RecordService();
		data.path = other.getPath();
		data.setSize(1);
		rec.setAttribute(FileServiceMBean.OPTIONS, data);
		assertEquals(other.getPath(), rec.getDir());
		// d alone is 600 KiB, under 1 MiB, so it stays after the switch.
		waitFor(() -> rec.receive == 600 * 1024);
		rec.stop();
		// started again: scanned and trimmed again
		File e = file(other, "e", 1000000400000L);
		rec.start();
		waitFor(() -> !d.exists());
		assertTrue(e.exists());
		rec.stop();
	}
}
