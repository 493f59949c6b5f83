/*
 * Dialog form of the set-wallpaper step: a looping preview of the paired live wallpaper, or a
 * default video when no pairing is configured, over a theme thumbnail, plus buttons that share the
 * static wallpaper to a set-as handler or open the live wallpaper's store page. onCreateView
 * fetches the activity-scoped ActivationViewModel and strips the dialog's title and background.
 * onViewCreated binds the thumbnail and starts loadVideoConfig, which builds the player and
 * attaches loadThumbnail. The static save is built from static helpers: find a downloaded image,
 * else decode the drawable from the installed theme package, write it to external app storage and
 * offer it through a chooser, toasting on error.
 */
package com.privolor.keyboard.theme.activation.onescreen.wallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.privolor.analytics.Analytics;
import com.privolor.app.AppFiles;
import com.privolor.feature.assets.AssetPaths;
import com.privolor.keyboard.R;
import com.privolor.keyboard.helper.LiveWallpaperInfo;
import com.privolor.keyboard.theme.activation.ActivationUtils;
import com.privolor.keyboard.theme.activation.ActivationViewModel;
import com.privolor.keyboard.theme.activation.FontTextView;
import com.privolor.keyboard.theme.activation.ScreenHeaderController;
import com.privolor.keyboard.theme.activation.VideoUrls;
import com.privolor.utils.StringUtils;

