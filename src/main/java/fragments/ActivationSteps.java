package fragments;

import com.privolor.navigation.Screen;

/**
 * Posted whenever a screen comes to the top, with that screen. The last one posted is kept as the
 * current instance; carouselEnabled says whether theme taps open the keyboard-wallpaper carousel
 * rather than the detail screen.
 */
public class ActivationSteps {

    private static ActivationSteps instance = new ActivationSteps(null);

    public final Screen screen;
    public boolean carouselEnabled = false;

    public ActivationSteps(Screen screen) {
        this.screen = screen;
        instance = this;
    }

    public static ActivationSteps getInstance() {
        return instance;
    }
}
