/*
 * Plays a muted inline video in a fixed-ratio box and falls back to a preview image. setVideo
 * stores the window provider and both URLs, then calls loadVideo, which reuses a cached extraction
 * result or sends the normalized URL to the first matching extractor. A result is cached under the
 * raw URL and handed to setupVideoView, which builds a MediaPlayer once the VideoView surface
 * exists. When the player is prepared it either starts at once (one-shot autoplay flag) or shows a
 * play button and a tap target. No URL, no matching extractor, an extraction error or a playback
 * error all end in showPreviewImage.
 */
package com.privolor.ui.view;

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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.b.b.s;
import com.privolor.keyboard.config.FeatureFlag;
import com.privolor.model.ViewSize;
import com.privolor.keyboard.R;
import com.privolor.util.DisplayUtils;
import app.util.GlobalEventBus;

import java.util.HashMap;

import org.a.a.b.c.c_2;
import org.a.a.b.e;
import org.a.a.b.g;

public class YouTubePlayerView extends RelativeLayout {

    /**
     * Supplies the window whose keep-screen-on flag is set while the video plays and cleared on
     * pause or when the play button is shown; getWindow() is called again on each of those
     * occasions.
     */
    public interface WindowProvider {
        Window getWindow();
    }

    private int extractorIndex;
    /**
     * Extraction results keyed by the video URL exactly as passed to setVideo, before any
     * rewriting, so binding the same value again skips extraction and goes straight to
     * setupVideoView.
     */
    HashMap<String, c_2> extractedVideos = new HashMap<>();

    private Handler handler;
    private ProgressBar progressBar;
    private ImageButton playButton;
    private ImageView previewImage;
    VideoView videoView;

    private String videoUrl, imageUrl;
    /**
     * One-shot: when true, the next prepared or completed playback starts by itself and the flag
     * is cleared. Its first value comes from a feature flag.
     */
    private boolean autoPlayOnce = FeatureFlag.DETAIL_VIDEO_AUTOPLAY.isEnabled();
    private int videoIndex;
    /**
     * One instance is mutated and reposted on every measure pass, so bus receivers see the latest
     * width and height but always get the same object.
     */
    ViewSize videoSize = new ViewSize(0, 0, YouTubePlayerView.class);
    /**
     * Null whenever no player exists; releaseMediaPlayer releases it and always nulls it, and the
     * surface callback builds a new one when it finds null.
     */
    MediaPlayer mediaPlayer;
    private WindowProvider windowProvider;

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public YouTubePlayerView(Context context) {
        super(context);
        initViews();
    }

    void initViews() {
        e.a(org.a.a.a_2.a());

        handler = new Handler();
        setBackgroundColor(Color.parseColor("#000000"));

        // Children are added in drawing order, so the play button, added last, draws above the
        // video, progress bar and preview image; all four start hidden.
        videoView = new VideoView(getContext());
        videoView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams rlp_video = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(videoView, rlp_video);

        progressBar = new ProgressBar(getContext());
        progressBar.setVisibility(View.GONE);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(progressBar, rlp);

        previewImage = new ImageView(getContext());
        previewImage.setVisibility(View.GONE);
        RelativeLayout.LayoutParams rlp_image = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(previewImage, rlp_image);

        playButton = new ImageButton(getContext());
        playButton.setVisibility(View.GONE);
        playButton.setBackgroundResource(R.drawable.selector_btn_play);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(playButton, lp);

    }

    /**
     * Must run before any play, pause or prepared callback, because those call
     * windowProvider.getWindow() without a null check.
     */
    public void setVideo(WindowProvider windowProvider, String videoUrl, String imageUrl) {
        this.windowProvider = windowProvider;
        this.videoUrl = videoUrl;
        this.imageUrl = imageUrl;
        loadVideo();
    }


    protected int getRatioWidth() {
        // The aspect ratio depends only on whether a video URL is set: 680:496 with one, 540:394
        // without.
        return getVideoUrl() != null ? 680 : 540;
    }

