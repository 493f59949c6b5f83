package events;

/**
 * Asks the lists to save their scroll state.
 */
public class SaveStateEvent {
}
