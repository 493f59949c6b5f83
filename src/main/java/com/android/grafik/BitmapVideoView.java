/*
 * Builds a video display as layered child views in a RelativeLayout: an image view added at
 * construction, then, once the view first gets a size, a SurfaceView behind it and, when
 * supported, a TextureView between the two. A frame producer calls lockCanvas2, draws, and then
 * calls unlockCanvas, which posts the frame to the surface chosen by renderMode, applies any
 * pending render-mode switch and sets the state to playing. Entering the started state creates a
 * PlaybackMonitor that checks at 2 s and 5 s whether playing has been reached. Destroying either
 * surface calls release, which, holding the lock, tears down the player and the frame renderer and
 * sets the stopped state. Player callbacks arrive through anonymous handler fields that forward to
 * listener fields when those are set.
 */
package com.android.grafik;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.grafik.RenderSettings.RenderMode;

public class BitmapVideoView extends RelativeLayout {
	private Runnable readyCallback;
	private SurfaceView surfaceView;
	private TextureView textureView;
	private Paint paint = new Paint();
	private int videoWidth;
	private int videoHeight;
	private int pendingSeek;

	private FrameRenderer frameRenderer;

	private int frameIndex = -1;
	private Object lock = new Object(); // lock when accesing mediaplayer
	public enum PlaybackState {idle, preparing, started, playing, stopped, error};
	/**
	 * Starts idle and is changed through setState in this class; PlaybackMonitor reads it through
	 * getState to judge whether playback began.
	 */
	PlaybackState state = PlaybackState.idle;
	ImageView imageView;
	/**
	 * Stays null until the first onSizeChanged call, which records whether the view is hardware
	 * accelerated.
	 */
	private Boolean hardwareAccelerated;

	private at.aau.itec.android.mediaplayer.i mediaPlayer;

	private at.aau.itec.android.mediaplayer.j playerHelper;


	private at.aau.itec.android.mediaplayer.i.f preparedListener;

	private at.aau.itec.android.mediaplayer.i.h completionListener;

	private at.aau.itec.android.mediaplayer.i.g seekCompleteListener;

	private at.aau.itec.android.mediaplayer.i.c_2 startListener;

	private ProgressBar progressBar;
	private at.aau.itec.android.mediaplayer.i.d_2 errorListener;

	private at.aau.itec.android.mediaplayer.i.e infoListener;

	private at.aau.itec.android.mediaplayer.i.b_2 bufferingUpdateListener;

	public BitmapVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public BitmapVideoView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public boolean isSurfaceReady() {
		return surfaceView != null && surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid();
	}


	/**
	 * Canvas returned by the last lockCanvas2 call and not yet posted, or null. forceUnlock and
	 * unlockCanvas both clear it, so a surface-view canvas is posted through the holder at most
	 * once by these two methods.
	 */
	private Canvas lockedCanvas;

	public PlaybackState getState() {
		return state;
	}

	/**
	 * The change is logged only when the state differs, but the switch runs on every call, so each
	 * call with started creates a new PlaybackMonitor even if the state was already started.
	 */
	private void setState(PlaybackState state) {
		boolean changed = this.state != state;
		this.state = state;
		if (changed) {
			at.aau.itec.android.mediaplayer.l.a("BitmapVideoView", "Playback -> " + state);
		}
		switch (state) {
			case started:
				startMonitor();
				break;
			default:
				break;

		}
	}

	/**
	 * Returns null in imageView mode because the switch has no branch for it; in the other modes
	 * the canvas is also kept in lockedCanvas so forceUnlock can post it later.
	 */
	public Canvas lockCanvas2() {
		if (pendingRenderMode != renderMode) {
			Log.d("BitmapVideoView", "lockCanvas possible switch ");
		}

		lockedCanvas = null;
		switch (renderMode) {
			case surfaceView:
				lockedCanvas = surfaceView.getHolder().lockCanvas();
				break;
			case textureView:
				lockedCanvas = textureView.lockCanvas(null);
				break;
		}

		return lockedCanvas;
	}

