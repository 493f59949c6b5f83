package common;

import com.privolor.navigation.Screen;

/**
 * Tells which screen is now on top.
 */
public class TopVisibleEvent {

    public final Screen top;

    public TopVisibleEvent(Screen top) {
        this.top = top;
    }
}
