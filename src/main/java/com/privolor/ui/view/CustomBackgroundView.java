/*
 * An ImageView that adds no behaviour: both constructors defer to ImageView and then call an empty
 * init, so it draws as a plain ImageView.
 */
package com.privolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomBackgroundView extends ImageView  {



    public CustomBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public CustomBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }


    private void init() {
    }


}
