/*
 * Shows a looping promo video with a title and a button, picked by a promo type string. bind
 * inflates the child views, stores the promo's app and passes the promo text to showPromo, which
 * runs one of three promo routines. Each routine sets the title, makes the button open an
 * installed package or else its store listing, sends analytics bundles and starts playback through
 * playVideo. bind must run first because the routines use the views and app it sets; the player is
 * built lazily, reused, and released when the view detaches.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.PlayerView;
import com.privolor.data.AppAttrib;
import com.privolor.data.ConfigManager;
import com.privolor.data.ConfigResponse;
import com.privolor.keyboard.R;
import com.privolor.keyboard.theme.activation.ThemeAttrib;

import androidx.core.content.res.ResourcesCompat;

import ui.qob.QobRecyclerAdapter;

import config.ServerUrl;

import app.util.VideoCacheFactories;

public class AppVideoLayout extends RelativeLayout {
    public final String logTag = "AppVideoLayout";

    private TextView titleView;

    private PlayerView playerView;
    private TextView button;
    /**
     * Null until the first playVideo call, and set back to null after release so that a later call
     * builds a fresh player.
     */
    private ExoPlayer player;

    /**
     * Set in bind from the promo. The two theme promos call equals on it and read its shortname,
     * so it must be non-null for them.
     */
    private AppAttrib app;

    public AppVideoLayout(Context context) {
        super(context);
    }

    public AppVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the player only when none exists, with a media source factory that takes its data
     * source from VideoCacheFactories. Every call then swaps in the new media item, prepares it
     * and loops it with REPEAT_MODE_ALL; play-when-ready starts it as soon as it is buffered, with
     * controls hidden.
     */
    private void playVideo(Uri uri) {
        if (player == null) {

            Context context=getContext();

            DefaultMediaSourceFactory factory=new DefaultMediaSourceFactory(
                    VideoCacheFactories.getDownloadFactory(context));

            player = new com.google.android.exoplayer2.SimpleExoPlayer.Builder(context)
                    .setMediaSourceFactory(factory)
                    .build();
            }

        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.white_background, null);
        playerView.setDefaultArtwork(drawable);

        playerView.setUseController(false);
        playerView.setPlayer(player);

        player.setMediaItem(MediaItem.fromUri(uri));

        player.prepare();
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.setPlayWhenReady(true);

        player.addListener(playerListener);


    }

    /**
     * Only logs the error type and cause; there is no retry or fallback video.
     */
    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.e(logTag,"onPlayerError > type "+error.type, error);
        }
    };

    private void showKeyboardThemePromo(String promoType) {
        // An EMPTY theme returns before logging, playback, title or button setup, so the view
        // keeps the inflated layout's defaults.
        if(app.equals(ThemeAttrib.EMPTY))
            return;

        logIconClick(app.shortname,promoType);
        // The base URL gets "videos/" plus the shortname and ".mp4"; for shortname "neon" that is
        // the base followed by "videos/neon.mp4".
        String url = ServerUrl.getBaseUrl(getContext()) + "videos/" + app.shortname + ".mp4";
        playVideo(Uri.parse(url));

        titleView.setText("Wanna Try a NEW Keyboard Theme?");
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the theme app if it is installed; otherwise opens its store listing. Both
                // package names are "com.privolor.keyboard.theme." + shortname.
                if (isPackageInstalled("com.privolor.keyboard.theme." + app.shortname)) {
                    Intent intent = getContext().getPackageManager().getLaunchIntentForPackage("com.privolor.keyboard.theme." + app.shortname);
                    // A package with no launcher activity gives a null intent; the click then does
                    // nothing and no dialog click is logged.
                    if (intent == null) return;
                    // FLAG_ACTIVITY_NEW_TASK is needed because the view's context may not be an
                    // Activity, and starting an activity from such a context requires it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } else {
                    // The market URI is handled by a store app; if none is installed,
                    // startActivity throws ActivityNotFoundException.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.privolor.keyboard.theme." + app.shortname));
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(i);
                }
                logDialogClick(app.shortname, promoType);
            }
        });
    }

    private void showWallpaperAppPromo(String promoType) {
        titleView.setText("Customize your background with our Live Wallpapers App");
        // The empty name makes logIconClick leave out the shortname key.
        logIconClick("",promoType);

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPackageInstalled("com.privolor.livewallpaper")) {
                    Intent intent = getContext().getPackageManager().getLaunchIntentForPackage("com.privolor.livewallpaper");
                    if (intent == null) return;
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.privolor.livewallpaper"));
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(i);
                }
                logDialogClick("",promoType);
            }
        });

        // Here the video URL comes from the config response instead of the server videos path. It
        // is fetched asynchronously, so nothing plays until onSuccess runs, and both error
        // callbacks only log.
        ConfigManager.Callback callback = new ConfigManager.Callback() {
            @Override
            public void onHttpError() {
                Log.e(logTag,"getResponse > onHttpError");
            }
            @Override
            public void onDataError() {
                Log.e(logTag,"getResponse > onDataError");
            }
            @Override
            public void onSuccess(ConfigResponse response) {
                // This local shadows the field, so this promo neither reads nor needs the app set
                // by bind and works even when it is EMPTY.
                AppAttrib app = response.application;
                if (app != null) {
                    playVideo(Uri.parse(app.preview_video));
                }
            }
        };
        ConfigManager.getResponse(getContext().getApplicationContext(), callback);
    }

    private void showWallpaperThemePromo(String promoType) {
        if(app.equals(ThemeAttrib.EMPTY))
            return;

        logIconClick(app.shortname,promoType);

        String url = ServerUrl.getBaseUrl(getContext()) + "videos/" + app.shortname + ".mp4";
        playVideo(Uri.parse(url));

        titleView.setText("Amazing New Live Wallpaper Available");

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPackageInstalled("com.privolor.livewallpaper")) {
                    Intent intent = getContext().getPackageManager().getLaunchIntentForPackage("com.privolor.livewallpaper");
                    if (intent == null) return;
                    // The extras give the launched wallpaper app a screen name and the theme's
                    // shortname; the store fallback carries neither.
                    intent.putExtra("appScreen", "detail");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("shortName", app.shortname);
                    getContext().startActivity(intent);
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.privolor.livewallpaper"));
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(i);
                }

                logDialogClick(app.shortname,promoType);
            }
        });
    }

    /**
     * Inflates the layout into this view and looks up the children that the promo routines use,
     * then dispatches on the promo text.
     */
    public void bind(QuickAppsLayout.TypeEvent promo) {

        inflate(getContext(), R.layout.app_video_layout, this);
        playerView = (PlayerView) findViewById(R.id.video);
        // A high Z places the player view above its siblings in drawing order.
        playerView.setZ(999);

        button = (TextView) findViewById(R.id.buton);
        titleView = (TextView) findViewById(R.id.title_text_view);

        Typeface roboto = Typeface
                .createFromAsset(getContext().getAssets(), "fonts/Roboto-Medium.ttf");
        titleView.setTypeface(roboto);

        this.app = promo.app;

        showPromo(promo.text);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * turned into false; flags 0 requests no extra info.
     */
    public boolean isPackageInstalled(String packagename) {
        try {
            getContext().getPackageManager().getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Same bundle as logIconClick except for the action value; an empty appName omits the
     * shortname key.
     */
    public void logDialogClick(String appName, String promoType) {
        Bundle params = new Bundle();
        params.putString("icon", "promo");
        params.putString("action", "click_ok_dialog");
        params.putString("promo_type", promoType);

        if (!appName.equals(""))
            params.putString("shortname", appName);

        QobRecyclerAdapter.sendEvent(params);
    }

    public void logIconClick(String appName,String promoType) {
        Bundle params = new Bundle();
        params.putString("icon", "promo");
        params.putString("action", "click_icon");
        params.putString("promo_type", promoType);

        if (!appName.equals(""))
            params.putString("shortname", appName);

        QobRecyclerAdapter.sendEvent(params);
    }

    public void showPromo(String promoType) {
        // An unrecognised type leaves the inflated defaults and starts no playback; a null
        // promoType throws NullPointerException from the string switch.
        switch (promoType) {
            case "keyboard_theme":
                showKeyboardThemePromo(promoType);
                break;
            case "wallpaper_app":
                showWallpaperAppPromo(promoType);
                break;
            case "wallpaper_theme":
                showWallpaperThemePromo(promoType);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Releasing frees the player's resources; nulling the field makes playVideo build a new
        // player if the view is bound again.
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
