package com.privolor.keyboard.inputmethod.latin.suggestions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The strip of word suggestions above the keys. A tapped word goes to the listener. The program
 * has no prediction engine of its own, so the strip stays empty unless words are set.
 */
public class SuggestionStripView extends LinearLayout {

    /** Told which word was tapped. */
    public interface Listener {
        void onWordSelected(String word);
    }

    private Listener listener;
    private View inputView;

    public SuggestionStripView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setListener(final Listener listener, final View inputView) {
        this.listener = listener;
        this.inputView = inputView;
    }

    /** Shows the words, each taking an equal share of the width. */
    public void setSuggestions(final List<String> words) {
        removeAllViews();
        for (final String word : words) {
            final TextView item = new TextView(getContext());
            item.setText(word);
            item.setSingleLine();
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onWordSelected(word);
                    }
                }
            });
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /** Clears the words. */
    public void reset() {
        removeAllViews();
    }
}
