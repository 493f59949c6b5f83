/*
 * Shows the set-wallpaper step: a header, a back arrow, buttons that apply the theme's static
 * wallpaper or open the live wallpaper page, a thumbnail preview and one native ad. onViewCreated
 * binds the views, starts the preview stream kept in disposables and has WallpaperViewModel load
 * ads, whose LiveData is observed with the view lifecycle. The preview maps the config stream
 * through validateConfig and, on error, switches to a loader that reads a thumbnail from disk or
 * else by theme package name. onDestroyView clears that stream before the views go away.
 */
package wallpaper;

import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import analytics.AnalyticsEvent;

import app.promo.ConfigViewModel;

import app.settings.ThemeDiskManager;

import ads.nativead.AdmobNativePresenter;
import ads.nativead.NativeAdWrapper;

import com.privolor.keyboard.R;
import com.privolor.keyboard.theme.activation.ActivationUtils;
import com.privolor.keyboard.theme.activation.ConfigResponse;
import com.privolor.keyboard.theme.activation.WallpaperStepFragment;

import config.AppConfig;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import io.reactivex.disposables.CompositeDisposable;

import onescreen.activation.InterstitialViewModel;

import java.io.File;
import java.io.FileNotFoundException;

public class WallpaperFragment extends Fragment{

    /**
     * This is scoped to the activity, so the same instance is shared with the activity's other
     * fragments; onViewCreated fetches it again as adsSettings.
     */
    private ConfigViewModel themeViewModel;
    /**
     * Also scoped to the activity; the back arrow hands control to its onContinueClicked.
     */
    private InterstitialViewModel wallpaperChoiceViewModel;
    private WallpaperViewModel wallpaperViewModel;

    /**
     * showButtons shows both of these and the info listener hides them; each use checks for null
     * first.
     */
    private View hintView;
    private View buttonsView;

    private VideoView videoView;

    private ImageView thumbnailView;

    private ViewGroup nativeAdContainer;

    private AdmobNativePresenter nativeAdInflater;

