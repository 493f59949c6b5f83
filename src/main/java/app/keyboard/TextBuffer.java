/*
 * Wraps a StringBuilder that starts empty; the class exposes no methods.
 */
package app.keyboard;

import androidx.annotation.NonNull;

public class TextBuffer {

    @NonNull
    final StringBuilder text;

    public TextBuffer() {
        this.text = new StringBuilder();
    }

}
