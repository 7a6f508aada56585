/*
 * Base for report services that append to one file per day under the service directory. store
 * opens the file for a given date, switching files and packing the directory when the date
 * changes. Files expire date days after their last change, and checkPut accepts only files that
 * have not expired. listFiles returns the daily files whose dates a period control accepts.
 */
package valravan.hyperpool.stream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;

import valravan.hyperpool.Start;
import valravan.hyperpool.Utils;

public abstract class ReportService extends FileService implements ReportServiceMBean {

	private int date;
	private String delimiter;

	public ReportService() {
	}
	
	public ReportService(int cachesize) {
		super(cachesize);
	}

	public void setDate(int date) {
		// A new retention while a directory is set repacks at once.
		if(getDir() != null && this.date != date) {
			this.date = date;
			pack();
		}
		else this.date = date;
	}

	public int getDate() {
		return date;
	}
	
	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	public boolean checkPut(File file) {
		return !checkRemove(file);
	}

	public boolean checkRemove(File file) {
		// The long literal avoids int overflow: 30 days is 2,592,000,000 ms, above Integer.MAX_VALUE.
		return new Date(file.lastModified() + getDate() * 86400000L)
				.before(new Date());
	}

	synchronized protected void clear() {
		// The open day file is closed before the superclass clears the directory.
		if(ps != null) {
			ps.close();
			ps = null;
		}
		super.clear();
	}

	public synchronized void stop() throws Exception {
		super.stop();
		if(ps != null) {
			ps.close();
		}
	}
	
	public void setAttribute(String key, Object object) throws Exception {
		if(key.equals(OPTIONS)) {
			setDate(((ReportService) object).getDate());
			setDelimiter(((ReportService) object).getDelimiter());
		}
		super.setAttribute(key, object);
	}
	
	/**
	 * Stream of the current day file, null until store first runs and again after clear.
	 */
	protected transient PrintStream ps;
	private transient File file;
	/**
	 * One file per day, named by yyyyMMdd; listFiles parses the names back with the same pattern.
	 * A SimpleDateFormat may not be shared between threads, so each thread has its own.
	 */
	private static final ThreadLocal<SimpleDateFormat> df = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyyMMdd"));
	
	private void open(File file) throws FileNotFoundException {
		this.file = file;
		file.getParentFile().mkdirs();
		ps = new PrintStream(new BufferedOutputStream(
				new FileOutputStream(file, true)));				
	}

	protected void store(Date date) throws FileNotFoundException {
		File file = Utils.getFile(new File(dir2path() + File.separatorChar + df.get().format(date)));
		if(ps == null) {
			pack();		
			open(file);
		} else {
			// A date on the same day keeps the open stream, while a new day closes it and packs
			// before opening the next file.
			if(!this.file.equals(file)) {
				ps.close();
				pack();		
				open(file);
			}
		}
	}
	
	public File[] listFiles(final PeriodControl pc) {
		return Utils.getFile(new File(dir2path())).listFiles(new FileFilter() {

			@Override
			public boolean accept(File file) {
				try {
					// Names that do not parse as dates are logged and skipped.
					return file.isFile() && pc.check(PeriodControl.lastTime(df.get().parse(file.getName())));
				} catch (ParseException e) {
					Start.logger.log(Level.SEVERE, e.getMessage(), e);
					return false;
				}
			}

		});
	}

	@Override
	public Locale getLocale() {
		return Locale.getDefault();
	}
}
