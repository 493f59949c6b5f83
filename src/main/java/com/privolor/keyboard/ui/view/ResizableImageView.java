/*
 * An ImageView whose measured height follows its measured width. When both ratio values are
 * positive, as with the default 240 by 175, height is width times ratioHeight over ratioWidth, so
 * a width of 480 gives 350. Otherwise the drawable's intrinsic proportions are used, and without a
 * drawable normal measuring applies. sizeListener, when set, hears every result.
 */
package com.privolor.keyboard.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ResizableImageView extends ImageView{

	public static interface MeasureListener{
		void onMeasured(int w, int h);
	}

	private int ratioWidth = 240;
	private int ratioHeight = 175;
	private MeasureListener sizeListener = null;

	public ResizableImageView(Context context) {
		super(context);
	}

	public ResizableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ResizableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Does not request a new layout, so the ratio applies from the next measure. A zero or
	 * negative value in either falls back to the drawable.
	 */
	public void setAspectRatio(int ratioW, int ratioH){
		ratioWidth = ratioW;
		ratioHeight = ratioH;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);

		if(ratioWidth > 0 && ratioHeight > 0){
			int height = (int) (width * ((float) ratioHeight/ (float)ratioWidth));
			setMeasuredDimension(width, height);
		}
		else if(getDrawable() != null){
			int height = getDrawable().getIntrinsicHeight() * width / getDrawable().getIntrinsicWidth();
			setMeasuredDimension(width, height);
		}
		else{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

		if (sizeListener != null){
			sizeListener.onMeasured(getMeasuredWidth(), getMeasuredHeight());
		}
	}
}