	/**
	 * frameInfo is used only to redraw the last frame during a switch away from the texture view
	 * and to report its frameIndex; it may be null.
	 */
	public void unlockCanvas(Canvas canvas, FrameInfo frameInfo) {
		switch (renderMode) {
			case surfaceView:
				// forceUnlock posts only through the surface holder, and a canvas it has already
				// posted is not posted again.
				if (canvas == lockedCanvas) {
					surfaceView.getHolder().unlockCanvasAndPost(canvas);
				}
				lockedCanvas = null;
				break;
			case textureView:
				textureView.unlockCanvasAndPost(canvas);
				break;
			default:
				Log.e("BitmapVideoView", "trying to unlock canvas in render mode " + renderMode);
				break;
		}

		// A pending mode differs from renderMode only after pendingRenderMode has been changed;
		// the switch is applied here, between frames, so a canvas is never locked on one surface
		// and posted on another.
		if (pendingRenderMode != null) {
			synchronized (pendingRenderMode) {
				if (pendingRenderMode != renderMode) {
					// Leaving the texture view needs two steps: the last frame is drawn again on
					// the surface view, and the texture view is cleared to transparent. Otherwise
					// its stale frame would stay on top of the surface view.
					if (renderMode == RenderMode.textureView) {
						// HACK - draw the frame again on the surfaceview
						// and clear the textureview
						Log.d("BitmapVideoView", "unlockCanvasAndPost switching back to surfaceView ");
						long millis = System.currentTimeMillis();
						Canvas canvas1 = surfaceView.getHolder().lockCanvas();

						// draw the last frame again on the surfaceview
						frameRenderer.drawFrame(canvas1, frameInfo);
						surfaceView.getHolder().unlockCanvasAndPost(canvas1);

						Log.d("BitmapVideoView", "unlockCanvasAndPost" + "draw the last frame again on the surfaceview " + (System.currentTimeMillis() - millis) + "ms");
						millis = System.currentTimeMillis();

						// clear the textureview
						Canvas textureViewCanvas = textureView.lockCanvas(null);
						paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
						textureViewCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						textureView.unlockCanvasAndPost(textureViewCanvas);


						Log.d("BitmapVideoView", "unlockCanvasAndPost" + "draw clear the textureview " + (System.currentTimeMillis() - millis) + "ms");

					}
					Log.d("BitmapVideoView", "unlockCanvasAndPost render mode switched to " + renderMode);
					// From here on, lockCanvas2 and unlockCanvas use the new mode.
					this.renderMode = pendingRenderMode;
				}
			}
		}
		if (frameInfo != null)
			at.aau.itec.android.mediaplayer.l.b("canvasUnlockIndex", String.valueOf(frameInfo.frameIndex));
		// Every posted frame sets the playing state, which is what PlaybackMonitor checks at 2 s
		// and 5 s.
		setState(PlaybackState.playing);
	}
	public boolean isImageViewVisible() {
		return getImageView().getVisibility() == VISIBLE;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.d("BitmapVideoView", "onSizeChanged isHardwareAccelerated " + isHardwareAccelerated());
		hardwareAccelerated = isHardwareAccelerated();
		// surfaceView also serves as the "already set up" flag, so later size changes do not add
		// more child views.
		if (surfaceView == null) {
			setupSurface(getContext());
		}

	}

	public boolean supportsTextureView() {
		return false;
	}
	/**
	 * Returns false when nothing needs doing, either in imageView mode or when the visibility
	 * already matches; true means a change was queued. Hiding the image view also hides the
	 * progress bar.
	 */
	public boolean showImageView(final boolean show) {
		if (renderMode == RenderMode.imageView) {
			return false;
		}

		if (isImageViewVisible() == show) {
			return false;
		}
		// With a delay of 0, the change runs on the view's message queue after the current work
		// instead of inside the caller.
		getImageView().postDelayed(new Runnable() {
			public void run() {
				Log.d("BitmapVideoView", "imageview make " + (show ? "visible" : "gone"));
				getImageView().setVisibility(show ? VISIBLE : GONE);
				if (!show) {
					setProgressVisible(show);
				}
			}
		}, 0);
		return true;
	}

