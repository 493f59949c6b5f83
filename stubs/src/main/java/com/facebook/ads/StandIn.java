// Stand-in for Facebook Audience Network (audience-network-sdk 4.x): not part of the real SDK. Posts to the main
// thread and makes the plain placeholder (a solid view with the word "Ad") the stand-in ads display.
package com.facebook.ads;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

final class StandIn {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandIn() {}

    static void post(Runnable r) {
        MAIN.post(r);
    }

    static TextView placeholder(Context context) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setTextSize(24);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.DKGRAY);
        return view;
    }

    private static Activity resumed;
    private static boolean tracking;

    /** Follows which activity is in front, as the real SDK's own ad activity would open over it. */
    static void track(Context context) {
        if (tracking || context == null) return;
        Activity activity = activityOf(context);
        if (activity != null) resumed = activity;
        Context app = context.getApplicationContext();
        if (!(app instanceof android.app.Application)) return;
        tracking = true;
        ((android.app.Application) app).registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, android.os.Bundle b) {}
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityResumed(Activity a) { resumed = a; }
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, android.os.Bundle b) {}
            @Override public void onActivityDestroyed(Activity a) { if (resumed == a) resumed = null; }
        });
    }

    static Activity frontActivity(Context context) {
        Activity activity = activityOf(context);
        return activity != null ? activity : resumed;
    }

    static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Covers the activity with the placeholder; a tap closes it and runs onClosed. */
    static boolean showFullScreen(Activity activity, final Runnable onClosed) {
        // Unlike the real SDK, which opens its own full-screen ad activity, this adds the
        // placeholder as a view on the given activity's decor view, so it goes away with that
        // activity.
        if (activity == null || activity.isFinishing() || activity.getWindow() == null) return false;
        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        final TextView view = placeholder(activity);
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
}
