package events;

/**
 * Asks the theme lists to apply the theme that an intent asked for, if it is still pending.
 */
public class ApplyPendingThemeEvent {
}
