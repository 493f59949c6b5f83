/*
 * Tracks one touch gesture for a particle emitter. setOrigin marks where emission started,
 * setTouch follows the finger, and tick counts down the remaining lifetime. isExpired reports when
 * the time is used up or the finger is at least the threshold distance away. After reset the
 * emitter reads as expired until restartLifetime gives it time again.
 */
package app.vfx;

import android.graphics.PointF;

public class TouchEmitter {
	public static TouchEmitter DEFAULT = builder()
			.lifetime(0.3f)
			.threshold(25.0f)
			.build();

	private final float lifetime;
	private final float threshold;
	private PointF origin = new PointF(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
	private PointF touch = new PointF(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
	private float remaining = 0f;

	private TouchEmitter(TouchEmitterBuilder builder) {
		lifetime = builder.lifetime;
		threshold = builder.threshold;
		reset();
	}

	private static float distance(float x1, float y1, float x2, float y2) {
		var dx = x2 - x1;
		var dy = y2 - y1;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * Uses Euclidean distance: origin (0,0) and touch (15,20) give 25, which meets DEFAULT's
	 * threshold. With the origin still at infinity and a finite touch the distance is infinite, so
	 * this is true; with both points at infinity it is NaN, so it is false.
	 */
	private boolean exceedsThreshold() {
		return distance(touch.x, touch.y, origin.x, origin.y) >= threshold;
	}

	public static TouchEmitterBuilder builder() {
		return new TouchEmitterBuilder();
	}

	public boolean isExpired() {
		return remaining <= 0 || exceedsThreshold();
	}

	public void reset() {
		if (origin == null) {
			origin = new PointF();
		}
		origin.x = Float.POSITIVE_INFINITY;
		origin.y = Float.POSITIVE_INFINITY;
		remaining = 0f;
	}

	public void setTouch(float x, float y) {
		touch.x = x;
		touch.y = y;
	}

	public void setOrigin(float x, float y) {
		origin.x = x;
		origin.y = y;
	}

	public void restartLifetime() {
		// A lifetime of -1 means the emitter never runs out of time
		remaining = lifetime == -1.0f ? Float.MAX_VALUE : lifetime;
	}

	/**
	 * Counts down only while time is left, so the value can drop below zero once and then stays
	 * there: 0.3 with steps of 0.16 goes to 0.14, then to -0.02.
	 */
	public void tick(float delta) {
		if (remaining > 0) {
			remaining -= delta;
		}
	}

	public static final class TouchEmitterBuilder {
		private float lifetime = 0.3f;
		private float threshold = Float.POSITIVE_INFINITY;

		private TouchEmitterBuilder() {
		}

		public TouchEmitter build() {
			return new TouchEmitter(this);
		}

		public TouchEmitterBuilder threshold(float threshold) {
			this.threshold = threshold;
			return this;
		}

		public TouchEmitterBuilder lifetime(float lifetime) {
			this.lifetime = lifetime;
			return this;
		}
	}
}
