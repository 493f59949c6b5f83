package screens;

/**
 * The keyboard's update prompt, as named in the keyboard update card's analytics events.
 */
public class KeyboardUpdateScreen {
    public static final String SCREEN_NAME = "KeyboardUpdateScreen";
}
