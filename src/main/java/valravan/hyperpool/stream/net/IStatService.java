package valravan.hyperpool.stream.net;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.InvalidObjectException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;

import javax.swing.AbstractButton;
import javax.swing.BoundedRangeModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.category.SlidingCategoryDataset;

import valravan.hyperpool.Start;
import valravan.hyperpool.stream.IReportService;

/**
 * Сервис агрегации статистики трафика
 */
public class IStatService extends IReportService implements StatServiceMBean, ActionListener, ChangeListener {
    /**
     * Панель отображения графика статистики
     */
    private Component panel;
    /**
     * Кнока обновления данных
     */
    private JButton buttonRefresh;
    /**
     * Диалоговое окно настроечных параметров
     */
    private JDialog dialog;
    /**
     * Пунель элементов настроечных параметров
     */
    private JOptionPane optionPane;
    /**
     * Поле ввода пути к папке лог-файлов
     */
    private JTextField textDir;
    /**
     * Поле ввода даты
     */
    private JFormattedTextField textDate;
    /**
     * Поле ввода делимитера полей
     */
    private JTextField textDelimiter;
    /**
     * Модель данных списка типов агрегации
     */
    private DefaultComboBoxModel model;
    /**
     * Панель опций
     */
    private Component component;
    /**
     * График
     */
    private JFreeChart chart;
    /**
     * Модель категорий меток оси X, столбцов графика и величин оси Y
     */
    private DefaultCategoryDataset data;
    /**
     * Модель значений скроллера
     */
    private BoundedRangeModel smodel;
    /**
     * Панель сквозного ключа главного окна
     */
    private Container container;

    /**
     * Конструктор
     *
     * @param name Имя
     * @param start Кнока запуска
     * @param startDialog Диалоговое окно запуска
     * @param stop Кнока останова
     * @param options Кнока настроечных параметров
     * @param type Список вариантов выбора типа агрегации
     * @param help Диалог подсказки
     * @param on Кнопка включения
     * @param off Кнопка выключения
     * @param panel Панель отображения графика статистики
     * @param buttonRefresh Кнока обновления данных
     * @param dialog Диалог настройки параметров
     * @param textDir Поле ввода пути к папке лог-файлов
     * @param textDate Поле ввода даты
     * @param textDelimiter Поле ввода разделителя полей
     * @param model Модель данных списка типов агрегации
     * @param component Панель опций
     * @param chart График
     * @param smodel Модель значений скроллера
     * @param container Панель сквозного ключа главного окна
     */
    public IStatService(String name, JButton start, JDialog startDialog, JButton stop,
            JButton options, JComboBox type, JDialog help,
            AbstractButton on, AbstractButton off,
            Component panel, JButton buttonRefresh, JDialog dialog,
            JTextField textDir, JFormattedTextField textDate,
            JTextField textDelimiter, DefaultComboBoxModel model, Component component,
            JFreeChart chart, BoundedRangeModel smodel, Container container) {
        // The Class argument names the management interface this service is published under.
        super(StatServiceMBean.class, name, start, startDialog, stop, options, type, help, on, off);
        this.panel = panel;
        this.buttonRefresh = buttonRefresh;
        buttonRefresh.addActionListener(this);
        this.dialog = dialog;
        // The dialog's content pane must be a JOptionPane; its value is read back after the dialog
        // closes in the options branch of actionPerformed.
        this.optionPane = (JOptionPane) dialog.getContentPane();
        optionPane.addPropertyChangeListener(this);
        this.textDir = textDir;
        this.textDate = textDate;
        this.textDelimiter = textDelimiter;
        this.model = model;
        this.component = component;
        this.chart=chart;
        // The chart's plot must be a CategoryPlot whose dataset is a SlidingCategoryDataset over a
        // DefaultCategoryDataset, or these casts fail. Types fill data, and sdata shows a window
        // of it.
        this.plot=(CategoryPlot) chart.getPlot();
        this.sdata=(SlidingCategoryDataset)plot.getDataset();
        this.data=(DefaultCategoryDataset)sdata.getUnderlyingDataset();
        this.smodel=smodel;
        smodel.addChangeListener(this);
        this.container=container;
		// updateUI below uses plot, chart, dialog and component, so every field must be assigned
		// before it is called.
		this.axis=plot.getRangeAxis();
        updateUI();
    }

