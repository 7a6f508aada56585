/*
 * Tests stream services chained to an OutService that connects to a loopback echo server. Before
 * each test a background thread starts the server, and after each test it is closed. The record,
 * speed and dial tests write through a service's get stream and wait for the echoed bytes. The
 * last two tests use a bare Service to check how closing each side of a Connection removes it.
 * listen and waitFor are shared with the other tests in this package.
 */
package valravan.hyperpool.stream;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.Notification;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import valravan.hyperpool.stream.net.OutService;

/**
 * Services joined as load.xml joins them, ending in an OutService to a local echo server.
 */
public class ChainTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ServerSocket echo;

	@Before
	public void echo() throws Exception {
		// Backlog 50 on the loopback address; port 0 picks a free port, which out() reads.
		echo = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		// The accept loop ends when close() closes the socket and accept throws. Each accepted
		// connection gets its own thread, which writes back every byte it reads until end of
		// stream.
		new Thread(() -> {
			try {
				while (true) {
					Socket s = echo.accept();
					new Thread(() -> {
						try (Socket socket = s; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
							for (int b; (b = in.read()) != -1;)
								out.write(b);
						} catch (Exception e) {
						}
					}).start();
				}
			} catch (Exception e) {
			}
		}).start();
	}

	@After
	public void close() throws Exception {
		echo.close();
	}

	/**
	 * Builds a new OutService, with 5000 passed to its constructor, aimed at this test's echo
	 * server.
	 */
	private OutService out() {
		OutService out = new OutService(5000);
		out.setHost("localhost");
		out.setPort(echo.getLocalPort());
		return out;
	}

	static List<Notification> listen(valravan.hyperpool.Element element) {
		List<Notification> list = new CopyOnWriteArrayList<Notification>();
		// Notifications can arrive on other threads while the test reads the list, hence the
		// copy-on-write list.
		element.addNotificationListener((n, h) -> list.add(n), null, null);
		return list;
	}

	/**
	 * Polls every 20 ms and fails the test once 10 s pass without done returning true.
	 */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	@Test(timeout = 30000)
	public void recordsBothSidesAndTrims() throws Exception {
		File dir = tmp.newFolder("rec");
		// The two suffixes name the files recorded for each side; the test finds one .client file
		// and one .server file.
		RecordService rec = new RecordService(100, ".client", ".server");
		List<Notification> ns = listen(rec);
		rec.setDir(dir.getPath());
		// With size 1, the first notification after start must be ZAP.
		rec.setSize(1);
		rec.start();
		waitFor(() -> ns.size() > 0);
		assertEquals(FileServiceMBean.ZAP, ns.get(0).getType());
		rec.setElement(out());
		ByteArrayOutputStream answers = new ByteArrayOutputStream();
		OutputStream req = rec.get(answers);
		req.write("hello".getBytes());
		req.flush();
		// Five echoed bytes show the request went through OutService to the echo server and back.
		waitFor(() -> answers.size() == 5);
		req.close();
		// receive reaches 10 once both directions of the five bytes are counted.
		waitFor(() -> rec.receive == 10);
		waitFor(() -> rec.getConnections().isEmpty());
		File[] files = dir.listFiles();
		Arrays.sort(files);
		assertEquals(2, files.length);
		assertTrue(files[0].getName().endsWith(".client"));
		assertTrue(files[1].getName().endsWith(".server"));
		assertEquals("hello", new String(Files.readAllBytes(files[1].toPath())));
		// With size 0, pack runs inside each poll until the folder is empty; the last notification
		// must then report receive 0.
		rec.setSize(0);
		waitFor(() -> {
			rec.pack();
			return dir.list().length == 0;
		});
		waitFor(() -> ((RecordData) ns.get(ns.size() - 1).getUserData()).receive == 0);
		rec.stop();
	}

	@Test(timeout = 30000)
	public void speedLimitsClientAndSamples() throws Exception {
		SpeedService speed = new SpeedService();
		List<Notification> ns = listen(speed);
		// client is set before init, so client is notified twice, the second time with 1.0 in
		// init's answer, and then server with UNLIMIT.
		speed.setAttribute("client", 1d);
		speed.setAttribute("init", null);
		assertEquals(Arrays.asList("client", "client", "server"), Arrays.asList(ns.get(0).getType(), ns.get(1).getType(), ns.get(2).getType()));
		assertEquals(1d, ns.get(1).getUserData());
		assertEquals(ISpeedService.UNLIMIT, ns.get(2).getUserData());
		speed.start();
		speed.setElement(out());
		ByteArrayOutputStream answers = new ByteArrayOutputStream();
		OutputStream req = speed.get(answers);
		// Timing baseline: 10 KiB written with the client side unlimited.
		speed.setClient(ISpeedService.UNLIMIT);
		long time = System.nanoTime();
		req.write(new byte[10240]);
		long free = System.nanoTime() - time;
		// At a client limit of 1, the 2560 bytes below must take longer than the unlimited 10240.
		speed.setClient(1);
		time = System.nanoTime();
		req.write(new byte[2560]);
		req.flush();
		// at 1 KiB/s, 2.5 KiB take longer than 10 KiB unlimited
		assertTrue(System.nanoTime() - time > free);
		waitFor(() -> answers.size() == 10240 + 2560);
		// Waits for a sampled SpeedItem that shows a nonzero client speed.
		waitFor(() -> ns.stream().anyMatch(n -> n.getUserData() instanceof SpeedItem && ((SpeedItem) n.getUserData()).clientSpeed > 0));
		req.close();
		speed.stop();
	}

	@Test(timeout = 30000)
	public void dialRunsCommandBeforePassingOn() throws Exception {
		File mark = new File(tmp.getRoot(), "dialed");
		DialService dial = new DialService();
		List<Notification> ns = listen(dial);
		// init answers with the command as the second of two notifications.
		dial.setAttribute("command", "touch " + mark.getPath());
		dial.setAttribute("init", null);
		assertEquals(2, ns.size());
		assertEquals("touch " + mark.getPath(), ns.get(1).getUserData());
		dial.setElement(out());
		ByteArrayOutputStream answers = new ByteArrayOutputStream();
		OutputStream req = dial.get(answers);
		// The command has already run when get returns, before any byte is written.
		assertTrue(mark.exists());
		req.write('x');
		req.flush();
		waitFor(() -> answers.size() == 1);
		req.close();
		waitFor(() -> dial.getConnections().isEmpty());
	}

	@Test
	public void closedSideBreaksAndClosesConnectionOnce() throws Exception {
		// A Service with no element: writing on its client stream throws BreakException because
		// nothing follows it.
		Service service = new Service();
		ByteArrayOutputStream answers = new ByteArrayOutputStream();
		Stream req = (Stream) service.get(answers);
		try {
			req.write(1);
			fail("no element: nowhere to write");
		} catch (BreakException e) {
		}
		// The connection survives the failed write, and its server side still writes into answers.
		Connection connection = req.connection;
		connection.getServer().write('a');
		assertEquals(1, service.getConnections().size());
		// Closing the server side removes the connection, and any later write on that side throws
		// BreakException.
		connection.getServer().close();
		assertEquals(0, service.getConnections().size());
		try {
			connection.getServer().write('b');
			fail("closed side");
		} catch (BreakException e) {
		}
		assertEquals("a", answers.toString());
	}

	@Test
	public void detachedStreamLeavesConnectionOpen() throws Exception {
		Service service = new Service();
		Connection connection = ((Stream) service.get(new ByteArrayOutputStream())).connection;
		Stream old = connection.getServer();
		// With outputstream cleared and a new server side set, closing the old stream leaves the
		// connection in place; only closing the new server side removes it.
		old.outputstream = null;
		connection.setServer(new ByteArrayOutputStream());
		old.close();
		assertEquals(1, service.getConnections().size());
		connection.getServer().close();
		assertEquals(0, service.getConnections().size());
	}
}