	/**
	 * The mode is chosen once, during setup: for example, supportsTextureView returns false, so
	 * renderMode becomes surfaceView. Setting pendingRenderMode to the same value means no switch
	 * is pending at first.
	 */
	private void configureRenderMode() {
		renderMode = RenderMode.imageView;

		if (supportsTextureView()) {
			renderMode = RenderMode.textureView;
		} else {
			renderMode = RenderMode.surfaceView;
		}
		pendingRenderMode = renderMode;

		Log.d("BitmapVideoView", "set render mode to " + renderMode);
	}


	/**
	 * renderMode is the surface frames are drawn on now; pendingRenderMode is the requested one,
	 * and unlockCanvas copies it into renderMode.
	 */
	private RenderMode renderMode = RenderMode.surfaceView;
	private RenderMode pendingRenderMode = RenderMode.surfaceView;


	/**
	 * Posts an outstanding canvas without drawing a frame, for example to free the surface when a
	 * draw is abandoned. Clearing lockedCanvas makes a later unlockCanvas with that canvas skip
	 * the second post.
	 */
	public void forceUnlock() {
		Log.d("BitmapVideoView", "forceUnlock " + lockedCanvas);
		if (lockedCanvas != null) {
			surfaceView.getHolder().unlockCanvasAndPost(lockedCanvas);
			lockedCanvas = null;
		}
	}
	/**
	 * True for the surface and texture modes, where frames go through lockCanvas2 and unlockCanvas
	 * rather than the image view.
	 */
	public boolean needsCanvasFallback() {
		return ! renderMode.isImageView();
	}

	public void setProgressVisible(boolean visible) {
		if (progressBar != null) {
			progressBar.setVisibility(visible ? VISIBLE : GONE);
		}
	}

	public ImageView getImageView() {
		return imageView;
	}

	/**
	 * Runs from both constructors, so the image view exists before any size is known. The same 1
	 * and -1 margins are used for the surface and texture views, so all layers share one set of
	 * bounds.
	 */
	private void initViews(Context c) {
		imageView = new DrawBitmapView(c);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.leftMargin = 1;
		lp.topMargin = 1;
		lp.rightMargin = -1;
		lp.bottomMargin = -1;
		addView(imageView, lp);
	}
	
