/*
 * One row of the clipboard panel. initViews inflates the row and wires its paste and delete icons,
 * then setClipboardText fills the text view found there, so it must be called after initViews.
 * select and deselect switch between the full text and a shortened form. Deleting hides the row
 * and removes the matching string from the JSON list stored under clipboard_items in the default
 * shared preferences.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardMode;
import com.privolor.keyboard.inputmethod.latin.LatinIME;

import java.util.ArrayList;
import java.util.List;

import ui.qob.QobRecyclerAdapter;

public class ClipboardElement extends RelativeLayout {

    TextView copiedText;
    ImageView deleteIcon;
    ImageView pasteIcon;
    KeyboardMode mode;
    boolean selected = false;
    String shortText = "";
    String text;
    int index;
    Context context;

    public ClipboardElement(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Static forwarder so the delete listener can reach the private removal.
     */
    static void removeElement(ClipboardElement clipboardElement) {
        clipboardElement.removeFromClipboard();
    }

    /**
     * Reads the stored JSON array and removes the first entry equal to this row's text, so of two
     * identical entries only one is removed. It then writes the list back with a synchronous
     * commit.
     */
    private void removeFromClipboard() {
        Gson gson = new Gson();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        String json = sp.getString("clipboard_items", "");

        List<String> clipboard_items = gson.fromJson(json, ArrayList.class);

        clipboard_items.remove(text);
        json = gson.toJson(clipboard_items);

        editor.putString("clipboard_items", json);
        editor.commit();

    }

    public ClipboardElement(Context context, int index) {
        super(context);
        this.context = context;
        this.index = index;
    }

    /**
     * Shows the shortened text when setClipboardText built one, otherwise the full text, and hides
     * the paste icon.
     */
    public void deselect() {
        selected = false;
        if (shortText.equals("")) {
            copiedText.setText(text);

        } else {
            copiedText.setText(shortText);
        }
        pasteIcon.setVisibility(View.INVISIBLE);

        setBackgroundColor(Color.parseColor("#f5f5f6"));
    }

    /**
     * Shows the full text and the paste icon on a white background.
     */
    public void select() {
        selected = true;
        copiedText.setText(text);
        pasteIcon.setVisibility(View.VISIBLE);

        setBackgroundColor(Color.parseColor("#FFFFFF"));
    }

    public void initViews() {
        mode = KeyboardMode.DEFAULT;

        inflate(context, R.layout.clipboard_element, this);

        copiedText = (TextView) findViewById(R.id.copied_text);
        deleteIcon = (ImageView) findViewById(R.id.delete_icon);
        pasteIcon = (ImageView) findViewById(R.id.paste_icon);

        pasteIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Inserts the text through the static LatinIME instance, then reports the paste
                // with pasteText.
                LatinIME.instance.insertText(text);
                pasteText();
            }
        });

        deleteIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The row is only hidden, not removed from its parent, so it still counts as a
                // child of the holder.
                setVisibility(GONE);
                removeElement(ClipboardElement.this);
            }
        });
    }

    public boolean isElementSelected() {
        return selected;
    }

    /**
     * Sends a bundle with icon "clipboard" and action "clipboard_paste" through
     * QobRecyclerAdapter.sendEvent.
     */
    public void pasteText() {
        Bundle bundle = new Bundle();
        bundle.putString("icon", "clipboard");
        bundle.putString("action", "clipboard_paste");
        QobRecyclerAdapter.sendEvent(bundle);
    }

    public void setClipboardText(String text) {
        this.text = text;
        // Text longer than 15 characters is cut to at most 25 characters plus "...". A
        // 20-character text keeps all 20 plus "...", and a 30-character text keeps its first 25.
        if (text.length() > 15) {
            shortText = text.substring(0, Math.min(text.length(), 25)) + "...";
            copiedText.setText(shortText);
        } else {
            copiedText.setText(this.text);
        }

    }
}
