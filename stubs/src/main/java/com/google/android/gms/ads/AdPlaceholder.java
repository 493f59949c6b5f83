// Stand-in for Google Mobile Ads (play-services-ads): not part of the real SDK. Shared by the stand-in ads:
// posts work to the main thread and shows the plain placeholder a stand-in full-screen ad displays.
package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class AdPlaceholder {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdPlaceholder() {}

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    /** A solid view with the word "Ad". */
    public static TextView makeView(android.content.Context context) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setTextSize(24);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.DKGRAY);
        return view;
    }

    /**
     * Covers the activity with the placeholder. A tap on it closes it and runs onClosed.
     * Returns false when there is no window to show it in.
     */
    public static boolean showFullScreen(Activity activity, final Runnable onClosed) {
        if (activity == null || activity.isFinishing() || activity.getWindow() == null) {
            return false;
        }
        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        final TextView view = makeView(activity);
        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                root.removeView(view);
                if (onClosed != null) onClosed.run();
            }
        });
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return true;
    }

    /**
     * What a real full-screen ad does on show(): once only; covers the activity, reports shown and the
     * impression, runs onShown (a rewarded ad grants its reward there), and reports dismissed when closed.
     * Returns false when the ad was shown before (the callback then hears a failure to show).
     */
    public static void presentFullScreen(final Activity activity, final FullScreenContentCallback callback, final boolean alreadyShown,
            final Runnable onShown) {
        post(new Runnable() {
            @Override
            public void run() {
                if (alreadyShown) {
                    if (callback != null) callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
                    return;
                }
                boolean shown = showFullScreen(activity, new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onAdDismissedFullScreenContent();
                    }
                });
                if (!shown) {
                    if (callback != null) callback.onAdFailedToShowFullScreenContent(new AdError(3, "The ad can not be shown when app is not in foreground.", "com.google.android.gms.ads"));
                    return;
                }
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                    callback.onAdImpression();
                }
                if (onShown != null) onShown.run();
            }
        });
    }
}
