/*
 * Vertical, centred LinearLayout that inflates the vertical_menubar_item layout into itself and
 * offers package-private helpers to add it to a parent bar with equal weight and to set its text
 * and icon from resources. Touches on the item are passed on to the inner image view, while the
 * item itself leaves each event unhandled.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.latin.utils.StringUtils;

public class VerticalMenuBarItem extends LinearLayout {

    public VerticalMenuBarItem(Context context) {
        super(context);
        init(context);
    }

    public VerticalMenuBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VerticalMenuBarItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        String infServicer = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inflater;
        inflater = (LayoutInflater) context.getSystemService(infServicer);
        // Attaching to this view makes the inflated txtItem and imgItem its children, which
        // setTitle and setIcon look up with findViewById.
        inflater.inflate(R.layout.vertical_menubar_item, this, true);
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Log.d("VerticalBarItem", "onTouch");
               // Each event is replayed on the image view; returning false leaves the event
               // unconsumed by this listener.
               findViewById(R.id.imgItem).onTouchEvent(event);
               return false;
            }
        });
    }

    /**
     * Height 0 with weight 1 overrides the WRAP_CONTENT height, so in a vertical parent every item
     * added this way gets an equal share of the height.
     */
    void addToLayout(LinearLayout layout) {
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,  // width
                ViewGroup.LayoutParams.WRAP_CONTENT  // height
        );
        params.height = 0;
        params.weight = 1;
        layout.addView(this, params);
    }

    void setTitle(int resId) {
        final TextView textView = (TextView) findViewById(R.id.txtItem);
        // The string is lowercased before StringUtils.formatTitle formats it.
        String txt = getResources().getString(resId);
        textView.setText(StringUtils.formatTitle(txt.toLowerCase()));
    }

    void setIcon(int resId) {
        final ImageView imageView = (ImageView) findViewById(R.id.imgItem);
        imageView.setImageResource(resId);
    }
}
