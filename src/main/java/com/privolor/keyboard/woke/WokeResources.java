/*
 * Builds, on a background thread, the bitmaps the GL renderer uses: grouped key backgrounds, a
 * keyboard-background preview and a popup nine-patch. The results are published through the static
 * fields keyBgs, previewBitmap and popupPatch. startLoading starts a LoaderThread when the current
 * theme differs from the last target, or always while in the theme editor, and cancels any earlier
 * load first. waitForLoading joins a running load, and consumeLoading reports and clears whether a
 * load was started. The loader checks its cancelled flag between steps of the themed path and
 * recycles whatever it has published when cancelled.
 */
package com.privolor.keyboard.woke;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.keyboard.Key;

import java.util.ArrayList;
import java.util.HashMap;

import theme.KeyBackgroundRenderer;
import app.settings.ThemeManager;
import tc.KeyStyle;
import app.theme.ThemeApp;
import app.util.DisplayUtils;

public class WokeResources {
    private static final String TAG = "WokeResources";

    /**
     * Set true when startLoading starts a thread, and read and cleared by consumeLoading.
     */
    private static boolean loading;
    private static LoaderThread loaderThread;

    private static DisplayMetrics displayMetrics;
    /**
     * The theme being loaded; null after cancelLoading, which makes the next startLoading compare
     * unequal and reload.
     */
    private static ThemeApp targetTheme;

    /**
     * Written by the loader thread; releaseResources recycles these bitmaps and resets the fields
     * to null.
     */
    public static KeyBg[] keyBgs;
    public static Bitmap previewBitmap;
    public static NPatch popupPatch;

    static String getTag() {

        return TAG;
    }

