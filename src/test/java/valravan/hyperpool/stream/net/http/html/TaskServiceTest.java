/*
 * Runs site downloads through a TaskService against a local JDK HttpServer whose pages map holds
 * each path's body or a redirect URL, recording every asked path in a sorted set. Each test adds a
 * TaskItem through ADD, starts it with GO or autorun, polls its status until READY, and compares
 * the asked paths to what the level and start prefix allow. Other tests check STOP, BREAK, a slow
 * fetch raced against BREAK, and items saved to task.xml and loaded back. The home property points
 * the stored files at a temporary folder that is deleted after each test.
 */
package valravan.hyperpool.stream.net.http.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import valravan.hyperpool.Reader;
import valravan.hyperpool.Start;
import valravan.hyperpool.Writer;
import valravan.hyperpool.stream.net.http.HostService;

/**
 * Site download: TaskService -> (task: CacheService -> ExplorerService) -> HostService -> a local
 * site.
 */
public class TaskServiceTest {

	private HttpServer server;
	/**
	 * Sorted, so comparing with asked(...) ignores fetch order; handler threads and tests lock it
	 * when adding or clearing.
	 */
	private final Set<String> asked = new TreeSet<String>();
	private final Map<String, String> pages = new HashMap<String, String>();
	/**
	 * Holds paths ending in slow for up to ten seconds; tearDown counts it down so that no handler
	 * stays blocked.
	 */
	private final CountDownLatch hold = new CountDownLatch(1);
	private TaskService service;
	private File home;
	private String site;