    protected int getRatioHeight() {
        return getVideoUrl() != null ? 496 : 394;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d("YouTubePlayerView", "onMeasure ");
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height follows width and the incoming height spec is ignored. With a video URL and width
        // 1080: 1080 * 496 / 680 = 787.76, cast down to 787. Without one: 1080 * 394 / 540 = 788.
        int height = (int) (width * (float) getRatioHeight() / getRatioWidth());
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        videoSize.width = width;
        videoSize.height = height;
        // Posted on every measure, which can happen several times in one layout pass.
        GlobalEventBus.getBus().post(videoSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.d("YouTubePlayerView", "onSizeChanged ");
        super.onSizeChanged(w, h, oldw, oldh);
    }


    public void loadVideo() {
        Log.d("YouTubePlayerView", "start ");
        boolean video = false;
        // A null or empty URL skips extraction. extractVideo returns false when no extractor
        // matched or an exception was thrown, and both cases fall through to the preview image.
        // True only means a cached result is in use or a request was issued; later failures reach
        // the preview image through onVideoError.
        if (getVideoUrl() != null && !getVideoUrl().isEmpty()) {
            video = extractVideo();
        } else {
            Log.d("YouTubePlayerView", "no video url for this yet ");
        }

        if (!video) {
            showPreviewImage();

        }
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setAutoPlay(boolean autoPlay) {
        autoPlayOnce = autoPlay;
    }

    public void resumeVideo() {
        // Continues from the paused position, because startVideo does not seek. Does nothing if
        // there is no player yet or it is already playing.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            Log.d("YouTubePlayerView", "onResume, mediaPlayer is not playing, starting");
            startVideo();
        }
    }

    public void pauseAndRearm() {
        pauseVideo();
        // Re-arming makes the next prepared or completion callback start playback by itself
        // instead of showing the play button.
        autoPlayOnce = true;
    }

    public void pauseVideo() {
        // Keep-screen-on is cleared only when something was actually playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            windowProvider.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void hideVideo() {
        if (mediaPlayer != null) {
            videoView.setVisibility(View.GONE);
            Log.d("YouTubePlayerView", "hideOrReleaseVideo hiding mediaPlayer ");
        } else {
            Log.d("YouTubePlayerView", "hideOrReleaseVideo realeasing video ");
            releaseMediaPlayer();
        }
    }

    public c_2 getExtractedVideo(String videoUrl) {
        return extractedVideos.get(videoUrl);
    }

    private int findExtractorIndex(String videoUrl) {
        g[] extractors = e.a();

        // Linear scan that returns the first position whose entry accepts the URL, or -1 if none
        // do; the index is later passed back with the URL to issue the request.
        for (int i = 0; i < extractors.length; i++) {
            if (extractors[i].a().c(videoUrl)) {
                return i;
            }
        }
        return -1;
    }


    private boolean extractVideo() {
        Log.d("YouTubePlayerView", "setUpVideoExtractor " + videoIndex);
        playButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        boolean result = false;
        c_2 extractedVideo = getExtractedVideo(getVideoUrl());
        // A cached result for the raw URL skips the request entirely.
        if (extractedVideo != null) {
            result = setupVideoView();
        } else {
            try {
                // bare ids and short links become full watch URLs
                String url = getVideoUrl();
                // This is a plain substring test: a value with "http" anywhere in it is kept as
                // given, and anything else is taken as a bare id and prefixed.
                if (!getVideoUrl().contains("http")) {
                    url = "https://www.youtube.com/watch?v=" + getVideoUrl();
                }
                // Only the https short-link form is rewritten; the id after the host is kept.
                if (url.contains("https://youtu.be/")) {
                    url = url.replace("https://youtu.be/", "https://www.youtube.com/watch?v=");
                }
                Log.d("YouTubePlayerView", "using videoUrl " + url);
                extractorIndex = findExtractorIndex(url);
                if (extractorIndex != -1) {
                    // Holds the raw value, not the rewritten url, because the staleness check and
                    // the cache both compare against getVideoUrl().
                    final String videoId = getVideoUrl();
                    org.a.a.a.a_2 extractor = org.a.a.a.a_2.a();
                    extractor.a(new org.a.a.a.a_2.a_3() {
                        @Override
                        public void a(c_2 videoInfo) {
                            // A result for a video that is no longer bound is not used.
                            if (!videoId.equals(getVideoUrl())) {
                                return;
                            }
                            // Cached under the current raw URL, which the check above guarantees
                            // is the one this request was made for.
                            storeExtractedVideo(videoInfo);
                            setupVideoView();
                        }

                        // Each of the three remaining callbacks ends in onVideoError, so every
                        // outcome other than a result shows the preview image.
                        @Override
                        public void a() {
                            Log.e("YouTubePlayerView", "recaptcha ");
                            onVideoError();
                        }

                        @Override
                        public void b() {
                            onVideoError();
                        }

                        @Override
                        public void c() {
                            onVideoError();
                        }
                    });
                    extractor.a(extractorIndex, url, null);
                    // True here means the request was handed over, not that it succeeded; the
                    // outcome is reported through the listener registered above.
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private boolean setupVideoView() {
        Log.d("YouTubePlayerView", "setUpVideoView ");
        playButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.VISIBLE);
        // Drops any previous player first so that surfaceCreated builds a fresh one from the
        // current URL's cached result; the result must therefore be stored before this runs.
        releaseMediaPlayer();
        final SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                Log.d("YouTubePlayerView", "surfaceCreated player " + mediaPlayer + " surfaceHolder " + surfaceHolder + " surface " + surfaceHolder.getSurface());
                // Without a surface the player cannot be attached, so nothing is built until the
                // next surfaceCreated.
                if (surfaceHolder.getSurface() == null) {
                    Log.e("YouTubePlayerView", "null surface");
                    return;
                }

                // An existing player is only attached to the new surface and is not prepared
                // again.
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(videoView.getHolder());
                    Log.d("YouTubePlayerView", "surfaceCreated(): MediaPlayer exists, just set display");
                } else {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDisplay(videoView.getHolder());
                    // Muted: both channel volumes are 0.
                    mediaPlayer.setVolume(0, 0);
                    try {
                        c_2 extractedVideo = getExtractedVideo(getVideoUrl());
                        // Only the first entry of extractedVideo.m is used; a missing cached
                        // result, an empty list or a rejected data source throws and ends in
                        // onVideoError.
                        org.a.a.b.c.g media = extractedVideo.m.get(0);
                        mediaPlayer.setDataSource(getContext(), Uri.parse(media.a));
                    } catch (Exception e) {
                        e.printStackTrace();
                        onVideoError();
                        return;
                    }
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            onVideoError();
                            // Returning true marks the error as handled, so the completion
                            // listener is not called after the fallback.
                            return true;
                        }
                    });
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            onVideoPrepared();
                        }
                    });
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            Log.e("YouTubePlayerView", "onCompletion ");
                            // Completion takes the same path as preparation: with autoplay
                            // re-armed the video restarts from 0, otherwise the play button
                            // reappears for a replay.
                            onVideoPrepared();
                        }
                    });
                    mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            // Any info event after playback has started or moved past position 0
                            // hides a progress bar that is still visible; returning false leaves
                            // the event unhandled.
                            if (mediaPlayer.isPlaying() || mediaPlayer.getCurrentPosition() > 0) {
                                if (progressBar.getVisibility() == View.VISIBLE) {
                                    Log.d("YouTubePlayerView", "caught visible progressbar ");
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                            return false;
                        }
                    });
                    // Preparation is asynchronous; onVideoPrepared runs from the prepared
                    // listener, not here.
                    mediaPlayer.prepareAsync();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int arg1, int arg2, int arg3) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                Log.d("YouTubePlayerView", "surfaceDestroyed player " + mediaPlayer + " surfaceHolder " + surfaceHolder + " surface " + surfaceHolder.getSurface());
                // Losing the surface always releases the player, so the next surfaceCreated builds
                // and prepares a new one from the cached result.
                releaseMediaPlayer();
            }
        };
        videoView.getHolder().addCallback(callback);
        // If the surface is already valid, the setup runs directly instead of waiting for a
        // surfaceCreated call to the callback just added.
        if (videoView.getHolder().getSurface() != null && videoView.getHolder().getSurface().isValid()) {
            callback.surfaceCreated(videoView.getHolder());
        }
        // Always true; setup errors are reported through onVideoError, not through the return
        // value.
        return true;
    }

    private void storeExtractedVideo(c_2 extractedVideo) {
        // Keyed by the current raw URL, matching the lookup in getExtractedVideo.
        extractedVideos.put(getVideoUrl(), extractedVideo);
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void startVideo() {
        Log.d("YouTubePlayerView", "onVideoStart ");
        try {
            // Starts from the current position; callers that need a restart seek first, as
            // playClickListener does.
            mediaPlayer.start();
            playButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            windowProvider.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
                e.printStackTrace();
                onVideoError();
        } catch (OutOfMemoryError e) {
                e.printStackTrace();
        }
    }

    private void onVideoPrepared() {
        Log.d("YouTubePlayerView", "onVideoPrepared mAutoPlayOnce " + autoPlayOnce);
        progressBar.setVisibility(View.GONE);
        // Autoplay goes through the same click path with a null view; the flag is then cleared so
        // later completions show the play button instead.
        if (autoPlayOnce) {
            playClickListener.onClick(null);
            autoPlayOnce = false;
        } else {
            playButton.setVisibility(View.VISIBLE);
            // The screen may sleep while the play button waits for a tap.
            windowProvider.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            playButton.setOnClickListener(playClickListener);
            // Only ACTION_UP starts playback and is consumed; other touch actions pass through.
            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        playClickListener.onClick(view);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    private void onVideoError() {
        showPreviewImage();
    }

    final View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Every start from a tap or from autoplay rewinds to 0 first; any exception,
                // including one from a player that does not exist yet, shows the preview image.
                mediaPlayer.seekTo(0);
                startVideo();
            } catch (Exception e) {
                    onVideoError();
            }
        }
    };

    private void showPreviewImage() {
        Log.d("YouTubePlayerView", "setUpImageView ");

        // INVISIBLE rather than GONE keeps the video view's space in the layout.
        videoView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);

        int size = DisplayUtils.getScaledSize(getContext(), 0.72916666667f);
        // getLayoutParams() must return params here, so this path needs the view to be attached
        // with layout params already set.
        ViewGroup.LayoutParams lp = getLayoutParams();


        lp.height = size;
        previewImage.setVisibility(View.VISIBLE);

        if (getContext() != null) {
            // With no image URL, a white fill is shown and the progress bar is hidden at once;
            // otherwise it stays visible until the image request reports back.
            if (imageUrl == null) {
                previewImage.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
                progressBar.setVisibility(View.GONE);
                previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                // imageUrl is appended to a fixed base path, so it is used as a path under that
                // base, not as a full URL.
                String previewUrl = "https://api.app-service.example/images/" + imageUrl;
                Log.d("YouTubePlayerView", "image preview url " + previewUrl);
                previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                s.a(getContext())
                        .a(previewUrl)
                        .a(previewImage, new com.b.b.e() {
                            // Both callbacks only hide the progress bar; neither changes the image
                            // or retries.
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
