/*
 * Creating an instance registers it on GlobalEventBus, and it stays registered until unregisterBus
 * is called, so callers must pair the two. The static buildLikeIntent needs no instance. The
 * handler reacts to activity results only while a dialog is held: it dismisses the dialog, bumps
 * the cooldown counter stored under facebook_like_click_native and logs a return event.
 */
package facebook;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;

import analytics.AnalyticsEvent;

import app.util.CooldownPrefs;
import app.util.GlobalEventBus;

import events.ActivityResultEvent;

import app.events.Subscribe;

/**
 * Opens a Facebook page in the Facebook app or in the browser and handles the return from Facebook.
 */

public class FacebookLikePage {
    private AlertDialog dialog;

    /**
     * This is weak, so the registered listener does not keep the Context from being collected.
     */
    WeakReference<Context> contextRef;

    private CooldownPrefs clickTracker;

    public FacebookLikePage(Context c) {
        contextRef = new WeakReference<>(c);
        clickTracker = new CooldownPrefs(c, "facebook_like_click_native");
        GlobalEventBus.register(this);
    }

    public static Intent buildLikeIntent(Context context, String pageId) {

        // getPackageInfo throws when the Facebook app package is absent; the catch then falls back
        // to the web page URL for the same pageId.
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + pageId));
        } catch (Exception e) {
            e.printStackTrace();
            return new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/" + pageId));
        }
    }

    public void unregisterBus() {
        GlobalEventBus.unregister(this);
    }

    @Subscribe
    public void on(ActivityResultEvent event) {
        Log.d("FacebookLikePage", "ActivityResultEvent " + event.requestCode + " result " + event.resultCode);
        if (dialog != null && event.requestCode == 64209) {
            dialog.dismiss();
            clickTracker.increment();
            Bundle params = new Bundle();
            params.putString("action", "ReturnedFromFacebookLikeScreen");
            AnalyticsEvent.logEventWithParams("SendToFriendsAfterSelection", params);
        }
    }
}
