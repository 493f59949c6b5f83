package settings;

import android.view.inputmethod.EditorInfo;

/**
 * The field the keyboard settings are loaded for, and whether the editor is fullscreen.
 */
public class InitOptions {
    public final EditorInfo editorInfo;
    public final boolean fullscreen;

    public InitOptions(final EditorInfo editorInfo, final boolean fullscreen) {
        this.editorInfo = editorInfo;
        this.fullscreen = fullscreen;
    }
}
