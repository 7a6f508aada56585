/*
 * Sends one exchange through InService, StatService and OutService to a local origin, with
 * StatService writing into a temporary folder. With date set to 2, the scan at start is expected
 * to remove a day file dated ten days back. The hourly task is then run through reflection. The
 * single line it writes must start with a time at the start of an hour and end with the client
 * address and the byte counts 5 and 6.
 */
package valravan.hyperpool.stream.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

import org.junit.Test;

import valravan.hyperpool.stream.PeriodControl;

/**
 * Traffic statistics: InService -> StatService -> OutService -> a local server.
 */
public class StatServiceTest {

    @Test(timeout = 20000)
    public void hourlyLinePerClientIntoDayFile() throws Exception {
        File dir = Files.createTempDirectory("stat").toFile();
        // Ten days in milliseconds; the file is named in the yyyyMMdd day pattern and given a
        // matching modification time.
        long old = System.currentTimeMillis() - 10 * 86400000L;
        File expired = new File(dir, new SimpleDateFormat("yyyyMMdd").format(new Date(old)));
        expired.createNewFile();
        expired.setLastModified(old);

        ServerSocket origin = new ServerSocket(0);
        StatService stat = new StatService(100);
        stat.setDir(dir.getAbsolutePath());
        // The | delimiter is what the line assertions split on.
        stat.setDelimiter("|");
        stat.setDate(2);
        stat.setElement(InServiceTest.out(origin.getLocalPort()));
        stat.start();
        InService in = new InService(5000);
        in.setElement(stat);
        in.setPort(InServiceTest.freePort());

        Socket client = new Socket(InetAddress.getLoopbackAddress(), in.getPort());
        Socket server = origin.accept();
        client.getOutputStream().write("hello".getBytes("US-ASCII"));
        assertEquals("hello", InServiceTest.read(server.getInputStream(), 5));
        server.getOutputStream().write("world!".getBytes("US-ASCII"));
        assertEquals("world!", InServiceTest.read(client.getInputStream(), 6));

        // The file older than `date` days goes at the start's scan.
        while (expired.exists()) {
            Thread.sleep(10);
        }
        // The hourly write is the service's only TimerTask; run it now instead of waiting.
        Class<?> task = Class.forName(StatService.class.getName() + "$1");
        assertTrue(TimerTask.class.isAssignableFrom(task));
        // Builds the anonymous task directly, passing the StatService as its enclosing instance.
        Constructor<?> constructor = task.getDeclaredConstructors()[0];
        constructor.setAccessible(true);
        ((TimerTask) constructor.newInstance(stat)).run();

        PeriodControl all = new PeriodControl();
        all.setKind(PeriodControl.ALL);
        // The ALL period lists every day file, and only the current one remains.
        File[] files = stat.listFiles(all);
        assertEquals(1, files.length);
        List<String> lines = Files.readAllLines(files[0].toPath());
        assertEquals(1, lines.size());
        String line = lines.get(0);
        // 5 bytes came from the client and 6 from the origin.
        assertTrue(line, line.endsWith("|" + client.getLocalAddress().getHostAddress() + "|5|6"));
        // The leading field parses with the default date-time format and equals the start of its
        // hour.
        Date date = DateFormat.getDateTimeInstance().parse(line.substring(0, line.indexOf('|')));
        assertEquals(PeriodControl.firstHourTime(date), date);
        // A period two days back holds no file once the old one is gone.
        PeriodControl before = new PeriodControl();
        before.back();
        before.back();
        assertEquals(0, stat.listFiles(before).length);

        client.close();
        in.stop();
        stat.stop();
        origin.close();
        server.close();
        for (File file : dir.listFiles()) {
            file.delete();
        }
        dir.delete();
    }
}
