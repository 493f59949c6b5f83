/*
 * Runs a theme setup screen: it previews the theme, offers rows of font and sound options, and
 * moves on to the next step. With a network connection it streams a looping preview video; without
 * one it loads a preview image from the theme's download folder on a background thread. Tapping an
 * option stores the choice in a shared preferences file and in a per-theme config file; tapping a
 * sound also plays it from a SoundPool that is rebuilt in onResume and released in onPause. The
 * next button asks the view model to show an interstitial and posts NextStepEvent itself only when
 * none was shown. onResume also posts that event when the view model's pending action is
 * GO_TO_SET_WALLPAPER.
 */
package com.privolor.keyboard.theme.activation;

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
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.privolor.keyboard.R;

import app.promo.AppUrls;
import app.promo.ConfigViewModel;
import app.promo.NativeAdHelper;
import app.settings.ThemeDiskManager;
import app.util.GlobalEventBus;
import analytics.AnalyticsEvent;
import config.AppConfig;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import io.reactivex.functions.Predicate;

public class CustomizationFragment extends Fragment {

    /**
     * Returns defaultValue when no font has been stored yet; static so other code can read the
     * choice without this fragment.
     */
    public static String getSavedFontSelection(Context context, String defaultValue) {
        return getCustomPreferences(context).getString("font.settings.custom.selection", defaultValue);
    }

    /**
     * The static getters and applySoundSelection all read and write this same private file.
     */
    public static SharedPreferences getCustomPreferences(Context context) {
        return context.getSharedPreferences(PREF_CUSTOM_SELECTIONS, Context.MODE_PRIVATE);
    }

    public static String getSavedSoundSelection(Context context, String defaultValue) {
        return getCustomPreferences(context).getString("sound.settings.custom.selection", defaultValue);
    }

    private void releaseSoundPool() {
        try {
            // The map is emptied before the null check because its ids belong to the pool being
            // released and would mean nothing in a new pool; loadSoundAsset skips names already in
            // the map, so stale entries would block reloading.
            this.soundStreamIds.clear();
            if (this.soundPool == null) {
                return;
            }
            this.soundPool.release();
            this.soundPool = null;
        } catch (Exception e) {
            Log.e(TAG, "releaseSoundPool", e);
        }
    }

    /**
     * Current choices, updated by applyFontSelection and applySoundSelection.
     */
    Selection selection = new Selection();
    private static final String PREF_CUSTOM_SELECTIONS = "pref_custom_selections";
    /**
     * These keys must match the literal strings in getSavedFontSelection and
     * getSavedSoundSelection.
     */
    private static final String SELECTED_FONT = "font.settings.custom.selection";
    private static final String SELECTED_SOUND = "sound.settings.custom.selection";
    public static final String EXTRA_THEME_SHORTNAME = "extra_theme_shortname";
    private static final String TAG = "FCustomization";

