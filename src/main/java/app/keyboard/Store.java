package app.keyboard;

/**
 * The keyboard controller's store; DefaultStore is its only form.
 */
public interface Store {
}
