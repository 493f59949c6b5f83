/*
 * Clipboard panel for the keyboard. initViews inflates it, styles the title and clear button, and
 * fills the items holder from the JSON string list stored under clipboard_items in the default
 * shared preferences. Each stored string becomes a ClipboardElement, and its click listener keeps
 * at most one row selected through selectedElement. The clear button inserts a yes/no confirmation
 * row at the top of the holder: yes wipes the stored list and every row, and no removes only that
 * row. The close icon posts type event 4 on the global bus.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.GlobalEventBus;
import app.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privolor.keyboard.R;

import java.lang.reflect.Type;
import java.util.List;

public class ClipboardLayout extends RelativeLayout {

    LinearLayout itemsHolder;
    Context context;
    Button clearButton;
    /**
     * The row currently selected, or null before any row is clicked.
     */
    ClipboardElement selectedElement;

    public ClipboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ClipboardLayout(Context context) {
        super(context);
        this.context = context;
    }

    private void loadClipboardItems() {
        Gson gson = new Gson();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty string means no items, and the clear action writes exactly that.
        String json = sp.getString("clipboard_items", "");

        Log.d("ClipboardLayout", "updateStrings > clipboard_items length: " + json.length());

        if(StringUtils.isNotEmpty(json)) {
            Type type = new TypeToken<List<String>>() {
            }.getType();
            List<String> clipboard_items = gson.fromJson(json, type);

            /* Items are added in reverse order of the stored list */
            for (int i = clipboard_items.size() - 1; i >= 0; i--) {
                final String item = clipboard_items.get(i);
                // Each row gets its position in the stored list as its index, so the first row
                // shown carries the highest index.
                final ClipboardElement element = new ClipboardElement(context, i);
                element.initViews();
                element.setClipboardText(item);
                itemsHolder.addView(element);

                element.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clicking an already selected row does nothing. Otherwise the previous
                        // row is deselected before the new one is selected, so two rows are never
                        // selected together.
                        if (!element.isElementSelected()) {

                            if (selectedElement != null) {
                                selectedElement.deselect();
                            }
                            element.select();
                            selectedElement = element;
                        }
                    }
                });
            }
        }
    }

    public void initViews() {
        inflate(context, R.layout.clipboard_layout, this);

        clearButton = (Button) findViewById(R.id.clear_clipboard);
        itemsHolder = (LinearLayout) findViewById(R.id.elements_holder);
        TextView title = (TextView) findViewById(R.id.title_clipboard);
        Typeface title_font = Typeface.createFromAsset(context.getAssets(),
                "fonts/OpenSans-Regular.ttf");
        title.setTypeface(title_font);
        clearButton.setTypeface(title_font);
        ImageView x_button = (ImageView) findViewById(R.id.close_clipboard);
        x_button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                GlobalEventBus.getBus().post(
                        new QuickAppsLayout.TypeEvent(4));
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consume clicks so they do not reach the keyboard
            }
        });

        // Called after itemsHolder is found, because loadClipboardItems adds its rows to it.
        loadClipboardItems();

        clearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Offered only when the holder has at least one child. The button is hidden while
                // the confirmation row is shown, so a second confirmation cannot be stacked at
                // index 0.
                if (itemsHolder.getChildCount() >= 1) {
                    showConfirmDialog();
                    clearButton.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * Inflates the confirmation into a new RelativeLayout and inserts it at index 0 of the holder,
     * above every item row. The no handler relies on it staying at that index.
     */
    protected void showConfirmDialog() {
        RelativeLayout confirmElement = new RelativeLayout(context);

        inflate(context, R.layout.clipboard_areyousure, confirmElement);

        Typeface regular_font = Typeface
                .createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");

        Button yesButton = (Button) confirmElement.findViewById(R.id.clear_clipboard_yes);
        yesButton.setTypeface(regular_font);

        Button noButton = (Button) confirmElement.findViewById(R.id.clear_clipboard_no);
        noButton.setTypeface(regular_font);

        itemsHolder.addView(confirmElement, 0);

        yesButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sp.edit();
                // An empty string, rather than an empty JSON array, makes loadClipboardItems skip
                // parsing on the next load.
                String json = "";
                editor.putString("clipboard_items", json);
                editor.commit();

                // Removes the item rows and the confirmation row together, then shows the clear
                // button again.
                itemsHolder.removeAllViews();
                clearButton.setVisibility(VISIBLE);

            }
        });

        noButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                itemsHolder.removeViewAt(0);
                clearButton.setVisibility(VISIBLE);
            }
        });

    }
}
