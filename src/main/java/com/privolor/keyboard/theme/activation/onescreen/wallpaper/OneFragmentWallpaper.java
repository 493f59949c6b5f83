/*
 * Shows the set-wallpaper step: a looping preview video of the paired live wallpaper over a theme
 * thumbnail, a native ad, and two buttons that save the static wallpaper or open the live
 * wallpaper's store page. onCreate fetches two activity-scoped view models. onViewCreated binds
 * the views, starts loadVideoConfig (which builds the player from the loaded config and attaches
 * loadThumbnail) and asks WallpaperViewModel for an ad that showNativeAd inserts. The video views
 * are looked up only in setUpVideoView, so the lifecycle and visibility helpers null-check them.
 * onResume restarts playback, onStop pauses it and onDestroyView disposes the subscriptions.
 */
package com.privolor.keyboard.theme.activation.onescreen.wallpaper;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.privolor.analytics.Analytics;
import com.privolor.app.AppFiles;
import com.privolor.keyboard.R;
import com.privolor.keyboard.helper.LiveWallpaperInfo;
import com.privolor.keyboard.theme.activation.ActivationUtils;
import com.privolor.keyboard.theme.activation.ActivationViewModel;
import com.privolor.keyboard.theme.activation.FragmentWallpaper;
import com.privolor.keyboard.theme.activation.VideoUrls;
import com.privolor.keyboard.theme.activation.onescreen.CustomizationViewModel;
import com.privolor.keyboard.theme.ads.AdLoader;
import com.privolor.keyboard.theme.ads.AdLoadResult;
import com.privolor.utils.StringUtils;

import io.reactivex.disposables.a;
import io.reactivex.h_2;

import java.io.File;
import java.io.FileNotFoundException;

public class OneFragmentWallpaper extends Fragment {

    /**
     * Both come from the activity's provider in onCreate, so they are the same instances that
     * other fragments of that activity get; back navigation and config loading go through them.
     */
    private CustomizationViewModel oneScreenViewModel;
    private ActivationViewModel activationViewModel;

    /**
     * Holds the config subscription added in loadVideoConfig; disposeSubscriptions disposes it and
     * swaps in a new container so a recreated view can subscribe again.
     */
    private a disposables = new a();

    private View blackVideoOverlay;
    private VideoView videoView;
    private View loadingView;
    private ImageView thumbView;

    private AdLoader adLoader;
    private WallpaperViewModel wallpaperViewModel;
    private ViewGroup adContainer;
    /**
     * Kept as a field so one observer instance is registered; it forwards each posted ad result to
     * showNativeAd.
     */
    private final Observer<AdLoadResult> nativeAdObserver = this::showNativeAd;

