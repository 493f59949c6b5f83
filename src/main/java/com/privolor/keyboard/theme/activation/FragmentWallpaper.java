/*
 * Drives the wallpaper step of theme activation: it plays a looping preview video of the paired
 * live wallpaper, shows a thumbnail of the theme's wallpaper, and offers buttons to set a static
 * wallpaper, install the live wallpaper app and move on. On view creation, loadConfigAndVideo
 * reads the config from ActivationViewModel, sets up the VideoView for the config's live wallpaper
 * shortname, and then loads the thumbnail for the theme shortname taken from the fragment
 * arguments. The loading, cover, thumbnail and video views are shown and hidden by setUpVideoView,
 * the player listeners and onResume. Moving on means posting ViewStep.NextStepEvent on
 * GlobalEventBus, either from the next button when no interstitial is shown or from onResume when
 * the interstitials view model holds GO_TO_APPLY. saveStaticWallpaper is static: it writes the
 * wallpaper image to the app's external files directory and offers it through a chooser.
 */
package com.privolor.keyboard.theme.activation;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.e0;

import com.privolor.analytics.Analytics;
import com.privolor.app.AppFiles;
import com.privolor.keyboard.R;
import com.privolor.keyboard.helper.LiveWallpaperInfo;
import app.util.GlobalEventBus;
import com.privolor.utils.StringUtils;

import io.reactivex.disposables.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

/**
 * Step2 - Wallpaper + Videoplayer
 */
public class FragmentWallpaper extends Fragment {

    /**
     * Fetched in onCreateView; it supplies the paired flag and the config that names the live
     * wallpaper video.
     */
    private ActivationViewModel themeViewModel;

    /**
     * Null until setUpVideoView runs from the config chain, so onResume and onStop check for null
     * before using it.
     */
    private VideoView videoView;

    /**
     * Shown together with the loading view while the video is loading, and hidden with it once the
     * first frame renders or playback fails.
     */
    private View blackVideoCover;

    /**
     * Same view id as thumbView; it is shown when playback fails and hidden once the video
     * renders.
     */
    private ImageView thumbImage;

    /**
     * Created in onViewCreated, which runs before onResume, so onResume can post through it.
     */
    Handler mainHandler;

    private View loadingView;

    Button nextButton;

    /**
     * Assigned in onViewCreated; onResume reads its pending next action, and the next button asks
     * it to show an interstitial.
     */
    InterstitialsV1ViewModel interstitialsViewModel;

    /**
     * The next button's text, also sent with each goto_apply button-click analytics event.
     */
    private String nextButtonLabel;

    /**
     * Target of loadThumbnail; it refers to the same view id as thumbImage.
     */
    private ImageView thumbView;

