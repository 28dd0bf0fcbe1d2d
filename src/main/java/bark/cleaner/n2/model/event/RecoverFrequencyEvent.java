package bark.cleaner.n2.model.event;

/**
 * Traffic sampling should return to its normal pace.
 */
public class RecoverFrequencyEvent {
}
