package bark.cleaner.n2.model.event;

/**
 * The locker's scan of the installed apps has finished.
 */
public class AppScanFinishedEvent {
}