    static DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }

    static ThemeApp getTargetTheme() {
        return targetTheme;
    }

    /**
     * Built from the default display; startLoading computes it once and caches it in
     * displayMetrics.
     */
    private static DisplayMetrics createDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    public static boolean consumeLoading() {
        // Returns the flag and resets it, so a second call returns false until another
        // startLoading starts a load.
        boolean loadingCheck = loading;
        loading = false;
        return loadingCheck;
    }

    public static void startLoading(Context context) {
        if (displayMetrics == null)
            displayMetrics = createDisplayMetrics(context);
        ThemeApp currentTheme = ThemeManager.getInstance(context).getCurrentTheme();

        // currentTheme.equals(null) is false for a null target, so the first call, or one after
        // cancelLoading, always starts a thread.
        if (ThemeApp.isThemeEditor(context) || !currentTheme.equals(targetTheme)) {
            cancelLoading();
            targetTheme = currentTheme;
            loaderThread = new LoaderThread(context);
            loaderThread.start();
            Log.d(TAG, String.format("targetTheme (%s)", currentTheme));
            loading = true;
        } else {
            Log.d(TAG, String.format("startLoading skipped currentTheme (%s), " +
                    "targetTheme (%s)", currentTheme, targetTheme));
            loading = false;
        }
    }

    /**
     * A running thread is flagged and waited for, and it releases what it built at its next check. A
     * finished thread's results are recycled here. Clearing targetTheme makes the next
     * startLoading reload.
     */
    public static void cancelLoading() {
        if (loaderThread != null && loaderThread.isAlive()) {
            loaderThread.cancel();
            try {
                loaderThread.join();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        } else if (loaderThread != null) {
            loaderThread.releaseResources();
        }
        loaderThread = null;
        targetTheme = null;
    }

    public static void waitForLoading() {
        // Joins only a live thread, and leaves targetTheme set, so a later startLoading with the
        // same theme is skipped.
        if (loaderThread != null && loaderThread.isAlive()) {
            try {
                loaderThread.join();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            loaderThread = null;
        }
    }

    /**
     * One background image shared by every key in keys.
     */
    static class KeyBg {
        Key[] keys;
        NPatch npatchImg = new NPatch();

        public KeyBg() {
        }
    }

    static class KeyDrawableState {
        Key key;
        Drawable drawable;
        int[] state;

        /**
         * The constructor sets the key's pressed or released state, then snapshots the resulting
         * drawable state array.
         */
        KeyDrawableState(Key key, boolean pressed, Drawable drawable) {
            this.key = key;
            this.drawable = drawable;
            if (pressed) {
                key.onPressed();
            } else {
                key.onReleased();
            }
            this.state = key.getCurrentDrawableState();
        }
    }

    static class LoaderThread extends Thread {
        private Context context;
        /**
         * Volatile so the loop sees a cancel made from the thread that calls cancelLoading.
         */
        volatile boolean cancelled = false;

        public LoaderThread(Context context) {
            this.context = context;
        }

        // adds the state to the last group if it renders the same as that group, or if the group is empty
        private void collectKeyState(Drawable drawable, ArrayList<ArrayList<KeyDrawableState>> groups,
                                     KeyDrawableState kds, int i, boolean[] done) {
            ArrayList<KeyDrawableState> items = groups.get(groups.size() - 1);
            // setState returns false when the new state does not change what the drawable shows,
            // which here means kds looks the same as the state the caller last applied. A state is
            // also always added when it is the first in an empty group.
            if (!drawable.setState(kds.state)
                    || items.size() == 0) {
                items.add(kds);
                done[i] = true;
            }
        }

        private void loadTheme() {
            ThemeApp theme = getTargetTheme();
            if (cancelled || theme == null)
                return;

            // Themes without custom layers use the per-key drawables; themes with custom layers
            // get backgrounds drawn by KeyBackgroundRenderer.
            if (!theme.hasCustomLayers()) {
                buildThemeBackgrounds(theme);
            } else {
                buildDefaultBackgrounds(theme);
            }
        }

        private void buildDefaultBackgrounds(ThemeApp theme) {
            keyBgs = new KeyBg[2];
            // Index 0 is the released background and index 1 the pressed one, each holding one key
            // with the same code and shape.
            for (int p = 0; p < 2; p++) {
                KeyBg bg = new KeyBg();
                keyBgs[p] = bg;

                KeyStyle ks = new KeyStyle();
                Key key = new Key(ks, null, null, 0, -18, null,
                        0, 0, 0, 0, 0, 1);
                if (p == 0) {
                    key.onReleased();
                } else {
                    key.onPressed();
                }

                float originalRoundness = DisplayUtils.dpToPx(154.7442f, context);

                // The width is the shorter screen side over 14: on a 1080x2340 display that is 77
                // px, giving a horizontal inset of 77/2 - 1 = 37. The height is a quarter of the
                // dp-converted value.
                int w = Math.min(getDisplayMetrics().widthPixels, getDisplayMetrics().heightPixels) / 14,
                        h = (int) (originalRoundness / 4);

                int inset_h = w / 2 - 1, inset_v = h / 2 - 1;
                Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);

                KeyBackgroundRenderer.Builder kbr = new KeyBackgroundRenderer.Builder()
                        .setTheme(theme)
                        .setStates(new int[]{})
                        .setRight(w)
                        .setBottom(h)
                        .setCanvas(canvas)
                        .setKey(key);
                KeyBackgroundRenderer.draw(kbr);

                bg.keys = new Key[]{key};
                bg.npatchImg.padding = new Rect(inset_h, inset_v, inset_h, inset_v);
                bg.npatchImg.img = bmp;
                bg.npatchImg.w = w;
                bg.npatchImg.h = h;
            }
            // Drawn with an empty state; the padding goes into a throwaway Rect.
            previewBitmap = renderToBitmap(theme.getKeyboardBackground(), new int[]{}, new Rect());
            popupPatch = new NPatch();
            Drawable popupBack = theme.getThemeResources().keyBackgroundBottomLayer.drawable();
            popupPatch.img = renderToBitmap(popupBack, new int[]{}, popupPatch.padding);
            popupPatch.w = popupPatch.img.getWidth();
            popupPatch.h = popupPatch.img.getHeight();
        }

        /**
         * Pairs the twelve key codes with twelve drawables by index, skipping null drawables.
         * Codes whose drawable is the same object end up in one list, because HashMap compares
         * Drawable keys by instance.
         */
        private void buildThemeBackgrounds(ThemeApp theme) {
            int[] keyCodes = new int[]{
                    -18, -3, -5,
                    10, -12, 46,
                    -1, 44, -11,
                    32, 95, 47
            };
            Drawable[] keyDrawables = new Drawable[]{
                    theme.getKeyBackgroundBottom(context),
                    theme.getThemeResources().keySwitchAlphaBackgroundDrawable.drawable(),
                    theme.getThemeResources().keyDeleteBackgroundDrawable.drawable(),
                    theme.getThemeResources().keyEnterBackgroundDrawable.drawable(),
                    theme.getThemeResources().keyEnterBackgroundDrawable.drawable(),
                    theme.getThemeResources().keyBottomRightBackgroundDrawable.drawable(),
                    theme.getThemeResources().keyShiftBackgroundDrawable.drawable(),
                    theme.getThemeResources().keyBottomLeftBackgroundDrawable.drawable(),
                    theme.getThemeResources().keyBottomLeftBackgroundDrawable.drawable(),
                    theme.getThemeResources().keySpaceBackgroundDrawable.drawable(),
                    theme.getThemeResources().keyBottomLeftBackgroundDrawable.drawable(),
                    theme.getThemeResources().keyBottomRightBackgroundDrawable.drawable(),
            };
            HashMap<Drawable, ArrayList<Integer>> drawableKeyCodes = new HashMap<>();

            for (int i = 0; i < keyCodes.length; i++) {
                Drawable d = keyDrawables[i];
                if (d == null) {
                    continue;
                }
                int key = keyCodes[i];
                ArrayList<Integer> keys = drawableKeyCodes.get(d);
                if (keys == null) {
                    keys = new ArrayList<>();
                    drawableKeyCodes.put(d, keys);
                }
                keys.add(key);
            }

            // build key-specific backgrounds

            int[] shapes = new int[]{
                    3,
                    0,
                    2,
                    1,
                    4,
                    5,
            };

            ArrayList<ArrayList<KeyDrawableState>> states = new ArrayList<>();
            // HashMap iteration order is not fixed, so the order of the groups, and of keyBgs, can
            // vary.
            for (Drawable drawable : drawableKeyCodes.keySet()) {
                if (cancelled) {
                    releaseResources();
                    return;
                }

                ArrayList<KeyDrawableState> keyDrawableStates = new ArrayList<>();
                ArrayList<Integer> codesList = drawableKeyCodes.get(drawable);
                // Every code is tried with each of the six shapes, released and pressed, so each
                // code adds 12 states; a drawable shared by two codes yields 24.
                for (int code : codesList) {
                    for (int sh : shapes) {

                        if (cancelled) {
                            releaseResources();
                            return;
                        }

                        Key key = new Key(new KeyStyle(), null, null, 0, code, null,
                                0, 0, 0, 0, 0, sh);
                        keyDrawableStates.add(new KeyDrawableState(key, false, drawable));

                        key = new Key(new KeyStyle(), null, null, 0, code, null,
                                0, 0, 0, 0, 0, sh);
                        keyDrawableStates.add(new KeyDrawableState(key, true, drawable));
                    }
                }

                groupStates(states, keyDrawableStates);
            }

            if (cancelled) {
                releaseResources();
                return;
            }

            // One KeyBg per group; all its keys share the bitmap rendered from the group's first
            // state.
            keyBgs = new KeyBg[states.size()];

            for (int i = 0; i < states.size(); i++) {
                if (cancelled) {
                    releaseResources();
                    return;
                }

                ArrayList<KeyDrawableState> keyStateList = states.get(i);
                KeyBg bg = new KeyBg();
                bg.keys = new Key[keyStateList.size()];
                for (int j = 0; j < keyStateList.size(); j++) {
                    bg.keys[j] = keyStateList.get(j).key;
                }
                KeyDrawableState first = keyStateList.get(0);
                bg.npatchImg.img = renderToBitmap(first.drawable, first.state, bg.npatchImg.padding);
                bg.npatchImg.w = bg.npatchImg.img.getWidth();
                bg.npatchImg.h = bg.npatchImg.img.getHeight();
                keyBgs[i] = bg;
            }

            if (cancelled) {
                releaseResources();
                return;
            }

            previewBitmap = renderToBitmap(theme.getKeyboardBackground(), new int[]{}, new Rect());
            popupPatch = new NPatch();
            Drawable popupBack = theme.getThemeResources().popupBackground.drawable();
            // Falls back from popupBackground to previewTextBackground, and then to a bundled
            // drawable.
            if (popupBack == null) {
                popupBack = theme.getThemeResources().previewTextBackground.drawable();
            }
            if (popupBack == null) {
                popupBack = ContextCompat.getDrawable(theme.getContext(), R.drawable.theme1_keyboard_popup_panel_background);
            }
            popupPatch.img = renderToBitmap(popupBack, new int[]{}, popupPatch.padding);
            popupPatch.w = popupPatch.img.getWidth();
            popupPatch.h = popupPatch.img.getHeight();
        }

        // splits the states into groups that the drawable renders the same way
        private void groupStates(ArrayList<ArrayList<KeyDrawableState>> groups, ArrayList<KeyDrawableState> states) {
            boolean[] done = new boolean[states.size()];
            // Every state passed in was built for the same drawable, so the first one's drawable
            // serves the whole list.
            Drawable sharedDrawable = states.get(0).drawable;

            for (int i = 0; i < states.size(); i++) {
                if (done[i]) {
                    continue;
                }
                groups.add(new ArrayList<KeyDrawableState>());
                KeyDrawableState kds = states.get(i);
                collectKeyState(sharedDrawable, groups, kds, i, done);

                for (int j = i + 1; j < states.size(); j++) {
                    if (done[j]) {
                        continue;
                    }
                    // The drawable is reset to the leader's state before each comparison, so state
                    // j is tested against state i. For example, with A released, B pressed and C
                    // looking like A: A starts the group, B changes the look and is left out, C
                    // does not and joins; B then starts the next group.
                    sharedDrawable.setState(states.get(i).state);
                    kds = states.get(j);
                    collectKeyState(sharedDrawable, groups, kds, j, done);
                }
            }
        }

        public void cancel() {
            cancelled = true;
        }

        public Bitmap renderToBitmap(Drawable drawable, int[] state,
                                     Rect outPadding) {
            // Draws a fresh copy from the constant state, leaving the shared drawable's state as
            // it was. For a state list, the current child gets the display density; sizes of 0 or
            // -1 become at least 1x1, and the padding is written into outPadding.
            drawable = drawable.getConstantState().newDrawable();
            drawable.setState(state);
            Drawable current = drawable;
            if (drawable instanceof StateListDrawable) {
                current = ((StateListDrawable) drawable).getCurrent();
            }
            if (current instanceof NinePatchDrawable) {
                ((NinePatchDrawable) current).setTargetDensity(getDisplayMetrics().densityDpi);
            } else if (current instanceof BitmapDrawable) {
                ((BitmapDrawable) current).setTargetDensity(getDisplayMetrics().densityDpi);
            }

            int w = Math.max(drawable.getIntrinsicWidth(), 1);
            int h = Math.max(drawable.getIntrinsicHeight(), 1);
            drawable.setBounds(0, 0, w, h);

            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            drawable.draw(canvas);
            drawable.getPadding(outPadding);
            return bmp;
        }

        public void releaseResources() {
            // Runs for a finished thread from cancelLoading, and from a cancelled loader. It
            // recycles whatever the static fields currently hold and sets them to null.
            if (cancelled) {
                Log.d(getTag(), "Loading thread was interrupted.");
            }

            if (keyBgs != null) {
                for (KeyBg bg : keyBgs) {
                    if (bg != null) {
                        bg.npatchImg.img.recycle();
                    }
                }
                keyBgs = null;
            }
            if (previewBitmap != null) {
                previewBitmap.recycle();
                previewBitmap = null;
            }
            if (popupPatch != null) {
                popupPatch.img.recycle();
                popupPatch = null;
            }
        }

        @Override
        public void run() {
            loadTheme();
        }
    }

    /**
     * A bitmap together with its nine-patch padding and its pixel size.
     */
    static class NPatch {
        Rect padding = new Rect();
        Bitmap img;
        int w;
        int h;
    }
}
