package screens;

/**
 * The app's update prompt, as named in the update card's analytics events.
 */
public class UpdateScreen {
    public static final String SCREEN_NAME = "UpdateScreen";
}
