package bark.cleaner.n2.model.event;

/**
 * The foreground watch should resume (the screen came on).
 */
public class MonitorResumeEvent {
}
