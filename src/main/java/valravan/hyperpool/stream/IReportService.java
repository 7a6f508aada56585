/*
 * Front end for a report service that gets period navigation from its superclass. Delimiter, file
 * listing and locale queries go to the managed element, which must implement ReportServiceMBean.
 */
package valravan.hyperpool.stream;

import java.io.File;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;

public abstract class IReportService extends IPeriodService implements ReportServiceMBean {
	public IReportService(Class<?> mclass, String name,
			JButton buttonOptions, JDialog dialogOptions,
			JButton buttonBack, JButton buttonForward, JComboBox comboBox,
			JDialog dialogPeriod, AbstractButton buttonFirst,
			AbstractButton buttonLast) {
		super(mclass, name, buttonOptions, dialogOptions, buttonBack, buttonForward, comboBox, dialogPeriod, buttonFirst, buttonLast);
	}
	
	public String getDelimiter() {
		return ((ReportServiceMBean) melement).getDelimiter();
	}

	/**
	 * The period control decides which report files are returned.
	 */
	public File[] listFiles(final PeriodControl pc) {
		return ((ReportServiceMBean) melement).listFiles(pc);
	}
	
	public Locale getLocale() {
		return ((ReportServiceMBean) melement).getLocale();
	}
}
