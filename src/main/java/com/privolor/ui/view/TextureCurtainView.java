/*
 * A CurtainVideoView subclass whose only change is to return true from useTextureView; both
 * constructors pass straight through.
 */
package com.privolor.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class TextureCurtainView extends CurtainVideoView {

	public TextureCurtainView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TextureCurtainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean useTextureView() {
		return true;
	}
}
