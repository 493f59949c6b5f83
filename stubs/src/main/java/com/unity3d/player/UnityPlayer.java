// Stand-in for the Unity engine's Android player (unity-classes.jar, not served by any registry)
// com.unity3d.player.UnityPlayer: a plain view that renders nothing. It keeps its state (paused, focused, surface)
// and records the UnitySendMessage calls (see sentMessages()) that a Unity scene would receive.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.Surface;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    /** One UnitySendMessage call: the game object, its method and the argument. */
    public static final class Message {
        public final String gameObject;
        public final String method;
        public final String argument;

        Message(String gameObject, String method, String argument) {
            this.gameObject = gameObject;
            this.method = method;
            this.argument = argument;
        }

        @Override
        public String toString() {
            return gameObject + "." + method + "(" + argument + ")";
        }
    }

    private static final List<Message> SENT = new ArrayList<>();

    private boolean paused = true;
    private boolean focused;
    private boolean destroyed;
    private Surface surface;

    public UnityPlayer(Context context) {
        super(context);
    }

    /** Stand-in only: the messages sent so far. */
    public static synchronized List<Message> sentMessages() {
        return Collections.unmodifiableList(new ArrayList<>(SENT));
    }

    public static synchronized void UnitySendMessage(String gameObject, String method, String argument) {
        SENT.add(new Message(gameObject, method, argument));
    }

    public void configurationChanged(Configuration configuration) {
    }

    public void lowMemory() {
    }

    public boolean displayChanged(int display, Surface surface) {
        this.surface = surface;
        return true;
    }

    public void windowFocusChanged(boolean hasFocus) {
        this.focused = hasFocus;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        if (!destroyed) paused = false;
    }

    public void destroy() {
        destroyed = true;
        paused = true;
        surface = null;
    }

    public boolean injectEvent(MotionEvent event) {
        return !destroyed;
    }

    public boolean isPaused() {
        return paused;
    }
}
