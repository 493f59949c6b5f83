/*
 * Builds a test screen that, for each notification in the stored notification set, inflates seven
 * copies of the custom notification layout, downloads the preview image once with Picasso and
 * tints each copy with a different palette swatch from that image. onCreate calls loadPreview for
 * each notification. loadPreview registers a Picasso Target in pendingTargets; its callbacks fill
 * the icons, start palette generation and then drop the entry through forgetNotification. Swatch
 * results reach the views through bindSwatch and applySwatch.
 */
package com.privolor.keyboard.test;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import config.ServerUrl;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.privolor.feature.wavenotifications.WaveNotificationsDailyChecker;
import com.privolor.feature.wavenotifications.model.WaveNotification;
import com.privolor.feature.wavenotifications.model.WaveNotificationSet;
import com.privolor.keyboard.R;

import androidx.palette.graphics.Palette;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows a list of custom notifications.
 * Each item is the custom notification layout with its background tinted by one swatch of the
 * palette generated from the notification preview: Light Vibrant, Vibrant, Dark Vibrant,
 * Light Muted, Muted, Dark Muted and Dominant.
 */
public class ControlPanelCustomNotifications extends Activity {

    /**
     * Keeps each in-flight Target reachable, keyed by its notification, because Picasso holds a
     * Target only weakly. It is created in onCreate only after the set is found non-empty.
     */
    private HashMap<WaveNotification, Target> pendingTargets;

    /**
     * Static bridge used from the anonymous Target, which passes the outer activity in explicitly.
     */
    static void bindSwatch(ControlPanelCustomNotifications self, ViewGroup parent, Palette.Swatch swatch, String swatchName) {
        self.applySwatch(parent, swatch, swatchName);
    }

    /**
     * Called from both onBitmapLoaded and onBitmapFailed, so the entry leaves the map whichever
     * way the load ends.
     */
    static void forgetNotification(ControlPanelCustomNotifications self, WaveNotification notification) {
        self.removeTarget(notification);
    }

    private void removeTarget(WaveNotification notification) {
        Target target = pendingTargets.remove(notification);
    }

    /**
     * Views are looked up inside this one inflated copy, so each copy is styled on its own. A null
     * swatch means Palette found no colour for that profile. It keeps the default colours and only
     * marks the title, e.g. "Muted (Missing)".
     */
    private void applySwatch(ViewGroup parent, Palette.Swatch swatch, String swatchName) {
        TextView titleView = parent.findViewById(R.id.notif_remind_wallpaper_title);
        TextView bodyView = parent.findViewById(R.id.notif_remind_wallpaper_body);
        if (swatch == null) {
            titleView.setText(swatchName + " (Missing)");
            return;
        }

        // The swatch RGB tints the layout's existing background instead of replacing it. The
        // swatch's own title and body colours keep the text readable on that tint.
        parent.setBackgroundTintList(ColorStateList.valueOf(swatch.getRgb()));
        titleView.setTextColor(swatch.getTitleTextColor());
        titleView.setText(swatchName);
        bodyView.setTextColor(swatch.getBodyTextColor());
    }


