package app.navigation;

import android.os.Bundle;

import com.privolor.navigation.Screen;

import app.callback.BundleProvider;

public class NavigationEvent {
    Screen screen;
    private Bundle bundle;

    /**
     * The bundle stays null with this constructor.
     */
    public NavigationEvent(Screen screen)
    {
        this.screen = screen;
    }

    /**
     * @param screen the screen to go to after handling the nav event
     * @param b optional bundle to use for any arguments to pass on to the screen fragment
     */
    public NavigationEvent(Screen screen, Bundle b)
    {
        this.screen = screen;
        this.bundle = b;
    }

    /**
     * @param screen the screen to go to after handling the nav event
     * @param bp bundle provider to construct the bundle to use for any arguments to pass on to the screen fragment
     */
    public NavigationEvent(Screen screen, BundleProvider bp) {
        this.screen = screen;
        // The provider is called once, here at construction, not when the event is handled.
        this.bundle = bp.provide();
    }

    public Bundle getBundle()
    {
        return bundle;
    }

    public Screen getScreen()
    {
        return screen;
    }
}
