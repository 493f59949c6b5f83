/*
 * Scale image view that holds a mask drawable resource id, defaulting to locker_ad_image_mask, and
 * passes its constructor arguments on to ScaleImageView.
 */
package com.privolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.privolor.keyboard.R;
import com.privolor.ui.widget.ScaleImageView;

public class MaskedImageView extends ScaleImageView {

    private int maskResId = R.drawable.locker_ad_image_mask;

    public MaskedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MaskedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
