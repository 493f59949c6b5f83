/*
 * A slide-to-unlock control: the user drags a lock handle along a track, with four fading arrows
 * hinting at the direction. The touch listener moves the handle by changing its left margin.
 * Releasing the handle past 65% of the track, or dragging it past 85%, animates it to the end;
 * otherwise it springs back. The start and end margins are measured once after the first layout.
 * onLayout then notices when the handle sits at the end and runs the unlock action once.
 */
package com.privolor.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.view.MotionEventCompat;

import com.privolor.keyboard.R;

import java.util.ArrayList;
import java.util.List;

import app.logging.CrashLogger;

import viewutil.ViewUtils;

public class SlideToUnlockView extends RelativeLayout {

	private int pointerId;
	private boolean dragging;
	private float lastX;

	List<ImageView> arrows = new ArrayList<>();
	List<ObjectAnimator> arrowAnimators = new ArrayList<>();
	/**
	 * Left margins of the handle at the track's ends. They stay 0 until the post-layout step in
	 * onFinishInflate sets them.
	 */
	private int endMargin;
	private int startMargin;
	private int touchSlop;
	private boolean unlocked;
	private Handler handler;
	private View lockContainer;
	/**
	 * Fraction of the track at or beyond which releasing the handle completes the slide.
	 */
	private float releaseThreshold = .65f;
	/**
	 * Fraction at which the slide completes while the user is still dragging.
	 */
	private float dragThreshold = .85f;
	/**
	 * Cleared once it has been scheduled, so it runs only once per call to setOnUnlock.
	 */
	private Runnable pendingAction;
	ImageView unlockedImage;
	ImageView lockedImage;
	private int highlightColor = Color.parseColor("#ffffff");
	Rect hitRect = new Rect();
	boolean tracking = false;

	public SlideToUnlockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SlideToUnlockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The action runs once, shortly after the handle reaches the end of the track.
	 */
	public void setOnUnlock(Runnable action) {
		pendingAction = action;
	}

