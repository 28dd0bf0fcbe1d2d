package bark.cleaner.n2.model.event;

/**
 * A new server config was stored and applied.
 */
public class ServerConfigUpdatedEvent {
}
