/*
 * Shows a full-screen dim layer holding a dialog container, and changes what it shows in response
 * to events from a global bus. An overlay event shows or hides the whole view. A progress event
 * that shows first shows the overlay and then shows the dialog container from the overlay's
 * callback. A progress event that hides only hides the container, and a second later it makes the
 * dim layer dismissable by tapping it. Each visibility change is posted to the view's queue before
 * it runs. The view registers on the bus in init and unregisters when it is detached.
 */
package com.privolor.ui.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import callback.ActionCallback;

import com.privolor.keyboard.R;
import com.privolor.ui.SoftKeyboardManager;

import app.navigation.ContainerHelper;

import app.util.GlobalEventBus;

import app.events.Produce;

import viewutil.ViewUtils;

public class OverlayView extends RelativeLayout {

	public enum VisibilityType {
		Show,
		Hide
	}

	/**
	 * Carries a show or hide request for the dialog container, plus a callback that runs after the
	 * container's visibility has changed.
	 */
	public static class ProgressEvent {
		public VisibilityType visibility;
		public ActionCallback callback;
		Object sender;

		public ProgressEvent(VisibilityType v) {
			visibility = v;
		}

		public VisibilityType getVisibility() {
			return visibility;
		}

		public ProgressEvent withCallback(ActionCallback callback) {
			this.callback = callback;
			return this;
		}

		public Object getSender() {
			return sender;
		}

		public ProgressEvent withSender(Object sender) {
			this.sender = sender;
			return this;
		}
	}

	/**
	 * Carries a show or hide request for the whole overlay. Its duration has no setter in this
	 * class, so doOverlay receives 0 and switches visibility without fading.
	 */
	public static class OverlayEvent {
		public VisibilityType visibility;
		private ActionCallback callback;
		private int duration;
		Object sender;

		public OverlayEvent(VisibilityType v) {
			visibility = v;
		}

		public VisibilityType getVisibility() {
			return visibility;
		}

		public int getDuration() {
			return duration;
		}

		public OverlayEvent withCallback(ActionCallback callback) {
			this.callback = callback;
			return this;
		}

		public Object getSender() {
			return sender;
		}

		public OverlayEvent withSender(Object sender) {
			this.sender = sender;
			return this;
		}
	}

	View dialogContainer;
	/**
	 * Starts false. A progress show sets it back to false, and a progress hide sets it to true
	 * after one second; tapping the dim layer does nothing while it is false.
	 */
	private boolean dismissable = false;

	public OverlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public OverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Sets the background to semi-transparent black, or clears it.
	 */
	private void setDimBackground(boolean show) {
		if (show)
			setBackgroundColor(Color.parseColor("#CF000000"));
		else
			setBackgroundColor(Color.parseColor("#00000000"));
	}

	/**
	 * Both constructors call this. It leaves the view and its dialog container GONE, so they
	 * appear only when an event arrives.
	 */
	public void init() {
		// A failure to register is ignored, which leaves the view without bus events.
		try {
			GlobalEventBus.getBus().register(this);
		} catch (Exception e) {

		}
		setDimBackground(true);
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getDismissable()) {
					// The sender here is the anonymous click listener, not the OverlayView itself.
					GlobalEventBus.getBus().post(new OverlayEvent(VisibilityType.Hide).withSender(this));
					if (SoftKeyboardManager.getInstance().isKeyboardVisible())
						SoftKeyboardManager.getInstance().hideKeyboard();
				}
			}
		});
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated without attaching it so that addView attaches it explicitly as
		// this layout's child.
		View contentView = inflater.inflate(R.layout.dialog_generic, this, false);
		addView(contentView);
		dialogContainer = findViewById(R.id.containerDialog);
		new ContainerHelper(dialogContainer).setup();
		dialogContainer.setVisibility(View.GONE);
		setVisibility(View.GONE);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			GlobalEventBus.getBus().unregister(this);
		} catch (Exception e) {

		}
	}

	private boolean getDismissable() {
		return dismissable;
	}

	/**
	 * Shows or hides the given view, fading it when the duration is positive,
	 * then runs the callback.
	 */
	private void changeVisibility(final View view, final boolean shouldShow, final long duration, final ActionCallback callback) {
		// If the view already has the requested state, the callback runs at once so that callers
		// chained on it still proceed.
		if (view.getVisibility() == View.VISIBLE && shouldShow) {
			if (callback != null)
				callback.callback();
			return;
		}
		if (view.getVisibility() == View.GONE && !shouldShow) {
			if (callback != null)
				callback.callback();
			return;
		}
		// A zero or negative duration switches visibility immediately. The callback then waits
		// until the next layout pass, so the new state is already laid out when it runs.
		if (duration <= 0) {
			view.setVisibility(shouldShow ? VISIBLE : GONE);
			ViewUtils.runAfterLayout(view, new Runnable() {
				@Override
				public void run() {
					if (callback != null)
						callback.callback();
				}
			});
			return;
		}

		// A view that is appearing is made visible at alpha 0 so that the fade starts from
		// transparent. A view that is disappearing stays VISIBLE until the fade ends.
		if (shouldShow) {
			view.setVisibility(View.VISIBLE);
			view.setAlpha(0);
		}
		view.animate().alpha(shouldShow ? 1f : 0f).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			// The callback runs only here, so a cancelled fade never runs it.
			@Override
			public void onAnimationEnd(Animator arg0) {
				view.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
				if (callback != null)
					callback.callback();
			}

			@Override
			public void onAnimationCancel(Animator arg0) {

			}
		}).setDuration(duration).start();
	}

	private void postVisibility(final View view, final boolean shouldShow, final long duration, final ActionCallback callback) {
		// Defers the change to the view's message queue instead of running it inside the bus
		// dispatch.
		view.post(new Runnable() {

			@Override
			public void run() {
				changeVisibility(view, shouldShow, duration, callback);
			}
		});
	}

	@Produce
	public void doOverlay(final OverlayEvent event) {
		Log.d("OverlayView", "doOverlay " + event + " " + event.getVisibility() + " sender " + event.getSender());
		postVisibility(this, event.getVisibility() == VisibilityType.Show, event.getDuration(), event.callback);
	}

	@Produce
	public void doProgress(final ProgressEvent event) {
		Log.d("OverlayView", "doProgress " + event + " " + event.getVisibility() + " sender " + event.getSender());
		// Show: the overlay fades in first, then its callback shows the dialog container. Hide:
		// the callback is invoked directly, so only the container goes GONE and the dim layer
		// stays up until it is tapped.
		final boolean visibleNow = event.getVisibility() == VisibilityType.Show;
		if (visibleNow)
			dismissable = false;
		else {
			// After the one-second delay a tap on the dim layer can post a hide event.
			postDelayed(new Runnable() {

				@Override
				public void run() {
					setDismissable(true);
				}
			}, 1000);
		}

		OverlayEvent overlayEvent = new OverlayEvent(event.getVisibility()).withCallback(new ActionCallback() {
			@Override
			public void callback() {
				postVisibility(dialogContainer, visibleNow, 0, event.callback);
			}
		}).withSender(this);

		if (visibleNow)
			doOverlay(overlayEvent);
		else
			overlayEvent.callback.callback();
	}

	private void setDismissable(boolean dismissable) {
		this.dismissable = dismissable;
	}
}