    LinearLayout soundScrollLayout;
    LinearLayout fontScrollLayout;
    Button nextButton;
    /**
     * Holds the preview-image subscription; cleared in onDestroyView.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    String[] fontNames;
    List<String> fontList;
    private String nextLabel;

    public static class Selection {
        public String fontName;
        public String soundName;
    }

    private void setUpPreview(View view) {
        // Online: stream the video, with visibility switched later by the prepared and error
        // listeners. Offline: show a locally stored preview image instead.
        if (ActivationUtils.isNetworkAvailable(getContext())) {
            setUpVideoView(view, getThemeShortName());
            videoView.start();
        } else {
            wallpaperThumbView = (ImageView) view.findViewById(R.id.imgWallpaperThumb);
            // Load errors are only logged; the disposable is kept so onDestroyView can cancel a
            // load still in progress.
            disposables.add(loadPreviewImage(getThemeShortName()).subscribe(ok -> {}, e -> Log.e(TAG, "loadPreviewImage", e)));
        }
    }

    private Observable<Boolean> loadPreviewImage(String themeShortName) {
        // The prefix has the form <base dir>/<themePrefix>.<shortName>/preview_img, and a file
        // suffix is added below.
        String previewPathPrefix = ThemeDiskManager.getBaseDir(getContext(), "downloadedThemes/").getAbsolutePath() + File.separator + AppConfig.themePrefix + "." + themeShortName + File.separator + "preview_img";

        // Tries ".jpg" before ".png", and the first existing file wins. If neither exists,
        // first("") yields the bare prefix. The file checks and decoding run on the io scheduler
        // and the view updates on the main thread. In RxJava 2 a null drawable from the map ends
        // the stream with an error, which setUpPreview logs.
        return Observable.fromArray(".jpg", ".png")
                .filter(fileExistsPredicate(previewPathPrefix))
                .first("")
                .map(suffix -> Drawable.createFromPath(previewPathPrefix + suffix))
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(drawable -> {
                    if (drawable == null) {
                        throw new FileNotFoundException("Could not load image " + previewPathPrefix);
                    }
                    ImageView img = wallpaperThumbView.findViewById(R.id.imgWallpaperThumb);
                    // The parent is cast to RelativeLayout, so the layout must keep that parent
                    // type or the cast throws inside the stream.
                    img.setImageDrawable(drawable);
                    img.setVisibility(View.VISIBLE);
                    ((RelativeLayout) img.getParent()).setBackgroundColor(Color.TRANSPARENT);
                })
                .map(d -> true);
    }

    /**
     * Appends each candidate suffix to the fixed prefix; runs on the io thread because it touches
     * the file system.
     */
    private static Predicate<String> fileExistsPredicate(final String prefix) {
        return new Predicate<String>() {
            public boolean test(String path) throws Exception {
                File f = new File(prefix + path);
                return f.exists();
            }
        };
    }

