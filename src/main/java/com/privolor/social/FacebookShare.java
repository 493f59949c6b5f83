/*
 * Registers itself on the global event bus and picks a share version per install, kept in the
 * "facebook_share" preferences. It also builds a SplitMessages from three string resources, with
 * the third as the default message. When no valid version is stored, one is picked at random and
 * saved. The field is then set to Version1 anyway. unregister undoes the bus registration.
 */
package com.privolor.social;

import android.content.Context;
import android.content.SharedPreferences;

import com.privolor.keyboard.R;

import events.ActivityResultEvent;

import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import app.text.SplitMessages;

import app.events.Produce;

import app.logging.CrashLogger;

import app.util.GlobalEventBus;

public class FacebookShare
{
    private final static long shareIntervalMillis = TimeUnit.DAYS.toMillis(3);

    /**
     * A weak reference, so this object does not keep the Context from being garbage collected.
     */
    WeakReference<Context> contextRef;
    private final SharedPreferences prefs;
    SplitMessages<String> messages;
    ShareVersion version;

    public FacebookShare(Context context)
    {
        try
        {
            // A failed registration is only recorded, and construction goes on.
            GlobalEventBus.getBus().register(this);
        }
        catch (Exception e)
        {
            CrashLogger.recordException(e);
        }
        contextRef = new WeakReference<>(context);
        prefs = context.getSharedPreferences("facebook_share", Context.MODE_PRIVATE);
        String versionName = prefs.getString("version_name", "");
        String message1 = context.getResources().getString(R.string.facebook_share_v1_message_split_1);
        String message2 = context.getResources().getString(R.string.facebook_share_v1_message_split_2);
        String message3 = context.getResources().getString(R.string.facebook_share_v1_message_split_3_NEW);
        messages = new SplitMessages<>(context, "Version1_message_split", new String[]{message1, message2, message3})
                .setDefaultMessage(message3);
        try
        {
            // valueOf throws for an unknown or missing name; the exception is ignored and version
            // stays null.
            version = ShareVersion.valueOf(versionName);
        }
        catch (Exception e)
        {
        }
        if (version == null)
        {
            version = pickRandomVersion();
            // Saved so that the next construction reads back the same pick.
            prefs.edit().putString("version_name", version.name()).apply();
        }
        // the stored version is overridden; only Version1 is used
        version = ShareVersion.Version1;
    }

    private ShareVersion pickRandomVersion()
    {
        // Picks an index from 0 to length-1; with two constants, each has a one-in-two chance.
        return ShareVersion.values()[new Random().nextInt(ShareVersion.values().length)];
    }

    public void unregister()
    {
        try
        {
            // Any exception from the bus is swallowed, so repeated calls do not fail.
            GlobalEventBus.getBus().unregister(this);
        }
        catch (Exception e)
        {
        }
    }

    @Produce
    public void onActivityResult(ActivityResultEvent activityResultEvent)
    {
    }

    public enum ShareVersion
    {
        Version1,
        Version2
    }
}
