package bark.cleaner.n2.model.event;

/**
 * The charging page's animation should stop.
 */
public class AnimationStopEvent {
}
