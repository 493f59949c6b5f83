/*
 * Draws the keyboard through an OpenGL renderer and plays a theme's background video into a
 * texture that the renderer hands back. Touches go to GestureTracker instances, one per pointer,
 * while key previews and long-press panels are shown in a separate overlay view. Work runs on
 * three paths: renderer calls are queued to the GL thread with queueEvent, player creation and
 * teardown are posted to the main looper through mainHandler, and preview timing runs through
 * MessageHandler. Video flows from onVideoTextureChanged to startVideoTexture and then
 * createAndStartPlayer, and the synchronized playerActive flag lets a stop that arrives during
 * loading cancel the new player. init, reached through setThemedContext, must run before
 * setKeyboard, which uses the touch handler, detector and draws it creates and ends by pushing
 * keyboard, bitmap and theme animations to the renderer.
 */
package com.privolor.keyboard.woke;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import cd.KeyboardSession;
import app.common.ThemeRegistry;
import cd.TouchDebug;
import cd.WeakOwnerHandler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.privolor.data.theme.ThemeResourceDict;
import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.keyboard.ActivationSteps;
import com.privolor.keyboard.inputmethod.keyboard.GestureTracker;
import com.privolor.keyboard.inputmethod.keyboard.Key;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardLayoutSet;
import com.privolor.keyboard.inputmethod.keyboard.KeyDetector;
import com.privolor.keyboard.inputmethod.keyboard.Keyboard;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardDraw;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardImpl;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardMode;
import com.privolor.keyboard.inputmethod.keyboard.MoreKeysKeyboard;
import com.privolor.keyboard.inputmethod.keyboard.MoreKeysKeyboardView;
import com.privolor.keyboard.inputmethod.keyboard.PointerListener;
import com.privolor.keyboard.inputmethod.keyboard.internal.KeyboardInternal;
import com.privolor.keyboard.inputmethod.latin.InputView;
import events.KeyboardEvent;
import com.privolor.keyboard.ui.view.ResizeKeyboard;
import com.privolor.ui.view.CustomThemeMoreKeysContainer;
import com.privolor.ui.view.CustomThemeTextView;

import app.theme.ThemeApp;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.util.Util;

import config.AppConfig;

import app.logging.CrashLogger;

import pc.AccessibilityUtils;
import settings.KeyboardSettings;

import app.events.EventSubscriber;

import app.styleids.ResourceIds;

import tc.BuilderParams;
import keydraw.KeyDrawParams;
import keydraw.KeyDrawSettings;
import tc.NonDistinctMultitouchHelper;

import config.DebugFlags;
import app.feedback.SoundInit;

import app.util.BitmapCallback;
import app.util.GlobalEventBus;
import app.util.VideoCacheFactories;

import app.settings.ThemeManager;

import keyboard.KeyboardUtils;

import java.util.HashMap;
import java.util.WeakHashMap;

