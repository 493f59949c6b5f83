package binding;

import android.view.View;

/**
 * Binds an inflated view tree to the object that shows it.
 */
public final class ViewBinder {

    private ViewBinder() {
    }

    public static Binding bind(View view) {
        return new Binding(view);
    }

    /**
     * The view tree bound by bind.
     */
    public static final class Binding {
        private final View view;

        Binding(View view) {
            this.view = view;
        }
    }
}
