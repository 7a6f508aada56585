package valravan.hyperpool.stream;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * A period of one kind (day, week, month, year, all, custom) bounded by first and last, both
 * inclusive. back and forward move it by one period of its kind; a custom period moves by its
 * own length.
 */
public class PeriodControl implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int DAY = 0;
	public static final int WEEK = 1;
	public static final int MONTH = 2;
	public static final int YEAR = 3;
	public static final int ALL = 4;
	public static final int CUSTOM = 5;
	private int kind;
	private Date first;
	private Date last;

	public PeriodControl() {
		setKind(DAY);
	}

	public int getKind() {
		return kind;
	}

	/**
	 * The new period is the one of this kind that holds the current first date (today when
	 * there is none). CUSTOM keeps the bounds; ALL has none.
	 */
	public void setKind(int kind) {
		this.kind = kind;
		if (kind == ALL) {
			first = null;
			last = null;
		} else if (kind != CUSTOM)
			set(first == null ? new Date() : first, 0);
	}

	public Date getFirst() {
		return first;
	}

	public void setFirst(Date first) {
		this.first = first;
	}

	public Date getLast() {
		return last;
	}

	public void setLast(Date last) {
		this.last = last;
	}

	public void back() {
		move(-1);
	}

	public void forward() {
		move(1);
	}

	private void move(int n) {
		if (first == null || last == null)
			return;
		if (kind == CUSTOM) {
			long length = last.getTime() - first.getTime() + 1;
			first = new Date(first.getTime() + n * length);
			last = new Date(last.getTime() + n * length);
		} else if (kind != ALL)
			set(first, n);
	}

	/**
	 * Sets the bounds to the period of this kind that is n periods away from the one holding
	 * date.
	 */
	private void set(Date date, int n) {
		Calendar c = Calendar.getInstance();
		c.setTime(firstTime(date));
		int field;
		switch (kind) {
		case WEEK:
			while (c.get(Calendar.DAY_OF_WEEK) != c.getFirstDayOfWeek())
				c.add(Calendar.DATE, -1);
			field = Calendar.WEEK_OF_YEAR;
			break;
		case MONTH:
			c.set(Calendar.DATE, 1);
			field = Calendar.MONTH;
			break;
		case YEAR:
			c.set(Calendar.DAY_OF_YEAR, 1);
			field = Calendar.YEAR;
			break;
		default:
			field = Calendar.DATE;
		}
		c.add(field, n);
		first = c.getTime();
		c.add(field, 1);
		last = new Date(c.getTimeInMillis() - 1);
	}

	/**
	 * ALL holds every date; otherwise date must lie within first and last. A missing bound does
	 * not limit.
	 */
	public boolean check(Date date) {
		if (kind == ALL)
			return true;
		return (first == null || !date.before(first)) && (last == null || !date.after(last));
	}

	/**
	 * First instant (00:00:00.000) of the day of date.
	 */
	public static Date firstTime(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(firstHourTime(date));
		c.set(Calendar.HOUR_OF_DAY, 0);
		return c.getTime();
	}

	/**
	 * Last instant (23:59:59.999) of the day of date.
	 */
	public static Date lastTime(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(firstTime(date));
		c.add(Calendar.DATE, 1);
		return new Date(c.getTimeInMillis() - 1);
	}

	/**
	 * First instant (hh:00:00.000) of the hour of date.
	 */
	public static Date firstHourTime(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * Last instant (hh:59:59.999) of the hour of date.
	 */
	public static Date lastHourTime(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(firstHourTime(date));
		c.add(Calendar.HOUR_OF_DAY, 1);
		return new Date(c.getTimeInMillis() - 1);
	}
}
