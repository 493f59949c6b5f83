/*
 * Shows a muted preview video for a bound id inside a frame of fixed aspect ratio, and shows a
 * thumbnail image when no video can be played. bind stores the window provider, id and thumbnail
 * path, then startPlayback either reuses a cached result from the extractions map, requests one
 * asynchronously through the extractor callback, or goes straight to the image. Once a result is
 * cached, setUpVideoView builds a MediaPlayer when the VideoView's surface exists and prepares it
 * asynchronously; onVideoPrepared then either starts playback at once (autoPlayOnce) or waits for
 * a tap on the play button or video. The mediaPlayer field is shared by all these steps and is
 * null whenever no player exists. The window's keep-screen-on flag is set while playing and
 * cleared on pause or while waiting for a tap, so bind must have supplied a WindowProvider before
 * any playback event.
 */
package com.privolor.keyboard.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.b.b.s;
import com.privolor.keyboard.R;
import com.privolor.keyboard.config.FeatureFlag;
import com.privolor.keyboard.util.DisplayUtils;

import java.util.HashMap;

import org.b.a.b.c.c_2;
import org.b.a.b.e;
import org.b.a.b.g;

/**
 * A view that wraps a standard VideoView to display the YouTube preview video.
 * In case a video can't be loaded, a fallback image view is set up.
 */
public class YouTubePlayerView extends RelativeLayout {

    /**
     * Created only inside the surface callback of setUpVideoView and set back to null by
     * releasePlayer; the public methods check it for null before touching it.
     */
    MediaPlayer mediaPlayer;
    VideoView videoView;
    private String thumbnailPath;
    private ProgressBar progressBar;
    private ImageButton playButton;

    private ImageView thumbnailView;

    private int extractorAttempt;
    /**
     * Position returned by findExtractorIndex for the current request, or -1 when no entry
     * accepted the URL.
     */
    private int extractorIndex;

    private Handler mHandler;
    private WindowProvider windowProvider;
    private String videoUrl;

    /**
     * Cache of results keyed by the bound id as stored in videoUrl, not by the full watch URL;
     * filled by storeExtraction so binding the same id again skips a new request.
     */
    HashMap<String, c_2> extractions = new HashMap<>();
    /**
     * Starts from the feature flag, is cleared by onVideoPrepared after the first automatic start,
     * and is set true again by onPause so the next prepare starts without a tap.
     */
    private boolean autoPlayOnce = FeatureFlag.DETAIL_VIDEO_AUTOPLAY.isEnabled();

    /**
     * Supplies the Window whose keep-screen-on flag follows playback; getWindow is called on
     * start, pause and while waiting for a tap.
     */
    public interface WindowProvider {
        Window getWindow();
    }

    public YouTubePlayerView(Context context) {
        super(context);
        initViews();
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Adds the children in stacking order, so the thumbnail covers the video and the play button
     * sits on top of everything; all four start GONE until a playback path shows them.
     */
    void initViews() {
        org.b.a.b.e.a(org.b.a.a_2.a());
        mHandler = new Handler();
        setBackgroundColor(Color.parseColor("#000000"));
        videoView = new VideoView(getContext());
        videoView.setVisibility(GONE);
        addView(videoView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(getContext());
        progressBar.setVisibility(GONE);
        LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(progressBar, progressParams);

        thumbnailView = new ImageView(getContext());
        thumbnailView.setVisibility(GONE);
        addView(thumbnailView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        playButton = new ImageButton(getContext());
        playButton.setVisibility(View.GONE);
        playButton.setBackgroundResource(R.drawable.selector_btn_play);
        LayoutParams playParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        playParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(playButton, playParams);
    }

    /**
     * The three fields must be set before startPlayback, because the extractor callbacks read
     * videoUrl and the playback steps read windowProvider and thumbnailPath. Calling bind again
     * with another id starts a fresh lookup.
     */
    public void bind(YouTubePlayerView.WindowProvider windowProvider, String videoUrl, String thumbnailPath) {
        this.windowProvider = windowProvider;
        this.videoUrl = videoUrl;
        this.thumbnailPath = thumbnailPath;
        startPlayback();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d("YouTubePlayerView", "onMeasure ");
        // The height ignores the parent's height spec and is always width * 496 / 680; for example
        // a width of 1080 gives 535680 / 680 = 787.76, truncated to 787.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (496f * width / 680);
        int widthSpecToSet = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpecToSet = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthSpecToSet, heightSpecToSet);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.d("YouTubePlayerView", "onSizeChanged ");
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Falls back to the image when no id is bound or when setUpExtractor returns false; an
     * asynchronous request returns true here and reports a later failure through its callbacks
     * instead.
     */
    public void startPlayback() {
        Log.d("YouTubePlayerView", "start ");
        boolean videoUrlSet = false;
        if (getVideoUrl() != null && !getVideoUrl().isEmpty()) {
            videoUrlSet = setUpExtractor();
        } else {
            Log.d("YouTubePlayerView", "no video url for this yet ");
        }
        if (!videoUrlSet) {
            setUpImageView();
        }
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setAutoPlay(boolean autoPlayOnce) {
        this.autoPlayOnce = autoPlayOnce;
    }


    /**
     * Only restarts a player that exists and is paused; onVideoStart turns any exception from
     * start into the image fallback.
     */
    public void resumePlayback() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            Log.d("YouTubePlayerView", "onResume, mediaPlayer is not playing, starting");
            onVideoStart();
        }
    }

    /**
     * Besides pausing, re-arms autoplay so the next time the player is prepared it starts on its
     * own.
     */
    public void onPause() {
        pausePlayer();
        autoPlayOnce = true;
    }


    /**
     * Clears keep-screen-on only when a playing player was actually paused.
     */
    public void pausePlayer() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            windowProvider.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }
    }

