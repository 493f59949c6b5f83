/*
 * Fragment for the wallpaper activation step. It shows a thumbnail of the theme's wallpaper, lets
 * the user hand the static wallpaper to a system "set as" chooser or open the live wallpaper page,
 * and moves on to the next step. Theme images are looked up as files named wallpaper or
 * wallpaper_thumb, trying .jpg and then .png, under the theme's downloadedThemes folder. When no
 * such file is found, the RxJava streams fall back to the drawable of that name in the installed
 * theme package. The Next button first asks InterstitialsV1ViewModel for an ad and posts
 * NextStepEvent itself only when none was shown; otherwise onResume posts it once the view model
 * reports GO_TO_APPLY.
 */
package com.privolor.keyboard.theme.activation;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.privolor.keyboard.R;

import config.AppConfig;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import app.promo.ConfigViewModel;
import app.promo.NativeAdHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

import app.settings.ThemeDiskManager;

import app.util.GlobalEventBus;

public class WallpaperStepFragment extends Fragment {

    Button nextButton;

    /**
     * Assigned in onViewCreated and read in onResume, which therefore depends on onViewCreated
     * having run first.
     */
    InterstitialsV1ViewModel interstitialViewModel;

    /**
     * Tracks the thumbnail subscription from loadLiveWallpaperPreview so that onDestroyView can
     * stop it.
     */
    private CompositeDisposable disposable = new CompositeDisposable();
    private ConfigViewModel configViewModel;
    private View staticWallpaperView;
    private View liveWallpaperView;
    private VideoView videoView;
    private ImageView placeholderView;
    /**
     * Makes the video loop, and at its first rendered frame hides the option rows and the
     * placeholder so that the video shows through.
     */
    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            Log.d("FWallpaper", "onPrepared");
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    Log.d("FWallpaper", "onInfo what " + what + " extra " + extra);
                    // Returning true marks this info code as handled; every other code falls
                    // through with false.
                    if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                        hideOptionViews();
                        hidePlaceholderView();
                        return true;
                    }
                    return false;
                }
            });
        }
    };
    private ImageView thumbnailView;
    /**
     * Main-looper handler created in onViewCreated; onResume posts through it so the step event
     * runs after onResume returns.
     */
    Handler handler;
    /**
     * Button text, also sent as the "text" analytics parameter by both advance paths.
     */
    private String nextLabel;

    /**
     * Adapts loadPackageDrawable to an Rx Function, so a package name flowing through a stream
     * becomes that package's drawable named drawableId.
     */
    public static Function<String, Drawable> createDrawableLoader(final Context context, final String drawableId) {
        return new Function<String, Drawable>() {
            @Override
            public Drawable apply(String packageName) throws Exception {
                return loadPackageDrawable(context, drawableId, packageName);
            }
        };
    }

    /**
     * getResourcesForApplication throws NameNotFoundException when the package is not installed,
     * which makes the stream error. An unknown drawable name makes getIdentifier return 0.
     */
    private static Drawable loadPackageDrawable(Context context, String drawableName, String packageName) throws Exception {
        Resources resources = context.getPackageManager().getResourcesForApplication(packageName);
        int resourceId = resources.getIdentifier(drawableName, "drawable", packageName);
        return new BitmapDrawable(resources, BitmapFactory.decodeResource(resources, resourceId));
    }

    /**
     * Writes the bitmap to file as JPEG at quality 100, replacing any earlier content, and passes
     * the same File downstream. The stream is flushed and closed even if compress throws.
     */
    private static Function<Bitmap, File> createJpegWriter(final File file) {
        return new Function<Bitmap, File>() {
            @Override
            public File apply(Bitmap bitmap) throws Exception {
                OutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                } finally {
                    if (null != outputStream) {
                        outputStream.flush();
                        outputStream.close();
                    }
                }
                return file;
            }
        };
    }

    /**
     * Copies the theme's wallpaper file, or decodes it from the theme package when no file is found,
     * and offers the result to be set as wallpaper.
     */
    public static void applyStaticWallpaper(final FragmentActivity activity, final String shortName) {
        // path is the theme folder plus "wallpaper" with no extension. For example, shortName
        // "blue" gives ".../<prefix>.blue/wallpaper", and the stream then tries ".jpg" and ".png"
        // on it.
        final String baseThemeFolder = ThemeDiskManager.getBaseDir(activity, "downloadedThemes/").getAbsolutePath();
        String themeFolderFullPath = baseThemeFolder + File.separator + AppConfig.themePackagePrefix + "." + shortName;
        final String path = themeFolderFullPath + File.separator + "wallpaper";
        // The result always goes to shortName + ".png" in the app's external files dir, whichever
        // source produced it.
        final File file = new File(activity.getExternalFilesDir(null), shortName + ".png");
        // Tries ".jpg" before ".png". first("") emits "" when neither exists, so the extensionless
        // path fails to copy and onErrorResumeNext decodes the wallpaper drawable from the theme
        // package instead. The file work runs on the io scheduler, and the chooser or the error
        // toast runs on the main thread.
        Observable.fromArray(".jpg", ".png")
                .filter(createFileExistsPredicate(path)).first("")
                .map(new Function<String, File>() {
                    @Override
                    public File apply(String val) throws Exception {
                        return new File(path + val);
                    }
                })
                .map(createCopyFunction(file))
                .onErrorResumeNext(
                        Single.just(AppConfig.themePackagePrefix + "." + shortName)
                                .map(createBitmapLoader(activity, "wallpaper"))
                                .map(createJpegWriter(file))
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createShareConsumer(activity), createErrorConsumer(activity));
    }

    /**
     * Same package lookup as loadPackageDrawable, but it returns the raw Bitmap for
     * createJpegWriter. A null result is rejected by RxJava 2's map, so it errors before any file
     * is written.
     */
    private static Function<String, Bitmap> createBitmapLoader(final Context context, final String drawableId) {
        return new Function<String, Bitmap>() {
            @Override
            public Bitmap apply(String packageName) throws Exception {
                Resources resources = context.getPackageManager().getResourcesForApplication(packageName);
                int resourceId = resources.getIdentifier(drawableId, "drawable", packageName);
                return BitmapFactory.decodeResource(resources, resourceId);
            }
        };
    }

    /**
     * Offers the file through ATTACH_DATA, the action that "set as" targets such as wallpaper
     * pickers handle. It uses a content Uri from the FileProvider authority, and the read grant
     * lets the chosen app open that Uri. The file must lie under a path configured for that
     * authority, or getUriForFile throws IllegalArgumentException.
     */
    private static Consumer<File> createShareConsumer(final Context context) {
        return new Consumer<File>() {
            @Override
            public void accept(File file) throws Exception {
                if (file == null) {
                    Toast.makeText(context, R.string.wallpaper_unavailable_error, Toast.LENGTH_LONG).show();
                } else {
                    Uri imageUri = FileProvider.getUriForFile(context, "com.privolor.keyboard.fileprovider", file);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction("android.intent.action.ATTACH_DATA");
                    sendIntent.setDataAndType(imageUri, "image/jpeg");
                    sendIntent.putExtra("mimeType", "image/jpeg");
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent intent = Intent.createChooser(sendIntent, "Select service");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        };
    }

    /**
     * Tests path + extension, so path must be passed without an extension. An empty extension
     * tests the bare path.
     */
    public static Predicate<String> createFileExistsPredicate(final String path) {
        return new Predicate<String>() {
            @Override
            public boolean test(String extension) throws Exception {
                return new File(path + extension).exists();
            }
        };
    }

    /**
     * Wraps copyFileUnchecked so that an IOException becomes a stream error, which in turn
     * triggers the package-drawable fallback.
     */
    private static Function<File, File> createCopyFunction(final File file) {
        return new Function<File, File>() {
            @Override
            public File apply(File source) throws Exception {
                return copyFileUnchecked(source, file);
            }
        };
    }

    /**
     * Any failure, including a missing theme package in the fallback, ends in the same long toast.
     */
    private static Consumer<Throwable> createErrorConsumer(final Context context) {
        return new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Toast.makeText(context, R.string.wallpaper_unavailable_error, Toast.LENGTH_LONG).show();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_step_2, container, false);
        // Activity-scoped, so other fragments of the same activity share this instance. It must be
        // set here because onViewCreated reads it right away.
        configViewModel = ViewModelProviders.of(getActivity()).get(ConfigViewModel.class);
        return root;
    }

    /**
     * Lets the checked IOException from copyFile escape unwrapped. rethrowUnchecked never returns;
     * the throw keyword only satisfies the compiler.
     */
    static File copyFileUnchecked(File sourceFile, File destFile) {
        try {
            return copyFile(sourceFile, destFile);
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * mkdir creates a single level, so a missing grandparent directory fails with
     * FileNotFoundException. An existing destination is truncated by FileOutputStream, and the
     * whole source is sent in one transferTo call from position 0.
     */
    private static File copyFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.getParentFile().exists()) {
            if (!destFile.getParentFile().mkdir()) {
                throw new FileNotFoundException("Cannot create parent directory");
            }
        }
        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            source.transferTo(0, source.size(), destination);
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
        return destFile;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the thumbnail stream, so it no longer writes into views of the destroyed layout.
        disposeSubscription();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("FWallpaper", "onResume");

        // Advances only when the view model reports GO_TO_APPLY. Resetting it first keeps a later
        // resume from advancing a second time.
        InterstitialsV1ViewModel.NextAction action = interstitialViewModel.getNextAction();
        if (action == InterstitialsV1ViewModel.NextAction.GO_TO_APPLY) {
            interstitialViewModel.resetNextAction();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    GlobalEventBus.getBus().post(new ViewStep.NextStepEvent());
                }
            });
            // Logs the same buttonClick event as a direct Next press, so both advance paths are
            // counted alike.
            Bundle params = new Bundle();
            params.putString("label", "goto_apply");
            params.putString("text", nextLabel);
            analytics.AnalyticsEvent.logEventWithParams("buttonClick", params);
        }

        // Logs a screen view with Screen=s2 on every resume, including returns from other apps.
        Bundle params = new Bundle();
        String screen = "s2";
        params.putString("Screen", screen);
        analytics.AnalyticsEvent.logEventWithParams("Show_Screen", params);

        if (null != videoView) {
            showVideoView();
            if (!videoView.isPlaying()) {
                videoView.start();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != videoView) {
            videoView.pause();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        thumbnailView = view.findViewById(R.id.imgWallpaperThumb);
        // Must run after thumbnailView is assigned, because the stream writes into it.
        loadLiveWallpaperPreview(view);

        handler = new Handler(Looper.getMainLooper());

        // Read once when the view is created; later Next clicks use this snapshot, choosing
        // showApplyAd if loading was true then and showApplyAltAd otherwise.
        final boolean loading = configViewModel.isLoading();

        RelativeLayout bottomItem = view.findViewById(R.id.static_wallpaper);
        bottomItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString("option", "final");
                analytics.AnalyticsEvent.logEventWithParams("click_set_static_wallpaper", params);

                applyStaticWallpaper(getActivity(), getShortNameArgument());
            }
        });

        // Reuses the variable for the second option row, the live wallpaper one.
        bottomItem = view.findViewById(R.id.live_wallpaper);
        bottomItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString("option", "final");
                analytics.AnalyticsEvent.logEventWithParams("click_install_wave_LW", params);

                ActivationUtils.openLiveWallpaperPage(getContext(), AppConfig.utmSource);
            }
        });

        nextButton = view.findViewById(R.id.fragment_step_2_next);
        nextLabel = getString(R.string.next_button_label);
        nextButton.setText(nextLabel);

        // The same activity-scoped instance that onResume reads.
        interstitialViewModel = ViewModelProviders.of(getActivity()).get(InterstitialsV1ViewModel.class);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean shown;
                if (loading) {
                    shown = interstitialViewModel.showApplyAd(getActivity());
                } else {
                    shown = interstitialViewModel.showApplyAltAd(getActivity());
                }
                // When an ad was shown, nothing is posted here; the advance then comes from
                // onResume once the view model reports GO_TO_APPLY.
                if (!shown) {
                    GlobalEventBus.getBus().post(new ViewStep.NextStepEvent());
                    Bundle params = new Bundle();
                    params.putString("label", "goto_apply");
                    params.putString("text", nextLabel);
                    analytics.AnalyticsEvent.logEventWithParams("buttonClick", params);
                }
            }
        });

        NativeAdHelper adHelper = new NativeAdHelper(getActivity(), view, "", R.layout.fb_nativead_banner);
        adHelper.loadAd();
    }

    private void loadLiveWallpaperPreview(View view) {
        // The first config emission errors in map, and onErrorResumeNext replaces the whole config
        // stream with the thumbnail load, so later config emissions are never observed.
        disposable.add(
                configViewModel.getConfigStream()
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Function<ConfigResponse, Boolean>() {
                            @Override
                            public Boolean apply(ConfigResponse configResponse) throws Exception {
                                // Always fails, so the theme's wallpaper thumbnail is loaded instead
                                throw new NoSuchFieldException("configResponse.pairedLW.shortname");
                            }
                        })
                        .onErrorResumeNext(loadWallpaperThumb(getShortNameArgument()))
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean success) throws Exception {
                                // Reached once, after the thumbnail has been placed.
                                Log.d("FWallpaper", "LW preview displayed");
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Reached when neither a thumbnail file nor the package drawable
                                // could be loaded; the error is only logged, and the view keeps
                                // its layout state.
                                Log.e("FWallpaper", "LW preview error", throwable);
                            }
                        })
        );
    }

    /**
     * Builds a cold Observable that does nothing until loadLiveWallpaperPreview subscribes. It
     * uses the same lookup order as applyStaticWallpaper, but for wallpaper_thumb and producing a
     * Drawable.
     */
    private Observable<Boolean> loadWallpaperThumb(String shortName) {
        String baseThemeFolder = ThemeDiskManager.getBaseDir(getContext(), "downloadedThemes/").getAbsolutePath();
        String themeFolderFullPath = baseThemeFolder + File.separator + AppConfig.themePackagePrefix + "." + shortName;
        final String path = themeFolderFullPath + File.separator + "wallpaper_thumb";

        // first("") gives "" when no file exists. createFromPath then returns null, which RxJava 2
        // rejects from map, so the stream falls back to the package drawable; a file that fails to
        // decode takes the same route.
        return Observable.fromArray(".jpg", ".png")
                .filter(createFileExistsPredicate(path)).first("")
                .map(new Function<String, Drawable>() {
                    @Override
                    public Drawable apply(String fileExtension) throws Exception {
                        return Drawable.createFromPath(path + fileExtension);
                    }
                })
                .toObservable()
                .onErrorResumeNext(
                        Single.just(AppConfig.themePackagePrefix + "." + shortName)
                                .map(createDrawableLoader(getContext(), "wallpaper_thumb"))
                                .toObservable()
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Drawable, Boolean>() {
                    @Override
                    public Boolean apply(Drawable drawable) throws Exception {
                        if (null == drawable) {
                            throw new FileNotFoundException("Could not load image " + path);
                        }
                        // Runs on the main thread after observeOn. thumbnailView itself has the id
                        // imgWallpaperThumb, so findViewById returns thumbnailView.
                        ImageView itemImageView = thumbnailView.findViewById(R.id.imgWallpaperThumb);
                        itemImageView.setImageDrawable(drawable);
                        itemImageView.setVisibility(View.VISIBLE);
                        RelativeLayout itemImgWrapper = (RelativeLayout) itemImageView.getParent();
                        // Color 0 is fully transparent, which clears the wrapper's background once
                        // an image shows. The cast requires the ImageView's parent to be a
                        // RelativeLayout.
                        itemImgWrapper.setBackgroundColor(0);
                        return true;
                    }
                });
    }

    /**
     * Returns null when the fragment has no arguments and "" when the key is absent, so callers
     * can receive either.
     */
    private String getShortNameArgument() {
        String shortName = null;
        if (getArguments() != null) {
            shortName = getArguments().getString("extra_theme_shortname", "");
        }
        return shortName;
    }

    /**
     * No-op when no placeholder view is set.
     */
    private void hidePlaceholderView() {
        if (null == placeholderView) {
            return;
        }
        placeholderView.setVisibility(View.GONE);
    }

    private void showVideoView() {
        if (null == videoView) {
            return;
        }
        videoView.setVisibility(View.VISIBLE);
    }

    /**
     * Each view is hidden only if it is set, so this works with none, one or both.
     */
    private void hideOptionViews() {
        if (null != staticWallpaperView) {
            staticWallpaperView.setVisibility(View.GONE);
        }
        if (null != liveWallpaperView) {
            liveWallpaperView.setVisibility(View.GONE);
        }
    }

    private void disposeSubscription() {
        if (null != disposable) {
            // clear, unlike dispose, leaves the container usable for a view that is created again.
            disposable.clear();
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Erasure makes the cast to T a no-op, so the original Throwable is thrown unchanged, and
        // the compiler infers T as RuntimeException at the call site.
        throw (T) thrown;
    }

}