	@Before
	public void setUp() throws Exception {

		home = Files.createTempDirectory("task").toFile();
		// Stored files go under this temporary home, so each test sees only its own task.xml and
		// cache.
		System.setProperty(Start.SYSTEM_NAME.toLowerCase() + ".home", home.getPath());
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// A cached pool lets the held slow handler wait while other requests are still served.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			synchronized (asked) {
				asked.add(path);
			}
			try {
				if (path.endsWith("slow")) {
					hold.await(10, TimeUnit.SECONDS);
				}
			} catch (InterruptedException e) {
			}
			String page = pages.get(path);
			if (page == null) {
				exchange.sendResponseHeaders(404, -1);
			} else if (page.startsWith("http:")) {
				exchange.getResponseHeaders().add("Location", page);
				exchange.sendResponseHeaders(302, -1);
			} else {
				byte[] b = page.getBytes("UTF-8");
				exchange.getResponseHeaders().add("Content-Type", path.endsWith("png") ? "image/png" : "text/html");
				// .htm pages go chunked.
				exchange.sendResponseHeaders(200, path.endsWith(".htm") ? 0 : b.length);
				exchange.getResponseBody().write(b);
			}
			exchange.close();
		});
		server.start();
		site = "http://localhost:" + server.getAddress().getPort() + "/site/";
		service = new TaskService(new Reader("/valravan/downloader/resources/build.xsl"), new Writer(), "cache", "base");
		service.setElement(new HostService());
	}

	@After
	public void tearDown() throws Exception {

		hold.countDown();
		service.stop();
		server.stop(0);
		// Reverse order puts children before their folders, so each folder is empty when it is
		// deleted.
		Files.walk(home.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
	}

	private TaskItem add(String address, int level, int threads, boolean autorun) throws Exception {

		TaskItem item = new TaskItem();
		item.setAddress(site + address);
		item.setStart(site);
		item.setLevel(level);
		item.setThreads(threads);
		item.setDir("task");
		item.setAutorun(autorun);
		service.setAttribute(TaskServiceMBean.ADD, item);
		// Always returns the first item, which is not the one just added when there are two.
		return service.getItems().get(0);
	}

	private Task.Status await(Task.Status status) throws Exception {

		// Polls up to 200 times at 50 ms, about ten seconds, and returns whatever status it found,
		// so a mismatch shows in the assertion.
		for (int i = 0; i < 200 && service.getItems().get(0).status != status; i++) {
			Thread.sleep(50);
		}
		return service.getItems().get(0).status;
	}

	private Set<String> asked(String... paths) {

		Set<String> set = new TreeSet<String>();
		for (String path : paths) {
			set.add("/site/" + path);
		}
		return set;
	}

	@Test(timeout = 30000)
	public void downloadsTheSiteToItsLevelWithinStart() throws Exception {

		// Level 1 from index.html reaches a.html and the image but not b.html, one level deeper;
		// /out/x.html is outside the start, and a.html#top is the same page.
		pages.put("/site/index.html", "<a href=\"a.html\">A</a><img src=\"img/p.png\"><a href=\"/out/x.html\">X</a><a href=\"a.html#top\">A</a>");
		pages.put("/site/a.html", "<a href=\"b.html\">B</a>");
		pages.put("/site/b.html", "b");
		pages.put("/site/img/p.png", "png");
		pages.put("/out/x.html", "x");
		service.setAttribute(TaskServiceMBean.GO, add("index.html", 1, 2, false));
		assertEquals(Task.Status.READY, await(Task.Status.READY));
		assertEquals(asked("index.html", "a.html", "img/p.png"), asked);
		String host = "localhost#" + server.getAddress().getPort() + "/site/";
		// Bodies go under task/cache and sessions under task/base, each in a host#port folder.
		File a = new File(home, "task/cache/" + host + "a.html"), p = new File(home, "task/cache/" + host + "img/p.png");
		File session = new File(home, "task/base/" + host + "index.html");
		// The files are closed just after the task has its answers.
		for (int i = 0; i < 100 && !(a.exists() && p.exists() && session.exists()); i++) {
			Thread.sleep(50);
		}
		assertEquals("<a href=\"b.html\">B</a>", new String(Files.readAllBytes(a.toPath()), "UTF-8"));
		assertEquals("png", new String(Files.readAllBytes(p.toPath()), "UTF-8"));
		assertTrue(session.isFile());
	}

	@Test(timeout = 30000)
	public void followsBaseAreaBackgroundAndRedirectsOnAutorun() throws Exception {

		// The base makes relative links resolve under sub/, so ../c.html lands at /site/c.html;
		// mailto is not fetched, and r redirects to e.html, whose link is beyond level 1.
		pages.put("/site/index.htm", "<base href=\"" + site + "sub/\"><body background=\"bg.png\"><a href=\"../c.html\">C</a>"
			+ "<map><area href=\"d.html\"></map><a href=\"mailto:a@b\">M</a><a href=\"r\">R</a></body>");
		pages.put("/site/sub/r", site + "e.html");
		pages.put("/site/e.html", "<a href=\"g.html\">G</a>");
		add("index.htm", 1, 1, true);
		// The item was added with autorun and never sent GO, so start alone must run it.
		service.start();
		assertEquals(Task.Status.READY, await(Task.Status.READY));
		assertEquals(asked("index.htm", "sub/bg.png", "c.html", "sub/d.html", "sub/r", "e.html"), asked);
	}

	/** A gzip page whose Content-Encoding comes after its type, late, and one that says gzip but is not. */
	@Test(timeout = 30000)
	public void followsAGzipPageAndEndsOnABadOne() throws Exception {

		// A hand-written origin that sends the head in two parts with a pause, so Content-Encoding
		// arrives after Content-Type.
		ServerSocket origin = new ServerSocket(0);
		new Thread(() -> {
			try {
				while (true) {
					try (Socket s = origin.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
						String path = in.readLine().split(" ")[1];
						while (!in.readLine().isEmpty()) {
						}
						synchronized (asked) {
							asked.add(path);
						}
						s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: text/html\r\n".getBytes());
						s.getOutputStream().flush();
						Thread.sleep(300);
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						// Only a.html is really gzipped; b.html is labelled gzip but plain, so the
						// task ends there and c.html is never asked for.
						if (path.endsWith("a.html")) {
							try (GZIPOutputStream zip = new GZIPOutputStream(body)) {
								zip.write("<a href=\"b.html\">B</a>".getBytes());
							}
						} else {
							body.write("<a href=\"c.html\">C</a>".getBytes());
						}
						s.getOutputStream().write(("Content-Encoding: gzip\r\nContent-Length: " + body.size() + "\r\nConnection: close\r\n\r\n").getBytes());
						body.writeTo(s.getOutputStream());
					}
				}
			} catch (Exception e) {
			}
		}).start();
		site = "http://localhost:" + origin.getLocalPort() + "/site/";
		// Level 2 would allow c.html, so its absence shows that the bad body stopped link
		// following.
		service.setAttribute(TaskServiceMBean.GO, add("a.html", 2, 1, false));
		assertEquals(Task.Status.READY, await(Task.Status.READY));
		assertEquals(asked("a.html", "b.html"), asked);
		origin.close();
	}

	@Test(timeout = 30000)
	public void stopFinishesTheAnswerButFollowsNoLink() throws Exception {

		pages.put("/site/slow", "<a href=\"a.html\">A</a>");
		TaskItem item = add("slow", 1, 1, false);
		service.setAttribute(TaskServiceMBean.GO, item);
		// Waits until the request is in flight and held by the latch.
		while (!asked.contains("/site/slow")) {
			Thread.sleep(20);
		}
		// STOP is expected to take effect at once, before the held answer arrives.
		service.setAttribute(TaskServiceMBean.STOP, item);
		assertEquals(Task.Status.STOP, service.getItems().get(0).status);
		// After release, the answer is read, but a.html is never asked for.
		hold.countDown();
		assertEquals(Task.Status.READY, await(Task.Status.READY));
		assertEquals(asked("slow"), asked);
	}

	@Test(timeout = 30000)
	public void breakClosesItsConnectionsAtOnce() throws Exception {

		pages.put("/site/slow", "<a href=\"a.html\">A</a>");
		TaskItem item = add("slow", 1, 1, false);
		service.setAttribute(TaskServiceMBean.GO, item);
		Task task = service.getTasks().get(0);
		// With the slow page held, the task has one open connection to break.
		assertEquals(1, task.getConnections().size());
		service.setAttribute(TaskServiceMBean.BREAK, item);
		assertEquals(Task.Status.READY, task.status);
		assertTrue(task.getConnections().isEmpty());
		service.setAttribute(TaskServiceMBean.REMOVE, item);
		assertTrue(service.getTasks().isEmpty());
	}

	@Test(timeout = 60000)
	public void breakDuringASlowFetchReturnsAndLeavesTheServiceAnswering() throws Exception {

		pages.put("/site/slow", "s");
		// Level 0 fetches only the start page; the loop repeats GO and BREAK 30 times to hit the
		// timing where BREAK lands mid-fetch.
		TaskItem item = add("slow", 0, 1, false);
		ExecutorService calls = Executors.newCachedThreadPool();
		for (int i = 0; i < 30; i++) {
			synchronized (asked) {
				asked.clear();
			}
			service.setAttribute(TaskServiceMBean.GO, item);
			for (int j = 0; j < 500 && !asked.contains("/site/slow"); j++) {
				Thread.sleep(10);
			}
			try {
				// On the race Break spins on the task's lock and never returns.
				calls.submit(() -> {
					// Runs on another thread with a 10-second limit, so a hung call fails the test
					// instead of blocking it.
					service.setAttribute(TaskServiceMBean.BREAK, 1, item);
					return null;
				}).get(10, TimeUnit.SECONDS);
			} catch (TimeoutException e) {
				// so that stop() in tearDown does not wait on that lock
				service.getTasks().clear();
				throw e;
			}
			assertEquals(Task.Status.READY, service.getItems().get(0).status);
		}
	}

	@Test(timeout = 30000)
	@SuppressWarnings("unchecked")
	public void tasksKeptAtExitComeBackAtStartWithAutorunRunning() throws Exception {

		pages.put("/site/index.html", "i");
		add("index.html", 0, 1, true);
		add("other.html", 0, 1, false);
		// the shutdown hook, then the next start as load.xml makes it
		service.run();
		// The earlier run is expected to have written task.xml under home; a new service and
		// Reader read it back as the item list.
		Reader reader = new Reader("/valravan/downloader/resources/build.xsl");
		service = new TaskService(reader, new Writer(), "cache", "base");
		service.setElement(new HostService());
		service.setItems((List<TaskItem>) reader.getObject(new File(home, "task.xml"), null));
		service.start();
		assertEquals(Task.Status.READY, await(Task.Status.READY));
		// The second item keeps its address but, without autorun, is never fetched.
		assertEquals(site + "other.html", service.getItems().get(1).getAddress());
		assertEquals(asked("index.html"), asked);
	}
}
