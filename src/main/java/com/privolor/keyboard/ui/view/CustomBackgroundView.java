/*
 * An ImageView with no behaviour of its own: both constructors call initialize, which is empty,
 * and there is no single-argument Context constructor.
 */
package com.privolor.keyboard.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomBackgroundView extends ImageView {

	public CustomBackgroundView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public CustomBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
	}
}
