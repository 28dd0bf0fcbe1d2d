package bark.cleaner.n2.model.event;

/**
 * The usage-access permission the foreground watch needs was taken away.
 */
public class UsagePermissionLostEvent {
}
