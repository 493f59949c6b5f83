/*
 * Linear layout that catches the Back key before an input method can consume it and turns a
 * complete Back press into a call to the attached activity's onBackPressed.
 */
package com.privolor.keyboard.inputmethod.research;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

public class FeedbackLayout extends LinearLayout {
	private Activity activity;
	
	public FeedbackLayout(Context context) {
		super(context);
	}
	
	public FeedbackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FeedbackLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Must be called before a Back release reaches this layout, since the handler calls
	 * onBackPressed on this activity.
	 */
	public void setActivity(Activity a) {
		activity = a;
	}
	
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			KeyEvent.DispatcherState state = getKeyDispatcherState();
			if (state != null) {
				// Tracking starts on the first down, and only an uncanceled up for that same
				// tracked press triggers Back. Repeated downs and untracked ups fall through to
				// the superclass.
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
					state.startTracking(event, this);
					return true;
				} else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled() && state.isTracking(event)) {
					activity.onBackPressed();
					return true;
				}
			}
		}
		return super.dispatchKeyEventPreIme(event);
	}
}
