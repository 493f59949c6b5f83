/*
 * Shows the customization step of theme activation: rows of font and sound options, a looping
 * preview video or a still wallpaper image, and a native ad with a loading overlay. Picking an
 * option marks it active and stores it in a shared selection preference file and in a per-theme
 * config file; picking a sound also plays it through a SoundPool. The SoundPool is built in
 * onViewCreated to probe the key sound asset, rebuilt and preloaded in onResume, and released in
 * onPause, so click playback depends on the resume-to-pause window. The video streams only when
 * the network is up and falls back to the downloaded preview image on error or offline, while ad
 * and loading state come from an activity-scoped CustomizationViewModel.
 */
package app.customization;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.privolor.keyboard.R;
import com.privolor.keyboard.theme.activation.ActivationUtils;
import com.privolor.keyboard.theme.activation.ThemeActivationActivity;
import com.privolor.keyboard.theme.activation.ViewSoundFontOption;
import com.privolor.keyboard.theme.activation.WallpaperStepFragment;
import com.privolor.keyboard.theme.activation.onescreen.home.OneHomeViewModel;

import io.reactivex.Observable;
import io.reactivex.Single;

import app.promo.AppUrls;
import app.promo.ConfigViewModel;
import app.promo.EventBus;

import analytics.AnalyticsEvent;
import app.settings.ThemeDiskManager;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import config.AppConfig;
import onescreen.activation.InterstitialViewModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ads.nativead.AdmobNativePresenter;
import ads.nativead.NativeAdWrapper;

public class CustomizationFragment extends Fragment {

    /**
     * Despite the names, onViewCreated fills this from the sounds array and appends it to
     * soundList.
     */
    String[] fontNames;
    /**
     * Despite the names, onViewCreated fills this from the fonts array and uses it to build
     * fontList.
     */
    String[] soundNames;
    List<String> fontList;
    List<String> soundList;
    /**
     * Current font and sound, seeded from saved preferences in onViewCreated and updated by
     * applyFont and applySound.
     */
    Selection selection = new Selection();

    /**
     * Maps each option name to its view so applyFont and applySound can toggle the active state;
     * it must be filled before either is called.
     */
    HashMap<String, ViewSoundFontOption> fontOptions = new HashMap<String, ViewSoundFontOption>();
    HashMap<String, ViewSoundFontOption> soundOptions = new HashMap<String, ViewSoundFontOption>();
    LinearLayout soundScroll;
    LinearLayout fontScroll;
    /**
     * Option name to SoundPool sample id, filled by loadSound and emptied whenever the pool is
     * released.
     */
    private HashMap<String, Integer> soundIds = new HashMap<String, Integer>();
    private SoundPool soundPool;
    private FirebaseAnalytics analytics;
    private VideoView videoView;
    private View hideBlackView;
    private ImageView wallpaperThumb;
    private View loadingVideoView;
    private InterstitialViewModel activationModel;
    private CustomizationViewModel viewModel;
    private ViewGroup nativeAdContainer;
    private AdmobNativePresenter nativeAdInflater;
    private ViewGroup loadingContainer;

    private void hideWallpaperThumb() {
        if (wallpaperThumb != null) {
            wallpaperThumb.setVisibility(View.GONE);
        }
    }

    private void hideVideo() {
        if (videoView == null) {
            return;
        }
        videoView.setVisibility(View.GONE);
    }

