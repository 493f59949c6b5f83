/*
 * An ImageView that keeps the width it is offered and derives its height from that width. It uses
 * a fixed aspect ratio read from XML attributes or set in code. Without a valid ratio it falls
 * back to the drawable's intrinsic proportions, and without a drawable to ordinary ImageView
 * measuring.
 */
package com.privolor.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.privolor.keyboard.R;

public class ResizableImageView extends ImageView {

	/**
	 * These defaults are always overwritten in the constructors, because readAttributes stores -1
	 * for any attribute that is absent.
	 */
	private int ratioWidth = 240;
	private int ratioHeight = 175;

	public ResizableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	public ResizableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(attrs);
	}

	private void readAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ResizableImageView);
		// A value of -1 or 0 disables the fixed ratio in onMeasure.
		ratioWidth = a.getInt(1, -1);
		ratioHeight = a.getInt(0, -1);
		a.recycle();
	}

	public void setAspectRatio(int width, int height) {
		this.ratioWidth = width;
		this.ratioHeight = height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int origWidth = MeasureSpec.getSize(widthMeasureSpec);

		if (ratioWidth > 0 && ratioHeight > 0) {
			// For example, a width of 480 with a 240:175 ratio gives 480 × 0.729… = 350.
			int calcHeight = (int) (origWidth * ((float) ratioHeight / ratioWidth));
			setMeasuredDimension(origWidth, calcHeight);
		} else if (getDrawable() != null) {
			int width = origWidth;
			int intrinsicWidth = getDrawable().getIntrinsicWidth();
			// Integer math, for example a 100×50 drawable measured at a width of 300 gives a
			// height of 300 × 50 / 100 = 150.
			int height = width * getDrawable().getIntrinsicHeight() / intrinsicWidth;
			setMeasuredDimension(width, height);
		} else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