    /**
     * Replaced with a new instance each time disposeSubscriptions disposes it.
     */
    private a disposables = new a();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_step_2, container, false);

        themeViewModel = e0.a(getActivity()).a(ActivationViewModel.class);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposes the holder that received the config and thumbnail chain in loadConfigAndVideo.
        disposeSubscriptions();
    }

    @Override
    public void onResume() {
        super.onResume();

        // check we coming from system Apply button click and need to go next Step
        if (interstitialsViewModel.getNextAction() == InterstitialsV1ViewModel.NextAction.GO_TO_APPLY) {
            // Cleared before posting, so a later resume does not advance a second time.
            interstitialsViewModel.clearNextAction();

            // Posted to the main looper instead of sent inline, so the step change runs after this
            // resume callback has returned.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    GlobalEventBus.getBus().post(new ViewStep.NextStepEvent());
                }
            });
            Bundle params = new Bundle();
            params.putString("label", "goto_apply");
            params.putString("text", nextButtonLabel);
            Analytics.logEvent("buttonClick", params);
        }

        // Logged on every resume, not only on the first.
        Bundle params = new Bundle();
        params.putString("Screen", "s2");
        Analytics.logEvent("Show_Screen", params);

        // Once set up, the video has its visibility restored, since the error listener may have
        // hidden it, and playback resumes, since onStop pauses it.
        if (videoView != null) {
            showVideo();
            if (!videoView.isPlaying())
                videoView.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paused here and started again by onResume.
        if (videoView != null)
            videoView.pause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        thumbView = view.findViewById(R.id.imgWallpaperThumb);

        loadConfigAndVideo(view);

        mainHandler = new Handler(Looper.getMainLooper());


        // Read once; it chooses which interstitial the next button asks for and which header title
        // is shown.
        final boolean paired = themeViewModel.isPaired();

        // set custom wallpaper
        final RelativeLayout buttonSetWallpaper = (RelativeLayout) view.findViewById(R.id.static_wallpaper);
        buttonSetWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString("option", "final");
                Analytics.logEvent("click_set_static_wallpaper", params);

                // Passes the theme shortname from the arguments, not the live wallpaper shortname
                // from the config.
                saveStaticWallpaper(getActivity(), getThemeShortname());
            }
        });


        // install live wallpaper button
        final RelativeLayout buttonInstallLW = (RelativeLayout) view.findViewById(R.id.live_wallpaper);
        buttonInstallLW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString("option", "final");
                Analytics.logEvent("click_install_wave_LW", params);

                ActivationUtils.installApp(getContext(), LiveWallpaperInfo.APP_PACKAGE);
            }
        });

        // navigate to next step
        nextButton = (Button) view.findViewById(R.id.fragment_step_2_next);
        nextButtonLabel = getString(R.string.next_button_label);
        nextButton.setText(nextButtonLabel);

        // Assigned before the click listener is attached; onResume also depends on it being set
        // here.
        interstitialsViewModel = e0.a(getActivity()).a(InterstitialsV1ViewModel.class);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // interstitial ad not shown, move to next step
                if (paired ? !interstitialsViewModel.showPairedInterstitial()
                        : !interstitialsViewModel.showLocalInterstitial()) {
                    GlobalEventBus.getBus().post(new ViewStep.NextStepEvent());

                    Bundle params = new Bundle();
                    params.putString("label", "goto_apply");
                    params.putString("text", nextButtonLabel);
                    Analytics.logEvent("buttonClick", params);
                }
            }
        });

        // header title text. set from resources for ftue - diff string is shown for local theme
        String headerTitle = paired ? getResources().getString(R.string.activation_v1_setwallpaper_ftue)
                : getResources().getString(R.string.activation_v1_setwallpaper_local);

        // The header uses the chosen title together with the fb_nativead_banner layout.
        ScreenHeaderController headerController = new ScreenHeaderController(getActivity(), view,
                headerTitle, R.layout.fb_nativead_banner);
        headerController.init();
    }

    /**
     * Binds the player views, sizes the video, points it at the live wallpaper's mp4, and puts the
     * screen into its loading state: video visible, thumbnail hidden, spinner and black cover
     * shown until preparedListener sees the first frame or the error listener falls back to the
     * thumbnail.
     */
    private void setUpVideoView(View view, String copy_lw_shortname) {
        videoView = (VideoView) view.findViewById(R.id.keyboardVV);
        blackVideoCover = view.findViewById(R.id.step_2_hide_black_video);
        thumbImage = view.findViewById(R.id.imgWallpaperThumb);
        loadingView = view.findViewById(R.id.loadingVideoView);

        float desiredVideoHeight = getResources().getDimension(R.dimen.lw_video_player_height);
        float videoHeight = Math.round(desiredVideoHeight);
        // The width is the rounded height divided by 0.822; for example, a height of 300 px gives
        // 364.96, so the view becomes 365 px wide by 300 px high.
        float videoWidth = videoHeight / 0.822f;

        int vWidth = Math.round(videoWidth);

        String msg = "setUpVideoView - desiredVideoHeight " + desiredVideoHeight + " computedWidth " + videoWidth + " " +
                "width " + vWidth + " height " + videoHeight;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(vWidth, (int) videoHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(layoutParams);

        // For example, shortname abc gives PATH_PREFIX followed by abc.mp4.
        Uri videoUri = Uri.parse(LiveWallpaperVideo.PATH_PREFIX + copy_lw_shortname + ".mp4");
        String videoPath = LiveWallpaperVideo.PATH_PREFIX + copy_lw_shortname + ".mp4";

        videoView.setVideoURI(videoUri);
        videoView.setZOrderOnTop(false);
        showVideo();

        videoView.setOnPreparedListener(preparedListener);

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                String msg = "what: " + what + " extra: " + extra;

                // Falls back to the thumbnail by hiding the video and the loading views; returning
                // true marks the error as handled, so the player does not go on to call a
                // completion listener.
                hideVideo();
                hideLoadingViews();
                showThumb();
                // error handled here
                return true;
            }
        });

        // Runs after the listeners are attached; the thumbnail stays hidden until an error shows
        // it again.
        hideThumb();
        showLoadingViews();
    }

    /**
     * Tests the candidates wallpaper_thumb.jpg and wallpaper_thumb.png, in that order, inside
     * downloadedThemes/PACKAGE_PREFIX.shortname and builds a Drawable from a file that exists;
     * loadDrawableFunction is also prepared to read the wallpaper_thumb drawable from the
     * installed package named PACKAGE_PREFIX.shortname. The final mapping puts the drawable into
     * the thumbnail view, makes the parent's background transparent and yields true; a null
     * drawable becomes a FileNotFoundException.
     */
    private io.reactivex.h_2<Boolean> loadThumbnail(String copy_lw_shortname) {
        final String path = AppFiles.getDirectory(getContext(), "downloadedThemes/").getAbsolutePath()
                + File.separator + LiveWallpaperInfo.PACKAGE_PREFIX + "." + copy_lw_shortname;
        final String thumbPath = path + File.separator + "wallpaper_thumb";
        final Context context = getContext();
        return io.reactivex.h_2.L(".jpg", ".png")
                .z(fileExistsPredicate(thumbPath))
                .A("")
                .n((t) -> Drawable.createFromPath(thumbPath + t))
                .x()
                .T(io.reactivex.n.m(LiveWallpaperInfo.PACKAGE_PREFIX
                        + "." + copy_lw_shortname).n(loadDrawableFunction(context, "wallpaper_thumb")).x())
                .e0(io.reactivex.x.a.b())
                .Q(io.reactivex.s.c.a.a())
                .M(new io.reactivex.t.e_2<Drawable, Boolean>() {
                    @Override
                    public Boolean apply(Drawable drawable) throws Exception {
                        if (drawable == null) {
                            throw new FileNotFoundException("Could not load image " + thumbPath);
                        }

                        final ImageView imageView = (ImageView) thumbView.findViewById(R.id.imgWallpaperThumb);
                        imageView.setImageDrawable(drawable);
                        imageView.setVisibility(View.VISIBLE);
                        ((RelativeLayout)imageView.getParent()).setBackgroundColor(Color.TRANSPARENT);
                        return true;
                    }
                });
    }

    /**
     * Returns null when there are no arguments and an empty string when the key is missing;
     * ViewPagerFragment's adapter sets this key.
     */
    private String getThemeShortname() {
        return getArguments() != null ? getArguments().getString("extra_theme_shortname", "")
                : null;
    }

    /**
     * Attached in setUpVideoView; it makes the preview loop and installs an info listener that
     * ends the loading state.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.setLooping(true);

            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    String msg = "onInfo what " + what + " extra " + extra;

                    // Only the render-start event is consumed; every other info event returns
                    // false.
                    if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                        hideLoadingViews();
                        hideThumb();
                        return true;
                    }

                    return false;
                }
            });
        }
    };

    /**
     * The null checks let these show and hide helpers run before setUpVideoView has bound the
     * views.
     */
    private void showLoadingViews() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }

        if (blackVideoCover != null) {
            blackVideoCover.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingViews() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        if (blackVideoCover != null) {
            blackVideoCover.setVisibility(View.GONE);
        }
    }


    private void showThumb() {
        if (thumbImage != null) {
            thumbImage.setVisibility(View.VISIBLE);
        }
    }

    private void hideThumb() {
        if (thumbImage != null) {
            thumbImage.setVisibility(View.GONE);
        }
    }

    private void showVideo() {
        if (videoView == null) {
            return;
        }

        videoView.setVisibility(View.VISIBLE); // restore visibility which might have been hidden on error
    }

    private void hideVideo() {
        if (videoView == null) {
            return;
        }

        videoView.setVisibility(View.GONE); // hidden when the video fails
    }

    /**
     * Chains the config lookup, the video setup and the thumbnail load. A config without a paired
     * live wallpaper shortname throws NoSuchFieldException. The two lambdas at the end are empty,
     * so a failure leaves the views as they were.
     */
    private void loadConfigAndVideo(final View rootView) {
        disposables.c(themeViewModel.getConfig()
                .Q(io.reactivex.s.c.a.a())
                .M(new io.reactivex.t.e_2<ConfigResponse, Boolean>() {
                    @Override
                    public Boolean apply(ConfigResponse configResponse) throws Exception {
                        // A null response, a null pairedLW and an empty shortname all end here.
                        if (configResponse == null || configResponse.pairedLW == null
                                || StringUtils.isEmpty(configResponse.pairedLW.shortname)) {
                            throw new NoSuchFieldException("configResponse.pairedLW.shortname");
                        }

                        // start is called right after the URI is set; preparedListener then turns
                        // on looping, and its info listener ends the loading state.
                        setUpVideoView(rootView, configResponse.pairedLW.shortname);
                        videoView.start();

                        return true;
                    }
                })
                .T(loadThumbnail(getThemeShortname()))
                .a0(s -> {
                        },
                        t -> {
                        }));
    }

    private void disposeSubscriptions() {
        if (disposables != null)
            disposables.dispose();
        // A fresh holder lets loadConfigAndVideo on a recreated view start with an undisposed
        // holder.
        disposables = new a();
    }

    /**
     * Produces shortname.png in the app's external files directory. A downloaded wallpaper.jpg or
     * wallpaper.png under downloadedThemes/PACKAGE_PREFIX.shortname is copied byte for byte, while
     * loadResourceBitmapFunction and saveBitmapFunction read the wallpaper drawable from the
     * installed PACKAGE_PREFIX.shortname package and write it to that file. createShareConsumer
     * receives the resulting File and opens a chooser; createErrorConsumer receives a Throwable
     * and shows the unavailable toast.
     */
    public static void saveStaticWallpaper(final FragmentActivity context, String copy_lw_shortname) {
        final String path = AppFiles.getDirectory(context, "downloadedThemes/").getAbsolutePath()
                + File.separator + LiveWallpaperInfo.PACKAGE_PREFIX + "." + copy_lw_shortname;
        final String wallpaperPath = path + File.separator + "wallpaper";
        // For example, shortname abc gives abc.png under getExternalFilesDir(null), whichever
        // source supplies the image.
        final File outputFile = new File(context.getExternalFilesDir(null), copy_lw_shortname + ".png");

        io.reactivex.h_2.L(".jpg", ".png")
                .z(fileExistsPredicate(wallpaperPath))
                .A("")
                .n(new io.reactivex.t.e_2<String, File>() {
                    @Override
                    public File apply(String t) throws Exception {
                        return new File(wallpaperPath + t);
                    }
                })
                .n(copyFileFunction(outputFile))
                .r(io.reactivex.n.m(LiveWallpaperInfo.PACKAGE_PREFIX
                        + "." + copy_lw_shortname).n(loadResourceBitmapFunction(context, "wallpaper"))
                        .n(saveBitmapFunction(outputFile)))
                .w(io.reactivex.x.a.b())
                .q(io.reactivex.s.c.a.a())
                .u(createShareConsumer(context), createErrorConsumer(context));
    }

    /**
     * The input is a package name: getResourcesForApplication throws NameNotFoundException when
     * that package is not installed, and getIdentifier returns 0 when the package has no drawable
     * of that name.
     */
    public static io.reactivex.t.e_2<String, Drawable> loadDrawableFunction(final Context context, final String imageName) {
        return new io.reactivex.t.e_2<String, Drawable>() {
            @Override
            public Drawable apply(String t) throws Exception {
                Resources res = context.getPackageManager().getResourcesForApplication(t);
                int drawableId = res.getIdentifier(imageName, "drawable", t);
                Bitmap drawable = BitmapFactory.decodeResource(res, drawableId);
                return new BitmapDrawable(res, drawable);
            }
        };
    }

    /**
     * The input is a suffix appended to path; for example, path .../wallpaper with .png tests
     * whether .../wallpaper.png exists.
     */
    public static io.reactivex.t.f_2<String> fileExistsPredicate(final String path) {
        return new io.reactivex.t.f_2<String>() {
            @Override
            public boolean e(String t) throws Exception {
                File outputFile = new File(path + t);
                return outputFile.exists();
            }
        };
    }

    /**
     * Returns the output file rather than the input, so the next step receives the copy.
     */
    private static io.reactivex.t.e_2<File, File> copyFileFunction(final File outputFile) {
        return new io.reactivex.t.e_2<File, File>() {
            @Override
            public File apply(File input) throws Exception {
                copyFile(input, outputFile);
                return outputFile;
            }
        };
    }

    /**
     * Copies the whole input with a single FileChannel.transferTo from position 0. Only the
     * immediate parent directory is created, and a failed mkdir, such as when the grandparent is
     * missing, surfaces as FileNotFoundException.
     */
    private static File copyFile(File inputFile, File outputFile) throws IOException {
        File parentDir = outputFile.getParentFile();
        if (!parentDir.exists()) {
            boolean success = parentDir.mkdir();
            if (!success) {
                throw new FileNotFoundException("Cannot create parent directory");
            }
        }

        // Opened before the try, so a missing input throws before any output file is created.
        FileChannel inChannel = new FileInputStream(inputFile).getChannel();
        FileChannel outChannel = null;
        try {
            outChannel = new FileOutputStream(outputFile).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            // Both channels are closed even when the transfer throws.
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
        return outputFile;
    }


    /**
     * Same package and identifier lookup as loadDrawableFunction, but it returns the raw Bitmap
     * for saveBitmapFunction.
     */
    private static io.reactivex.t.e_2<String, Bitmap> loadResourceBitmapFunction(final Context context,
                                                                  final String imageName) {
        return new io.reactivex.t.e_2<String, Bitmap>() {
            @Override
            public Bitmap apply(String t) throws Exception {
                Resources res = context.getPackageManager().getResourcesForApplication(t);
                int drawableId = res.getIdentifier(imageName, "drawable", t);
                return BitmapFactory.decodeResource(res, drawableId);
            }
        };
    }

    private static io.reactivex.t.e_2<Bitmap, File> saveBitmapFunction(final File file) {
        return new io.reactivex.t.e_2<Bitmap, File>() {
            @Override
            public File apply(Bitmap bitmap) throws Exception {
                OutputStream fOutputStream = null;
                try {
                    fOutputStream = new FileOutputStream(file);
                    // Encodes as JPEG at quality 100, matching the image/jpeg type declared by the
                    // share intent.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);
                } finally {
                    if (fOutputStream != null) {
                        // Flushing and closing run in the finally block, so the stream is closed
                        // even if compress throws.
                        fOutputStream.flush();
                        fOutputStream.close();
                    }
                }
                return file;
            }
        };
    }

    private static io.reactivex.t.d_2<File> createShareConsumer(final Context context) {
        return new io.reactivex.t.d_2<File>() {
            @Override
            public void a(File file) throws Exception {
                // A null file shows the same unavailable toast as createErrorConsumer instead of
                // opening a chooser.
                if (file == null) {
                    Toast.makeText(context, R.string.wallpaper_unavailable_error, Toast.LENGTH_LONG).show();
                    return;
                }

                Uri uri = Uri.fromFile(file);
                Intent intent = new Intent();
                // ACTION_ATTACH_DATA with type image/jpeg lets the user pick an app that can use
                // the image, for example to set it as wallpaper.
                intent.setAction(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(uri, "image/jpeg");

                intent.putExtra("mimeType", "image/jpeg");

                Intent chooser = Intent.createChooser(intent, "Select service");
                // FLAG_ACTIVITY_NEW_TASK lets the chooser start even when the Context is not an
                // Activity.
                chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooser);
            }
        };
    }

    private static io.reactivex.t.d_2<Throwable> createErrorConsumer(final Context context) {
        return new io.reactivex.t.d_2<Throwable>() {
            @Override
            public void a(Throwable t) throws Exception {
                Toast.makeText(context, R.string.wallpaper_unavailable_error, Toast.LENGTH_LONG).show();
            }
        };
    }

}
