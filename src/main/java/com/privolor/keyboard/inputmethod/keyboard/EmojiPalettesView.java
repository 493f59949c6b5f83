/*
 * Shows a horizontal row of emoji buttons that is built lazily on the first show(); each tap sends
 * that item's string to the attached LatinIME through onTextInput.
 */
package com.privolor.keyboard.inputmethod.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privolor.keyboard.inputmethod.latin.LatinIME;

/**
 * The emoji palette: a row of emoji that are typed into the editor when tapped. Compact mode
 * (fullscreen editors) uses smaller text.
 */
public class EmojiPalettesView extends LinearLayout {
    /**
     * The order here is the left-to-right order of the buttons.
     */
    private static final String[] EMOJI = {"\ud83d\ude00", "\ud83d\ude02", "\ud83d\ude0d", "\ud83d\ude18",
            "\ud83d\ude0e", "\ud83d\ude22", "\ud83d\ude21", "\ud83d\udc4d", "\ud83d\ude4f", "\u2764\ufe0f",
            "\ud83d\udd25", "\ud83c\udf89"};

    private LatinIME latinIme;
    private boolean compact;

    public EmojiPalettesView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setLatinIme(final LatinIME latinIme) {
        this.latinIme = latinIme;
    }

    public void setCompact(final boolean compact) {
        this.compact = compact;
    }

    private void fill() {
        // Items are built once; later calls keep them, so setCompact after the first show() does
        // not change text sizes already set.
        if (getChildCount() > 0) return;
        for (final String emoji : EMOJI) {
            final TextView item = new TextView(getContext());
            item.setText(emoji);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(compact ? 18 : 26);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without an attached LatinIME a tap does nothing.
                    if (latinIme != null) {
                        latinIme.onTextInput(emoji);
                    }
                }
            });
            // Zero width with weight 1 for each item splits the row width equally among them.
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void show() {
        // Building before becoming visible makes sure the first show already has its items.
        fill();
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