    private ImageView thumbnailView, wallpaperThumbView;
    private View loadingView;
    private VideoView videoView;
    private View blackVideoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must contain every id looked up in onViewCreated and setUpVideoView.
        return inflater.inflate(R.layout.fragment_step_1, container, false);
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending preview load so it cannot touch views after they are destroyed;
        // clear() leaves the container usable if the view is created again.
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pool is released whenever the fragment is not in the foreground, and onResume builds
        // a new one.
        releaseSoundPool();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Order matters: the new pool must exist before loadSounds loads into it. Because release
        // emptied soundStreamIds, every sound is loaded again; this also replaces the pool built
        // in onViewCreated.
        resetSoundPool();
        loadSounds();
        // The action is reset before advancing so a later resume does not advance again. The post
        // runs the event after onResume returns.
        if (viewModel.getNextAction() == InterstitialsV1ViewModel.NextAction.GO_TO_SET_WALLPAPER) {
            viewModel.resetNextAction();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    GlobalEventBus
                            .getBus()
                            .post(new ViewStep.NextStepEvent());
                }
            });
            Bundle bundle = new Bundle();
            bundle.putString("label", "goto_set_wallpaper");
            bundle.putString("text", nextLabel);
            AnalyticsEvent.logEventWithParams("buttonClick", bundle);

        }

        // Logged on every resume, including the one that advances straight to the next step.
        Bundle bundle = new Bundle();
        bundle.putString("Screen", "s1");
        AnalyticsEvent.logEventWithParams("Show_Screen", bundle);
    }

    InterstitialsV1ViewModel viewModel;
    private Handler mainHandler;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");

        // Main-thread handler used by onResume to defer the step event.
        mainHandler = new Handler(Looper.getMainLooper());
        fontScrollLayout = view.findViewById(R.id.horizontalScrollFont);
        soundScrollLayout = view.findViewById(R.id.horizontalScrollSound);
        nextButton = view.findViewById(R.id.step_one_next);
        nextLabel = getString(R.string.next_button_label);
        nextButton.setText(nextLabel);

        final ConfigViewModel configViewModel = ViewModelProviders.of(getActivity()).get(ConfigViewModel.class);
        viewModel = ViewModelProviders.of(getActivity()).get(InterstitialsV1ViewModel.class);
        // The loading state is read once here. The click listener uses this snapshot, not the
        // state at click time.
        final boolean loading = configViewModel.isLoading();
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean interstitialShown;
                if (loading) {
                    interstitialShown = viewModel.showWallpaperAd(getActivity());
                } else {
                    interstitialShown = viewModel.showWallpaperAltAd(getActivity());
                }
                // When an interstitial was shown, nothing is posted here and the click is not
                // logged.
                if (!interstitialShown) {
                    GlobalEventBus
                            .getBus()
                            .post(new ViewStep.NextStepEvent());
                    Bundle bundle = new Bundle();
                    bundle.putString("label", "goto_set_wallpaper");
                    bundle.putString("text", nextLabel);
                    AnalyticsEvent.logEventWithParams("buttonClick", bundle);
                }
            }
        });
        setUpPreview(view);

        // The list starts with the R.string.font entry, followed by every array entry that differs
        // from it ignoring case. For example, "Default" with array ["default","Serif"] gives
        // ["Default","Serif"].
        fontNames = getResources().getStringArray(R.array.fonts);
        fontList = new ArrayList<>();
        fontList.add(getResources().getString(R.string.font));
        for (String fontName : fontNames) {
            if (!fontName.toLowerCase().equals(fontList.get(0).toLowerCase()))
                fontList.add(fontName);
        }

        soundNames = getResources().getStringArray(R.array.sounds);
        soundList = new ArrayList<>();
        // Placeholder meaning no sound; isSoundEnabled and loadSounds skip it.
        soundList.add("noSound");

        String keyFileName = "key.ogg";
        int keySound = 0;
        // A pool must exist for the probe below: key.ogg is listed only if SoundPool.load returns
        // a non-zero id. On IOException, keySound stays 0.
        resetSoundPool();
        try {
            AssetFileDescriptor afd = getContext().getResources().getAssets().openFd(keyFileName);
            keySound = soundPool.load(afd, 1);
            afd.close();
        } catch (IOException e) {
            Log.v(TAG, "load sound " + keyFileName, e);

        }
        if (keySound != 0)
            soundList.add(keyFileName);

        if (soundList.isEmpty())
            soundList = Arrays.asList(getResources().getStringArray(R.array.sounds));
        else {
            // The names from R.array.sounds follow the placeholder and, when present, key.ogg.
            for (String soundName : soundNames)
                soundList.add(soundName);
        }


        // Uses the saved font, or the first list entry when none is saved.
        selection.fontName = getSavedFontSelection(getContext(), fontList.get(0));

        // The default sound is key.ogg when it loaded (index 1), otherwise "noSound". For
        // ["noSound","key.ogg","a.ogg"] the default is "key.ogg".
        if (keySound != 0)
            selection.soundName = getSavedSoundSelection(getContext(), soundList.get(1));
        else
            selection.soundName = getSavedSoundSelection(getContext(), soundList.get(0));


        Log.d(TAG, "sounds_local_array " + soundNames.length);
        Log.d(TAG, "fonts_local_array " + fontNames.length);
        Log.d(TAG, "fonts_list " + fontList);
        Log.d(TAG, "sounds_list " + soundList);

        // 16dp in pixels, e.g. 32 px at density 2.0.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getContext().getResources().getDisplayMetrics());
        // The option views must exist before applyFontSelection, which looks each list name up in
        // the map. A saved name missing from the list leaves every option inactive but is still
        // written back.
        addOptionViews(margin, fontScrollLayout, fontOptions, fontList, true);
        applyFontSelection(selection.fontName);

        addOptionViews(margin, soundScrollLayout, soundOptions, soundList, false);
        // play is false, so restoring the selection makes no sound.
        applySoundSelection(selection.soundName, false);

        // add native ad banner
        NativeAdHelper nativeAdHelper = new NativeAdHelper(getActivity(), view, "", R.layout.fb_nativead_banner);
        nativeAdHelper.loadAd();
    }

    private void setUpVideoView(View view, String themeShortname) {
        videoView = (VideoView) view.findViewById(R.id.keyboardVV);
        blackVideoView = view.findViewById(R.id.step_2_hide_black_video);
        thumbnailView = (ImageView) view.findViewById(R.id.imgWallpaperThumb);
        loadingView = view.findViewById(R.id.loadingVideoView);

        float desiredVideoHeight = getResources().getDimension(R.dimen.lw_video_player_height);
        // The height is rounded first, and the width follows from the 0.822 ratio. For example, a
        // height of 200 px gives a width of 243.3, rounded to 243.
        float videoHeight = Math.round(desiredVideoHeight);

        float computedWidth = videoHeight / 0.822f;
        int videoWidth = Math.round(computedWidth);

        Log.d(TAG, "setUpVideoView - desiredVideoHeight " + desiredVideoHeight + " computedWidth " + computedWidth +
                " width " +
                videoWidth + " height " + videoHeight);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(videoWidth, (int) videoHeight);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(lp);

        // The URL is AppUrls.videosUrl followed by the theme short name and ".mp4".
        Uri videoFileUri = Uri.parse(AppUrls.videosUrl + themeShortname + ".mp4");
        Log.d(TAG, AppUrls.videosUrl + themeShortname + ".mp4");
        videoView.setVideoURI(videoFileUri);
        videoView.setZOrderOnTop(false);
        showVideoView();
        videoView.setOnPreparedListener(preparedListener);
        // On error the thumbnail replaces the video. Returning true marks the error as handled, so
        // the VideoView does not run its own error handling.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d(TAG, "what: " + what + " extra: " + extra);
                hideVideoView();
                hideLoadingViews();
                showThumbnail();
                return true;
            }
        });

        // The thumbnail stays hidden and the loading views stay shown until the first frame
        // renders or an error occurs.
        hideThumbnailView();
        showLoadingViews();
    }

    private void hideThumbnailView() {
        // Null checks are needed because these views are only looked up in setUpVideoView, which
        // the offline path never calls.
        if (thumbnailView != null)
            thumbnailView.setVisibility(View.GONE);
    }
    private void showThumbnail() {
        if (thumbnailView != null)
            thumbnailView.setVisibility(View.VISIBLE);
    }

    private void hideLoadingViews() {
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
        if (blackVideoView != null)
            blackVideoView.setVisibility(View.GONE);
    }
    private void showLoadingViews() {
        if (loadingView != null)
            loadingView.setVisibility(View.VISIBLE);
        if (blackVideoView != null)
            blackVideoView.setVisibility(View.VISIBLE);
    }

    private void hideVideoView() {
        if (videoView == null)
            return;
        videoView.setVisibility(View.GONE);
    }
    private void showVideoView() {
        if (videoView == null)
            return;
        videoView.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the video loop and waits for the first rendered frame before removing the loading
     * overlay.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

        public void onPrepared(MediaPlayer mp) {
            Log.d(TAG, "onPrepared");
            mp.setLooping(true);
            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    Log.d(TAG, "onInfo what " + what + " extra " + extra);
                    // Only the first-frame event hides the overlays; other info codes return false
                    // and are left to the player.
                    if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                        hideLoadingViews();
                        hideThumbnailView();
                        return true;
                    }
                    return false;
                }
            });
        }
    };

    List<String> soundList;
    String[] soundNames;

    /**
     * Keyed by option name. If a name appears twice, both views are added to the layout, but only
     * the last one stays reachable through the map.
     */
    HashMap<String, ViewSoundFontOption> fontOptions = new HashMap<>();
    HashMap<String, ViewSoundFontOption> soundOptions = new HashMap<>();

    private void addOptionViews(final int margin, LinearLayout layout, HashMap<String, ViewSoundFontOption> options,
                                List<String> items, final boolean isFont) {
        int numItems = items.size();
        for (int i = 0; i < numItems; i++) {
            final String name = items.get(i);
            ViewSoundFontOption option = new ViewSoundFontOption(getContext());
            if (isFont)
                option.setFontName(name);
            else
                option.setSound(name);

            options.put(name, option);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Every item except the last gets a right margin, so 3 items get margins m, m and 0.
            layoutParams.setMargins(0, 0, i != numItems - 1 ? margin : 0, 0);
            layout.addView(option, layoutParams);

            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFont) {
                        applyFontSelection(name);
                        Bundle bundle = new Bundle();
                        bundle.putString("Custom_Font", "Click");
                        AnalyticsEvent.logEventWithParams("Customization", bundle);
                    } else {
                        applySoundSelection(name, true);
                        Bundle bundle = new Bundle();
                        bundle.putString("Custom_Sound", "Click");
                        AnalyticsEvent.logEventWithParams("Customization", bundle);
                    }
                }
            });
            if (!isFont) {
                // Stops the view's own click sound from playing over the previewed sound.
                option.setSoundEffectsEnabled(false);
            }
        }
    }

    private boolean isSoundEnabled(String soundName) {
        return !"noSound".equals(soundName);
    }

    /**
     * Loads every entry except the placeholder; names already loaded are skipped inside
     * loadSoundAsset.
     */
    private void loadSounds() {
        for(int i = 0; i < soundList.size(); i++) {
            String soundName = soundList.get(i);
            if(isSoundEnabled(soundName)) {
                loadSoundAsset(getContext(), soundName);
            }
        }
    }

    private void applyFontSelection(String fontName) {
        selection.fontName = fontName;
        for (String name : fontList) {
            boolean selected = fontName.equals(name);
            // Every listed option is set active or inactive, so exactly one is highlighted when
            // the chosen name is in the list.
            fontOptions.get(name).setActive(selected);
        }
        getCustomPreferences(getContext()).edit().putString(SELECTED_FONT, fontName).apply();

        // The per-theme file is named "config.<themePrefix>.<shortName>". Without fragment
        // arguments the short name is null, so the name ends in "null".
        String prefsName = "config." + AppConfig.themePrefix + "." + getThemeShortName();
        SharedPreferences preferences = getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        preferences.edit().putString("font", fontName).apply();
    }

    private void applySoundSelection(String soundName, boolean play) {
        selection.soundName = soundName;

        for (String name : soundList) {
            boolean selected = soundName.equals(name);
            soundOptions.get(name).setActive(selected);
        }
        getContext().getSharedPreferences(PREF_CUSTOM_SELECTIONS, Context.MODE_PRIVATE).edit()
                .putString(SELECTED_SOUND, soundName)
                .apply();

        String prefsName = "config." + AppConfig.themePrefix + "." + getThemeShortName();
        SharedPreferences preferences = getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        preferences.edit().putString("sound", soundName).apply();

        // Plays only on a user tap, only for a real sound, and only when its asset loaded. A
        // loaded id has to exist in soundStreamIds.
        if (play && isSoundEnabled(soundName) && soundStreamIds.containsKey(soundName))
            playSound(soundStreamIds.get(soundName));
    }

    private String getThemeShortName() {
        // Returns "" when the argument is missing but null when there is no arguments bundle at
        // all.
        return getArguments() != null ? getArguments().getString(EXTRA_THEME_SHORTNAME, "") : null;
    }

    //SoundPool
    private SoundPool soundPool;
    /**
     * Maps asset name to the sample id returned by SoundPool.load (not a stream id); playSound
     * takes these ids.
     */
    private HashMap<String, Integer> soundStreamIds = new HashMap<>();

    /**
     * SoundPool.Builder and AudioAttributes need API 21.
     */
    @TargetApi(21)
    protected void createSoundPool() {
        android.media.AudioAttributes audioAttr = new android.media.AudioAttributes.Builder()
                .setUsage(android.media.AudioAttributes.USAGE_GAME)
                .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttr)
                    .build();
    }

    protected void resetSoundPool() {
        // Always ends with a new pool; any old one is released first, which also empties
        // soundStreamIds.
        if (soundPool != null)
            releaseSoundPool();

            createSoundPool();

    }

    protected boolean playSound(int soundId) {
        float fVolume = 0.5f;
        int loop = 0;
        float rate = 1.0f;
        // Plays at half volume on both channels, priority 1, no loop, normal rate. SoundPool
        // returns stream id 0 on failure, so any result of 0 or below gives false.
        int streamId = soundPool.play(soundId,
                fVolume, fVolume,
                1,
                loop,
                rate
        );
        Log.d(TAG, "doPlay " + soundId + " streamId " + streamId);
        if (streamId <= 0)
            return false;
        return true;
    }

    protected void loadSoundAsset(Context context, String aName) {
        // Already loaded into the current pool. A name is recorded only when load returned a
        // non-zero id, so a failed asset is retried on the next call.
        if (soundStreamIds.containsKey(aName))
            return;
        int soundId = 0;
        try {
            AssetFileDescriptor afd = context.getResources().getAssets().openFd(aName);
            soundId = soundPool.load(afd, 1);
            afd.close();
        } catch (IOException e) {
            Log.e(TAG, "loadSoundAsset", e);
        }
        if (soundId != 0)
            soundStreamIds.put(aName, soundId);

    }
}