	private void animateToStart() {
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lockedImage.getLayoutParams();

		// Animates from the current margin, so a release halfway along slides back smoothly.
		ValueAnimator slideAnimator = ValueAnimator.ofInt(params.leftMargin, startMargin);
		slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				// Update left margin
				int value = (Integer) animation.getAnimatedValue();
				params.leftMargin = value;
				lockedImage.requestLayout();
			}
		});
		slideAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});

		slideAnimator.setInterpolator(new DecelerateInterpolator());
		slideAnimator.setDuration(400);

		slideAnimator.start();
	}

	/**
	 * The integer values make the animator use ImageView's integer alpha setter, fading from 255
	 * to 51 every second, restarting without end.
	 */
	private ObjectAnimator createArrowAnimator() {
		ObjectAnimator arrowAnimator = new ObjectAnimator();
		arrowAnimator.setPropertyName("alpha");
		arrowAnimator.setIntValues(255, 51);
		arrowAnimator.setInterpolator(new LinearInterpolator());
		arrowAnimator.setDuration(1000);
		arrowAnimator.setRepeatMode(ObjectAnimator.RESTART);
		arrowAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		return arrowAnimator;
	}

	/**
	 * For example, with start 20, end 220 and a margin of 150: (150 − 20) / 200 = 0.65, which is
	 * exactly the release threshold.
	 */
	private float computeProgress() {
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lockedImage.getLayoutParams();
		return (float) (params.leftMargin - startMargin) / (endMargin - startMargin);
	}

	private void init() {
		inflate(getContext(), R.layout.slide_to_unlock, this);
		handler = new Handler();
		unlockedImage = (ImageView) findViewById(R.id.imgUnlocked);
		lockedImage = (ImageView) findViewById(R.id.imgLocked);
		lockContainer = findViewById(R.id.lockContainer);

		arrows.add((ImageView) findViewById(R.id.imgArrow1));
		arrows.add((ImageView) findViewById(R.id.imgArrow2));
		arrows.add((ImageView) findViewById(R.id.imgArrow3));
		arrows.add((ImageView) findViewById(R.id.imgArrow4));

		// The start delays are 0, 100, 200 and 300 ms, so the arrows pulse in sequence.
		int delay = 0;
		for (ImageView imageView : arrows) {
			ObjectAnimator animator = createArrowAnimator();
			animator.setTarget(imageView);
			animator.setStartDelay(delay);
			delay += 100;
			arrowAnimators.add(animator);

			animator.start();
		}

		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent me) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lockedImage.getLayoutParams();
				switch (me.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:

						lockedImage.getHitRect(hitRect);
						// A touch that does not start on the handle is not consumed, so the
						// gesture does not go to this listener.
						if (hitRect.contains((int) me.getX(), (int) me.getY())) {
							tracking = true;
							pointerId = MotionEventCompat.getPointerId(me, 0);
							lastX = me.getX();
						} else {
							return false;
						}

						break;
					case MotionEvent.ACTION_UP:
						dragging = false;
						tracking = false;
						// The release point decides the outcome: at 65% or more the handle goes to
						// the end, otherwise it goes back to the start.
						if (computeProgress() >= releaseThreshold) {
							animateToEnd();
						} else {
							animateToStart();
						}

						break;
					case MotionEvent.ACTION_MOVE:
						if (tracking) {
							int pointerIndex = MotionEventCompat.findPointerIndex(me, pointerId);
							float x;
							// If the tracked pointer is no longer in the event, the lookup can
							// throw. The exception is logged and the primary pointer's x is used
							// instead.
							try {
								x = MotionEventCompat.getX(me, pointerIndex);
							} catch (IllegalArgumentException ex) {
								CrashLogger.recordException(ex);
								x = me.getX();
							}
							float dx = x - lastX;
							// Movement stays ignored until it exceeds the system touch slop, so
							// small jitters do not move the handle.
							if (!dragging && Math.abs(dx) > touchSlop) {
								dragging = true;
							}

							if (dragging) {
								lastX = x;
								int leftPos = params.leftMargin;
								leftPos += dx;
								// The margin is clamped to the track so the handle never leaves
								// it, whatever the finger does.
								params.leftMargin = leftPos;
								if (params.leftMargin > endMargin) {
									params.leftMargin = endMargin;
								}
								if (params.leftMargin < startMargin) {
									params.leftMargin = startMargin;
								}
								lockedImage.requestLayout();
								// Tracking stops here, so the later move events of this gesture
								// are ignored while the animation runs.
								if (computeProgress() >= dragThreshold) {
									tracking = false;
									animateToEnd();
								}
							}
						} else {
							return false;
						}

						break;
					case MotionEvent.ACTION_CANCEL:
						dragging = false;
						tracking = false;
						animateToStart();

						break;
					default:
						return false;
				}
				return true;
			}
		});

		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		Log.d("SlideToUnlock", "init mTouchSlop " + touchSlop);
	}

	private void animateToEnd() {
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lockedImage.getLayoutParams();

		ValueAnimator slideAnimator = ValueAnimator.ofInt(params.leftMargin, endMargin);
		slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				// Update left margin
				int value = (Integer) animation.getAnimatedValue();
				params.leftMargin = value;
				lockedImage.requestLayout();
			}
		});


		slideAnimator.setInterpolator(new AccelerateInterpolator());
		slideAnimator.setDuration(100);
		slideAnimator.start();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ViewUtils.runAfterLayout(this, new Runnable() {

			@Override
			public void run() {
				Log.d("SlideToUnlock", "onFinishInflate postLayout " + lockContainer.getLeft());
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lockedImage.getLayoutParams();
				// endMargin adds the unlocked image's left offset, which is relative to the
				// container, to the container's own left.
				startMargin = lockContainer.getLeft();
				endMargin = lockContainer.getLeft() + unlockedImage.getLeft();
				params.leftMargin = lockContainer.getLeft();
				lockContainer.requestLayout();
			}
		});

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the animators that detaching cancelled.
		for (ObjectAnimator animator : arrowAnimators) {
			if (!animator.isStarted()) {
				animator.start();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		for (ObjectAnimator animator : arrowAnimators) {
			animator.cancel();
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		Log.d("SlideToUnlock", "onLayout " + changed);

		// Skipped until the handle has been measured, since the arrow test needs its width.
		if (lockedImage.getWidth() == 0)
			return;

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lockedImage.getLayoutParams();

		for (ImageView arrow : arrows) {
			final float arrowProtrusion = .3f;
			float offset = arrowProtrusion * arrow.getWidth();
			// An arrow is shown only when 30% of its width lies past the handle's right edge. For
			// example, an arrow 20 wide is shown when its left plus 6 plus the container's left
			// exceeds the handle's right edge, so arrows under the handle disappear.
			if (arrow.getLeft() + offset + lockContainer.getLeft() > lockedImage.getLeft() + lockedImage.getWidth()) {
				arrow.setVisibility(View.VISIBLE);
			} else {
				arrow.setVisibility(View.INVISIBLE);
			}
		}

		// A positive endMargin means the track has been measured. The handle counts as at the end
		// within 1% of the track length, and the action is posted 60 ms later.
		if (endMargin > 0) {
			float diff = (float) Math.abs(endMargin - params.leftMargin);
			if (diff <= .01f * (endMargin - startMargin)) {
				if (pendingAction != null) {
					handler.postDelayed(pendingAction, 60);
					pendingAction = null;
				}
				unlocked = true;
			}
		}
	}
}
