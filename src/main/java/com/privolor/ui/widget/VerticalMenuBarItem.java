/*
 * A vertical, centred menu item built from an inflated icon-and-label layout. Touches on the item
 * are passed to the icon so it can react to them too, while the item's own touch handling
 * continues. Setters load the icon and label from resources, normalizing the label's case.
 * addToLayout gives every item an equal weighted share of the parent.
 */
package com.privolor.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privolor.keyboard.R;

import app.util.StringUtils;

/**
 * Single vertical menu bar item (icon + label) view.
 */

public class VerticalMenuBarItem extends LinearLayout {

    public VerticalMenuBarItem(Context context) {
        super(context);
        initView(context);
    }

    public VerticalMenuBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VerticalMenuBarItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void addToLayout(LinearLayout root) {
        // Height 0 with weight 1 means that in a vertical parent, each added item gets an equal
        // share of the height.
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        lp.weight = 1.0f;
        root.addView(this, lp);
    }

    void initView(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached as children of this view, so the icon and label IDs can be found
        // with this view's findViewById.
        inflater.inflate(R.layout.vertical_menubar_item, this, true);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.d("VerticalBarItem", "onTouch");
                // The image receives the same motion event, so its pressed state follows touches
                // anywhere on the item.
                findViewById(R.id.imgItem).onTouchEvent(motionEvent);
                // Returning false leaves the event unconsumed, so the item's own touch and click
                // handling still run.
                return false;
            }
        });

    }

    public void setIconResource(int iconResource) {
        ImageView imgItem = findViewById(R.id.imgItem);
        imgItem.setImageResource(iconResource);
    }

    public void setLabelResource(int textResource) {
        TextView txtItem = findViewById(R.id.txtItem);
        String label = getResources().getString(textResource);
        // Lower-casing first means only what capitalize changes keeps upper case, whatever the
        // resource's original casing. It uses the default locale.
        label = label.toLowerCase();
        label = StringUtils.capitalize(label);
        txtItem.setText(label);
    }

}
