package bark.cleaner.n2.model.event;

/**
 * Asks for the usage access guide dialog to be shown.
 */
public class ShowAuthorityGuideEvent {
}