    /**
     * The mapping lambda throws NoSuchFieldException when the config, its pairedLW or its
     * shortname is missing, so no player is built in that case; otherwise it builds the player for
     * that shortname. The thumbnail chain from loadThumbnail is attached through T, and both
     * handlers given to a0 are empty.
     */
    private void loadVideoConfig(View view) {
        disposables.c(activationViewModel.loadConfig()
                        .Q(io.reactivex.s.c.a.a())
                        .M(configResponse -> {
                            if (configResponse == null || configResponse.pairedLW == null ||
                                    StringUtils.isEmpty(configResponse.pairedLW.shortname)) {
                                throw new NoSuchFieldException("configResponse.pairedLW.shortname");
                            } else {
                                // setUpVideoView assigns videoView, so it has to run before
                                // start() or the field would still be null.
                                setUpVideoView(view, configResponse.pairedLW.shortname);
                                videoView.start();
                            }
                            return true;
                        })
                        .T(loadThumbnail(getThemeShortname()))
                        .a0(aBoolean -> {

                        }, throwable -> {

                        })
        );
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView firstHeadline = view.findViewById(R.id.fragment_step_header_title);
        firstHeadline.setText(R.string.theme_activation_set_wallpaper);
        TextView secondHeadline = view.findViewById(R.id.fragment_step_header_description);
        secondHeadline.setVisibility(View.GONE);
        ImageButton arrowBack = view.findViewById(R.id.fragment_wallpaper_arrow_back);
        arrowBack.setOnClickListener(backClickListener);
        thumbView = view.findViewById(R.id.imgWallpaperThumb);
        adContainer = view.findViewById(R.id.native_ad_container);
        loadVideoConfig(view);
        // Both buttons log an analytics event with option "final" before acting; this one hands
        // the activity and the theme shortname to FragmentWallpaper.saveStaticWallpaper.
        view.findViewById(R.id.static_wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString("option", "final");
                Analytics.logEvent("click_set_static_wallpaper", params);

                FragmentWallpaper.saveStaticWallpaper(getActivity(), getThemeShortname());
            }
        });
        view.findViewById(R.id.live_wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString("option", "final");
                Analytics.logEvent("click_install_wave_LW", params);

                ActivationUtils.openPlayStore(getContext(),  LiveWallpaperInfo.LIVE_WALLPAPER_PACKAGE);
            }
        });
        Bundle params = new Bundle();
        params.putString("Screen", "set_wallpaper");
        Analytics.logEvent("Show_Screen", params);
        if (getActivity() != null) {
            ActivationViewModel activationVM = ViewModelProviders.of(getActivity()).get(ActivationViewModel.class);

            // Activity-scoped, so an ad already loaded survives a recreated view; the ads config
            // is copied from ActivationViewModel before loadNativeAd is called.
            wallpaperViewModel = ViewModelProviders.of(getActivity()).get(WallpaperViewModel.class);
            wallpaperViewModel.setAdsConfig(activationVM.getAdsConfig());
            wallpaperViewModel.loadNativeAd();
            // The fragment is the lifecycle owner and LiveData delivers only once its owner is
            // started, so showNativeAd cannot run before adLoader is assigned below.
            wallpaperViewModel.getNativeAd().observe(this, nativeAdObserver);
        }
        adLoader = new AdLoader(getContext());
    }

    /**
     * Inserts at most one ad: a null result, a missing container or a container that already holds
     * a child is ignored, so results posted after the first ad do not replace it. AdLoader builds
     * the view from one of the two given layouts.
     */
    private void showNativeAd(AdLoadResult result) {
        if (result == null || adContainer == null) {
            return;
        }
        if (adContainer.getChildCount() > 0) {
            return;
        }
        View adView = adLoader.createAdView(result.nativeAd,
                R.layout.admob_native_content_icon_head_cta,
                R.layout.admob_native_app_install_icon_head_cta);
        adContainer.removeAllViews();
        adContainer.addView(adView);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onescreen_choose_wallpaper, container, false);
    }

    /**
     * getActivity() is non-null here because onCreate runs after attach; both view models must
     * exist before onViewCreated, where the back listener and loadVideoConfig use them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oneScreenViewModel = ViewModelProviders.of(getActivity())
                .get(CustomizationViewModel.class);
        activationViewModel = ViewModelProviders.of(getActivity())
                .get(ActivationViewModel.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposeSubscriptions();
    }

    /**
     * Resumes a player paused in onStop; the loading views stay up until the info listener reports
     * rendering start or buffering end.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            showVideo();
            if (!videoView.isPlaying()) {
                showLoadingViews();
                videoView.start();
            }
        }
    }

    /**
     * On prepare it turns on looping and installs an info listener that removes the loading views
     * and the thumbnail when the first frame renders, or when buffering ends while playing;
     * returning true marks those events handled, false leaves the rest to the default.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.setLooping(true);
            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    String info = "onInfo what " + what + " extra " + extra;
                    if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                        hideLoadingViews();
                        hideThumbnail();
                        return true;
                    } else if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what && videoView.isPlaying()) {
                        hideLoadingViews();
                        hideThumbnail();
                        return true;
                    }
                    return false;
                }
            });

        }
    };

    /**
     * Height is lw_video_player_height rounded and width is that height divided by 0.822, rounded;
     * for example 300.4 px rounds to 300, and 300 / 0.822 ≈ 364.96 rounds to 365, giving a 365 x
     * 300 player centred in its RelativeLayout parent.
     */
    private void setUpVideoView(View view, String shortname) {
        videoView = view.findViewById(R.id.keyboardVV);
        blackVideoOverlay = view.findViewById(R.id.step_2_hide_black_video);
        loadingView = view.findViewById(R.id.loadingVideoView);
        final float desiredVideoHeight = getResources().getDimension(R.dimen.lw_video_player_height);
        final float round = Math.round(desiredVideoHeight);
        final float computedWidth = round / 0.822f;  // video aspect ratio (height / width) is 0.822
        final int width = Math.round(computedWidth);
        final int height = (int) round;
        String info1 = "setUpVideoView - desiredVideoHeight " + desiredVideoHeight + " computedWidth " + computedWidth + " width " + width + " height " + round;
        RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(width, height);
        videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(videoLayoutParams);
        Uri videoUri = Uri.parse(VideoUrls.BASE_URL + shortname + ".mp4");
        String videoPath = VideoUrls.BASE_URL + shortname + ".mp4";
        videoView.setVideoURI(videoUri);
        // Leaves the video surface behind the window, so the loading overlay views in the layout
        // can draw over it.
        videoView.setZOrderOnTop(false);
        showVideo();
        videoView.setOnPreparedListener(preparedListener);
        // On a playback error the video is hidden and the thumbnail shown in its place; returning
        // true keeps VideoView from showing its own error dialog.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                String info = "what: " + what + " extra: " + extra;

                hideVideo();
                hideLoadingViews();
                showThumbnail();
                return true;
            }
        });
        // Until the first frame arrives the thumbnail is hidden and the loading views cover the
        // player; the info and error listeners undo this.
        hideThumbnail();
        showLoadingViews();
    }

    /**
     * Builds the chain without subscribing to it. The file is looked up as
     * downloadedThemes/<THEME_PACKAGE_PREFIX>.<shortname>/wallpaper_thumb plus a suffix and
     * decoded with Drawable.createFromPath. Through T, a second source passes the package name
     * <prefix>.<shortname> to FragmentWallpaper.loadDrawableFunction with "wallpaper_thumb".
     */
    @NonNull
    private h_2<Boolean> loadThumbnail(String themeShortname) {

        final String dirPath = AppFiles.getDirectory(getContext(), "downloadedThemes/")
                .getAbsolutePath() + File.separator + LiveWallpaperInfo.THEME_PACKAGE_PREFIX + '.' + themeShortname;
        final String path = dirPath + File.separator + "wallpaper_thumb";
        return h_2.L(".jpg", ".png")
                .z(FragmentWallpaper.fileExistsPredicate(path)) // find file with one of suffixes
                .A("") // Fallback to no suffix
                .n(new io.reactivex.t.e_2<String, Drawable>() {
                    @Override
                    public Drawable apply(String suffix) throws Exception {
                        return Drawable.createFromPath(path + suffix);
                    }
                })
                .x()
                .T(io.reactivex.n.m(LiveWallpaperInfo.THEME_PACKAGE_PREFIX + '.' + themeShortname)
                        .n(FragmentWallpaper.loadDrawableFunction(getContext(), "wallpaper_thumb"))
                        .x())
                .e0(io.reactivex.x.a.b())
                .Q(io.reactivex.s.c.a.a())
                .M(new io.reactivex.t.e_2<Drawable, Boolean>() {
                    // A null drawable becomes a FileNotFoundException; otherwise the thumbnail is
                    // shown and its parent gets a transparent background, and that parent must be
                    // a RelativeLayout or the cast throws.
                    @Override
                    public Boolean apply(Drawable d) throws Exception {
                        if (d == null) {
                            throw new FileNotFoundException("Could not load image " + path);
                        }
                        ImageView imageView = thumbView;
                        imageView.setImageDrawable(d);
                        imageView.setVisibility(View.VISIBLE);
                        ((RelativeLayout) imageView.getParent()).setBackgroundColor(Color.TRANSPARENT);
                        return true;
                    }
                });
    }

    private void hideLoadingViews() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (blackVideoOverlay != null) {
            blackVideoOverlay.setVisibility(View.GONE);
        }
    }

    private void showLoadingViews() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (blackVideoOverlay != null) {
            blackVideoOverlay.setVisibility(View.VISIBLE);
        }
    }

    private void hideVideo(){
        if (videoView == null) {
            return;
        }
        videoView.setVisibility(View.GONE);
    }

    private void showVideo() {
        if (videoView == null) {
            return;
        }
        videoView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (videoView != null) {
            videoView.pause();
        }
    }

    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            oneScreenViewModel.navigateBack();
        }
    };

    private void disposeSubscriptions() {
        if (disposables != null) {
            disposables.dispose();
        }
        disposables = new a();
    }

    private void showThumbnail() {
        if (thumbView != null) {
            thumbView.setVisibility(View.VISIBLE);
        }
    }

    private void hideThumbnail() {
        if (thumbView != null) {
            thumbView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads "extra_theme_shortname" from the arguments, giving "" when the key is absent and null
     * when there are no arguments; a null shortname is concatenated into file and package paths as
     * the text "null".
     */
    private String getThemeShortname() {
        return getArguments() != null ? getArguments().getString("extra_theme_shortname", "") : null;
    }
}
