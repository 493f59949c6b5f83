/*
 * A RelativeLayout subclass that adds no behaviour; both constructors only pass their arguments to
 * the parent.
 */
package com.privolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class TestRek extends RelativeLayout {
	public TestRek(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TestRek(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
