/*
 * Base detail screen for one keyboard theme: it shows the title, rating and download area, plays a
 * looping preview video, and loads a carousel of related themes. onViewCreated calls setupToolbar,
 * which resolves appAttrib and its previous and next neighbours from the arguments and then runs
 * setupView. setupView fills the rating view and starts the similar-apps request. The player views
 * are looked up after that, and the player is built in onStart or onResume depending on SDK level.
 * setCurrent sets mCurrentDetail, which decides whether the video plays, and adShown is shared by
 * the download-free click path and the activate action. Subclasses supply the purchase item and
 * may fill the hooks for ads, hints and video rewards.
 */
package com.privolor.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.MediaItem;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.privolor.WebReadPack.ReadTopNewJson;
import com.privolor.ad.AdManager;
import com.privolor.ad.FacebookInterstitialId;
import com.privolor.data.ActionableStringPayload;
import com.privolor.data.AppAttrib;
import com.privolor.data.PackageName;
import com.privolor.feature.Config;
import com.privolor.iap.PurchasableItem;
import com.privolor.keyboard.R;
import com.privolor.keyboard.theme.activation.ActivationUtils;
import com.privolor.navigation.Screen;
import com.privolor.ui.cards.AppCard;
import com.privolor.ui.cards.AppCardGroup;
import com.privolor.ui.cards.ThemeCardCarouselData;
import com.privolor.ui.view.DownloadProgressView;

import analytics.AnalyticsEvent;

import callback.ActionCallback;
import titles.TitleProvider;
import common.TopVisibleEvent;

import deeplink.DeepLinkManager;

import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import events.FragmentAttachEvent;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;


import app.common.SwipeListener;

import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.audio.AudioAttributes;

import com.google.android.exoplayer2.video.VideoSize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import com.google.android.exoplayer2.source.TrackGroupArray;

import app.logging.CrashLogger;

import app.navigation.Navigator;
import app.navigation.StarRatingDisplay;

import network.volley.VolleyManager;

import config.ServerUrl;

import app.util.GlobalEventBus;
import app.util.StringUtils;
import app.util.VideoCacheFactories;

/**
 * Base detail screen class.
 */
public abstract class BaseDetailFragment extends BaseFragment implements TitleProvider {

    /**
     * Width and height of the keyboard preview, used only through their ratio.
     */
    private static final float KEYBOARD_WIDTH = 680;

    private static final float KEYBOARD_HEIGHT = 496;

    /**
     * 680 / 496 is about 1.371, so the preview video is about 1.37 times as wide as it is tall.
     */
    public static final float KEYBOARD_ASPECT_RATIO = KEYBOARD_WIDTH / KEYBOARD_HEIGHT;

    /**
     * Set to true on attach, then updated by each TopVisibleEvent according to whether this
     * fragment is the top one.
     */
    public boolean isTopVisible = false;

    private static final String TAG = "BaseDetailFragment";

    private ImageView mExoPlayerImagePreview;

    private com.google.android.exoplayer2.ExoPlayer mExoPlayer;

    private PlayerView mExoPlayerView;

    private View mExoPlayerLoadingProgress;

    private View mExoContentParent;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment. setCurrent(true) clears everything queued on it.
     */
    Handler handler = new Handler();

    /**
     * True while this page is the selected detail. initializeExoPlayer and setCurrent pass it to
     * playVideo, and the delayed video-reward check reads it.
     */
    protected boolean mCurrentDetail;

    /**
     * Assigned only in the local-disk branch of setUpRatingView. The activate action reads it when
     * it runs.
     */
    protected PurchasableItem purchaseTransaction;

    /**
     * Becomes true once a similar-apps response arrives, even if that response later fails to
     * parse. Here it is only logged.
     */
    private boolean similarAppsLoaded = false;

    private DownloadProgressView mDownloadProgressView;

    /**
     * Main app theme name
     */
    private TextView mTitle;

    private TextView mTxtRatingNumber;

    private StarRatingDisplay mStarDecorator;

    private View mDownloadFree;

    private View mButtonApplyTheme;

    /**
     * Static, so every detail screen shares one meter.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    /**
     * Caches the full video URL, not just an id. Null means it has not been computed yet; after
     * the first successful call, getVideoUrl returns the cached value without rereading
     * attributes.
     */
    private String videoId;

    /**
     * When no interstitial is ready yet, a download-free click waits this many milliseconds (3 s)
     * before continuing, giving the ad time to load.
     */
    private static final long DELAY_UNTIL_AD_IS_LOADED = 3000L;
    private static final boolean DEBUG_VIDEO_ID = false;
    public static String[] ids = new String[]{"giraffeanimatedkeyboard.mp4", "toxicviperanimatedkeyboard.mp4", "suneruptionanimatedkeyboard.mp4", null, null, null};
    private static int debugIndex = 0;
    /**
     * Whether an interstitial has been reported as shown from this screen. Both ad paths compute
     * their showAd flag from it.
     */
    private boolean adShown;
    /**
     * The theme on screen and its neighbours in the list. Swipes open the neighbours; either one
     * is null at the ends of the list.
     */
    protected AppAttrib appAttrib, appAttribNext, appAttribPrevious;