    @Override
    protected void hold() {
        // hold() disables the refresh button before the worker thread starts, so a second click
        // cannot start a parallel scan. set() re-enables it on every exit path.
        super.hold();
        container.removeAll();
        container.validate();
        container.repaint();
        buttonRefresh.setEnabled(false);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == buttonRefresh) {
            hold();
            new Thread() {

                @Override
                public void run() {
                    try {
                    	// The selected aggregation type is captured once, so changing the list
                    	// during a scan does not affect it.
                    	IStatType type=(IStatType)model.getSelectedItem();                                                
                    	File[] files=listFiles(pc);
                        // With no log files the panel stays removed and only the controls are
                        // restored.
                        if (files == null||files.length==0) {
                        	SwingUtilities.invokeLater(new Runnable() {
								public void run() {
                                    set();
								}
                        	});
                            return;
                        }
                        SwingUtilities.invokeLater(new Runnable() {
							public void run() {
		                        // The dataset is changed on the event thread alone, which paints it.
		                        // Cleared first, so each refresh starts from an empty dataset.
		                        data.clear();
	                        	// A one-unit axis (jfreechart takes no empty one) lets the first
	                        	// accepted line widen it.
	                        	axis.setRange(0D, 1D);
	                            smodel.setMinimum(0);
	                            smodel.setMaximum(0);
								container.add(panel);
								container.validate();
								container.repaint();
							}
                        });
                        // Delimiter and locale are read once per scan. They must match how
                        // StatService wrote the lines.
                        final String delimiter = getDelimiter();
                        Locale locale = getLocale();
                    	type.setData(data);
                        for (int i = 0; i < files.length; i++) {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(getStream(files[i])));
                            String line;
                            // A bad line ends the scan; the file is closed all the same.
                            try {
                            while ((line = reader.readLine()) != null) {
                                int idx = line.indexOf(delimiter);
                                // Expected line: date, category, client bytes, server bytes,
                                // separated by the delimiter. A line without the delimiter or with
                                // a bad date throws and aborts the whole scan through the outer
                                // catch.
                                final Date date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale).parse(line.substring(0, idx));
                                // Lines outside the configured period are skipped.
                                if (!pc.check(date)) {
                                    continue;
                                }
                                int from = idx + delimiter.length();
                                int to = line.indexOf(delimiter, from);
                                final String category = line.substring(from, to);
                                from = to + delimiter.length();
                                to = line.indexOf(delimiter, from);
                                final long client = Long.parseLong(line.substring(from, to)), server = Long.parseLong(line.substring(to + delimiter.length()));
                                SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										final double total = type.add(date, category, client, server);
										// 20% headroom above the largest value: total = 500 gives an
										// axis of 0..600. The axis only grows during a scan.
										final double upper = total + total * 0.2D;
										if(upper>axis.getRange().getLength())
											axis.setRange(0D, upper);
										try {
											sdata.validateObject();
										} catch (InvalidObjectException e) {
			                                Start.logger.log(Level.SEVERE, e.getMessage(), e);
										}
	                                    smodel.setMinimum(0);
	                                    // The scroller range is the column count minus the 10
	                                    // visible categories, the same figure stateChanged tests
	                                    // against. For example, 12 columns give positions 0..2.
	                                    smodel.setMaximum(data.getColumnCount()-10);
	                                    // After every line the view jumps back to the first
	                                    // category.
	                                    if(data.getColumnCount()>0)
	                                    	sdata.setFirstCategoryIndex(0);
									}
                            	});
                            }
                            } finally {
                            reader.close();
                            }
                        }
                    } catch (Exception ex) {
                        Start.logger.log(Level.SEVERE, ex.getMessage(), ex);
                        SwingUtilities.invokeLater(new Runnable() {
							public void run() {
		                        container.removeAll();
		                        container.validate();
		                        container.repaint();
		                        set();
							}
						});
                        return;
                    }
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// invokeLater runs tasks in order, so this check runs after every
							// queued per-line update. No category means nothing was plotted.
							if(data.getColumnCount()==0) {
		                        container.removeAll();
		                        container.validate();
		                        container.repaint();
							}
						        set();
						}
					});
                }

            }.start();
        } else {
            // Any source other than the refresh button opens the options dialog.
            StatService service = (StatService) getOptions();
            textDir.setText(service.path);
            textDate.setValue(service.getDate());
            textDelimiter.setText(service.getDelimiter());
            dialog.setLocationRelativeTo(dialog.getOwner());
            dialog.setVisible(true);
            Object value=optionPane.getValue();
            // UNINITIALIZED_VALUE means the dialog was closed without choosing a button. The value
            // is reset so the next opening is not answered by the previous choice.
            if(value==JOptionPane.UNINITIALIZED_VALUE) return;
            optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
			// Any answer other than OK discards the edits.
			if((Integer)value!=JOptionPane.OK_OPTION)return;
            service.path = textDir.getText();
            // The date field's value must be an Integer.
            service.setDate((Integer) textDate.getValue());
            service.setDelimiter(textDelimiter.getText());
            try {
                // The edited copy is applied as a whole; a failure is only logged.
                setAttribute(OPTIONS, service);
            } catch (Exception ex) {
                Start.logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }
    }

    @Override
    protected void set() {
    	super.set();
        // Refresh is offered only while the log directory exists.
        buttonRefresh.setEnabled(isDirExists);
    }

    /**
     * Ключ цвета элементов управления
     */
    private static final String controlKey="control";
    /**
     * Ключ цвета элементов управления в выбранном состоянии
     */
    private static final String activeCaptionKey="activeCaption";
    /**
     * Ключ цвета фона вне элементов управления
     */
    private static final String windowKey="window";
    /**
     * Ключ цвета текста элементов управления
     */
    private static final String controlTextKey="controlText";

    /**
     * Перерисовка всех компонентов согласно текущей версии интрфейса
     */
    public void updateUI() {
        // Re-applies look-and-feel colours to the dialog, the options panel and the chart, which
        // are not in the main component tree.
        SwingUtilities.updateComponentTreeUI(dialog);
        SwingUtilities.updateComponentTreeUI(component);
		chart.setBackgroundPaint(UIManager.getColor(controlKey));
        plot.getRenderer().setSeriesPaint(0, UIManager.getColor(activeCaptionKey));
		plot.setBackgroundPaint(UIManager.getColor(windowKey));
		plot.getRenderer().setBaseItemLabelPaint(UIManager.getColor(controlTextKey));
        super.updateUI();
    }

    /**
	 * Скролер представления окна категорий графика
	 */
	private SlidingCategoryDataset sdata;
	/**
	 * Плоскость графика
	 */
	private CategoryPlot plot;
	/**
	 * Ось данных графика
	 */
	private ValueAxis axis;

    /**
	 * Обработчик горизонтального скроллера окна графика
	 */
	public void stateChanged(ChangeEvent e) {
		// With 10 or fewer categories everything fits, so scrolling is ignored.
		if(data.getColumnCount()>10)
			sdata.setFirstCategoryIndex(((BoundedRangeModel)e.getSource()).getValue());
	}

}
