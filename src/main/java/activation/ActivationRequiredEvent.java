package activation;

/**
 * Posted when an action needs this keyboard as the current input method: the shell shows the
 * input method picker.
 */
public class ActivationRequiredEvent {
}