    /**
     * Builds one option view per list entry, registers it in optionHashMap and wires its click to
     * apply and log the choice. Every item except the last gets a right margin, so with three
     * items the margins are margin, margin, 0.
     */
    private void addSoundFontOptions(int margin, LinearLayout horizontalScroll, HashMap<String, ViewSoundFontOption> optionHashMap, List<String> fontList, final boolean isFont) {
        for (int j = 0; j < fontList.size(); j++) {
            final String item = fontList.get(j);
            ViewSoundFontOption soundOption = new ViewSoundFontOption(getContext());
            if (isFont) {
                soundOption.setFontName(item);
            } else {
                soundOption.setSound(item);
            }
            optionHashMap.put(item, soundOption);
            ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, j != fontList.size() - 1 ? margin : 0, 0);
            horizontalScroll.addView(soundOption, lp);
            soundOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFont) {
                        applyFont(item);
                        Bundle params = new Bundle();
                        params.putString("Custom_Font", "Click");
                        analytics.logEvent("Customization", params);
                    } else {
                        applySound(item, true);
                        Bundle params = new Bundle();
                        params.putString("Custom_Sound", "Click");
                        analytics.logEvent("Customization", params);
                    }
                }
            });
            if (!isFont) {
                // Turns off the system click sound on sound options so it does not play over the
                // sample being previewed.
                soundOption.setSoundEffectsEnabled(false);
            }
        }
    }

    /**
     * "noSound" is the sentinel entry meaning no key sound, so it is never loaded or played.
     */
    private boolean hasSound(String sound) {
        return !"noSound".equals(sound);
    }

    private static Drawable loadDrawable(String baseDir, String fileName) throws Exception {
        return Drawable.createFromPath(baseDir + fileName);
    }

    private static void logPreviewShown(Boolean item) throws Exception {
        Log.d("FCustomization", "showPreview - preview displayed");
    }

    private static void logPreviewError(Throwable item) throws Exception {
        Log.e("FCustomization", "showPreview", item);
    }

    /**
     * Loads every real sound into the current pool; onResume calls it right after resetSoundPool
     * because releasing the pool clears soundIds.
     */
    private void preloadSounds() {
        for (int j = 0; j < soundList.size(); j++) {
            String item = soundList.get(j);
            if (hasSound(item)) {
                loadSound(getContext(), item);
            }
        }
    }

    /**
     * Marks only the matching option active and saves the font under both preference files. Every
     * fontList entry must have a view in fontOptions, which is why onViewCreated builds the
     * options before calling this.
     */
    private void applyFont(String font) {
        selection.fontName = font;
        for (String option : fontList) {
            boolean isChecked = font.equals(option);
            fontOptions.get(option).setActive(isChecked);
        }
        getSelectionPrefs(getContext()).edit().putString("font.settings.custom.selection", font).apply();
        getContext().getSharedPreferences("config." + AppConfig.APP_PACKAGE + "." + getThemeShortname(), Context.MODE_PRIVATE).edit().putString("font", font).apply();
    }

    public static SharedPreferences getSelectionPrefs(Context context) {
        return context.getSharedPreferences("pref_custom_selections", Context.MODE_PRIVATE);
    }

    /**
     * Same flow as applyFont for sounds, optionally playing the sample. If the sound has no loaded
     * id, the null Integer fails when passed to playSound; that and any other failure lands in the
     * catch and is reported to Crashlytics with the sound name.
     */
    private void applySound(String sound, boolean play) {
        try {
            selection.soundName = sound;
            for (String option : soundList) {
                boolean isChecked = sound.equals(option);
                soundOptions.get(option).setActive(isChecked);
            }
            getContext().getSharedPreferences("pref_custom_selections", Context.MODE_PRIVATE).edit().putString("sound.settings.custom.selection", sound).apply();
            getContext().getSharedPreferences("config." + AppConfig.APP_PACKAGE + "." + getThemeShortname(), Context.MODE_PRIVATE).edit().putString("sound", sound).apply();
            if (play && hasSound(sound)) {
                Integer id = soundIds.get(sound);
                playSound(id);
            }
        } catch (Exception e) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.setCustomKey("selectedSound", sound);
            crashlytics.recordException(e);
        }
    }

    private void releaseSoundPool() {
        try {
            // soundIds is cleared even when there is no pool, so stale sample ids from a released
            // pool are never reused.
            soundIds.clear();
            if (soundPool == null) return;
            this.soundPool.release();
            this.soundPool = null;
        } catch (Exception e) {
            Log.e("FCustomization", "releaseSoundPool", e);
        }
    }

    /**
     * Sizes the video view to the screen width with a fixed aspect ratio, streams the theme's mp4
     * and shows the loading overlay until rendering starts. Example: a 1080 px wide screen gives a
     * height of 1080 / 1.3709677, truncated to 787.
     */
    private void initVideo(View v, String name) {
        videoView = v.findViewById(R.id.fragment_customization_video_view);
        hideBlackView = v.findViewById(R.id.fragment_customization_hide_black_video);
        wallpaperThumb = v.findViewById(R.id.fragment_customization_imgWallpaperThumb);
        loadingVideoView = v.findViewById(R.id.fragment_customization_loadingVideoView);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = (int) (width / 1.3709677f);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(layoutParams);
        Uri videoUri = Uri.parse(AppUrls.videosUrl + name + ".mp4");
        Log.d("FCustomization", AppUrls.videosUrl + name + ".mp4");
        videoView.setVideoURI(videoUri);
        videoView.setZOrderOnTop(false);
        showVideo();
        videoView.setOnPreparedListener(preparedListener);
        // On a playback error the video and overlay are removed and the static wallpaper preview
        // is shown instead; returning true marks the error as handled.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("FCustomization", "what: " + what + " extra: " + extra);
                hideVideo();
                hideLoadingViews();
                showWallpaperPreview();
                return true;
            }
        });
        hideWallpaperThumb();
        showLoadingViews();
    }

    /**
     * Tries preview_img.jpg, then preview_img.png, in the downloaded theme folder. If neither
     * exists, first("") leaves the extension off the path; any error in that chain switches to
     * WallpaperStepFragment's drawable loader for the same theme. The work runs on the io
     * scheduler and the view update on the main thread.
     */
    private Observable<Boolean> loadPreview(String theme) {
        String baseDir = ThemeDiskManager.getBaseDir(getContext(), "downloadedThemes/").getAbsolutePath() + File.separator + AppConfig.APP_PACKAGE + "." + theme
                + File.separator;
        String preview = baseDir + "preview_img";
        return Observable.just(".jpg", ".png")
                .filter(WallpaperStepFragment.createFileExistsPredicate(preview))
                .first("")
                .map(imagePath -> {
                    return loadDrawable(preview, imagePath);
                })
                .toObservable()
                .onErrorResumeNext(Single.just(AppConfig.APP_PACKAGE + "." + theme)
                        .map(WallpaperStepFragment.createDrawableLoader(getContext(), "preview_img"))
                        .toObservable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Drawable, Boolean>() {
                    @Override
                    public Boolean apply(Drawable item) throws Exception {
                        // A null drawable becomes an error, so it reaches logPreviewError instead
                        // of clearing the thumbnail.
                        if (item == null) {
                            throw new FileNotFoundException("Could not load image " + preview);
                        }
                        wallpaperThumb.setImageDrawable(item);
                        wallpaperThumb.setVisibility(View.VISIBLE);
                        ((RelativeLayout) wallpaperThumb.getParent()).setBackgroundColor(Color.TRANSPARENT);
                        return true;
                    }
                });
    }

    private void showLoadingViews() {
        if (loadingVideoView != null) {
            loadingVideoView.setVisibility(View.VISIBLE);
        }
        if (hideBlackView != null) {
            hideBlackView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingViews() {
        if (loadingVideoView != null) {
            loadingVideoView.setVisibility(View.GONE);
        }
        if (hideBlackView != null) {
            hideBlackView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns early when the view was never looked up; the result only goes to the log, and the
     * subscription is not kept.
     */
    private void showWallpaperPreview() {
        if (wallpaperThumb == null)
            return;
        String theme = getThemeShortname();
        loadPreview(theme)
                .subscribe(item -> logPreviewShown(item),
                        item -> logPreviewError(item));
    }

    private void showVideo() {
        if (videoView == null) {
            return;
        }
        videoView.setVisibility(View.VISIBLE);
    }

    /**
     * Logs the apply-theme step and asks the activation activity, through the event bus, to launch
     * theme activation.
     */
    private final View.OnClickListener applyThemeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle params = new Bundle();
            params.putString("third_step", "apply_theme");
            AnalyticsEvent.logEventWithParams("activation_steps", params);
            EventBus.instance.post(new ThemeActivationActivity.ActivationLauncher());
        }
    };

    private final View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The back arrow advances through the shared InterstitialViewModel's continue handler.
            activationModel.onContinueClicked();
        }
    };


    /**
     * Loops the video and waits for rendering to start, or for buffering to end while playing,
     * before hiding the overlay and the still thumbnail, so no black frame shows.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            Log.d("FCustomization", "onPrepared");
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    Log.d("FCustomization", "onInfo what " + what + " extra " + extra);
                    if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                        hideLoadingViews();
                        hideWallpaperThumb();
                        return true;
                    } else if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what) {
                        if (videoView.isPlaying()) {
                            hideLoadingViews();
                            hideWallpaperThumb();
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity so this screen shares the same instance with the other activation
        // steps.
        activationModel = ViewModelProviders.of(getActivity())
                .get(InterstitialViewModel.class);
    }

    private String getThemeShortname() {
        // Returns null when the fragment has no arguments, and an empty string when the shortname
        // extra is missing.
        return getArguments() != null ? getArguments().getString("extra_theme_shortname", "") : null;
    }
    
    /**
     * Static so other components can read the saved font without this fragment; defaultFont is
     * returned if nothing was saved.
     */
    public static String getSavedFont(Context context, String defaultFont) {
        return getSelectionPrefs(context).getString("font.settings.custom.selection", defaultFont);
    }

    public static String getSavedSound(Context context, String defaultSound) {
        return getSelectionPrefs(context).getString("sound.settings.custom.selection", defaultSound);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onescreen_customization, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing here frees the audio resources while in the background; onResume rebuilds the
        // pool.
        releaseSoundPool();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("FCustomization", "onResume");
        // Rebuilds the pool and reloads every sample, because onPause released the previous one.
        resetSoundPool();
        preloadSounds();
        if (videoView != null) {
            showVideo();
            // Restarts the video after returning to the screen, with the overlay shown until the
            // info listener reports rendering.
            if (!videoView.isPlaying()) {
                showLoadingViews();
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("FCustomization", "onViewCreated");
        analytics = FirebaseAnalytics.getInstance(getActivity());
        nativeAdContainer = view.findViewById(R.id.native_ad_container);
        ImageButton backButton = view.findViewById(R.id.fragment_customization_arrow_back);
        backButton.setOnClickListener(backListener);
        Button applyTheme = view.findViewById(R.id.fragment_customization_apply_theme);
        applyTheme.setOnClickListener(applyThemeListener);
        fontScroll = view.findViewById(R.id.horizontalScrollFont);
        soundScroll = view.findViewById(R.id.horizontalScrollSound);
        // fontList starts with the default font string, then adds every array entry that differs
        // from it ignoring case, so it appears once and first. Example: "Roboto" with ["roboto",
        // "Arial"] gives ["Roboto", "Arial"].
        soundNames = getResources().getStringArray(R.array.fonts);
        fontList = new ArrayList<String>();
        fontList.add(getResources().getString(R.string.font));
        for (String string : soundNames) {
            if (!string.toLowerCase().equals(fontList.get(0).toLowerCase())) {
                fontList.add(string);
            }
        }

        fontNames = getResources().getStringArray(R.array.sounds);
        soundList = new ArrayList<String>();
        soundList.add("noSound");
        // the key sound is only offered when its asset can be loaded
        if (soundPool == null) {
            createSoundPool();
        }
        // A sample id of 0 means the asset failed to load, so "key.ogg" is listed only when it
        // loaded.
        int soundId = 0;
        try {
            AssetFileDescriptor afd = getContext().getResources().getAssets().openFd("key.ogg");
            soundId = soundPool.load(afd, 1);
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (soundId != 0) {
            soundList.add("key.ogg");
        }
        if (soundList.isEmpty()) {
            soundList = Arrays.asList(getResources().getStringArray(R.array.sounds));
        } else {
            for (String fontName : fontNames) {
                soundList.add(fontName);
            }
        }
        selection.fontName = getSavedFont(getContext(), fontList.get(0));
        // The default sound is "key.ogg" at index 1 when it loaded, otherwise "noSound" at index
        // 0.
        if (soundId != 0) {
            selection.soundName = getSavedSound(getContext(), soundList.get(1));
        } else {
            selection.soundName = getSavedSound(getContext(), soundList.get(0));
        }

        Log.d("FCustomization", "sounds_local_array " + fontNames.length);
        Log.d("FCustomization", "fonts_local_array " + soundNames.length);
        Log.d("FCustomization", "fonts_list " + fontList);
        Log.d("FCustomization", "sounds_list " + soundList);
        // 16 dp converted to pixels for the current screen density, used as the gap between
        // options.
        int defaultMarginDp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getContext().getResources().getDisplayMetrics());

        // Each row must be built before it is applied, because applyFont and applySound look up
        // views in the option maps.
        addSoundFontOptions(defaultMarginDp, fontScroll, fontOptions, fontList, true);
        applyFont(selection.fontName);
        addSoundFontOptions(defaultMarginDp, soundScroll, soundOptions, soundList, false);
        applySound(selection.soundName, false);

        Bundle params = new Bundle();
        params.putString("Screen", "Customization");
        analytics.logEvent("Show_Screen", params);
        if (ActivationUtils.isNetworkAvailable(getActivity())) {
            initVideo(view, getThemeShortname());
        } else {
            // Offline, only the thumbnail is looked up, so the video fields stay null and the null
            // checks in the show and hide helpers skip them.
            wallpaperThumb = view.findViewById(R.id.fragment_customization_imgWallpaperThumb);
            showWallpaperPreview();
        }
        loadingContainer = view.findViewById(R.id.fragment_customization_loading);
        loadingContainer.setVisibility(View.GONE);
        // The view model is bound only on first creation; after a state restore these observers
        // are not attached and viewModel stays null.
        if (getActivity() != null && savedInstanceState == null) {
            ConfigViewModel configViewModel = ViewModelProviders.of(getActivity()).get(ConfigViewModel.class);
            OneHomeViewModel homeViewModel = ViewModelProviders.of(getActivity())
                    .get(OneHomeViewModel.class);
            viewModel = ViewModelProviders.of(getActivity()).get(CustomizationViewModel.class);
            viewModel.setAdClosed(configViewModel.isLoading());
            viewModel.setHomeViewModel(homeViewModel);
            viewModel.bindHomeViewModel();
            // loadNativeAd must run before getNativeAd, because the loader it creates is the
            // LiveData observed next.
            viewModel.loadNativeAd();
            viewModel.getNativeAd().observe(getViewLifecycleOwner(), nativeAd -> addNativeAd(nativeAd));
            viewModel.getShowLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    Log.d("FCustomization", "getShowLoading - onChanged " + aBoolean);
                    setContainerVisible(aBoolean.booleanValue());
                }
            });
        }
        nativeAdInflater = new AdmobNativePresenter(getContext());
    }

    @TargetApi(21)
    protected void createSoundPool() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
        this.soundPool = new SoundPool.Builder().setAudioAttributes(audioAttributes).build();
    }

    protected void resetSoundPool() {
        if (this.soundPool != null) {
            releaseSoundPool();
        }
        createSoundPool();
    }

    /**
     * Names already in soundIds are skipped; only non-zero sample ids are kept, so a failed load
     * leaves the name unplayable.
     */
    protected void loadSound(Context context, String name) {
        int sampleId = 0;
        if (!soundIds.containsKey(name)) {
            try {
                AssetFileDescriptor afd = context.getResources().getAssets().openFd(name);
                sampleId = this.soundPool.load(afd, 1);
                afd.close();
            } catch (IOException e) {
                Log.e("FCustomization", "loadSoundAsset", e);
            }
            if (sampleId != 0) {
                soundIds.put(name, sampleId);
            }
        }
    }

    protected boolean playSound(int id) {
        // Plays at half volume on both channels with priority 1, no loop and normal rate;
        // SoundPool returns stream id 0 on failure, hence the > 0 check.
        int streamId = this.soundPool.play(id, 0.5f, 0.5f, 1, 0, 1.0f);
        Log.d("FCustomization", "doPlay " + id + " streamId " + streamId);
        return streamId > 0;
    }

    /**
     * Adds only the first ad delivered: a null ad, a missing container or one that already has a
     * child is skipped.
     */
    private void addNativeAd(NativeAdWrapper nativeAd) {
        if (nativeAd == null) {
            return;
        }
        if (nativeAdContainer == null) {
            return;
        }
        if (nativeAdContainer.getChildCount() > 0) {
            return;
        }
        View adView = nativeAdInflater.createAdView(nativeAd.adMobAd, R.layout.admob_native_content_icon_head_cta);
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(adView);
    }

    private void setContainerVisible(boolean visible) {
        // Driven by the view model's showLoading; the container starts hidden in onViewCreated.
        loadingContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Mutable holder for the current font and sound choice.
     */
    public static class Selection {
        public String soundName;
        public String fontName;
    }
}