import io.reactivex.disposables.a;
import io.reactivex.h_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class OneWallpaperDialogFragment extends DialogFragment {

    private ActivationViewModel activationViewModel;

    /**
     * Holds the config subscription; disposeSubscriptions disposes it when the view is destroyed.
     */
    private a disposables = new a();

    private View blackVideoOverlay;
    private VideoView videoView;
    private View loadingView;
    private ImageView thumbImage;

    /**
     * Window.requestFeature only works before the dialog's content is set, and the fragment's view
     * is attached to the dialog after onCreateView returns, so the call belongs here; the
     * transparent background lets the layout's own shape show.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onescreen_set_wallpaper_dialog, container, false);
        activationViewModel = ViewModelProviders.of(getActivity())
                .get(ActivationViewModel.class);
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound before loadVideoConfig because the thumbnail step inside loadThumbnail reads
        // thumbnailView.
        thumbnailView = view.findViewById(R.id.imgWallpaperThumb);
        loadVideoConfig(view);
        FontTextView tvStaticWP = view.findViewById(R.id.static_wallpaper);
        // Logs the click, then runs the static save chain for the theme currently selected in
        // ActivationViewModel.
        tvStaticWP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString("option", "final");
                Analytics.logEvent("click_set_static_wallpaper", params);
                saveStaticWallpaper(OneWallpaperDialogFragment.this.getActivity(), getThemeShortname());
            }
        });
        FontTextView btnSetLW = view.findViewById(R.id.live_wallpaper);
        btnSetLW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                params.putString("option", "final");
                Analytics.logEvent("click_install_wave_LW", params);
                ActivationUtils.openPlayStore(getContext(), LiveWallpaperInfo.LIVE_WALLPAPER_PACKAGE);
            }
        });
        // Sets up the screen header under the key "s2", the same key logged as the shown screen
        // just below.
        new ScreenHeaderController(getActivity(), "s2", view).setUp();
        Bundle params = new Bundle();
        params.putString("Screen", "s2");
        Analytics.logEvent("Show_Screen", params);
    }


    /**
     * Restarts a player paused by onStop; here the loading views are not shown again while it
     * restarts.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            showVideo();
            if (!videoView.isPlaying()) {
                videoView.start();
            }
        }
    }

    /**
     * Loops the preview and clears the loading views and thumbnail only when the first frame
     * renders; every other info event, buffering included, falls through with false.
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
                    }
                    return false;
                }
            });

        }
    };

    /**
     * Sizing matches the embedded fragment: for example a 250 px height gives 250 / 0.822 ≈
     * 304.14, rounded to 304 px wide. thumbImage is bound here to the same view as thumbnailView.
     */
    private void setUpVideoView(View view, Uri videoUri) {
        videoView = view.findViewById(R.id.keyboardVV);
        blackVideoOverlay = view.findViewById(R.id.step_2_hide_black_video);
        thumbImage = view.findViewById(R.id.imgWallpaperThumb);
        loadingView = view.findViewById(R.id.loadingVideoView);
        final float desiredVideoHeight = getResources().getDimension(R.dimen.lw_video_player_height);
        final float round = Math.round(desiredVideoHeight);
        final float computedWidth = round / 0.822f;  // video aspect ratio (height / width) is 0.822
        final int width = Math.round(computedWidth);
        final int height = (int) round;
        String info = "setUpVideoView - desiredVideoHeight " + desiredVideoHeight + " computedWidth " + computedWidth + " width " + width + " height " + round;
        RelativeLayout.LayoutParams videoLayoutParams = new RelativeLayout.LayoutParams(width, height);
        videoLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(videoLayoutParams);
        info = "setUpVideoView - videoUri " + videoUri;
        videoView.setVideoURI(videoUri);
        // Draws the video surface above the dialog window, so views in the layout cannot cover it.
        videoView.setZOrderOnTop(true);
        showVideo();
        videoView.setOnPreparedListener(preparedListener);
        // On error the video is hidden and the thumbnail shown in its place; returning true keeps
        // VideoView from showing its own error dialog.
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
        // The loading views cover the player until the first frame; the listeners above reverse
        // this.
        hideThumbnail();
        showLoadingViews();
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

    private void hideThumbnail() {
        if (thumbImage != null) {
            thumbImage.setVisibility(View.GONE);
        }
    }

    private void showThumbnail() {
        if (thumbImage != null) {
            thumbImage.setVisibility(View.VISIBLE);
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposeSubscriptions();
    }

    private void disposeSubscriptions() {
        if (disposables != null) {
            disposables.dispose();
        }
    }

    /**
     * Every error, whatever its type, ends in the same long wallpaper_unavailable_error toast.
     */
    private static io.reactivex.t.d_2<Throwable> errorToastConsumer(final Context context) {
        return new io.reactivex.t.d_2<Throwable>() {
            @Override
            public void a(Throwable throwable) throws Exception {
                Toast.makeText(context, R.string.wallpaper_unavailable_error,
                        Toast.LENGTH_LONG).show();
            }
        };
    }

    /**
     * Wraps copyFile as a mapping step: it copies the found file into destinationFile and emits
     * destinationFile, not the source.
     */
    private static io.reactivex.t.e_2<File, File> copyFileFunction(final File destinationFile) {
        return new io.reactivex.t.e_2<File, File>() {
            @Override
            public File apply(File source) throws Exception {
                copyFile(source, destinationFile);
                return destinationFile;
            }
        };
    }

    /**
     * Resolves downloadedThemes/<prefix>.<shortName>/wallpaper with suffix .jpg, then .png, then
     * none, and copies it to <external files dir>/<shortName>.png; with no match the bare path is
     * used and FileInputStream throws FileNotFoundException. The source given to r instead decodes
     * the "wallpaper" drawable from the installed package <prefix>.<shortName> and writes it as
     * JPEG to that same file. The result goes to shareImageConsumer and errors go to
     * errorToastConsumer.
     */
    private static void saveStaticWallpaper(final FragmentActivity activity, String shortName) {
        final String dirPath = AppFiles.getDirectory(activity, "downloadedThemes/")
                .getAbsolutePath() + File.separator + LiveWallpaperInfo.THEME_PACKAGE_PREFIX + '.' + shortName;
        final String path = dirPath + File.separator + "wallpaper";
        final File destinationFile = new File(activity.getExternalFilesDir(null), shortName + ".png");
        h_2.L(".jpg", ".png")
                .z(fileExistsPredicate(path)) // find file with one of suffixes
                .A("") // Fallback to no suffix
                .n(new io.reactivex.t.e_2<String, File>() {
                    @Override
                    public File apply(String suffix) throws Exception {
                        return new File(path + suffix);
                    }
                })
                .n(copyFileFunction(destinationFile))
                .r(io.reactivex.n.m(LiveWallpaperInfo.THEME_PACKAGE_PREFIX + '.' + shortName)
                        .n(loadBitmapFromPackage(activity, "wallpaper"))
                        .n(saveBitmapFunction(destinationFile))
                )
                .w(io.reactivex.x.a.b())
                .q(io.reactivex.s.c.a.a())
                .u(shareImageConsumer(activity),
                        errorToastConsumer(activity));
    }

    /**
     * Creates only the immediate parent with mkdir when it is missing, then moves the whole source
     * into dest with FileChannel.transferTo from offset 0. FileOutputStream truncates an existing
     * dest, so it is overwritten. Both channels are closed in finally.
     */
    private static File copyFile(File source, File dest)
            throws IOException {
        if (!(dest.getParentFile().exists() || dest.getParentFile().mkdir())) {
            throw new FileNotFoundException("Cannot create parent directory");
        }
        FileChannel in = null, out = null;
        try {
            in = new FileInputStream(source).getChannel();
            out = new FileOutputStream(dest).getChannel();
            in.transferTo(0, in.size(), out);
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
        return dest;
    }

    /**
     * Works like the embedded fragment's version but has no package fallback. The side-effect step
     * shows the drawable or throws FileNotFoundException for null, and the last step only maps it
     * to true.
     */
    @SuppressLint("CheckResult")
    private h_2<Boolean> loadThumbnail(String themeShortname) {

        final String dirPath = AppFiles.getDirectory(getContext(), "downloadedThemes/")
                .getAbsolutePath() + File.separator + LiveWallpaperInfo.THEME_PACKAGE_PREFIX + '.' + themeShortname;
        final String path = dirPath + File.separator + "wallpaper_thumb";
        return h_2.L(".jpg", ".png")
                .z(fileExistsPredicate(path)) // find file with one of suffixes
                .A("") // Fallback to no suffix
                .n(new io.reactivex.t.e_2<String, Drawable>() {
                    @Override
                    public Drawable apply(String suffix) throws Exception {
                        return Drawable.createFromPath(path + suffix);
                    }
                })
                .x()
                .e0(io.reactivex.x.a.b())
                .Q(io.reactivex.s.c.a.a())
                .v(new io.reactivex.t.d_2<Drawable>() {
                    @Override
                    public void a(Drawable d) throws Exception {
                        if (d == null) {
                            throw new FileNotFoundException("Could not load image " + path);
                        }
                        // thumbnailView's own id is imgWallpaperThumb, and View.findViewById
                        // returns the view itself when its id matches, so iv is thumbnailView.
                        ImageView iv = thumbnailView.findViewById(R.id.imgWallpaperThumb);
                        iv.setImageDrawable(d);
                        iv.setVisibility(View.VISIBLE);
                        ((RelativeLayout) iv.getParent()).setBackgroundColor(Color.TRANSPARENT);
                    }

                })
                .M(new io.reactivex.t.e_2<Drawable, Boolean>() {
                    @Override
                    public Boolean apply(Drawable drawable) throws Exception {
                        return true;
                    }
                });
    }

    /**
     * Shared by both chains: returns true when the base path plus the suffix names an existing
     * file, e.g. ".../wallpaper" + ".png".
     */
    private static io.reactivex.t.f_2<String> fileExistsPredicate(final String fileNameNoSuffix) {
        return new io.reactivex.t.f_2<String>() {
            @Override
            public boolean e(String suffix) throws Exception {
                File f = new File(fileNameNoSuffix + suffix);
                return f.exists();
            }
        };
    }

    /**
     * Bound in onViewCreated to the same view that thumbImage later gets.
     */
    private ImageView thumbnailView;

    /**
     * Re-encodes the bitmap as JPEG at quality 100 into destinationFile, flushing and closing the
     * stream in finally even when compress throws, and emits destinationFile.
     */
    private static io.reactivex.t.e_2<Bitmap, File> saveBitmapFunction(final File destinationFile) {
        return new io.reactivex.t.e_2<Bitmap, File>() {
            @Override
            public File apply(Bitmap b) throws Exception {
                OutputStream outStream = null;
                try {
                    outStream = new FileOutputStream(destinationFile);
                    b.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                } finally {
                    if (outStream != null) {
                        outStream.flush();
                        outStream.close();
                    }
                }
                return destinationFile;
            }
        };
    }

    /**
     * A null file gives the error toast. Otherwise the file is offered as image/jpeg through an
     * ACTION_ATTACH_DATA chooser, the intent apps use to take an image as, for example, a
     * wallpaper. FLAG_ACTIVITY_NEW_TASK lets the chooser start from a context that is not an
     * activity.
     */
    private static io.reactivex.t.d_2<File> shareImageConsumer(final Context context) {
        return new io.reactivex.t.d_2<File>() {
            @Override
            public void a(File destinationFile) throws Exception {
                if (destinationFile == null) {
                    Toast.makeText(context, R.string.wallpaper_unavailable_error,
                            Toast.LENGTH_LONG).show();
                    return;
                }
                Uri uri = Uri.fromFile(destinationFile);
                Intent i = new Intent();
                i.setAction(Intent.ACTION_ATTACH_DATA);
                i.setDataAndType(uri, "image/jpeg");
                i.putExtra("mimeType", "image/jpeg");
                Intent chooserIntent = Intent.createChooser(i, "Select service");
                chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooserIntent);
            }

        };
    }

    /**
     * Loads another installed app's resources by package name: getResourcesForApplication throws
     * NameNotFoundException when that package is not installed, and getIdentifier returns 0 when
     * no drawable has the given name.
     */
    private static io.reactivex.t.e_2<String, Bitmap> loadBitmapFromPackage(final Context context,
                                                                            final String drawableName) {
        return new io.reactivex.t.e_2<String, Bitmap>() {
            @Override
            public Bitmap apply(String packageName) throws Exception {
                Resources res = context.getPackageManager().getResourcesForApplication(packageName);
                int resId = res.getIdentifier(drawableName, "drawable", packageName);
                return BitmapFactory.decodeResource(res, resId);
            }
        };
    }

    /**
     * Reads activationViewModel, so it is valid only after onCreateView has assigned it.
     */
    private String getThemeShortname() {
        return activationViewModel.getSelectedThemeShortname();
    }

    /**
     * Builds the video URI from the config, e.g. shortname "aurora" gives BASE_URL + "aurora.mp4".
     * A null config, null pairedLW or empty shortname falls back to AssetPaths' base URL +
     * "videos/defaultlivewallpaper.mp4", so a missing pairing does not throw. Both handlers given
     * to a0 are empty.
     */
    private void loadVideoConfig(View view) {
        disposables.c(activationViewModel.loadConfig()
                .Q(io.reactivex.s.c.a.a())
                .M(configResponse -> {
                    String uri = "";
                    if (configResponse != null &&
                            configResponse.pairedLW != null &&
                            !StringUtils.isEmpty(configResponse.pairedLW.shortname)) {
                        uri = VideoUrls.BASE_URL + configResponse.pairedLW.shortname + ".mp4";
                    } else {
                        uri = AssetPaths.getBaseUrl(getContext()) + "videos/defaultlivewallpaper.mp4";
                    }

                    // setUpVideoView assigns videoView, so it has to come before start().
                    setUpVideoView(view, Uri.parse(uri));
                    videoView.start();
                    return true;
                })
                .T(loadThumbnail(getThemeShortname()))
                .a0(aBoolean -> {

                }, throwable -> {

                })
        );
    }
}