    /**
     * Holds the preview subscription. disposeAll clears it, which disposes the contents but keeps
     * the container usable when the view is created again.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    public WallpaperFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wallpaperChoiceViewModel = ViewModelProviders.of(getActivity()).get(InterstitialViewModel.class);
        themeViewModel = ViewModelProviders.of(getActivity()).get(ConfigViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onescreen_choose_wallpaper, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the preview stream so that its main-thread map cannot write to thumbnailView after
        // the view is gone.
        disposeAll();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("FWallpaper", "onResume");

        // When a player exists it is made visible; if it is not playing, the hint and buttons are
        // shown before playback restarts.
        if (videoView != null) {
            showVideo();
            if (!videoView.isPlaying()) {
                showButtons();
                videoView.start();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (videoView != null) {
            videoView.pause();
        }

    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        ((TextView) rootView.findViewById(R.id.fragment_step_header_title)).setText(R.string.theme_activation_set_wallpaper);
        ((TextView) rootView.findViewById(R.id.fragment_step_header_description)).setVisibility(View.GONE);

        ((ImageButton) rootView.findViewById(R.id.fragment_wallpaper_arrow_back)).setOnClickListener(backClickListener);

        // This must be assigned before loadPreview below, because the thumbnail loader's final map
        // writes to this view.
        thumbnailView = rootView.findViewById(R.id.imgWallpaperThumb);

        nativeAdContainer = rootView.findViewById(R.id.native_ad_container);
        loadPreview(rootView);

        rootView.findViewById(R.id.static_wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString("option", "final");
                AnalyticsEvent.logEventWithParams("click_set_static_wallpaper", params);
                // The short name is null when the fragment has no arguments.
                WallpaperStepFragment.applyStaticWallpaper(getActivity(), getShortNameArgument());
            }
        });

        rootView.findViewById(R.id.live_wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString("option", "final");
                AnalyticsEvent.logEventWithParams("click_install_wave_LW", params);
                ActivationUtils.openLiveWallpaperPage(getContext(), AppConfig.LIVE_WALLPAPER_PACKAGE);

            }
        });

        Bundle params = new Bundle();
        params.putString("Screen", "set_wallpaper");
        AnalyticsEvent.logEventWithParams("Show_Screen", params);



        if (getActivity() != null) {
            // This is the same instance as themeViewModel, since both come from the activity's
            // provider by ConfigViewModel.class.
            ConfigViewModel adsSettings = ViewModelProviders.of(getActivity()).get(ConfigViewModel.class);
            wallpaperViewModel = ViewModelProviders.of(getActivity()).get(WallpaperViewModel.class);
            wallpaperViewModel.setLoadEnabled(adsSettings.isLoading());
            // Order matters here: setLoadEnabled comes first, and getAdData returns the loader
            // that loadAds has just created, so without this call it would be null.
            wallpaperViewModel.loadAds();
            // The observer is tied to the view lifecycle, so it is removed with the view and added
            // again for each new view.
            wallpaperViewModel.getAdData().observe(getViewLifecycleOwner(), adObserver);
        }

        // The presenter is created after observe but still in time: LiveData delivers values only
        // once the view lifecycle is started, which happens after onViewCreated returns.
        nativeAdInflater = new AdmobNativePresenter(getContext());
    }

    private final Observer<NativeAdWrapper> adObserver = new Observer<NativeAdWrapper>() {
        @Override
        public void onChanged(NativeAdWrapper adWrapper) {
            showNativeAd(adWrapper);
        }
    };

    /**
     * Shows at most one ad. A null wrapper or a missing container is ignored, and once the
     * container holds a child, every later ad emission is dropped.
     */
    private void showNativeAd(NativeAdWrapper adWrapper) {
        if (adWrapper == null || nativeAdContainer == null) {
            return;
        }
        if (nativeAdContainer.getChildCount() > 0) {
            return;
        }
        View adView = nativeAdInflater.createAdView(
                adWrapper.adMobAd,
                R.layout.admob_native_content_icon_head_cta);
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(adView);
    }

    private String getShortNameArgument() {

        // Returns null when there are no arguments; otherwise it returns the stored theme short
        // name, or the given default when the key is missing.
        return getArguments() != null ? getArguments().getString("extra_theme_shortname", "") : null;
    }

    /**
     * When the player is ready, this makes playback loop and installs an info listener that
     * uncovers the video by hiding the hint, the buttons and the thumbnail.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(final MediaPlayer mediaPlayer) {
            Log.d("FWallpaper", "onPrepared");
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    Log.d("FWallpaper", "onInfo what " + what + " extra "  + extra);
                    // Returning true marks the info event as handled. Only rendering start, or
                    // buffering end while the player is actually playing, hides the overlay; every
                    // other event returns false.
                    if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                        hideButtons();
                        hideThumbnailView();
                        return true;
                    } else if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what && videoView.isPlaying()) {
                        hideButtons();
                        hideThumbnailView();
                        return true;
                    }
                    return false;
                }
            });
        }
    };

    private void hideButtons() {
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
        if (buttonsView != null) {
            buttonsView.setVisibility(View.GONE);
        }
    }

    private void hideThumbnailView() {
        if (thumbnailView != null) {
            thumbnailView.setVisibility(View.GONE);
        }

    }

    private void loadPreview(final View rootView) {

        // The whole chain, including the createThumbnailLoader and getShortNameArgument calls, is
        // built here and not when an error arrives. validateConfig always throws, so the first
        // config item becomes an error and onErrorResumeNext swaps in the thumbnail loader.
        disposables.add(themeViewModel.getConfigStream()
            .observeOn(AndroidSchedulers.mainThread())
            .map(new Function<ConfigResponse, Boolean>() {
                @Override
                public Boolean apply(ConfigResponse configResponse) throws Exception {
                    return validateConfig(rootView, configResponse);
                }
            })
            .onErrorResumeNext(createThumbnailLoader(getShortNameArgument()))
            .subscribe(
                    new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean accepted) throws Exception {
                            logPreviewDisplayed(accepted);
                        }
                    },
                    new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            // Reached when both the disk load and the package load fail, for
                            // example with the FileNotFoundException raised for a null drawable;
                            // the thumbnail then stays unset.
                            logPreviewError(e);
                        }
                    }
            ));
    }

    private static void logPreviewDisplayed(Boolean accepted) throws Exception {
        Log.d("FWallpaper", "LW preview displayed");
    }

    private static void logPreviewError(Throwable e) throws Exception {
        Log.e("FWallpaper", "LW preview error", e);
    }

    /**
     * createFromPath can return null when the file cannot be decoded.
     */
    private static Drawable loadDrawable(String directory, String extension) throws Exception {
        return Drawable.createFromPath(directory + extension);
    }