    /**
     * With a player present, only the video surface is hidden and the player object is kept.
     */
    public void hideOrReleaseVideo() {
        if (mediaPlayer != null) {
            videoView.setVisibility(View.GONE);
            Log.d("YouTubePlayerView", "hideOrReleaseVideo hiding mediaPlayer ");
        } else {
            Log.d("YouTubePlayerView", "hideOrReleaseVideo realeasing video ");
            releasePlayer();
        }
    }


    /**
     * Returns null when no result has been stored for that id yet.
     */
    public c_2 getExtraction(String videoUrl) {
        return extractions.get(videoUrl);
    }

    /**
     * Linear scan that returns the first index whose entry accepts the URL, so order decides ties;
     * -1 means no entry matched.
     */
    private int findExtractorIndex(String videoUrl) {
        g[] extractors = e.a();
        int i;
        for (i = 0; i < extractors.length; i++) {
            if (extractors[i].a().c(videoUrl)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shows the spinner, then either uses the cached result directly or issues a request whose
     * outcome arrives in the callback. Returns false only when no index matches the URL or setting
     * up the request throws; in both cases startPlayback shows the image.
     */
    private boolean setUpExtractor() {
        boolean success = true;
        Log.d("YouTubePlayerView", "setUpVideoExtractor " + extractorAttempt);
        playButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        if (getExtraction(getVideoUrl()) != null) {
            setUpVideoView();
        } else {
            try {
                // videoUrl holds only the id, so the full watch-page URL is built here before
                // matching and requesting.
                String url = "https://www.youtube.com/watch?v=" + getVideoUrl();
                extractorIndex = findExtractorIndex(url);
                if (extractorIndex == -1) {
                    return false;
                }
                // The id is captured now so the callback can compare it with whatever id is bound
                // when the result arrives.
                final String videoId = getVideoUrl();
                org.b.a.a.a_2 mainExtractor = org.b.a.a.a_2.a();
                mainExtractor.a(new org.b.a.a.a_2.a_3() {
                    @Override
                    public void a(c_2 extraction) {
                        // A result for a video that is no longer bound is not used.
                        if (!videoId.equals(getVideoUrl())) {
                            return;
                        }
                        storeExtraction(extraction);
                        setUpVideoView();
                    }

                    @Override
                    public void a() {
                        // This and the next two callbacks carry no result, and each of them ends
                        // in the image fallback.
                        Log.e("YouTubePlayerView", "recaptcha ");
                        fallbackToImage();
                    }

                    @Override
                    public void b() {
                        fallbackToImage();
                    }

                    @Override
                    public void c() {
                        fallbackToImage();
                    }
                });
                // The listener is registered before the request is issued, with the index chosen
                // by findExtractorIndex.
                mainExtractor.a(extractorIndex, url, null);

            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
        }
        return success;
    }

    /**
     * Releases any existing player first so a new one is built for the current cached result, then
     * registers the surface callback. If the surface already exists and is valid, surfaceCreated
     * is called by hand, since the holder reports creation only when it happens after addCallback.
     * Always returns true.
     */
    private boolean setUpVideoView() {
        Log.d("YouTubePlayerView", "setUpVideoView ");
        playButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        videoView.setVisibility(VISIBLE);
        releasePlayer();
        final SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(final SurfaceHolder holder) {
                Log.d("YouTubePlayerView", "surfaceCreated player " + mediaPlayer + " surfaceHolder " + holder + " surface " + holder.getSurface());
                if (holder.getSurface() == null) {
                    Log.e("YouTubePlayerView", "null surface");
                } else {
                    // An existing player only gets the new display; otherwise a fresh, muted
                    // player is built and wired up.
                    if (mediaPlayer != null) {
                        mediaPlayer.setDisplay(videoView.getHolder());
                        Log.d("YouTubePlayerView", "surfaceCreated(): MediaPlayer exists, just set display");
                    } else {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDisplay(videoView.getHolder());
                        mediaPlayer.setVolume(0f, 0f);
                        try {
                            // Uses the first entry of the cached result's m list as the source; a
                            // missing cache entry, an empty list or a rejected source all throw
                            // here and end in the image fallback before prepareAsync is reached.
                            org.b.a.b.c.g bestVideo = getExtraction(getVideoUrl()).m.get(0);
                            mediaPlayer.setDataSource(getContext(), Uri.parse(bestVideo.a));
                        } catch (Exception e) {
                            e.printStackTrace();
                            fallbackToImage();
                            return;
                        }
                        // Returning true marks the error as handled, so the completion listener
                        // is not called after the fallback.
                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                                fallbackToImage();
                                return true;
                            }
                        });
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                onVideoPrepared();
                            }
                        });
                        // On completion the prepared handling runs again; with autoPlayOnce
                        // already false this shows the play button, and a tap seeks back to 0 and
                        // replays.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                Log.e("YouTubePlayerView", "onCompletion ");
                                onVideoPrepared();
                            }
                        });
                        // Hides the spinner on the first info event seen once the field's player
                        // is playing or past position 0; returning false leaves the event
                        // unhandled.
                        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                            @Override
                            public boolean onInfo(MediaPlayer player, int which, int extra) {
                                if (YouTubePlayerView.this.mediaPlayer.isPlaying() || YouTubePlayerView.this.mediaPlayer.getCurrentPosition() > 0) {
                                    if (progressBar.getVisibility() == View.VISIBLE) {
                                        Log.d("YouTubePlayerView", "caught visible progressbar ");
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }
                                return false;
                            }
                        });
                        // Preparation ends in onPrepared, which calls onVideoPrepared, or in the
                        // error listener, which shows the image.
                        mediaPlayer.prepareAsync();
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.d("YouTubePlayerView", "surfaceDestroyed player " + mediaPlayer + " surfaceHolder " + holder + " surface " + holder.getSurface());

                // A later surfaceCreated finds mediaPlayer null and builds a new player from the
                // cached result.
                releasePlayer();
            }
        };
        videoView.getHolder().addCallback(callback);
        if (videoView.getHolder().getSurface() != null && videoView.getHolder().getSurface().isValid()) {
            callback.surfaceCreated(videoView.getHolder());
        }
        return true;
    }

    private void storeExtraction(c_2 extraction) {
        extractions.put(getVideoUrl(), extraction);
    }

    /**
     * Nulling the field makes every later null check treat the player as gone.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Starts playback, hides both overlays and keeps the screen on; an exception shows the image,
     * while an OutOfMemoryError is printed and the view is left as it was.
     */
    private void onVideoStart() {
        Log.d("YouTubePlayerView", "onVideoStart ");
        try {
            mediaPlayer.start();
            playButton.setVisibility(GONE);
            progressBar.setVisibility(GONE);
            windowProvider.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
            fallbackToImage();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // do nothing
        }
    }

    /**
     * The autoplay path goes through playOnClickListener with a null view, so playback also starts
     * from position 0; clearing the flag makes later completions wait for a tap. Otherwise the
     * play button appears and a touch released on the video (ACTION_UP) acts as a play click.
     */
    private void onVideoPrepared() {
        Log.d("YouTubePlayerView", "onVideoPrepared mAutoPlayOnce " + autoPlayOnce);
        progressBar.setVisibility(GONE);
        if (autoPlayOnce) {
            playOnClickListener.onClick(null);
            autoPlayOnce = false;
        } else {
            playButton.setVisibility(View.VISIBLE);
            windowProvider.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            playButton.setOnClickListener(playOnClickListener);
            videoView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    final int action = motionEvent.getAction();
                    if (action == MotionEvent.ACTION_UP) {
                        playOnClickListener.onClick(view);
                        return true;
                    }
                    return false;
                }
            });
        }

    }

    /**
     * Every click restarts from the beginning; if seeking or starting throws, for example with no
     * player, the image is shown.
     */
    final OnClickListener playOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                mediaPlayer.seekTo(0);
                onVideoStart();
            } catch (Exception e) {
                fallbackToImage();
            }
        }
    };

    private void fallbackToImage() {
        setUpImageView();
    }

    /**
     * The video is made INVISIBLE, so it keeps its place in the layout, and the spinner stays up
     * until the image load reports back. The height is taken from
     * DisplayUtils.heightForAspectRatio with ratio 0.7291667 and written into the current layout
     * params, so the view must already have layout params from a parent.
     */
    private void setUpImageView() {
        Log.d("YouTubePlayerView", "setUpImageView ");
        videoView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(VISIBLE);
        playButton.setVisibility(View.GONE);
        int imageHeight = DisplayUtils.heightForAspectRatio(getContext(), 0.7291667F);
        getLayoutParams().height = imageHeight;
        thumbnailView.setVisibility(VISIBLE);
        if (getContext() != null) {
            // With no thumbnail path a plain white drawable is shown and the spinner is hidden at
            // once.
            if (thumbnailPath == null) {
                thumbnailView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
                progressBar.setVisibility(View.GONE);
                thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                final String imageUrl = "https://api.app.example/images/" + thumbnailPath;
                Log.d("YouTubePlayerView", "image preview url " + imageUrl);
                thumbnailView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Both load callbacks hide the spinner, so it goes away whichever outcome is
                // reported.
                s.a(getContext()).a(imageUrl)
                        .a(thumbnailView, new com.b.b.e() {
                            @Override
                            public void a() {
                                progressBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void b() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
            }
        }
    }
}
