/*
 * A FontTextView subclass whose only change is to return the Latto Black font asset path from
 * getDefaultFontPath.
 */
package com.privolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class TextViewLattoBlack extends FontTextView {

	public TextViewLattoBlack(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TextViewLattoBlack(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected String getDefaultFontPath() {
		return "fonts/Latto-Black.ttf";
	}
}