    private Observable<Boolean> createThumbnailLoader(String shortName) {
        // For short name blue, this is the absolute base dir, a separator, <prefix>.blue, a
        // separator and wallpaper_thumb, still without an extension; a null short name becomes the
        // text null.
        String directory = ThemeDiskManager.getBaseDir(getContext(), "downloadedThemes/").getAbsolutePath() + File.separator + AppConfig.THEME_PACKAGE_PREFIX + "." + shortName + File.separator +"wallpaper_thumb";

        final String finalPath = directory;
        // The extensions are tried in order, so .jpg wins when both files exist; when neither
        // exists, first emits its default item instead of failing.
        return Observable.fromArray(".jpg", ".png")
                .filter(WallpaperStepFragment.createFileExistsPredicate(directory))
                .first("")
                .map(new Function<String, Drawable>() {
                    @Override
                    public Drawable apply(String extension) throws Exception {
                        // In RxJava 2 a null returned from a mapper becomes a
                        // NullPointerException, so a file that cannot be decoded also falls
                        // through to the package-name fallback below, as does any error from the
                        // existence check.
                        return loadDrawable(finalPath, extension);
                    }
                })
                .toObservable()
                // fall back to loading the thumbnail by the theme package name
                .onErrorResumeNext(
                        Single.just(AppConfig.THEME_PACKAGE_PREFIX + "." + shortName)
                                .map(WallpaperStepFragment.createDrawableLoader(getContext(), "wallpaper_thumb"))
                                .toObservable()
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Drawable, Boolean>() {
                    // This runs on the main thread because of the observeOn above, as it changes
                    // views; the file checks and decoding run earlier on the io scheduler.
                    @Override
                    public Boolean apply(Drawable drawable) throws Exception {

                        if (drawable == null) {
                            throw new FileNotFoundException("Could not load image " + finalPath);
                        }
                        // Sets the drawable, makes the view visible and sets the parent's
                        // background to 0, which as an ARGB color is fully transparent.
                        thumbnailView.setImageDrawable(drawable);
                        thumbnailView.setVisibility(View.VISIBLE);
                        ((RelativeLayout)thumbnailView.getParent()).setBackgroundColor(0);
                        return Boolean.TRUE;
                    }
                });
    }

    // Always throws, so no preview is taken from the config.
    private Boolean validateConfig(View rootView, ConfigResponse configResponse) throws Exception {
        throw new NoSuchFieldException("configResponse.pairedLW.shortname");
    }

    private void showButtons() {
        if (hintView != null) {
            hintView.setVisibility(View.VISIBLE);
        }
        if (buttonsView != null) {
            buttonsView.setVisibility(View.VISIBLE);
        }
    }

    private void showVideo() {
        if (videoView == null) {
            return;
        }

        videoView.setVisibility(View.VISIBLE);

    }

    private void disposeAll() {
        if (disposables != null)
            disposables.clear();
    }

    /**
     * The back arrow pops nothing itself; it only calls onContinueClicked on the shared
     * InterstitialViewModel.
     */
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            wallpaperChoiceViewModel.onContinueClicked();
        }
    };
}