    /**
     * Holds the frame that an ad view is placed into, so the frame can be passed around as one
     * object.
     */
    public static class AdLayedOut {
        public FrameLayout adViewContainer;

        public AdLayedOut(FrameLayout view) {
            adViewContainer = view;
        }
    }

    /**
     * Handles the download-free button. The actual work runs either at once or after
     * DELAY_UNTIL_AD_IS_LOADED, depending on ad readiness.
     */
    protected View.OnClickListener mGetFreeClickListener = new View.OnClickListener() {
        boolean enabled = true;

        @Override
        public void onClick(View v) {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Context context = getContext();
                    // An ad-free user never gets an interstitial from this path, since showAd
                    // below requires isAdFree to be false.
                    boolean isAdFree = AdManager.getInstance().isAdBlocked(getContext());
                    Log.d(TAG, "openDetailScreen adShown" + adShown + " isAdFree " + isAdFree);
                    String sourceSection = getSourceSection();
                    int sourcePosition = getSourcePosition();
                    String sourceDetail = getSourceDetail();
                    // Because of |=, adShown only turns on here. Once true, showAd is false on
                    // every later click and the click runs at once, with no delay.
                    adShown |= doDownloadFree(context, getThemeName(), sourceSection, sourcePosition, sourceDetail, getLogTag(), !adShown && !isAdFree, getHasLiveWallpaper());
                }
            };
            // Runs immediately if an ad was already shown, an interstitial is loaded, or there are
            // no interstitial ads to wait for. Otherwise it waits DELAY_UNTIL_AD_IS_LOADED ms.
            if (adShown || AdManager.getInstance().isWaveInterstitialLoaded() || !AdManager.getInstance().hasInterstitialAds()) {
                runnable.run();
            } else {
                // The loading event is posted as true before the wait and as false after the work
                // runs, so the carousel shows a busy state for the 3 s pause.
                v.getHandler().postDelayed(new Runnable() {
                                               @Override
                                               public void run() {
                                                   runnable.run();
                                                   GlobalEventBus.getBus().post(new DetailCarouselFragment.DetailCarouselLoadingEvent(false));
                                               }
                                           },
                        DELAY_UNTIL_AD_IS_LOADED);
                GlobalEventBus.getBus().post(new DetailCarouselFragment.DetailCarouselLoadingEvent(true));
            }
        }
    };

    /**
     * Logs a store-click analytics event, then opens the app-store page for packageName, possibly
     * behind an interstitial. It returns what Navigator.openUriWithInterstitial returns, which
     * callers treat as whether an ad was shown. It returns false in local-disk mode, and also when
     * any exception is thrown (for example a null sourceSection), after recording that exception.
     */
    public static boolean doDownloadFree(Context context, String packageName, String sourceSection, int sourcePosition, String sourceDetail, String logTag, boolean showAd, boolean hasLiveWallpaper) {
        try {
            if (Config.THEMES_FROM_LOCAL_DISK.isEnabled()) {
                return false;
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("place", sourceSection);
                bundle.putString("has_livewallpaper", hasLiveWallpaper ? "yes" : "no");
                bundle.putString("label", packageName);
                AnalyticsEvent.logEventWithParams("GPLAY_CLICKS", bundle);

                String url = "market://details?id=" + packageName + "&referrer=utm_source%3D" + context.getPackageName() +
                        "%26utm_medium%3D" + sourceSection.toLowerCase() + "%26utm_term%3Ddownload%252Bfree";
                Uri uri = Uri.parse(url);
                Log.d(TAG, "doDownloadFree adEnabled " + showAd + " isAdLoadedInterstitial " + AdManager.getInstance().isAnyAdReady(context, FacebookInterstitialId.getDefault()));
                return Navigator.openUriWithInterstitial(context, FacebookInterstitialId.getDefault(), logTag, packageName, "cover", uri, showAd);
            }
        } catch (Exception exc) {
            CrashLogger.recordException(exc);
            return false;
        }
    }

    /**
     * Throws if the fragment has no arguments. A missing key reads as false.
     */
    private boolean getHasLiveWallpaper() {
        return getArguments().getBoolean("has_livewallpaper");
    }

    /**
     * Where the detail screen was opened from. In this class the swipe handlers pass
     * DETAIL_PREVIOUS and DETAIL_NEXT, and the carousels pass SIMILAR.
     */
    public enum DetailSource {NEW, NEW_MORE, CATEG_NEW, CATEG_MORE, TOP, SIMILAR, RECOMMENTED, RECOMMENDED_MORE, PREMIUM_APP_QM_MAIN, PREMIUM_APP_QM_LOCAL, THEME_OF_THE_DAY, LOCAL, PRESENT, FACEBOOK, DETAIL_PREVIOUS, DETAIL_NEXT, DEEPLINK, ARGS}

    @Override
    public int getLayoutId() {
        return R.layout.fragment_detail_video;
    }

    @app.events.Subscribe
    public void on(TopVisibleEvent event) {
        // Compares this fragment with the one the event reports as on top. Any other fragment sets
        // the flag to false.
        isTopVisible = equals(event.top.getFragment());
        Log.d(TAG, "onTopVisible " + isTopVisible);
    }

    @app.events.Subscribe
    public void on(FragmentAttachEvent event) {
        Log.d(TAG, "on FragmentAttach");
        // Only a standalone detail screen marks the attach event handled. Pages inside a carousel
        // leave it for something else to handle.
        if (!isInsideCarousel()) {
            event.handle();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDetach. Between the two, the @Subscribe methods
        // receive bus events.
        GlobalEventBus.getBus().register(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isTopVisible = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Any exception from unregistering is swallowed, for example when onActivityCreated
            // never ran.
            GlobalEventBus.getBus().unregister(this);
        } catch (Exception exception) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (appAttrib != null) {
            Log.d(TAG, "onPause() " + appAttrib.packageName);
        }

        // Player ownership depends on Util.SDK_INT. When it is 23 or less, the player lives from
        // onResume to onPause. Otherwise it lives from onStart to onStop, and the two pairs never
        // both release.
        if (Util.SDK_INT <= 23) {
            releaseExoPlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (appAttrib != null) {
            Log.d(TAG, "onResume() " + appAttrib.packageName);
            Log.d(TAG, appAttrib.packageName + " onResume() - similarAppsLoaded " + similarAppsLoaded);
        }
        // On newer SDKs this only creates the player when onStart did not. On 23 or less, onPause
        // released it, so the player is rebuilt on every resume.
        if ((Util.SDK_INT <= 23 || mExoPlayer == null)) {
            initializeExoPlayer();
        }
    }

    /**
     * Rebuilds the rating view from appAttrib. It needs the view to exist and appAttrib to be
     * non-null.
     */
    public void onReturnedToTop() {
        setUpRatingView(); // refresh rating and download button
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState " + ((appAttrib != null) ? appAttrib.packageName : "*theme name missing*"));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (appAttrib != null) {
            Log.d(TAG, "onStart() " + appAttrib.packageName);
        }
        // Starts the player when the fragment becomes visible. onStop releases it on the same SDK
        // range.
        if (Util.SDK_INT > 23) {
            initializeExoPlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (appAttrib != null) {
            Log.d(TAG, "onStop() " + appAttrib.packageName);
        }
        if (Util.SDK_INT > 23) {
            releaseExoPlayer();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run first: it resolves appAttrib and fills the views. If the theme cannot be
        // resolved it navigates back and returns, and the player lookups below still run.
        setupToolbar();
        if (Config.DETAIL_PAGE_SWIPE_INSIDE.isEnabled()) {
            // The touch listener is attached only when swiping inside the detail page is enabled.
            // A right swipe opens the previous theme and a left swipe opens the next.
            view.setOnTouchListener(new SwipeListener(getContext()) {

                @Override
                public void onSwipeRight() {
                    Log.d(TAG, "onSwipeRight");
                    if (appAttribPrevious != null) {
                        // The last argument is true when the neighbour has either a paired live
                        // wallpaper or a paired keyboard video.
                        Navigator.openDetailScreen(getContext(), appAttribPrevious.packageName,
                                DetailSource.DETAIL_PREVIOUS, getSourcePosition(),
                                getSourceDetail(), appAttribPrevious.paired_livewallpaper != null || appAttribPrevious.paired_keyboard_video != null);
                    }
                }

                @Override
                public void onSwipeLeft() {
                    Log.d(TAG, "onSwipeLeft");
                    if (appAttribNext != null) {
                        Navigator.openDetailScreen(getContext(), appAttribNext.packageName,
                                DetailSource.DETAIL_NEXT, getSourcePosition(),
                                getSourceDetail(), appAttribNext.paired_livewallpaper != null || appAttribNext.paired_keyboard_video != null);
                    }
                }
            });


        }
        // The preview image, content frame and shutter are looked up inside the PlayerView.
        // initializeExoPlayer, loadPreviewImage and showLoadingProgress use these fields later in
        // onStart or onResume.
        mExoPlayerView = view.findViewById(R.id.fragment_detail_video_view);
        mExoPlayerImagePreview = mExoPlayerView.findViewById(R.id.exo_image_preview);
        mExoContentParent = mExoPlayerView.findViewById(R.id.exo_content_frame);
        mExoPlayerLoadingProgress = mExoPlayerView.findViewById(R.id.exo_shutter);
        // Sizing needs mExoPlayerView, so it comes after the lookups above.
        computeVideoPlayerSize();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d(TAG, "onViewStateRestored " + savedInstanceState);
    }

    @Override
    public String provideTitle(Context context) {
        // Carousel views are titleless.
        return isInsideCarousel() ? "" : context.getResources().getString(R.string.title_themes);
    }

    @Override
    public void setCurrent(boolean current) {
        Log.d(TAG, "setCurrent " + (appAttrib != null ? appAttrib.packageName : "") + " selected " + current);
        mCurrentDetail = current;
        if (mCurrentDetail) {
            // Passing null removes every pending callback and message on this handler.
            handler.removeCallbacksAndMessages(null);
        }
        // A page that stops being current pauses its video, and the new current page plays. Before
        // the player exists, this call does nothing.
        playVideo(mCurrentDetail);
    }

    protected void setUpAd() {
    }

    /**
     * Fallback carousel built from themes in the same category, with the current theme's shortname
     * passed in a one-element list. It does nothing once the view is gone and hides the container
     * when the theme has no category. The bar is added only when the loaded carousel is not empty.
     */
    public void setUpCarouselWithSameCategory() {
        if (getView() == null) {
            return;
        }
        FrameLayout carouselContainer = getView().findViewById(R.id.carouselContainer);
        if (appAttrib.categ == null) {
            carouselContainer.setVisibility(View.GONE);
        } else {
            ThemeCardCarouselData carousel = new ThemeCardCarouselData();
            carousel.load(getContext(),
                    appAttrib.categ, Arrays.asList(appAttrib.shortname),
                    null,
                    new AppCard.CoverClickListener() {
                        @Override
                        public void onClickCover(AppCard carouselElementAppCard, int position) {
                            // Opening a theme from here records it as SIMILAR, with the card
                            // position and this theme's package name as detail.
                            Navigator.openDetailScreen(getContext(), carouselElementAppCard.getPackageName(), DetailSource.SIMILAR, position, getThemeName(), carouselElementAppCard.hasPairedWallpaper());
                        }
                    },
                    new AppCard.CategoryClickListener() {
                        @Override
                        public void onClickCategory(String category) {
                            Navigator.openCategoryThemes(category);
                        }
                    });

            if (!carousel.isEmpty()) {
                View carouselBar = carousel.getHelper().createView(carouselContainer, carousel);
                carouselContainer.addView(carouselBar);
                carousel.getHelper().bindView(carouselBar, carousel);
            }
        }
    }

    private boolean isInsideCarousel() {
        // False when there are no arguments or when the key is missing.
        return getArguments() != null && getArguments().getBoolean("insideCarousel", false);
    }

    /**
     * Hook for subclasses to set up a hint for this detail screen.
     */
    protected void setUpHint() {
    }

    /**
     * Looks up and fills the title, rating row and download area, then builds the star display. It
     * needs a view and a non-null appAttrib. The rating row visibility follows the APP_RATING
     * config, and the apply button always starts hidden.
     */
    protected void setUpRatingView() {
        mTitle = getView().findViewById(R.id.txtTitle);
        mTitle.setText(appAttrib.title);
        mTxtRatingNumber = getView().findViewById(R.id.txtRatingNumber);
        getView().findViewById(R.id.rowRating).setVisibility(Config.APP_RATING.isEnabled() ? View.VISIBLE : View.GONE);

        mDownloadProgressView = getView().findViewById(R.id.downloadProgressView);
        mDownloadFree = mDownloadProgressView.getFreeView;
        // The same listener instance serves every screen, so its adShown logic spans repeated
        // setups.
        mDownloadFree.setOnClickListener(mGetFreeClickListener);
        mButtonApplyTheme = getView().findViewById(R.id.apply_free);
        mButtonApplyTheme.setVisibility(View.GONE);

        // The actions and payload are wired into the download view only when themes come from
        // local disk.
        if (Config.THEMES_FROM_LOCAL_DISK.isEnabled()) {
            // Goes back to the home screen and switches to the local tab with this theme.
            ActionCallback openLocalThemeAction = new ActionCallback() {
                @Override
                public void callback() {
                    Navigator.postScreen(Screen.Home);
                    GlobalEventBus.getBus().post(new ChangeTab(Tab.LOCAL_TAB, getThemeName()));
                }
            };
            ActionCallback activateThemeAction = new ActionCallback() {
                @Override
                public void callback() {
                    // A free item returns at once, so no interstitial is offered for it.
                    if (purchaseTransaction.isFree()) {
                        return;
                    }
                    // Ads stop after 3 interstitials: with interstitialShowCount at 3 or more,
                    // showAd is false.
                    boolean isBelowInterstitialLimit = AdManager.getInstance().interstitialShowCount < 3;
                    boolean isAdFree = AdManager.getInstance().isAdBlocked(getContext());
                    Log.d(TAG, "onClick isBelowInterstitialLimit " + isBelowInterstitialLimit + " since already seen " + AdManager.getInstance().interstitialShowCount + " adShown " + adShown +
                            " isAdFree "
                            + isAdFree);
                    // Unlike the download click, this assigns the result rather than or-ing it in,
                    // so adShown takes whatever this call returns.
                    adShown = Navigator.openUriWithInterstitial(getContext(), FacebookInterstitialId.getDefault(),
                            getLogTag(), getThemeName(), "cover", null, !adShown && isBelowInterstitialLimit && !isAdFree);
                }
            };

            purchaseTransaction = getPurchaseTransaction();
            Log.d(TAG, "ActionableStringPayload " + getSourcePosition() + " from " + getSourceSection() + " appAttrib.packageName " + appAttrib.packageName + " deepLink " + DeepLinkManager.deepLinkPackageName);
            mDownloadProgressView.setUp(getView(),
                    purchaseTransaction,
                    getThemeName(),
                    ActivationUtils.getLastSegment(getThemeName()),
                    activateThemeAction, openLocalThemeAction, mGetFreeClickListener, this,
                    new ActionableStringPayload(appAttrib.id, String.valueOf(getSourcePosition() + 1),
                            getSourceSection(), String.valueOf(appAttrib.price), appAttrib.packageName, ActionableStringPayload.Action.SEND_UTILITY_EVENT,
                            appAttrib.packageName.equals(DeepLinkManager.deepLinkPackageName) ? ActionableStringPayload.Action.SEND_DEEP_LINK_DL_EVENT : ActionableStringPayload.Action.NONE));
        }

        mStarDecorator = new StarRatingDisplay(
                (ImageView) getView().findViewById(R.id.star_1),
                (ImageView) getView().findViewById(R.id.star_2),
                (ImageView) getView().findViewById(R.id.star_3),
                (ImageView) getView().findViewById(R.id.star_4),
                (ImageView) getView().findViewById(R.id.star_5));
        // The numeric rating is shown twice: as stars and as text.
        mStarDecorator.setRating(appAttrib.rating);
        mTxtRatingNumber.setText(String.valueOf(appAttrib.rating));
    }

    /**
     * Gets the {@link PurchasableItem} object for this screen
     *
     * @return the purchase transaction.
     */
    protected abstract PurchasableItem getPurchaseTransaction();

    protected void setUpVideoReward() {
    }

    /**
     * Despite its name, this resolves the theme from the arguments. With no arguments it returns
     * quietly. With no theme name it shows a toast and goes back. If the attributes cannot be
     * read, it records the failure, shows a toast and goes back. Only on success does it look up
     * the neighbours and call setupView.
     */
    protected void setupToolbar() {
        if (getArguments() == null) {
            Log.d(TAG, "setupToolbar - missing arguments! Skipping.");
            return;
        }

        int tab = getTab();
        String packageName = getThemeName();

        if (StringUtils.isEmpty(packageName)) {
            Log.d(TAG, "setupToolbar - missing theme name! Skipping.");
            Toast.makeText(getContext(), "no wholeThemeReset selected ", Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();
            return;
        }
        // Looks the theme up by the tab from the arguments and its package name. A null result
        // means the theme is unknown.
        appAttrib = ReadTopNewJson.getThemeAllSources(tab, PackageName.from(packageName));

        if (appAttrib == null) {
            Log.d(TAG, "setupToolbar - Could not read theme attributes! Going back.");
            CrashLogger.recordException(new RuntimeException("can't open wholeThemeReset " + packageName));
            try {
                Toast.makeText(getContext().getApplicationContext(), "Could not open wholeThemeReset view ", Toast.LENGTH_SHORT).show();
            } catch (Exception exc) {
                CrashLogger.recordException(exc);
            }
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }

            return;
        }
        Log.d(TAG, "setUpToolbar " + (appAttrib != null ? appAttrib.packageName : "null appAttrib "));
        appAttribPrevious = ReadTopNewJson.GetInstance().getPreviousApp(appAttrib);
        appAttribNext = ReadTopNewJson.GetInstance().getNextApp(appAttrib);
        Log.d(TAG, "previous " + (appAttribPrevious == null ? null : appAttribPrevious.packageName));
        Log.d(TAG, "next " + (appAttribNext != null ? appAttribNext.packageName : null));
        setupView();
    }

    /**
     * Fills the rating view, runs the ad hook, toggles the wallpaper badge, then starts the
     * similar-apps request.
     */
    protected void setupView() {

        setUpRatingView();
        setUpAd();
        // A paired_livewallpaper of "none" counts as no wallpaper, the same as null.
        boolean livewallpaperAvailable = appAttrib.paired_livewallpaper != null && !appAttrib.paired_livewallpaper.equals("none");
        getView().findViewById(R.id.imgWallpaperAvailable).setVisibility(livewallpaperAvailable ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.txtWallpaperAvailable).setVisibility(livewallpaperAvailable ? View.VISIBLE : View.GONE);
        setUpSimilarApps();
    }

    protected int getAppPrice() {
        return appAttrib.price;
    }

    /**
     * Runs the video-reward hook after a random delay, but only if this page is still current when
     * the delay ends. It does nothing when there is no view or the view has no handler.
     */
    protected void doPostponeVideoReward() {
        if (getView() != null && getView().getHandler() != null) {
            View rootView = getView();
            rootView.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mCurrentDetail) {
                        setUpVideoReward();
                    }
                }
            }, 500 + (int) (1000 * new Random().nextFloat()));
        }
    }

    protected int getTab() {
        return getArguments().getInt("tab");
    }

    /**
     * The package name of the theme, read from the "themeName" argument.
     */
    protected String getThemeName() {
        return getArguments().getString("themeName");
    }

    /**
     * Returns the cached URL when present. Otherwise it builds it from the CDN base, "videos/" and
     * preview_video. It returns an empty string when video_url is null, and returns null, without
     * caching, when any exception is thrown, such as appAttrib still being null.
     */
    protected String getVideoUrl() {
        if (videoId != null) {
            return videoId;
        }

        try {
            if (appAttrib == null) {
                if (getThemeName() == null) {
                    CrashLogger.recordException(new RuntimeException("getVideoId, wholeThemeReset name is null !!!"));
                } else {
                    // Lets the player ask for the URL even if setupToolbar has not resolved
                    // appAttrib.
                    appAttrib = ReadTopNewJson.getThemeAllSources(getTab(), PackageName.from(getThemeName()));
                }
            }

            if (appAttrib.video_url == null) {
                videoId = "";
            } else {

                videoId = ServerUrl.getCdnUrl(getContext()) + "videos/" + appAttrib.preview_video;
            }
        } catch (Exception exc) {
            CrashLogger.recordException(exc);
            return null;
        }

        return videoId;
    }

    // Produces a DataSource instance through which media data is loaded.
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "exoplayeragent"),
                useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    // Sizes the player to the screen width, keeping the keyboard aspect ratio.
    private void computeVideoPlayerSize() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // For a screen 1080 px wide, the height is 1080 × 496 / 680 ≈ 787.8, truncated to 787 px.
        mExoPlayerView.setLayoutParams(new LinearLayout.LayoutParams(width, (int) (width / KEYBOARD_ASPECT_RATIO)));
        mExoPlayerView.invalidate();
        mExoPlayerView.requestLayout();
    }

    protected boolean isDeepLink() {
        return getArguments().getBoolean("deepLink");
    }

    /**
     * Reflects the download view's current state, so it needs setUpRatingView to have run.
     */
    protected boolean isDownloadable() {
        return mDownloadProgressView.isGetFreeVisible();
    }


    /**
     * Returns an empty string when there are no arguments or no "sourceSection" key.
     */
    private String getSourceSection() {
        BaseBundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("sourceSection")) {
            return arguments.getString("sourceSection");
        }
        return "";
    }

    /**
     * Returns 0 when the position argument is missing, which matches a first position.
     */
    private int getSourcePosition() {
        BaseBundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("sourcePosition")) {
            return arguments.getInt("sourcePosition");
        }
        return 0;
    }

    /**
     * Returns an empty string when there are no arguments or no "sourceDetail" key.
     */
    private String getSourceDetail() {
        BaseBundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("sourceDetail")) {
            return arguments.getString("sourceDetail");
        }
        return "";
    }

    private String getViewTag() {
        return "Detail";
    }



    /*
    EXOPLAYER

     */

    private void initializeExoPlayer() {
        // Creates the player only when none exists. After that, every call either loads the
        // preview image or prepares playback again. requireContext throws if the fragment is not
        // attached.
        if (appAttrib != null) {
            Log.d(TAG, appAttrib.packageName + " initializeExoPlayer");
        }
        final Context context = requireContext();
        // True when no player exists yet and one must be built.
        final boolean playerOn = mExoPlayer == null;
        if (playerOn) {
            // Media is read through the download factory from VideoCacheFactories, for both the
            // player and the media source built here.
            final MediaSourceFactory factory = new com.google.android.exoplayer2.source.DefaultMediaSourceFactory(
                    VideoCacheFactories.getDownloadFactory(context));
            mExoPlayer = new com.google.android.exoplayer2.SimpleExoPlayer.Builder(context).setMediaSourceFactory(factory).build();
            // The media source is built from getVideoUrl, and it is set even when that URL is
            // empty.
            mExoPlayer.setMediaSource(factory.createMediaSource(MediaItem.fromUri(Uri.parse(getVideoUrl()))));
            mExoPlayerView.setPlayer(mExoPlayer);
            // Preview only: there are no playback controls, and the clip loops forever.
            mExoPlayerView.setUseController(false);
            mExoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
            mExoPlayer.addListener(exoEventListener);
            // Applies the current-page state right away, so a page built off-screen stays paused.
            playVideo(mCurrentDetail);
        }
        // An empty or missing URL means there is no video, so the static preview image is shown
        // instead.
        if (StringUtils.isEmpty(getVideoUrl())) {
            loadPreviewImage();
        } else {
            mExoContentParent.setVisibility(View.VISIBLE);
            // Shows the loading shutter until the listener sees the player ready and playing.
            mExoPlayer.prepare();
            showLoadingProgress(true);
        }
    }

    /**
     * The listener reacts to only two events: errors and the combined play state. Three callbacks
     * have empty bodies, and the rest defer to the interface defaults.
     */
    private final Player.Listener exoEventListener = new Player.Listener() {
        @Override
        public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
            // Callbacks this screen does not use pass their arguments on to the listener's defaults.
            Player.Listener.super.onAudioAttributesChanged(audioAttributes);
        }

        public void onAudioSessionIdChanged(int i) {
            Player.Listener.super.onAudioSessionIdChanged(i);
        }

        @Override
        public void onAvailableCommandsChanged(Player.Commands commands) {
            Player.Listener.super.onAvailableCommandsChanged(commands);
        }

        @Override
        public void onCues(List list) {
            Player.Listener.super.onCues(list);
        }

        @Override
        public void onDeviceInfoChanged(com.google.android.exoplayer2.device.DeviceInfo deviceInfo) {
            Player.Listener.super.onDeviceInfoChanged(deviceInfo);
        }

        @Override
        public void onDeviceVolumeChanged(int i, boolean b) {
            Player.Listener.super.onDeviceVolumeChanged(i, b);
        }

        @Override
        public void onEvents(Player player, Player.Events events) {
            Player.Listener.super.onEvents(player, events);
        }

        @Override
        public void onIsLoadingChanged(boolean b) {
            Player.Listener.super.onIsLoadingChanged(b);
        }

        @Override
        public void onIsPlayingChanged(boolean b) {
            Player.Listener.super.onIsPlayingChanged(b);
        }

        @Override
        @Deprecated
        public void onLoadingChanged(boolean b) {
            Player.Listener.super.onLoadingChanged(b);
        }

        @Override
        public void onMediaItemTransition(MediaItem mediaItem, int i) {
            Player.Listener.super.onMediaItemTransition(mediaItem, i);
        }

        @Override
        public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
            Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
        }

        @Override
        public void onMetadata(com.google.android.exoplayer2.metadata.Metadata metadata) {
            Player.Listener.super.onMetadata(metadata);
        }

        @Override
        public void onPlayWhenReadyChanged(boolean b, int i) {
            Player.Listener.super.onPlayWhenReadyChanged(b, i);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onPlaybackStateChanged(int i) {
            Player.Listener.super.onPlaybackStateChanged(i);
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int i) {
            Player.Listener.super.onPlaybackSuppressionReasonChanged(i);
        }

        /**
         * Error listener
         * @param error The error.
         */
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Only an HTTP error response falls back to the preview image. The fallback is posted
            // to the player view so it runs on that view's thread.
            if (error.getCause() instanceof HttpDataSource.InvalidResponseCodeException) {
                mExoPlayerView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadPreviewImage();
                    }
                });
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackstate) {
            // The shutter is hidden only when playWhenReady is true and the state is READY. A
            // paused, non-current page keeps showing it even when buffered.
            showLoadingProgress(!playWhenReady || playbackstate != Player.STATE_READY);
        }

        @Override
        @Deprecated
        public void onPositionDiscontinuity(int i) {
            Player.Listener.super.onPositionDiscontinuity(i);
        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int i) {
            Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, i);
        }

        @Override
        public void onRenderedFirstFrame() {
            Player.Listener.super.onRenderedFirstFrame();
        }

        @Override
        public void onRepeatModeChanged(int i) {

        }

        @Override
        @Deprecated
        public void onSeekProcessed() {
            Player.Listener.super.onSeekProcessed();
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean b) {

        }

        @Override
        public void onSkipSilenceEnabledChanged(boolean b) {
            Player.Listener.super.onSkipSilenceEnabledChanged(b);
        }

        @Override
        public void onSurfaceSizeChanged(int i, int i1) {
            Player.Listener.super.onSurfaceSizeChanged(i, i1);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int i) {
            Player.Listener.super.onTimelineChanged(timeline, i);
        }

        @Override
        @Deprecated
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            Player.Listener.super.onTracksChanged(trackGroups, trackSelections);
        }

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            Player.Listener.super.onVideoSizeChanged(videoSize);
        }

        @Override
        public void onVolumeChanged(float v) {
            Player.Listener.super.onVolumeChanged(v);
        }
    };

    /**
     * Loads the image from the CDN base, "images/" and the preview name, and hides the video
     * content frame so the image shows. Success hides the shutter and failure shows it. Without a
     * preview name it only logs.
     */
    private void loadPreviewImage() {
        if (appAttrib != null && !StringUtils.isEmpty(appAttrib.preview)) {
            Context context = getContext();

            String url = ServerUrl.getCdnUrl(context) + "images/" + appAttrib.preview;
            Picasso.get()
                    .load(url)
                    .into(mExoPlayerImagePreview, new Callback() {
                        @Override
                        public void onSuccess() {
                            showLoadingProgress(false);
                        }

                        @Override
                        public void onError(Exception e) {
                            showLoadingProgress(true);
                        }
                    });
            mExoContentParent.setVisibility(View.GONE);
        } else {
            Log.d(TAG, "Preview image does not exist");
        }
    }

    /**
     * Visibility is set through post, so callers on any thread can use this. The change lands
     * later, on the shutter view's thread.
     */
    private void showLoadingProgress(final boolean show) {
        if (appAttrib != null) {
            Log.d(TAG, appAttrib.packageName + " showLoadingProgress - " + show);
        }
        mExoPlayerLoadingProgress.post(new Runnable() {
            @Override
            public void run() {
                mExoPlayerLoadingProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Does nothing before the player exists or after it is released. The saved mCurrentDetail is
     * applied when the player is built.
     */
    private void playVideo(final boolean play) {
        if (mExoPlayer != null)
            mExoPlayer.setPlayWhenReady(play);
    }

    /**
     * The listener is removed before release, and the field is nulled so the next
     * initializeExoPlayer builds a new player.
     */
    private void releaseExoPlayer() {
        Log.d(TAG, "releaseExoPlayer");

        if (mExoPlayer == null) {
            Log.d(TAG, "Player is null. Nothing to release.");
            return;
        }

        try {
            mExoPlayer.removeListener(exoEventListener);
            mExoPlayer.release();
            mExoPlayer = null;
        } catch (Exception exc) {
            Log.e(TAG, exc.getMessage(), exc);
        }
    }



    /*
    CAROUSEL

     */

    private void setUpCarouselWithThemes(final List<AppAttrib> similarApps) {
        // Drops every app whose attributes cannot be found, looking it up with tab -1, then shows
        // the rest as a carousel. It edits the given list in place: 5 apps with 2 unknown leave 3,
        // and the click handler later sends those 3.
        Log.d(TAG, "setUpCarouselWithThemes " + similarApps.size());
        List<AppAttrib> appsWithoutThumbnails = new ArrayList<>();
        for (AppAttrib attrib : similarApps) {
            // A null result means the theme is unknown locally. Such apps are collected first and
            // removed after the loop.
            AppAttrib attributes = ReadTopNewJson.getThemeAllSources(-1, PackageName.from(attrib.packageName));
            if (attributes == null) {
                appsWithoutThumbnails.add(attrib);
            }
        }

        // keep only the apps whose attributes are known
        similarApps.removeAll(appsWithoutThumbnails);
        Log.d(TAG, "setUpCarouselWithThemes after trim " + similarApps.size());

        FrameLayout carouselContainer = getView().findViewById(R.id.carouselContainer);

        carouselContainer.setVisibility(View.VISIBLE);

        AppCardGroup data = new AppCardGroup();
        data.populate(getContext(),
                getString(R.string.category_name_similar), similarApps,
                new AppCard.CoverClickListener() {
                    @Override
                    public void onClickCover(AppCard carouselElementAppCard, int position) {
                        Bundle bundle = new Bundle();
                        bundle.putString("place", "THEME_SIMILAR");
                        bundle.putString("theme", carouselElementAppCard.getShortName());
                        AnalyticsEvent.logEventWithParams("COVER_CLICKS", bundle);
                        // With the detail carousel enabled, the choice and the filtered list go
                        // out as an event. Otherwise a new detail screen opens with source
                        // SIMILAR.
                        if (Config.DETAIL_CAROUSEL.isEnabled()) {
                            GlobalEventBus.getBus().post(new DetailCarouselFragment.DetailCarouselSelectAppEvent(PackageName.from(carouselElementAppCard.getPackageName()), similarApps));
                        } else {
                            Navigator.openDetailScreen(getContext(), carouselElementAppCard.getPackageName(), DetailSource.SIMILAR, position, getThemeName(), carouselElementAppCard.hasPairedWallpaper());
                        }
                    }
                },
                null);
        // An empty group adds nothing, but the container was already made visible above.
        if (!data.isEmpty()) {
            View carouselBar = data.getHelper().createView(carouselContainer, data);
            carouselContainer.addView(carouselBar);
            data.getHelper().bindView(carouselBar, data);
        }


    }

    /**
     * Requests similar themes for this shortname, tagged "getsimilar.php". A non-empty JSON list
     * builds the similar carousel. An empty list, a null result or any exception falls back to the
     * same-category carousel.
     */
    private void setUpSimilarApps() {
        if (appAttrib == null) {
            Log.e(TAG, "setUpSimilarApps no params yet !");
            return;
        }
        VolleyManager.requestString(ServerUrl.getApiUrl() + "getsimilar.php?t=" + appAttrib.shortname, getContext(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            Log.d(TAG, "onSimilarResponse " + response);
                            // SIMILAR THEMES
                            Log.d(TAG, "setUpSimilarApps - Starting video");
                            // Set before parsing, so a malformed body still marks the list as
                            // loaded.
                            similarAppsLoaded = true;

                            GsonBuilder gsonb = new GsonBuilder();
                            Gson gson = gsonb.create();
                            final List<AppAttrib> similarApps = gson.fromJson(response, new TypeToken<List<AppAttrib>>() {
                            }.getType());

                            if (similarApps != null && similarApps.size() > 0) {
                                setUpCarouselWithThemes(similarApps);
                            } else {
                                setUpCarouselWithSameCategory();
                            }
                        } catch (Exception e) {
                            CrashLogger.recordException(e);
                            setUpCarouselWithSameCategory();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "setUpSimilarApps error response - Starting video");
                        // The fallback is posted only while a view exists.
                        if (getView() == null) {
                            return;
                        }
                        getView().post(new Runnable() {
                            @Override
                            public void run() {
                                setUpCarouselWithSameCategory();
                            }
                        });
                    }
                },
                "getsimilar.php");
    }
}
