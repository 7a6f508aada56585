/*
 * Feeds traffic records into IClientStatType and IDayStatType over a JFreeChart dataset and checks
 * the totals they return and the column order. Each add sums both byte counts and reports KiB, so
 * 512 plus 512 bytes give 1.
 */
package valravan.hyperpool.stream.net;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jfree.data.category.DefaultCategoryDataset;
import org.junit.Test;

public class IStatTypeTest {
	private final DefaultCategoryDataset data = new DefaultCategoryDataset();

	private static Date may(int day, int hour) {
		return new GregorianCalendar(2024, Calendar.MAY, day, hour, 0).getTime();
	}

	@Test
	public void perClientSumsBothWaysOverThePeriod() {
		IStatType type = new IClientStatType("clients");
		type.setData(data);
		// add returns the column's new total: host-b has 1 after 1024 bytes and 3 after 2048 more.
		assertEquals(1, type.add(may(1, 10), "host-b", 512, 512), 0);
		type.add(may(1, 10), "host-a", 0, 2048);
		assertEquals(3, type.add(may(2, 11), "host-b", 2048, 0), 0);
		// The columns end sorted by host, though host-b was added first.
		assertEquals(Arrays.asList("host-a", "host-b"), data.getColumnKeys());
		assertEquals(2, data.getValue("clients", "host-a").doubleValue(), 0);
	}

	@Test
	public void perDaySumsAllClientsInDayOrder() {
		IStatType type = new IDayStatType("days");
		type.setData(data);
		type.add(may(3, 1), "a", 1024, 0);
		type.add(may(1, 5), "a", 1024, 1024);
		type.add(may(2, 5), "b", 0, 1024);
		assertEquals(3, type.add(may(1, 23), "b", 1024, 0), 0);
		// Day columns are in date order whatever the order of the adds; the first day sums 2 KiB
		// from a and 1 KiB from b into 3.
		assertEquals(Arrays.asList("2024-05-01", "2024-05-02", "2024-05-03"), data.getColumnKeys());
		assertEquals(Arrays.asList(3.0, 1.0, 1.0), Arrays.asList(data.getValue(0, 0), data.getValue(0, 1), data.getValue(0, 2)));
	}
}
