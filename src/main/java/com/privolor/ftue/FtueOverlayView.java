package com.privolor.ftue;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Container view of the FTUE (first time user experience) overlay.
 */
public class FtueOverlayView extends RelativeLayout {


    /**
     * Only layout-inflation constructors exist, so this view needs an AttributeSet and cannot be
     * built from a Context alone.
     */
    public FtueOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FtueOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
