package bark.cleaner.n2.model.event;

/**
 * Traffic sampling should slow down.
 */
public class SlowFrequencyEvent {
}