	/**
	 * Called from onSizeChanged until the surface view exists, so the child views are added once.
	 */
	private void setupSurface(Context context) {
		configureRenderMode();

		if (renderMode == RenderMode.imageView) {
			SurfaceView v = new SurfaceView(context);

			v.getHolder().addCallback(new SurfaceHolder.Callback() {

				public void surfaceCreated(SurfaceHolder holder) {
					if (readyCallback != null)
						readyCallback.run();
				}

				public void surfaceChanged(SurfaceHolder holder, int format,
						int width, int height) {

				}

				public void surfaceDestroyed(SurfaceHolder holder) {
					release();
				}
			});
			// Index 0 places the surface behind the image view that initViews added earlier.
			addView(v, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		} else {
			surfaceView = new SurfaceView(context);

			surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

				public void surfaceCreated(SurfaceHolder holder) {
					Log.d("BitmapVideoView", "surfaceCreated");
					if (readyCallback != null)
						readyCallback.run();
				}

				public void surfaceChanged(SurfaceHolder holder, int format,
										   int width, int height) {
					Log.d("BitmapVideoView", "surfaceChanged ");

				}

				public void surfaceDestroyed(SurfaceHolder holder) {
					Log.d("BitmapVideoView", "surfaceDestroyed STOP ALL PLAYBACK !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
					release();
				}
			});


			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lp.rightMargin = -1;
			lp.bottomMargin = -1;
			lp.leftMargin = 1;
			lp.topMargin = 1;
			// Index 0 keeps the surface view at the bottom of the stack, under the image view.
			addView(surfaceView, 0, lp);


			if (supportsTextureView()) {
				// add Textureview
				textureView = new TextureView(context);

				textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
					@Override
					public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i2) {
						Log.d("BitmapVideoView", "onSurfaceTextureAvailable");
						if (readyCallback != null) {
							readyCallback.run();
						}

					}

					@Override
					public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i2) {
						Log.d("BitmapVideoView", "onSurfaceTextureSizeChanged");
					}

					@Override
					public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
						Log.d("BitmapVideoView", "onSurfaceTextureDestroyed STOP ALL PLAYBACK !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
						release();
						// Returning false tells TextureView not to release the SurfaceTexture
						// itself.
						return false;
					}

					@Override
					public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

					}
				});
				lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				lp.rightMargin = -1;
				lp.bottomMargin = -1;
				lp.leftMargin = 1;
				lp.topMargin = 1;
				// Index 1 puts the texture view above the surface view and below the image view.
				addView(textureView, 1, lp);
			}
		}
	}
	private void seekTo(int msec) {
		throw new RuntimeException("asd");
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		at.aau.itec.android.mediaplayer.d_2.a("BitmapVideoView", "onDraw");
	}

	@Override
	protected void onDetachedFromWindow() {
		at.aau.itec.android.mediaplayer.l.a("BitmapVideoView", "onDetatchFromWindow");
		super.onDetachedFromWindow();
	}

	@Override
	public Bitmap getDrawingCache(boolean autoScale) {
		Log.d("BitmapVideoView", "setDrawingCacheEnabled  autoScale" + autoScale);

		return super.getDrawingCache(autoScale);
	}

	@Override
	public void setDrawingCacheEnabled(boolean enabled) {
		Log.d("BitmapVideoView", "setDrawingCacheEnabled enabled " + enabled);

		super.setDrawingCacheEnabled(enabled);
	}

	@Override
	public void buildDrawingCache() {
		Log.d("BitmapVideoView", "buildDrawingCache");
		super.buildDrawingCache();
	}

	@Override
	public void buildDrawingCache(boolean autoScale) {
		Log.d("BitmapVideoView", "buildDrawingCache " + autoScale);
		super.buildDrawingCache(autoScale);
	}

	@Override
	public Bitmap getDrawingCache() {
		Log.d("BitmapVideoView", "getDrawingCache");

		return super.getDrawingCache();
	}

	/**
	 * Holds the same lock as other player access, so the player is not torn down while it is in
	 * use. The player reference and the helper are dropped, so a second call skips the player
	 * steps but still releases the frame renderer and sets stopped.
	 */
	public void release() {
		synchronized (lock) {
			stopMonitor();
			if (this.mediaPlayer != null) {
				this.mediaPlayer.e();
				this.mediaPlayer.g();
				this.mediaPlayer.h();
				this.mediaPlayer = null;
			}
			this.playerHelper = null;
			if (frameRenderer != null) {
				frameRenderer.release();
			}

			setState(PlaybackState.stopped);
		}
	}


	/**
	 * Handler built on the creating thread's Looper; its constructor schedules the checks
	 * immediately, so creating it starts the countdown.
	 */
	public static class PlaybackMonitor extends Handler {
		private final BitmapVideoView videoView;

		public PlaybackMonitor(BitmapVideoView videoView) {
			this.videoView = videoView;

			// Two separate checks, each message carrying its own delay in a Bundle so the log can
			// say which check passed or failed.
			int[] delays = {2000, 5000};
			for (int delay: delays)
				sendMessageDelayed(createMessage(1, delay), delay);

		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Any state other than playing counts as a failure, including started, stopped
					// and error.
					if (videoView.getState() != PlaybackState.playing) {
						at.aau.itec.android.mediaplayer.l.a(new RuntimeException("Check playback FAILED after  " + msg.getData().getInt("delay")));
					} else {
						at.aau.itec.android.mediaplayer.l.a("PlaybackMonitorHandler", "Check playback OK after  " + msg.getData().getInt("delay"));

					}
					break;
			}

		}

		public Message createMessage(int what, int delay) {
			Message m = obtainMessage(what);
			Bundle data = new Bundle();
			data.putInt("delay", delay);
			m.setData(data);
			return m;
		}
	}
	private BitmapVideoView.PlaybackMonitor monitor;

	/**
	 * Replaces the monitor reference; only the newest monitor can be stopped through stopMonitor.
	 */
	private void startMonitor() {
		monitor = new PlaybackMonitor(this);
	}

	private void stopMonitor() {
		if (monitor != null) {
			// Passing null removes every pending check message of this monitor, so no report fires
			// after release.
			monitor.removeCallbacksAndMessages(null);
		}
	}






	/**
	 * The listener is told first, then a pending seek runs, and only for a nonzero pendingSeek.
	 */
	private at.aau.itec.android.mediaplayer.i.f preparedHandler = new at.aau.itec.android.mediaplayer.i.f() {

	    @Override
	    public void a(at.aau.itec.android.mediaplayer.i mp) {
	            if (preparedListener != null) {
                    preparedListener.a(mp);
                }
	    	if (pendingSeek != 0) {
	    		seekTo(pendingSeek);
	    	}
	    }
	};

	private at.aau.itec.android.mediaplayer.i.i_2 videoSizeHandler = new at.aau.itec.android.mediaplayer.i.i_2() {

	    @Override
	    public void a(at.aau.itec.android.mediaplayer.i mp, int width, int height) {
	    	// Stores the new size and asks for a new measure and layout pass so the parent can
	    	// size this view again.
	    	videoWidth = width;
	    	videoHeight = height;
	    	requestLayout(); // inform parent to layout under

			at.aau.itec.android.mediaplayer.l.a("BitmapVideoView", "onVideoSizeChanged " + videoWidth + " " + videoHeight);


		}
	};


	private at.aau.itec.android.mediaplayer.i.h completionHandler = new at.aau.itec.android.mediaplayer.i.h() {
	    @Override
	    public void a(at.aau.itec.android.mediaplayer.i mp) {
		    if (completionListener != null) {
                completionListener.a(mp);
            }

	    }
	};


	private at.aau.itec.android.mediaplayer.i.g seekHandler = new at.aau.itec.android.mediaplayer.i.g() {
    	@Override
    	public void a(at.aau.itec.android.mediaplayer.i mp) {
		    if (seekCompleteListener != null) {
                seekCompleteListener.a(mp);
            }
	    }
	};

	private at.aau.itec.android.mediaplayer.i.c_2 startHandler = new at.aau.itec.android.mediaplayer.i.c_2() {
	    @Override
	    public void a(at.aau.itec.android.mediaplayer.i mp) {
		    if (startListener != null) {
            	startListener.a(mp);
            }
	    }
	};

	private at.aau.itec.android.mediaplayer.i.d_2 errorHandler = new at.aau.itec.android.mediaplayer.i.d_2() {
    	@Override
    	public boolean a(at.aau.itec.android.mediaplayer.i mp, int what, int extra) {
		    // A listener's return value is passed through unchanged; without a listener, the error
		    // is reported, the state becomes error and true is returned.
		    if (errorListener != null) {
                return errorListener.a(mp, what, extra);
            }
			else {

			    at.aau.itec.android.mediaplayer.l.a(new RuntimeException("Cannot play the video"));
				setState(PlaybackState.error);
				return true;
	    	}
	    }
	};

	private at.aau.itec.android.mediaplayer.i.e infoHandler = new at.aau.itec.android.mediaplayer.i.e() {


		@Override
	    public boolean a(at.aau.itec.android.mediaplayer.i mp, int what, int extra) {
			if (infoListener != null) {
                return infoListener.a(mp, what, extra);
            }
			// Without a listener, the info event is still reported as handled.
			return true;


	    }
	};


	/**
	 * Passes the buffering percent unchanged to the listener when one is set, and otherwise drops
	 * it.
	 */
	private at.aau.itec.android.mediaplayer.i.b_2 bufferingHandler = new at.aau.itec.android.mediaplayer.i.b_2() {

	    @Override
	        public void a(at.aau.itec.android.mediaplayer.i mp, int percent) {
	    	if (bufferingUpdateListener != null) {
                bufferingUpdateListener.a(mp, percent);
            }
	    }
	};

}
