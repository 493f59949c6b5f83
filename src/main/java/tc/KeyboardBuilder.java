package tc;

import android.content.Context;
import android.content.res.Resources;

import com.privolor.keyboard.inputmethod.keyboard.Keyboard;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardId;

/**
 * Builds a keyboard from its params. Subclasses add the keys and return the keyboard.
 */
public class KeyboardBuilder<KP extends KeyStyle> {
    protected final KP params;
    protected final Context context;
    protected final Resources resources;

    public KeyboardBuilder(final Context context, final KP params) {
        this.context = context;
        this.resources = context.getResources();
        this.params = params;
    }

    /**
     * Takes the id and the key size of the keyboard the template belongs to. The key width is the
     * resource's more-keys key width.
     */
    public void loadTemplate(final int template, final KeyboardId id) {
        params.id = id;
        params.moreKeysTemplate = template;
        params.keyWidth = resources.getDimensionPixelSize(com.privolor.keyboard.R.dimen.more_keys_key_width);
    }

    public Keyboard build() {
        return new Keyboard(params);
    }
}
