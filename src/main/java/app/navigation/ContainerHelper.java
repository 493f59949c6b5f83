package app.navigation;

import android.view.View;

/**
 * Prepares the dialog container of an overlay (com.privolor.ui.view.OverlayView): the container
 * takes its own clicks, so a tap inside the dialog does not reach the dimmed layer behind it,
 * whose click dismisses the overlay.
 */
public class ContainerHelper {
    private final View container;

    public ContainerHelper(View container) {
        this.container = container;
    }

    public void setup() {
        container.setClickable(true);
    }
}
