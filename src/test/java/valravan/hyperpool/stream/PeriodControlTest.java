/*
 * Checks PeriodControl's day, month, custom and all periods and its hour bounds. The default
 * period covers today, including its first and last millisecond, and back and forward move it by
 * one day. The month test takes its month from a custom first date and checks a leap-year
 * February. hourBounds checks the millisecond arithmetic of an hour's first and last time.
 */
package valravan.hyperpool.stream;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class PeriodControlTest {
	@Test
	public void dayMovesAndBoundsAreInclusive() {
		Date now = new Date();
		PeriodControl pc = new PeriodControl();
		Date last = PeriodControl.lastTime(now);
		assertTrue(pc.check(now) && pc.check(last) && pc.check(PeriodControl.firstTime(now)));
		// One millisecond past the last time of the day falls outside.
		assertFalse(pc.check(new Date(last.getTime() + 1)));
		pc.back();
		assertFalse(pc.check(now));
		// After back, today is outside and the last millisecond of yesterday is inside.
		assertTrue(pc.check(new Date(PeriodControl.firstTime(now).getTime() - 1)));
		pc.forward();
		assertTrue(pc.check(now));
		pc.setKind(PeriodControl.ALL);
		assertTrue(pc.check(new Date(0)));
	}

	@Test
	public void monthAndCustom() {
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.FEBRUARY, 10, 12, 0, 0);
		PeriodControl pc = new PeriodControl();
		pc.setKind(PeriodControl.CUSTOM);
		pc.setFirst(c.getTime());
		// MONTH keeps the first date set in CUSTOM, so the period is that February; its 29th is
		// inside and the first of March is outside.
		pc.setKind(PeriodControl.MONTH);
		c.set(2024, Calendar.FEBRUARY, 29, 23, 59, 59);
		assertTrue(pc.check(c.getTime()));
		c.set(2024, Calendar.MARCH, 1, 0, 0, 0);
		assertFalse(pc.check(c.getTime()));
		pc.setKind(PeriodControl.CUSTOM);
		// In CUSTOM, forward moves the period on, so the first of March falls inside.
		pc.forward();
		assertTrue(pc.check(c.getTime()));
	}

	@Test
	public void hourBounds() {
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.MAY, 3, 13, 30, 2);
		c.set(Calendar.MILLISECOND, 5);
		Date first = PeriodControl.firstHourTime(c.getTime());
		// 13:30:02.005 minus 30 minutes and 2005 ms gives 13:00:00.000; the last hour time is one
		// hour later minus 1 ms.
		assertEquals(c.getTimeInMillis() - 30 * 60000 - 2005, first.getTime());
		assertEquals(first.getTime() + 3600000 - 1, PeriodControl.lastHourTime(c.getTime()).getTime());
	}
}
