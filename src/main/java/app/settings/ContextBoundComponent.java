/*
 * Holds the app object passed to attach() as a context; it is null until attach is called.
 */
package app.settings;

import android.content.Context;

import com.privolor.app.WaveApp;

public abstract class ContextBoundComponent {

    protected Context context;

    public void attach(WaveApp context) {
        this.context = context;
    }
}
