/*
 * Holds an event bus, a token map, a store, an item list and the LatinIME instance, all in final
 * fields set at construction. The one-argument constructor passes a null bus, so a new EventBus is
 * created.
 */
package app.keyboard;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.ThemeRegistry;
import app.events.EventBus;

import com.privolor.keyboard.inputmethod.latin.LatinIME;

import java.util.ArrayList;

public class ImeController {

    @NonNull
    final EventBus bus;
    @NonNull
    final ArrayList<Object> items;
    @NonNull
    final SparseArray<Object> tokens;
    @NonNull
    final Store store;
    @NonNull
    final LatinIME ime;

    public ImeController(@NonNull LatinIME ime) {
        this(null, ime);
    }

    public ImeController(@Nullable EventBus bus, @NonNull LatinIME ime) {
        // A caller-supplied bus is kept as is; only null yields a fresh one.
        this.bus = bus == null ? new EventBus() : bus;
        this.tokens = new SparseArray<>(1);
        this.store = new DefaultStore();
        this.items = ThemeRegistry.newArrayList();
        // The item list always starts with one element, a new TextBuffer.
        this.items.add(new TextBuffer());
        this.ime = ime;
    }


}
