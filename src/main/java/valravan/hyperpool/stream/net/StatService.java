package valravan.hyperpool.stream.net;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import valravan.hyperpool.Start;
import valravan.hyperpool.stream.PeriodControl;
import valravan.hyperpool.stream.ReportService;

/**
 * Сервис записи статистики в файл
 */
public class StatService extends ReportService implements StatServiceMBean, Serializable {

    /**
     * Конструктор
     */
    public StatService() {
    }

    /**
     * Конструктор
     *
     * @param timeout Таймаут
     */
    public StatService(int timeout) {
        super(timeout);
        // Only this constructor creates the map. The no-arg instance used as an options copy has
        // none, and the map is transient, so it is not serialized.
        map = new HashMap<Object, StatValues>();
    }
    /**
     * Адреса клиентских подключений и сводной статистики трафика
     */
    private transient Map<Object, StatValues> map;

    /**
     * Подключение к исходящему сервису
     *
     * @param client Выходной серверный поток, возвращаемый исходящим сервисом
     * и ожидающий подключения клиента к нему
     * @return Выходной серверный поток для подключения к нему клиента
     */
    public OutputStream get(OutputStream client) throws IOException {
        Stream server = (Stream) super.get(client);
        StatConnection connection = (StatConnection) server.connection;
        // The map is shared with the hourly timer task, which locks the same monitor.
        synchronized (this) {
            // Connections with the same client key share one StatValues, so traffic is summed per
            // client for the hour.
            connection.stats = map.get(connection.client);
            if (connection.stats == null) {
                connection.stats = new StatValues();
                map.put(connection.client, connection.stats);
                Start.logger.finest("map.size:" + map.size());
            }
        }
        return server;
    }

    /**
     * Создание экземпляра соединения для агрегации статистики в Service
     *
     * @return Экземпляр соединения
     */
    @Override
    public valravan.hyperpool.stream.Connection getConnection() {
        return new StatConnection(this);
    }

    /**
     * Останов сервиса
     * @throws java.lang.Exception
     */
    @Override
    public void stop() throws Exception {
        // timer exists only after start().
        if (timer != null)
            timer.cancel();
        super.stop();
    }

    /**
     * Запуск сервиса и таймера ежечасной записи статистики
     */
    @Override
    public void start() throws Exception {
        super.start();
        timer = new Timer();
        long now = System.currentTimeMillis();
        // First run waits until PeriodControl.lastHourTime of now, then repeats every 3 600 000
        // ms.
        timer.scheduleAtFixedRate(new TimerTask() {

            public void run() {
                // Stepping back 30 minutes keeps the stamp inside the hour just ended even if the
                // timer fires a little late. For example, a run at 14:00:02 looks at 13:30:02.
                Date date = PeriodControl.firstHourTime(new Date(System.currentTimeMillis() - 1000 * 60 * 30));
                try {
                    store(date);
                    final String delimiter = getDelimiter();
                    synchronized (StatService.this) {
                        for (Map.Entry<Object, StatValues> entry : map.entrySet()) {
                            // The default date-time format is MEDIUM/MEDIUM in the default locale.
                            // IStatService parses MEDIUM/MEDIUM in its configured locale, so both
                            // locales must agree.
                            ps.print(DateFormat.getDateTimeInstance().format(date));
                            ps.print(delimiter);
                            ps.print(entry.getKey());
                            ps.print(delimiter);
                            ps.print(entry.getValue().getClientSize());
                            ps.print(delimiter);
                            ps.println(entry.getValue().getServerSize());
                        }
                        ps.flush();
                        // Counters restart per hour: live connections get fresh StatValues, one
                        // per client as in get, so the traffic written now is not counted again.
                        map.clear();
                        for (valravan.hyperpool.stream.Connection connection : getConnections()) {
                            ((StatConnection) connection).stats = map.get(((StatConnection) connection).client);
                            if (((StatConnection) connection).stats == null) {
                                ((StatConnection) connection).stats = new StatValues();
                                map.put(((StatConnection) connection).client, ((StatConnection) connection).stats);
                            }
                        }
                    }
                } catch (FileNotFoundException e) {
                    Start.logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }, PeriodControl.lastHourTime(new Date(now)).getTime() - now, 1000 * 60 * 60);
    }
    /**
     * Таймер для снятия статистики
     */
    private transient Timer timer;
}
