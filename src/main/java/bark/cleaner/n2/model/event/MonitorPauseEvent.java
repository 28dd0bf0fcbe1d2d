package bark.cleaner.n2.model.event;

/**
 * The foreground watch should pause (the screen went off).
 */
public class MonitorPauseEvent {
}
