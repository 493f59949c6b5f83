package activation;

/**
 * Posted when the keyboard is enabled but not the current input method: the shell shows the
 * input method picker.
 */
public class KeyDetector {
}