public class WokeKeyboardView extends WokeGLView
        implements KeyboardImpl, GestureTracker.DrawingProxy, GestureTracker.KeyEventHandler,
        WokeKeyboardRenderer.VideoTextureListener, SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "WokeKeyboardView";
    protected Keyboard keyboard;
    protected ThemeApp theme;
    protected int fontColor;
    protected boolean customColor;
    private Handler mainHandler;
    private WokeKeyboardRenderer renderer;
    private ExoPlayer player;
    private Surface videoSurface;
    private SurfaceTexture videoTexture;
    /**
     * Set by onStartAnimationBegin and cleared by onStartAnimationComplete; volatile so a write on
     * one thread is seen by reads on another.
     */
    private volatile boolean inStartAnimation;
    private WokeOverlayView overlayView;
    /**
     * True only from the moment startVideoTexture marks a load until setPlayer receives the built
     * player; stopPlaying clears it, which makes setPlayer release a player whose build finished
     * after the stop.
     */
    private boolean playerActive;
    /**
     * Loaded from style resource ids with this view as target; either may be null, in which case
     * switchAnimator does nothing.
     */
    private ObjectAnimator startAnimator, pressAnimator;
    private float keyboardVerticalOffset;
    private boolean keyPreviewEnabled = true;
    private int spacebarLanguageMargin;
    private int previewDelay;
    private View keyPreviewAnchor;
    private float keyPreviewPaddingX;
    private int keyPreviewOffsetX;
    private float keyPreviewPaddingY;
    private float fractionScale;
    private int backgroundColor;
    private KeyboardDraw keyboardDraw;
    private Drawable keyBackground;
    private boolean hasKeyBackground;
    private KeyDrawSettings mainKeyboardViewParams;
    private int keyPreviewOffsetY;
    private int keyPreviewHeight;
    private int keyPreviewLayoutId;
    /**
     * Panel currently shown through showMoreKeysPanel, or null; isShowingMoreKeysPanel checks both
     * this field and the panel's own isShowing.
     */
    private PointerListener moreKeysPanel;
    private Key spaceKey;
    private KeyboardDraw moreKeysDraw;
    /**
     * One container inflated in loadMainStyleAttributes and reused for every panel, so
     * getMoreKeysPanel swaps its keyboard instead of inflating a new view.
     */
    private View moreKeysContainer;
    private int longPressDelay;
    /**
     * Uri of the video the current or loading player was built for; startVideoTexture compares
     * against it to skip restarts, and stopPlaying resets it to null.
     */
    private Uri videoUri;
    private boolean delayKeyPreview;
    /**
     * True between ResizeStartEvent and ResizeCompleteEvent from the event bus; onTouchEvent
     * ignores every touch meanwhile.
     */
    private boolean resizing;
    /**
     * Lets onWindowVisibilityChanged run initializeTheme only on the first VISIBLE after the
     * window was hidden.
     */
    private boolean initialized;
    private KeyDetector keyDetector;

    protected final KeyDrawParams paintParams = new KeyDrawParams();

    protected SharedPreferences prefs = null;
    /**
     * Scratch buffer filled by getLocationInWindow in updateKeyPreview and read back through
     * KeyboardSession.x and y.
     */
    private int[] coordinates = KeyboardSession.newCoordinates();
    /**
     * Shared state: updateKeyPreview writes the preview's visible size and offset,
     * showMoreKeysPanelForKey reads visibleOffset for the panel's y, and MoreKeysBuilder receives
     * the same object.
     */
    private BuilderParams previewMargins = new BuilderParams();
    /**
     * Time in milliseconds of the last press per key code, used by invalidateKey to hold back a
     * release animation that follows its press too closely.
     */
    private HashMap<Integer, Long> lastKeyPressTimes = new HashMap<>();
    private KeyboardMode keyboardActionListener;
    private NonDistinctMultitouchHelper nonDistinctMultitouchHelper;
    private ActivationSteps touchHandler;

    /**
     * Panel keyboards built per parent key; the weak keys let an entry go once its Key is no
     * longer strongly held, and the map is cleared whenever the keyboard or theme changes.
     */
    protected final WeakHashMap<Key, Keyboard> moreKeysKeyboardCache = ThemeRegistry.newWeakHashMap();
    /**
     * Message 0 hides one tracker's preview after a delay, message 1 sends an empty keyboard
     * event; see MessageHandler.
     */
    private MessageHandler keyPreviewHandler = new MessageHandler(this);
    protected Typeface keyFont, boldFont;

    /**
     * Only the GL setup runs here; styles, theme and drawing objects are set up later by init.
     */
    public WokeKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRenderer();
    }

    /**
     * Lets WokeKeyboardView$PlayerListener log under this class's tag.
     */
    static String getLogTag() {
        return TAG;
    }

    /**
     * Runs startVideoTexture on the main looper, so every create and stop of a player in this
     * class happens on that one thread whatever thread calls in.
     */
    private void postVideoStart(final SurfaceTexture surfaceTexture, boolean playWhenReady) {
        mainHandler.post(() -> startVideoTexture(surfaceTexture, playWhenReady));
    }

    /**
     * Tolerates null so callers can pass a field that may be unset; stop comes before release.
     */
    private static void releasePlayer(ExoPlayer player) {
        if (player == null) return;
        player.stop();
        player.release();
    }

    /**
     * Tears down player, surface, uri and texture listener in that order. Clearing videoUri makes
     * the next startVideoTexture start again even for the same video, and clearing playerActive
     * makes a still-loading player be released in setPlayer.
     */
    private synchronized void stopPlaying() {
        Log.d(TAG, "stopPlaying for player = " + player + " and videoTexture = " + videoTexture);
        releasePlayer(player);
        player = null;
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }

        videoUri = null;

        if (videoTexture != null) {
            // Detaching the listener keeps onFrameAvailable from firing for a texture this view no
            // longer plays into.
            videoTexture.setOnFrameAvailableListener(null);
            videoTexture = null;
        }

        setPlaying(false);
    }

    private void stopPlayingAsync() {
        mainHandler.post(() -> stopPlaying());
    }

    /**
     * Draws the keyboard bitmap on the calling thread, queues the renderer updates to the GL
     * thread, then binds the overlay and gives it the same key extension values.
     */
    private void refreshKeyboardTheme() {
        Bitmap initialKeyboardBitmap = keyboardDraw.createKeyboardBitmap(keyboard);

        WokeResources.waitForLoading();
        if (overlayView == null) {
            createOverlayView();
        }

        // themeDirty decides both renderer.tryUpdateTheme and overlayView.updateTheme, so renderer
        // and overlay follow the same theme load.
        final boolean themeDirty = WokeResources.consumeLoading();
        ThemeApp.isThemeEditor(getContext());
        // Read on the calling thread and captured by the queued runnable, so the GL thread does
        // not read the theme itself.
        final ThemeResourceDict r = theme.getThemeResources();

        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.trySetRefs(WokeKeyboardView.this);
                if (themeDirty) renderer.tryUpdateTheme();
                // Extension width and height travel as one Pair, width first.
                renderer.trySetKeyExtension(new Pair<>(r.keyExtensionWidth.get(), r.keyExtensionHeight.get()));
                renderer.trySetKeyboard(keyboard, initialKeyboardBitmap);
                WokeConfig config = r.wokeConfig.get();
                // A theme without a WokeConfig clears all three animations by passing null.
                renderer.trySetStartAnim(config != null ? config.start : null);
                renderer.trySetPressAnim(config != null ? config.press : null);
                renderer.trySetIdleAnim(config != null ? config.idle : null);
            }
        });

        if (overlayView != null) {
            overlayView.bindRenderer();
            overlayView.applyKeyExtension(r);
        }

        if (themeDirty) {
            if (overlayView != null) {
                overlayView.updateTheme();
            }
        }
    }

    /**
     * Installs a player built by createAndStartPlayer. If a stop cleared playerActive during the
     * build, the player is released at once and the field stays as it was, which the caller
     * detects by comparing this.player.
     */
    private synchronized void setPlayer(ExoPlayer player) {
        if (!playerActive) {
            // player was stopped while loading
            releasePlayer(player);
            return;
        }

        // Clearing the flag ends the loading window, so a later stop tears down the installed
        // player instead of cancelling a load.
        setPlaying(false);
        this.player = player;
        // A null player turns video off entirely, which also posts another stopPlaying.
        if (player == null) {
            setVideoEnabled(false);
        }
    }

    private synchronized void setPlaying(boolean isPlaying) {
        this.playerActive = isPlaying;
    }

    /**
     * Hands over from anim1 to anim2 at the mirrored point: if anim1 is running at fraction f it
     * is cancelled and anim2 starts at 1 - f of its duration. Example: anim1 at 0.3 and anim2
     * lasting 400 ms give currentFraction 0.7 and a play time of 280 ms. If anim1 is not running,
     * anim2 starts from 0.
     */
    private static void switchAnimator(ObjectAnimator anim1, ObjectAnimator anim2) {
        if (anim1 != null && anim2 != null) {
            float currentFraction = 0;
            if (anim1.isStarted()) {
                anim1.cancel();
                currentFraction = 1.0f - anim1.getAnimatedFraction();
            }
            long duration = (long) (anim2.getDuration() * currentFraction);
            anim2.start();
            anim2.setCurrentPlayTime(duration);
        }
    }

    /**
     * Posted rather than run inline, so the player is built in a later main-loop message than the
     * one that set playerActive.
     */
    private void postCreatePlayer(Uri uri, SurfaceTexture surfaceTexture, boolean custom, boolean playWhenReady) {
        mainHandler.post(() -> createAndStartPlayer(uri, surfaceTexture, playWhenReady));
    }

    /**
     * Hides the overlay's popups and every tracker's preview; the overlay part is skipped until
     * the overlay exists.
     */
    private void dismissPreviews() {
        if (overlayView != null) {
            overlayView.hideKeyPopup();
        }

        GestureTracker.dismissAllKeyPreviews();
    }

    private TextView createCustomPreview(int pointerIndex) {
        CustomThemeTextView result = (CustomThemeTextView) LayoutInflater.from(getContext()).inflate(R.layout.key_preview_custom, null);
        result.setTheme(theme);
        return result;
    }

    /**
     * Uses keyPreviewLayoutId when the style gives one and a bare TextView otherwise, sized to
     * wrap its content.
     */
    private TextView createDefaultPreview(int pointerIndex) {
        TextView previewText;
        Context context = getContext();
        if (keyPreviewLayoutId != 0) {
            previewText = (TextView) LayoutInflater.from(context).inflate(keyPreviewLayoutId, null);
        } else {
            previewText = new TextView(context);
        }
        previewText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return previewText;
    }

    /**
     * GLES 2 with an RGBA8888 surface and no depth or stencil buffer; the EGL context is kept
     * across pause, and frames are drawn only when requested.
     */
    private void initRenderer() {
        mainHandler = new Handler(Looper.getMainLooper());

        setEGLContextClientVersion(2);
        setPreserveEGLContextOnPause(true);
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        getHolder().setFormat(PixelFormat.RGBA_8888);

        renderer = new WokeKeyboardRenderer();
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);

        // The renderer reports its video texture back through onVideoTextureChanged, which is the
        // only path here that starts playback.
        renderer.setVideoTextureListener(this);

        GlobalEventBus.register(this);
    }

    /**
     * Each TypedArray is recycled right after its reads, so nothing may read from it afterwards.
     */
    private void loadStyleAttributes(Context context, AttributeSet attrs) {
        TypedArray keyboardViewAttr = context.obtainStyledAttributes(attrs, ResourceIds.Styleables.KeyboardView, R.attr.keyboardViewStyle, R.style.KeyboardView);

        theme = ThemeManager.getInstance(context).getCurrentTheme();
        keyPreviewOffsetX = keyboardViewAttr.getDimensionPixelOffset(4, 0);
        keyPreviewPaddingX = keyboardViewAttr.getDimension(3, 0.0f);
        keyPreviewPaddingY = keyboardViewAttr.getDimension(6, 0.0f);
        keyboardVerticalOffset = keyboardViewAttr.getDimension(11, 0.0f);

        keyboardViewAttr.recycle();

        TypedArray keyAttr = context.obtainStyledAttributes(attrs, ResourceIds.Styleables.KeyAttributes, R.attr.mainKeyboardViewStyle, R.style.KeyboardView);

        // These settings feed both KeyboardDraw objects and the paint parameters set in
        // applyKeyboard.
        mainKeyboardViewParams = KeyDrawSettings.fromTypedArray(keyAttr);

        keyAttr.recycle();
    }

    /**
     * Reads MainKeyboardView attributes into the touch, preview, panel and animation fields; the
     * panel container and animators are built after recycle, since they need only the ids read
     * before it.
     */
    private void loadMainStyleAttributes(Context context, AttributeSet attrs) {
        GestureTracker.init(getResources(), !ThemeApp.isThemeEditor(context));

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean forceNonDistinctMultitouch = sharedPreferences.getBoolean(
                "force_non_distinct_multitouch", false);
        // The helper is created only when the device lacks distinct multitouch or the
        // force_non_distinct_multitouch preference is on; otherwise it stays null and onTouchEvent
        // dispatches per pointer.
        nonDistinctMultitouchHelper = context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT)
                && !forceNonDistinctMultitouch
                ? null : new NonDistinctMultitouchHelper();
        final TypedArray mainKeyboardViewAttr =
                context.obtainStyledAttributes(
                        attrs,
                        ResourceIds.Styleables.MainKeyboardView,
                        R.attr.mainKeyboardViewStyle,
                        R.style.MainKeyboardView);

        hasKeyBackground = mainKeyboardViewAttr.getBoolean(2, false);
        keyBackground = mainKeyboardViewAttr.getDrawable(3);
        fractionScale = mainKeyboardViewAttr.getFraction(56, 1, 1, 1.0f);
        backgroundColor = mainKeyboardViewAttr.getColor(57, 0);

        int startResId = mainKeyboardViewAttr.getResourceId(1, 0),
                pressResId = mainKeyboardViewAttr.getResourceId(0, 0);
        float pressedHorizontalGap = mainKeyboardViewAttr.getDimension(37, 0.0f);
        float pressedVerticalGap = mainKeyboardViewAttr.getDimension(38, 0.0f);
        // The detector gets the pressed gaps now and its keyboard later, in setKeyboard.
        keyDetector = new KeyDetector(pressedHorizontalGap, pressedVerticalGap);
        // touchHandler is also returned by getTimerProxy; it receives the TypedArray before that
        // array is recycled.
        touchHandler = new ActivationSteps<>(this, mainKeyboardViewAttr);

        keyPreviewOffsetY = mainKeyboardViewAttr.getDimensionPixelOffset(42, 0);
        keyPreviewHeight = mainKeyboardViewAttr.getDimensionPixelSize(39, 0);
        previewDelay = mainKeyboardViewAttr.getInt(41, 0);
        keyPreviewLayoutId = mainKeyboardViewAttr.getResourceId(40, 0);
        Log.d(TAG, "mKeyPreviewLayoutId = " + keyPreviewLayoutId);
        // A style without a preview layout turns previews off; loadSettings may later turn them on
        // again through setKeyPreviewSettings.
        if (keyPreviewLayoutId == 0) {
            keyPreviewEnabled = false;
        }
        int moreKeysLayout = mainKeyboardViewAttr.getResourceId(48, 0);
        if (keyPreviewLayoutId == 0) {
            keyPreviewEnabled = false;
        }
        delayKeyPreview = mainKeyboardViewAttr.getBoolean(49, false);
        longPressDelay = mainKeyboardViewAttr.getInt(15, 0);
        GestureTracker.setParameters(mainKeyboardViewAttr);

        mainKeyboardViewAttr.recycle();

        moreKeysContainer = LayoutInflater.from(getContext()).inflate(moreKeysLayout, null);

        startAnimator = loadAnimatorFor(startResId, this);
        pressAnimator = loadAnimatorFor(pressResId, this);
        // Stays KeyboardMode.EMPTY_LISTENER until setKeyboardActionListener supplies another, so
        // long-press handling can call it without null checks.
        keyboardActionListener = KeyboardMode.EMPTY_LISTENER;
        spacebarLanguageMargin = (int) getResources().getDimension(R.dimen.language_on_spacebar_horizontal_margin);
    }

    private boolean isNonNegative(int value) {
        return value >= 0;
    }

    /**
     * Builds a muted, looping player that reads through the keyboard video cache factory and
     * renders into a new Surface over the renderer's texture. setPlayer decides ownership: if it
     * kept the player, the surface is stored for stopPlaying to release; if the load was
     * cancelled, the surface is released here.
     */
    private void createAndStartPlayer(Uri uri, SurfaceTexture surfaceTexture, boolean playWhenReady) {
        // Stored even when null, so a later startVideoTexture whose theme also has no uri is
        // treated as already playing.
        this.videoUri = uri;
        if (uri == null) return;

        DefaultMediaSourceFactory factory = new DefaultMediaSourceFactory(VideoCacheFactories.getKbFactory(getContext()));

        SimpleExoPlayer player = new SimpleExoPlayer.Builder(getContext())
                .setMediaSourceFactory(factory)
                .build();

        // Music usage with audio focus handling off, and volume 0 keeps the video silent.
        player.setAudioAttributes(new AudioAttributes.Builder().setUsage(Util.getAudioUsageForStreamType(C.STREAM_TYPE_MUSIC)).build(), false);
        player.setVolume(0f);

        Surface surface = new Surface(surfaceTexture);
        player.setVideoSurface(surface);

        Log.d(TAG, "createAndStartPlayer localPlayer " + player + " surfaceTexture " + surface);

        MediaItem mediaItem = MediaItem.fromUri(uri);

        player.setMediaItem(mediaItem);
        player.prepare();
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.addListener(new WokeKeyboardView$PlayerListener(this));
        // With playWhenReady false the player is prepared but paused until resumePlayer runs after
        // the start animation completes.
        player.setPlayWhenReady(playWhenReady);
        setPlayer(player);
        if (this.player == player) {
            videoSurface = surface;
        } else {
            surface.release();
        }
    }

    private void resumePlayer() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Loads the theme if its resources are missing and gives up, recording an exception, if they
     * are still missing. Returns early when the theme's video uri matches the one already set;
     * otherwise it stops the old player, adopts the texture and marks a load before posting the
     * build.
     */
    private void startVideoTexture(SurfaceTexture surfaceTexture, boolean playWhenReady) {

        ThemeApp theme = ThemeManager.getInstance(getContext()).getCurrentTheme();

        if (theme.getThemeResources() == null) {
            theme.loadTheme(getContext());

            if (theme.getThemeResources() == null) {
                FirebaseCrashlytics.getInstance().setCustomKey("theme",
                        theme.packageName + " " + theme.shortName);
                CrashLogger.recordException(new Exception("Theme resources could not be loaded"));
                return;
            }
        }

        Uri videoUri = theme.getThemeResources().anim.uri;

        // Skip if current player uses the same video
        if(videoUri == null && this.videoUri == null || videoUri != null && this.videoUri != null && videoUri.toString().equals(this.videoUri.toString())) {
            return;
        }

        // Example: going from uri a to a returns above, while a to b or null to a reaches here.
        // Stopping first clears playerActive, which is then set true for the new load.
        stopPlaying();
        this.videoTexture = surfaceTexture;
        // Only the first frame counts: onFrameAvailable removes this listener again.
        surfaceTexture.setOnFrameAvailableListener(this);

        setPlaying(true);
        postCreatePlayer(videoUri, surfaceTexture, theme.hasCustomLayers(), playWhenReady);
    }

    /**
     * A resource id of 0 means the style gave no animator and yields null.
     */
    private ObjectAnimator loadAnimatorFor(int resId, Object target) {
        if (resId == 0) return null;
        ObjectAnimator animator = (ObjectAnimator) AnimatorInflater.loadAnimator(getContext(), resId);
        if (animator != null) {
            animator.setTarget(target);
        }
        return animator;
    }

    /**
     * Returns the shared panel view loaded with the parent key's panel keyboard, building and
     * caching that keyboard on first use. Keys without more keys get null, and
     * showMoreKeysPanelForKey then shows nothing.
     */
    private PointerListener getMoreKeysPanel(Key parentKey, Context context) {
        if (parentKey.getMoreKeys() == null) {
            return null;
        }
        Keyboard moreKeysKeyboard = moreKeysKeyboardCache.get(parentKey);
        if (moreKeysKeyboard == null) {
            moreKeysKeyboard = new MoreKeysKeyboard.MoreKeysBuilder(
                    context,
                    parentKey,
                    this,
                    previewMargins)
                    .build();
            moreKeysKeyboardCache.put(parentKey, moreKeysKeyboard);
        }
        // Every panel reuses this one container, so only one panel keyboard can be loaded at a
        // time.
        View container = moreKeysContainer;
        final MoreKeysKeyboardView keyboardView =
                (MoreKeysKeyboardView) container.findViewById(R.id.more_keys_keyboard_view);
        keyboardView.setKeyboard(moreKeysKeyboard);
        container.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((CustomThemeMoreKeysContainer) container).setTheme(theme);
        return keyboardView;
    }

    /**
     * Places the panel at the key's centre, or at the last touch x when previews are delayed and
     * this key shows none. Its y is the key's top plus the offset stored by updateKeyPreview.
     * Example: key x 100 and width 60 give pointerX 130.
     */
    private void showMoreKeysPanelForKey(Key parentKey, GestureTracker gestureTracker) {
        final PointerListener moreKeysPanel = getMoreKeysPanel(parentKey, getContext());
        if (moreKeysPanel == null) {
            return;
        }
        final int[] windowOffset = KeyboardSession.newCoordinates();
        gestureTracker.getLastCoordinates(windowOffset);

        boolean showsKeyPreview = isKeyPreviewEnabled() && !parentKey.noKeyPreview();
        int pointerX = (delayKeyPreview && !showsKeyPreview) ?
                KeyboardSession.x(windowOffset) : parentKey.getX() + parentKey.getWidth() / 2;
        int pointerY = parentKey.getY() + previewMargins.visibleOffset;
        moreKeysPanel.show(keyPreviewAnchor, this, pointerX, pointerY, keyboardActionListener);
        gestureTracker.onShowMoreKeysPanel(moreKeysPanel);
    }

    /**
     * The two draws take the same parameters and differ only in purpose: keyboardDraw renders the
     * main keyboard bitmap and moreKeysDraw the panel bitmap. Both style loads must run first,
     * since their fields are read here.
     */
    private void createKeyboardDraws() {
        keyboardDraw = new KeyboardDraw(
                KeyboardDraw.Purpose.PurposeWokeKeyboardView,
                getContext(),
                mainKeyboardViewParams,
                keyPreviewPaddingX,
                keyPreviewOffsetX,
                keyPreviewPaddingY,
                backgroundColor,
                keyBackground,
                fractionScale,
                spacebarLanguageMargin
        );

        moreKeysDraw = new KeyboardDraw(
                KeyboardDraw.Purpose.PurposeMoreKeysKeyboardView,
                getContext(),
                mainKeyboardViewParams,
                keyPreviewPaddingX,
                keyPreviewOffsetX,
                keyPreviewPaddingY,
                backgroundColor,
                keyBackground,
                fractionScale,
                spacebarLanguageMargin
        );
    }

    /**
     * Hidden after previewDelay ms through message 0 of keyPreviewHandler.
     */
    @Override
    public void dismissKeyPreview(GestureTracker gestureTracker) {
        keyPreviewHandler.postDismissKeyPreviewDelayed(previewDelay, gestureTracker);
    }

    /**
     * The renderer flag is set on the GL thread. Turning video off also tears the player down on
     * the main looper, while turning it on starts nothing here.
     */
    public void setVideoEnabled(boolean enable) {
        this.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.trySetVideoEnabled(enable);
            }
        });

        if (!enable) {
            stopPlayingAsync();
        }
    }

    @Override
    public Keyboard getKeyboard() {
        return keyboard;
    }

    /**
     * Builds a fresh preview TextView each call, fills it with the key's label or icon, records
     * the preview's visible box in previewMargins and hands it to the overlay at a window position
     * clamped to the anchor's width.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void updateKeyPreview(GestureTracker tracker) {
        BuilderParams params = previewMargins;
        Keyboard keyboard = getKeyboard();
        // With previews off, visibleOffset becomes minus the keyboard's vertical gap, which
        // showMoreKeysPanelForKey adds to the key's y.
        if (!keyPreviewEnabled) {
            params.visibleOffset = -keyboard.mVerticalGap;
            return;
        }

        TextView previewText;

        if(theme.hasCustomLayers()) {
            previewText = createCustomPreview(tracker.pointerId);
        } else {
            previewText = createDefaultPreview(tracker.pointerId);
        }

        // Drops this tracker's pending delayed hide so the earlier key's timer does not hide the
        // new preview.
        keyPreviewHandler.cancelKeyPreview(tracker);
        Key key = tracker.getKey();
        if (key == null) {
            return;
        }

        // Themes with custom layers reuse the key bottom layer drawable as the preview background.
        if(theme.hasCustomLayers()) {
            previewText.setBackgroundDrawable(theme.getThemeResources().keyBackgroundBottomLayer.drawable());
        } else {
            previewText.setBackgroundDrawable(theme.getThemeResources().previewTextBackground.drawable());
        }

        previewText.setTextColor(fontColor);
        previewText.setGravity(Gravity.CENTER);

        Drawable drawable = previewText.getBackground();

        String previewLabel = key.getPreviewLabel();

        previewText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A text label clears any icon and uses keyFont at the key's preview size; a key without a
        // preview label shows its preview icon at the bottom with no text.
        if (previewLabel != null) {
            previewText.setCompoundDrawables(null, null, null, null);
            previewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, key.selectPreviewTextSize(this.paintParams));
            previewText.setTypeface(keyFont);
            previewText.setText(previewLabel);
        } else {
            previewText.setCompoundDrawables(null, null, null, key.getPreviewIcon(keyboard.mIconsSet));
            previewText.setText(null);
        }
        // The width comes from this measure, while the height is always keyPreviewHeight.
        previewText.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int keyDrawWidth = key.getDrawWidth();
        int previewWidth = previewText.getMeasuredWidth();
        int previewHeight = keyPreviewHeight;
        Log.d(TAG, "preview keyDrawWidth " + keyDrawWidth + " previewWidth " + previewText.getMeasuredWidth() + " previewHeight " + previewText.getMeasuredHeight()
                + "padding l  " + previewText.getPaddingLeft() + " r " + previewText.getPaddingRight());
        if (drawable != null) {
            Log.d(TAG, "preview background drawable w " + drawable.getIntrinsicWidth() + " h " + drawable.getIntrinsicHeight());
        }

        // Visible size excludes the background's padding, and the offset subtracts the bottom
        // padding, so panel placement uses the drawn part of the preview.
        params.visibleWidth = previewWidth - previewText.getPaddingLeft() - previewText.getPaddingRight();
        params.visibleHeight = previewHeight - previewText.getPaddingTop() - previewText.getPaddingBottom();
        params.visibleOffset = keyPreviewOffsetY - previewText.getPaddingBottom();
        keyPreviewAnchor.getLocationInWindow(coordinates);
        // Centres the preview over the key in window coordinates, then keeps it inside the anchor.
        // Example: drawX 100, key width 60, preview width 80 and anchor x 0 give sx 90; an anchor
        // 1080 wide caps sx at 1000.
        int sx = key.getDrawX() - (previewWidth - keyDrawWidth) / 2 + KeyboardSession.x(coordinates);
        if (sx < 0)
            sx = 0;
        else if (sx > keyPreviewAnchor.getWidth() - previewWidth)
            sx = keyPreviewAnchor.getWidth() - previewWidth;
        // Puts the preview's bottom edge keyPreviewOffsetY below the key's top. Example: key y
        // 200, preview height 120, offset 10 and anchor y 500 give sy 590, so the bottom lies at
        // 710.
        int sy = key.getY() - previewHeight +
                keyPreviewOffsetY + KeyboardSession.y(coordinates);
        if (overlayView != null) {
            overlayView.showKeyPopup(
                    key,
                    tracker.pointerId,
                    previewText,
                    sx, sy, previewWidth, previewHeight);
        }
    }

    @Override
    public void onAnimationStateChanged(boolean animating) {
    }

    /**
     * loadSettings calls this with the user's preferences, replacing the style default from
     * loadMainStyleAttributes.
     */
    @Override
    public void setKeyPreviewSettings(boolean previewEnabled, int delay) {
        this.keyPreviewEnabled = previewEnabled;
        this.previewDelay = delay;
    }

    /**
     * Panel keyboards are discarded along with the touch state, so the next long press builds them
     * again.
     */
    @Override
    public void resetKeyboardState() {
        clearKeyboardState();
        moreKeysKeyboardCache.clear();
    }

    /**
     * Reads the current theme and its preferences and derives the preview font colour and the key
     * fonts; both init and reloadTheme call it.
     */
    public void loadTheme() {

        ThemeManager themeManager = ThemeManager.getInstance(getContext());
        new KeyboardInternal().load();
        this.theme = themeManager.getCurrentTheme();
        this.prefs = themeManager.getThemePreferences();
        this.customColor = this.prefs.getBoolean("colorKeyBottomLayer.settings.activation.colorKeyBottomLayer.key",
                false);

        Log.d(TAG, "initTheme thm.keyFontColor "
                + this.theme.getThemeResources().keyFontColor.intValue() + " mCustomColor " + this.customColor);

        // The preview colour falls back from the custom popup font key to the default font key,
        // then to 0. When the custom colour flag is on, the custom key font colour replaces it and
        // itself falls back to that preview colour.
        final int popupFontColor = this.prefs.getInt(
                "colorKeyBottomLayer.settings.custom.popup.font.key",
                this.prefs.getInt("colorKeyBottomLayer.settings.default.font.key", 0));
        fontColor = popupFontColor;

        // if user has set custom color, get key font color
        if (this.customColor) {
            fontColor = this.prefs.getInt(
                    "colorKeyBottomLayer.settings.custom.font.key",
                    popupFontColor);
        }

        // Theme fonts load from the app's assets under fonts/, and only for themes with custom
        // layers that name a font.
        if (theme.hasCustomLayers() && theme.getThemeResources().themeFont.value != null) {
            keyFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + theme.getThemeResources().themeFont.value);

        } else {
            keyFont = themeManager.getDefaultTypeface();
        }

        boldFont = Typeface.create(keyFont, Typeface.BOLD);

        // get the device density
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        display.getMetrics(dm);
    }

    @Override
    public void setBatchInput(boolean inputting) {
        GestureTracker.setBatchInputEnabled(inputting);
    }

    /**
     * Text sizing uses the key height without the vertical gap: a most common height of 120 with a
     * gap of 10 gives 110. The view's defaults are applied to paintParams first and the keyboard's
     * own visual attributes after them.
     */
    public void applyKeyboard(Keyboard keyboard) {
        this.keyboard = keyboard;
        DebugFlags.onKeyboardChanged(keyboard);
        final int keyHeight = keyboard.mMostCommonKeyHeight - keyboard.mVerticalGap;
        mainKeyboardViewParams.typeface = ThemeManager.getInstance(getContext()).getDefaultTypeface();
        paintParams.updateParams(keyHeight, mainKeyboardViewParams);
        paintParams.updateParams(keyHeight, keyboard.mKeyVisualAttributes);
        requestLayout();
    }

    /**
     * The key with code -7 is looked up; a keyboard without it is left unchanged.
     */
    @Override
    public void setShortcutKeyEnabled(boolean enabled) {
        final Keyboard keyboard = getKeyboard();
        if (keyboard == null) return;

        final Key shortcutKey = keyboard.getKey(-7);
        if (shortcutKey == null) return;

        shortcutKey.setEnabled(enabled);
        invalidateKey(shortcutKey);
    }

    /**
     * Order matters: the touch handler is told of the change, and paint parameters and layout are
     * updated. Then the detector and trackers get the new keys with padding and vertical offset
     * applied, panel keyboards built from old keys are discarded, and the renderer refresh runs
     * last because it draws this keyboard.
     */
    @Override
    public void setKeyboard(Keyboard keyboard) {
        Log.d(TAG, "setKeyboard ");
        touchHandler.onKeyboardChanged();
        applyKeyboard(keyboard);
        // The origin is shifted by the left and top padding and moved down by
        // keyboardVerticalOffset.
        keyDetector.setKeyboard(keyboard, -getPaddingLeft(), -getPaddingTop() + getKeyboardVerticalOffset());
        GestureTracker.setKeyDetector(keyDetector);
        moreKeysKeyboardCache.clear();

        spaceKey = keyboard.getKey(KeyboardLayoutSet.CODE_SPACE);

        KeyboardSettings.getInstance().onSetKeyboard();

        refreshKeyboardTheme();
    }

    /**
     * The screenshot is taken on the GL thread and delivered on the calling thread through a
     * Handler bound to its Looper; building that Handler fails on a thread without a Looper.
     */
    public void captureScreenshot(final BitmapCallback callback) {
        final Handler handler = new Handler();
        queueEvent(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = renderer.takeScreenshot();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBitmapLoaded(bitmap);
                    }
                });
            }
        });
    }

    /**
     * Labels are switched on and the long-press flag is copied to keyboardDraw before the space
     * key is redrawn.
     */
    @Override
    public void onSpacebarStateChanged(boolean hasCustomLanguages, boolean advancedDisplay, boolean allowLongPressPopup) {
        keyboardDraw.drawLabels = true;
        keyboardDraw.longPressPopupEnabled = allowLongPressPopup;
        setLanguageOnSpacebarAnimAlpha(255);
        invalidateKey(spaceKey);
    }

    @Override
    public void onFloatingPreviewChanged(GestureTracker tracker, boolean disabling) {
    }

    @Override
    public void onKeyboardEvent(KeyboardEvent event) {
    }

    @Override
    protected WokeRenderer getRenderer() {
        return renderer;
    }

    /**
     * Screen off stops the player; screen on runs initializeTheme, which enables video again if
     * settings allow.
     */
    @Override
    protected void onScreenOff() {
        super.onScreenOff();
        stopPlayingAsync();
    }

    @Override
    protected void onScreenOn() {
        super.onScreenOn();
        initializeTheme();
    }

    /**
     * Cancels touch timers and queued preview messages before dismissing previews and panels, then
     * cancels every tracker.
     */
    public void clearKeyboardState() {
        touchHandler.cancelAllMessages();
        keyPreviewHandler.cancelAll();
        dismissPreviews();
        scheduleLongPress();
        clearPendingState();
        GestureTracker.dismissAllMoreKeysPanels();
        GestureTracker.cancelAllTrackers();
    }

    @Override
    public KeyDetector getKeyDetector() {
        return keyDetector;
    }

    /**
     * Input counts as blocked while a panel is open or any tracker is still active.
     */
    @Override
    public boolean isInputBlocked() {
        return this.isShowingMoreKeysPanel() || GestureTracker.isAnyTrackerActive();
    }

    @Override
    public void cancelTouchTracking() {
        touchHandler.cancelTouchTracking();
    }

    /**
     * Attaches to the nearest InputView ancestor. If there is none, an error is logged and the
     * unattached overlay still stays in the field, so refreshKeyboardTheme does not create
     * another.
     */
    public void createOverlayView() {
        overlayView = new WokeOverlayView(getContext(), null);

        ViewParent parent = getParent();
        while(parent != null && !(parent instanceof InputView)) {
            parent = parent.getParent();
        }

        if(parent == null) {
            Log.e(TAG, "Could not create WokeOverlayView." +
                    "No InputView found in the view hierarchy.");
        } else {
            overlayView.attachWhenReady((InputView) parent);
        }
    }

    @Override
    public boolean isGestureInProgress() {
        return touchHandler.isGestureInProgress();
    }

    public void onLayoutInvalidated() {
    }

    /**
     * Hover events are handled only under touch exploration, always through tracker 0; otherwise
     * they are not consumed.
     */
    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {

        if(AccessibilityUtils.getInstance().isTouchExplorationEnabled()) {

            GestureTracker gestureTracker = GestureTracker.getTracker(0, this);

            return KeyboardSettings.getInstance().dispatchHoverEvent(event, gestureTracker);
        }

        return false;
    }

    /**
     * Under touch exploration every touch event goes to KeyboardSettings instead of this view's
     * own handling.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(AccessibilityUtils.getInstance().isTouchExplorationEnabled()) {
            return KeyboardSettings.getInstance().dispatchTouchEvent(event);
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    @Override
    public void cancelLongPress() {
        touchHandler.cancelLongPress();
    }

    @Override
    public GestureTracker.KeyEventHandler getKeyboardActionListener() {
        return this;
    }

    /**
     * Video is enabled only when the background.anim preference (default true) is on and the
     * theme's package name does not contain AppConfig.DUMMY_THEME_PACKAGE. The effect name is
     * empty when the theme has no config or no effect name.
     */
    public void initializeTheme() {
        initialized = true;
        ThemeManager themeManager = ThemeManager.getInstance(getContext());
        themeManager.getThemePreferences();
        ThemeApp currentTheme = themeManager.getCurrentTheme();
        boolean playBackgroundAnim = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("background.anim", true);
        boolean dummyTheme = currentTheme.packageName.contains(AppConfig.DUMMY_THEME_PACKAGE);
        setVideoEnabled(playBackgroundAnim && !dummyTheme);
        WokeConfig config = currentTheme.getThemeResources().wokeConfig.get();
        setEffect(config != null && !TextUtils.isEmpty(config.effectName) ? config.effectName : "");
    }

    @Override
    public void onLongPressKey(GestureTracker gestureTracker) {
        if (isShowingMoreKeysPanel()) {
            return;
        }

        Key parentKey = gestureTracker.getKey();

        if(parentKey == null) {
            return;
        }

        KeyboardMode keyboardActionListener = this.keyboardActionListener;

        // A key with an automatic more key sends a full press, input and release of its first more
        // key, with -1 for both coordinates, and opens no panel.
        if (parentKey.hasNoPanelAutoMoreKey()) {
            final int moreCode = parentKey.getMoreKeys()[0].code;
            gestureTracker.onLongPressed();
            keyboardActionListener.onPressKey(moreCode, 0, true);
            Log.d(TAG, "onLongPress call onCodeInput ");
            keyboardActionListener.onCodeInput(moreCode, -1, -1);
            keyboardActionListener.onReleaseKey(moreCode, false);
            return;
        }

        final int parentKeyCode = parentKey.getCode();

        // CODE_SHIFT and -12 only log. CODE_DELETE and CODE_SPACE mark the long press. All of
        // these still open the panel. -10 returns without a panel when onCustomRequest(1) accepts.
        switch (parentKeyCode) {
            case KeyboardLayoutSet.CODE_SHIFT:
                Log.d(TAG, "CODE_SHIFT");
                break;
            case KeyboardLayoutSet.CODE_DELETE:
                gestureTracker.onLongPressed();
                break;
            case -12:
                Log.d(TAG, "CODE_SHIFT_ENTER");
                break;
            case KeyboardLayoutSet.CODE_SPACE:
                gestureTracker.onLongPressed();
                break;
            case -10:
                if(keyboardActionListener.onCustomRequest(1)) {
                    gestureTracker.onLongPressed();
                    keyboardActionListener.onReleaseKey(parentKeyCode, false);
                    return;
                } else {
                    break;
                }
        }

        showMoreKeysPanelForKey(parentKey, gestureTracker);
    }

    /**
     * Posts message 1 after longPressDelay, which MessageHandler turns into an empty keyboard
     * event.
     */
    @Override
    public void scheduleLongPress() {
        keyPreviewHandler.postDismissDelayed(longPressDelay);
    }

    /**
     * Cancels pressAnimator if it is running and starts startAnimator at the mirrored point;
     * switchToIdleAnimation does the reverse.
     */
    @Override
    public void switchToPressAnimation() {
        switchAnimator(pressAnimator, startAnimator);
    }

    public float getKeyboardVerticalOffset() {
        return keyboardVerticalOffset;
    }

    @Override
    public void switchToIdleAnimation() {
        switchAnimator(startAnimator, pressAnimator);
    }

    /**
     * Hides only this pointer's popup, so previews under other fingers stay.
     */
    public void dismissOverlayPreview(GestureTracker tracker) {
        if (overlayView != null) {
            overlayView.hideKeyPopupAt(tracker.pointerId);
        }
    }

    @Override
    public void onCancelKeyPress(GestureTracker tracker) {
    }

    @Override
    public void onDismissMoreKeys(PointerListener panel) {
        GestureTracker.dismissAllMoreKeysPanels();
    }

    /**
     * Has effect only when the style enables key backgrounds; the flag selects keyboardDraw's
     * spacebar drawable, and the space key is redrawn.
     */
    @Override
    public void setLanguageOnSpacebarVisible(boolean visible) {
        if(!this.hasKeyBackground) return;
        keyboardDraw.useSpaceBarDrawable = visible;
        invalidateKey(spaceKey);
    }

    public void setLanguageOnSpacebarAnimAlpha(int alpha) {
        invalidateKey(spaceKey);
    }

    @Override
    public GestureTracker.TimerProxy getTimerProxy() {
        return touchHandler;
    }

    /**
     * Wraps the panel content in a new FrameLayout, which dismissMoreKeysPanel relies on when it
     * casts the parent. The panel must be a MoreKeysKeyboardView: it is drawn to a bitmap with
     * moreKeysDraw and shown by the overlay at its content's position. The renderer then dims the
     * keyboard behind it.
     */
    @Override
    public void showMoreKeysPanel(PointerListener panel) {
        if(panel.isShowing()) panel.cancel();

        FrameLayout view = new FrameLayout(getContext());
        view.addView(panel.getContentView());

        moreKeysPanel = panel;
        MoreKeysKeyboardView moreKeysView = (MoreKeysKeyboardView)panel;
        moreKeysView.ownerView = this;
        final Bitmap moreKeysBitmap = moreKeysDraw.createKeyboardBitmap(moreKeysView.getKeyboard());

        View morePanel = moreKeysView.getContentView();
        if(overlayView != null) {
            overlayView.showPanel(morePanel, moreKeysView.getKeyboard(), moreKeysBitmap, morePanel.getX(), morePanel.getY());
        }

        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.setDimBackground(true);
            }
        });
    }

    /**
     * Keeps the theme field current when the theme changes; fonts and draws are not rebuilt here.
     */
    @EventSubscriber
    public void on(ThemeManager.ThemeChangedEvent event) {
        theme = event.getTheme();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        Log.d(TAG, "onAttachedToWindow ");
        GlobalEventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "onDetachedFromWindow ");
        GlobalEventBus.unregister(this);
    }

    /**
     * Reacts only to the first frame after startVideoTexture: the listener is removed before the
     * renderer is told, so later frames queue nothing. A frame that arrives before setPlayer
     * installs a player is ignored and the listener stays.
     */
    @Override
    public void onFrameAvailable(final SurfaceTexture surfaceTexture) {
        Log.d(TAG, "onFrameAvailable player " + player + " surfaceTexture " + surfaceTexture + " videoTexture " + videoTexture);
        if (player != null && videoTexture != null) {
            videoTexture.setOnFrameAvailableListener(null);
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    renderer.tryHandleFirstFrame();
                }
            });
        }
    }

    @EventSubscriber
    public void onResizeComplete(ResizeKeyboard.ResizeCompleteEvent event) {
        resizing = false;
    }

    @EventSubscriber
    public void onResizeStart(ResizeKeyboard.ResizeStartEvent event) {
        resizing = true;
    }

    @Override
    public void onStartAnimationBegin() {
        Log.d(TAG, "onStartAnimationBegin");
        inStartAnimation = true;
    }

    /**
     * The player, which may have been built paused, is started on the main looper once the start
     * animation finishes.
     */
    @Override
    public void onStartAnimationComplete() {
        Log.d(TAG, "onStartAnimationComplete");
        inStartAnimation = false;
        mainHandler.post(() -> resumePlayer());
    }

    /**
     * The event's started flag goes straight to the renderer on the GL thread.
     */
    @EventSubscriber
    public void onStartAnimationEvent(final StartAnimationEvent event) {
        Log.d(TAG, "onStartAnimationEvent " + event);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.tryExecuteStartAnim(event.started);
            }
        });
    }

    /**
     * Rejects touches when no keyboard is set or while resizing, then drops a down event above the
     * keyboard's occupied height unless a panel is open.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Keyboard kb = this.keyboard;
        if (kb == null) return false;
        if(resizing) return false;

        // Maps view y to keyboard y: an occupied height of 600 in a view 700 high gives -100, so a
        // down at y 80 maps to -20 and is rejected.
        int translateY = kb.mOccupiedHeight - getHeight();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!isShowingMoreKeysPanel() && !isNonNegative((int) event.getY() + translateY)) return false;
        }

        // Without distinct multitouch the helper takes the whole event, and running timers are
        // cancelled once a second finger appears. Otherwise the renderer is given the touch point
        // and the event goes to the tracker of the acting pointer.
        if (nonDistinctMultitouchHelper != null) {
            if(event.getPointerCount() > 1 && touchHandler.isTimerActive()) {
                touchHandler.cancelTimers();
            }
            nonDistinctMultitouchHelper.setTranslateY(translateY);
            nonDistinctMultitouchHelper.processMotionEvent(getContext(), event, this);
            return true;
        } else {
            final float touchX = event.getX(), touchY = event.getY();
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    renderer.onTouchAtPosition(touchX, touchY);
                }
            });
            return processMotionEvent(event, translateY);
        }
    }

    /**
     * Becoming visible runs initializeTheme once until the window is hidden; hiding clears that
     * mark and turns video off.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if(visibility == View.VISIBLE) {
            if(!initialized) initializeTheme();
        } else {
            initialized = false;
            setVideoEnabled(false);
        }
    }

    @Override
    public void clearPendingState() {
    }

    /**
     * Order: theme, cache clear, shared panel refresh, new draws, settings, then a renderer
     * refresh only if a keyboard is set.
     */
    @Override
    public void reloadTheme() {
        loadTheme();
        moreKeysKeyboardCache.clear();
        final View container = moreKeysContainer;
        if (container != null) {
            final MoreKeysKeyboardView keyboardView = (MoreKeysKeyboardView) container.findViewById(R.id.more_keys_keyboard_view);
            keyboardView.refreshTheme();
        }
        createKeyboardDraws();
        loadSettings();
        if(this.keyboard != null) refreshKeyboardTheme();
    }

    /**
     * Ignores null. Keys of the main keyboard animate through the renderer; any other key is
     * forwarded to the overlay only while a panel is showing.
     */
    @Override
    public void invalidateKey(Key key) {
        if(key == null) return;

        if(keyboard.hasKey(key)) {
            // The GL thread animates this new Key object rather than the one passed in.
            final Key keyCopy = new Key(key);
            Log.d(TAG, "WokeKeyboardView invalidateKey " + keyCopy);
            final Runnable invalidateKey = new Runnable() {
                @Override
                public void run() {
                    renderer.doKeyAnimation(keyCopy);
                }
            };

            final Runnable render = new Runnable() {
                @Override
                public void run() {
                    queueEvent(invalidateKey);
                }
            };

            final long now = System.currentTimeMillis();
            boolean dontDraw = false;
            int keyCode = key.getCode();
            // A release within 30 ms of its press is put off until 30 ms after the press. Example:
            // a press at 1000 and a release at 1010 post the render 20 ms later. Times are kept
            // per key code, so keys sharing a code share this timing.
            if(key.isPressed()) { // down anim
                lastKeyPressTimes.put(keyCode, now);
            } else { // up anim
                final Long lastPress = lastKeyPressTimes.get(keyCode);
                if(lastPress != null && now - lastPress < 30) {
                    // new Handler() binds to the calling thread's looper, so this runs only where
                    // one exists.
                    new Handler().postDelayed(render,30 - now + lastPress);
                    dontDraw = true;
                }
            }

            if(!dontDraw) {
                render.run();
            }
        } else {
            if(isShowingMoreKeysPanel() && overlayView != null) {
                overlayView.invalidateKey(key);
            }
        }
    }

    /**
     * Loads sound settings and applies the key preview preferences. The spacebar language is shown
     * only when auto-correction is on for the stored threshold, which defaults to the modest mode.
     */
    @Override
    public void loadSettings() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SoundInit.getInstance().loadSettings();
        boolean enabled = KeyboardUtils.isKeyPreviewEnabled(prefs, getResources());
        int delay = KeyboardUtils.getKeyPreviewDelay(prefs, getResources());
        setKeyPreviewSettings(enabled, delay);
        String strMode = prefs.getString("auto_correction_threshold",
                getResources().getString(R.string.auto_correction_threshold_mode_index_modest));
        boolean correctionEnabled = KeyboardUtils.isAutoCorrectionOn(strMode, getResources());
        setLanguageOnSpacebarVisible(correctionEnabled);
    }

    /**
     * From API 31, making the view visible also runs the window visibility logic, which calls
     * initializeTheme if it has not run. The overlay is hidden on every call, and any exception is
     * logged and recorded instead of thrown.
     */
    @Override
    public void setVisibility(final int visibility) {
        try {
            super.setVisibility(visibility);

            if(Build.VERSION.SDK_INT >= 31 && visibility == VISIBLE) {
                onWindowVisibilityChanged(visibility);
            }

            if(overlayView != null) {
                overlayView.setVisibility(GONE);
            }

        } catch (Exception e) {
            Log.e(TAG, "setVisibility", e);
            CrashLogger.recordException(e);
        }
    }

    @Override
    public KeyboardMode getActionListener() {
        return keyboardActionListener;
    }

    @Override
    public boolean isKeyPreviewEnabled() {
        return keyPreviewEnabled;
    }

    /**
     * The two style loads fill the fields that loadTheme and createKeyboardDraws read, and a stop
     * is posted so no player from before init stays.
     */
    public void init(Context context) {
        loadStyleAttributes(context, null);
        loadMainStyleAttributes(context, null);
        loadTheme();
        createKeyboardDraws();
        stopPlayingAsync();
    }

    /**
     * Without a key the view's default typeface and size are used; otherwise the key chooses both
     * from paintParams.
     */
    @Override
    public Paint newKeyPaint(Key key) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        if(key == null) {
            paint.setTypeface(paintParams.typeface);
            paint.setTextSize(paintParams.textSize);
        } else {
            paint.setTypeface(key.selectTypeface(paintParams));
            paint.setTextSize(key.selectTextSize(paintParams));
        }
        return paint;
    }

    /**
     * Each event goes to the tracker of the pointer whose action it is, with translateY applied;
     * it is always reported as consumed.
     */
    public boolean processMotionEvent(MotionEvent event, int translateY) {
        if (DebugFlags.DEBUG) {
            TouchDebug.logMotionEvent(event);
        }
        final GestureTracker gestureTracker = GestureTracker.getTracker(event.getPointerId(event.getActionIndex()), this);
        gestureTracker.setTranslateY(translateY);
        gestureTracker.processMotionEvent(getContext(), event, this);
        return true;
    }

    @Override
    public boolean isShowingMoreKeysPanel() {
        return moreKeysPanel != null && moreKeysPanel.isShowing();
    }

    /**
     * The background is undimmed even when no panel is showing. Otherwise the panel's owner is
     * cleared, the stored panel's content is removed from the FrameLayout that showMoreKeysPanel
     * wrapped it in, and the field is reset.
     */
    @Override
    public void dismissMoreKeysPanel(PointerListener panel) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.setDimBackground(false);
            }
        });

        if(isShowingMoreKeysPanel()) {
            MoreKeysKeyboardView keyboardView = (MoreKeysKeyboardView) panel;
            keyboardView.ownerView = null;
            FrameLayout parent = (FrameLayout) moreKeysPanel.getContentView().getParent();
            parent.removeView(moreKeysPanel.getContentView());
            if(overlayView != null) {
                overlayView.hidePanel();
            }
            moreKeysPanel = null;
        }
    }

    void setEffect(final String effect) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.trySetEffect(effect);
            }
        });
    }

    @Override
    public void setAutoCapitalization(boolean auto, boolean forced, boolean mode) {
        GestureTracker.setAutoCapitalization(auto);
    }

    public void setKeyPreviewAnchor(View keyPreviewAnchor) {
        this.keyPreviewAnchor = keyPreviewAnchor;
    }

    /**
     * A null texture stops playback; otherwise the start is posted to the main looper.
     */
    @Override
    public void onVideoTextureChanged(SurfaceTexture newVideoTexture, boolean playWhenReady) {
        if(newVideoTexture != null) {
            postVideoStart(newVideoTexture, playWhenReady);
        } else {
            stopPlayingAsync();
        }
    }

    /**
     * Also handed to GestureTracker, so the trackers and this view share one listener.
     */
    public void setKeyboardActionListener(KeyboardMode listener) {
        keyboardActionListener = listener;
        GestureTracker.setKeyboardActionListener(listener);
    }

    /**
     * Reads the styles, theme and key drawing from the themed context of the input view.
     */
    public void setThemedContext(Context context) {
        init(context);
    }

    @Override
    public boolean isKeyboardShown() {
        return keyboard != null && isShown();
    }

    /**
     * Hiding the keyboard closes its long-press panel.
     */
    @Override
    public void setKeyboardVisible(boolean visible) {
        if (!visible) {
            dismissPanel();
        }
    }

    /**
     * The keyboards are built at this size, so only a new layout pass is needed.
     */
    @Override
    public void setDisplaySize(int width, int height) {
        requestLayout();
    }

    /**
     * A new layout runs the theme's start (reveal) animation.
     */
    @Override
    public void onKeyboardSwitched(boolean animIn, boolean isKeyboardSwiped, boolean enableLanguageCarousel) {
        if (animIn) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    renderer.tryExecuteStartAnim(true);
                }
            });
        }
    }

    /**
     * Nothing happens when no panel is showing; otherwise the panel cancels itself.
     */
    @Override
    public void dismissPanel() {
        if (isShowingMoreKeysPanel()) {
            moreKeysPanel.cancel();
        }
    }

    @Override
    public boolean isPanelShown() {
        return isShowingMoreKeysPanel();
    }

    @Override
    public void hidePanel() {
        dismissPreviews();
        GestureTracker.dismissAllMoreKeysPanels();
    }

    /**
     * Drops the touch state and the cached panels, then rebuilds theme, settings and key drawing.
     */
    @Override
    public void reset() {
        resetKeyboardState();
        reloadTheme();
    }

    /**
     * Reads the settings and the theme again and redraws the keys.
     */
    @Override
    public void reinit() {
        reloadTheme();
    }

    /**
     * Event-bus message whose started flag is forwarded to renderer.tryExecuteStartAnim.
     */
    public static class StartAnimationEvent {
        public boolean started;

        @Override
        public String toString() {
            return "StartAnimationEvent " + started;
        }

        public StartAnimationEvent(boolean started) {
            this.started = started;
        }
    }

    /**
     * Holds the view through WeakOwnerHandler, and messages arriving when getOwner returns null
     * are dropped. Message 0 carries a GestureTracker in obj and hides that tracker's preview;
     * message 1 sends an empty keyboard event.
     */
    static class MessageHandler extends WeakOwnerHandler<WokeKeyboardView> {

        MessageHandler(WokeKeyboardView keyboardView) {
            super(keyboardView);
        }

        private void cancelAllPreviews() {
            removeMessages(0);
        }

        @Override
        public void handleMessage(Message msg) {
            final WokeKeyboardView keyboardView = getOwner();
            if (keyboardView == null) return;
            final GestureTracker gestureTracker = (GestureTracker) msg.obj;
            switch (msg.what) {
                case 0:
                    keyboardView.dismissOverlayPreview(gestureTracker);
                    break;
                case 1:
                    keyboardView.onKeyboardEvent(KeyboardEvent.EMPTY);
                    break;
            }

        }

        /**
         * Removes only message 0; a pending message 1 from scheduleLongPress stays queued.
         */
        void cancelAll() {
            cancelAllPreviews();
        }

        /**
         * Matches on the object as well, so only messages posted for this tracker are removed.
         */
        void cancelKeyPreview(GestureTracker gestureTracker) {
            removeMessages(0, gestureTracker);
        }

        void postDismissDelayed(long delay) {
            sendMessageDelayed(obtainMessage(1), delay);
        }

        void postDismissKeyPreviewDelayed(long delay, GestureTracker gestureTracker) {
            sendMessageDelayed(obtainMessage(0, gestureTracker), delay);
        }
    }
}