    /**
     * One bitmap, one palette, 7 swatches.
     * 1. Inflate custom_notification_wave.xml 7 times into parent.
     * 2. For each layout, find notificationImageIcon.
     * 3. Keep the ViewGroup from step 1 and the ImageView returned by step 2.
     * 4. Download bitmap once, assign it to all image views from step 3.
     * 5. Generate the palette once.
     * 6. Set background (parent background from step 1) to the right Swatch color.
     */
    private void loadPreview(final ViewGroup parent, final WaveNotification notification) {
        final List<View> notifications = new ArrayList<>();
        final List<ImageView> icons = new ArrayList<>();

        // Seven copies, one per swatch. applyPalette reads indexes 0 to 6 of this list, so the
        // count and order here must match it.
        for (int i = 0; i < 7; i++) {
            // Inflated with attachToRoot false so the parent's layout params apply, then added by
            // hand so a reference to each copy is kept.
            final RelativeLayout notification_wave =
                    (RelativeLayout) getLayoutInflater().inflate(R.layout.custom_notification_wave, parent, false);
            ImageView notificationIcon = (ImageView) notification_wave.findViewById(R.id.notificationImageIcon);
            parent.addView(notification_wave);
            notifications.add(notification_wave);
            icons.add(notificationIcon);
        }

        Target target = new Target() {
            private void applyPalette(List<View> notifications, Palette palette) {
                Palette.Swatch lightVibrant = palette.getLightVibrantSwatch();
                Palette.Swatch vibrant = palette.getVibrantSwatch();
                Palette.Swatch darkVibrant = palette.getDarkVibrantSwatch();

                Palette.Swatch lightMuted = palette.getLightMutedSwatch();
                Palette.Swatch muted = palette.getMutedSwatch();
                Palette.Swatch darkMuted = palette.getDarkMutedSwatch();

                Palette.Swatch dominant = palette.getDominantSwatch();

                ViewGroup notif0 = (ViewGroup)notifications.get(0);
                bindSwatch(ControlPanelCustomNotifications.this, notif0, lightVibrant, "Light Vibrant");

                ViewGroup notif1 = (ViewGroup)notifications.get(1);
                bindSwatch(ControlPanelCustomNotifications.this, notif1, vibrant, "Vibrant");

                ViewGroup notif2 = (ViewGroup)notifications.get(2);
                bindSwatch(ControlPanelCustomNotifications.this, notif2, darkVibrant, "Dark Vibrant");

                ViewGroup notif3 = (ViewGroup)notifications.get(3);
                bindSwatch(ControlPanelCustomNotifications.this, notif3, lightMuted, "Light Muted");

                ViewGroup notif4 = (ViewGroup)notifications.get(4);
                bindSwatch(ControlPanelCustomNotifications.this, notif4, muted, "Muted");

                ViewGroup notif5 = (ViewGroup)notifications.get(5);
                bindSwatch(ControlPanelCustomNotifications.this, notif5, darkMuted, "Dark Muted");

                ViewGroup notif6 = (ViewGroup)notifications.get(6);
                bindSwatch(ControlPanelCustomNotifications.this, notif6, dominant, "Dominant");

            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Log.d("ControlPanelCustomNotif", "onBitmapLoaded");
                // The same bitmap fills all seven icons, so the image is fetched once per
                // notification.
                for (ImageView icon: icons) {
                    icon.setImageBitmap(bitmap);
                }

                // Palette generation is asynchronous and the lambda runs later on the main thread.
                // It captures the view list, not the Target, so the Target can be forgotten right
                // after.
                Palette.from(bitmap).generate((palette) -> applyPalette(notifications, palette));

                forgetNotification(ControlPanelCustomNotifications.this, notification);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                Log.d("ControlPanelCustomNotif", "onBitmapFailed");
                // On failure the seven copies keep their inflated defaults.
                forgetNotification(ControlPanelCustomNotifications.this, notification);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        // Registered before the load starts, so a callback that runs at once, as on a memory-cache
        // hit, still finds its entry.
        pendingTargets.put(notification, target);
        // A preview named a.png is requested as the base URL followed by images/a.png.
        Picasso.get().load(ServerUrl.getBaseUrl(this) + "images/" + notification.preview).into(target);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cp_custom_notifications);
        final ViewGroup parent = findViewById(R.id.activity_cp_custom_notif_parent);
        WaveNotificationSet set = WaveNotificationsDailyChecker.getNotificationSet(this);
        // With no notifications the screen stays empty and pendingTargets is never created.
        if (set.notifications.isEmpty()) {
            return;
        }
        pendingTargets = new HashMap<>();
        for (WaveNotification notification: set.notifications) {
            loadPreview(parent, notification);
        }
    }
}
