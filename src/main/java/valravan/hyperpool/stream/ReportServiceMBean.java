package valravan.hyperpool.stream;

import java.io.File;
import java.util.Locale;

/**
 * Management view of ReportService: the report files of a period and how their lines are written.
 */
public interface ReportServiceMBean extends FileServiceMBean {
	public String getDelimiter();

	public File[] listFiles(PeriodControl pc);

	public Locale getLocale();
}
