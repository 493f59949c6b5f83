/*
 * Shows an offer notification as a dialog fragment: onCreateView inflates the layout chosen by
 * NotificationLayoutConfig, reads the WaveNotification from the arguments, loads its preview image
 * with Glide and wires the call-to-action and close buttons. The cover stays invisible behind a
 * progress bar until Glide reports the image ready. Showing, tapping the call-to-action, tapping
 * close and pressing back each log a Firebase Analytics event named Notification_Dialog with its
 * own action string. The call-to-action opens the store page for the app id held in
 * notification.action.
 */
package com.privolor.feature.wavenotifications;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.feature.assets.AssetPaths;
import com.privolor.feature.wavenotifications.model.WaveNotification;
import com.privolor.keyboard.R;
import com.privolor.logging.ErrorLogger;

import java.io.Serializable;

/**
 * Dialog - used for Offer Notification
 */
public class WaveNotificationDialog extends DialogFragment {

    /**
     * Set only by loadNotificationArguments; stays null when the argument is missing or of another
     * type.
     */
    private WaveNotification notification;

    private View ctaButton;
    private ImageView coverImage;
    private ProgressBar progressBar;

    private FirebaseAnalytics analytics;

    /**
     * Created on first use and then cached, so every event reuses one FirebaseAnalytics instance.
     */
    private FirebaseAnalytics getAnalytics(Context context) {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(context);
        }
        return analytics;
    }

    /**
     * Builds parameters through NotificationHelper only when a notification is loaded, otherwise
     * logs with null parameters; any exception is handed to ErrorLogger so an analytics failure
     * does not propagate to the caller.
     */
    private void sendFirebaseEvent(String eventId, String action) {
        try {
            Bundle params = notification != null
                    ? NotificationHelper.buildEventParams(action, notification) : null;
            getAnalytics(getActivity()).logEvent(eventId, params);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    void loadNotificationArguments() {
        Bundle bundle = getArguments();
        // Same key that WaveNotificationsJobService uses for the notification extra.
        Serializable args = bundle.getSerializable("extra_notification_data");

        if (args instanceof WaveNotification) {
            notification = (WaveNotification) args;
        }

        // Raised above the cover so the spinner draws on top while the image loads; progressBar
        // must already be found, which onCreateView does first.
        progressBar.bringToFront();
    }

    /**
     * Reads notification for both the image path and the store link, so it must run after
     * loadNotificationArguments.
     */
    void setupViews(View root) {
        FragmentActivity activity = getActivity();

        // For example, preview "offer.png" gives the AssetPaths base URL followed by
        // "images/offer.png".
        String assetPath = AssetPaths.getBaseUrl(activity) + "images/" + notification.preview;
        DrawableTypeRequest<String> requestBuilder = Glide.with(activity)
                .load(assetPath);
        requestBuilder.listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target,
                                       boolean isFirstResource) {
                // Returning false leaves failure handling to Glide's default, and the progress bar
                // stays visible because only onResourceReady hides it.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {

                // Swaps spinner for cover; returning false still lets Glide place the drawable
                // into coverImage.
                progressBar.setVisibility(View.GONE);
                coverImage.setVisibility(View.VISIBLE);
                return false;
            }
        });
        requestBuilder.into(coverImage);

        ctaButton.setOnClickListener(v -> {

            sendFirebaseEvent("Notification_Dialog", "click_download");

            Uri uri = Uri.parse("market://details?id=" + notification.action
                    + "&referrer=utm_source%3D" + getContext().getPackageName()
                    + "%26utm_medium%3Dnotification");

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Opens the store in a separate task that is not kept in history; a launch exception,
            // such as no app handling market links, is caught and ignored.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                getActivity().startActivity(intent);
            } catch (Exception e) {
            }
        });

        View close = root.findViewById(R.id.offer_dialog_close);
        close.setOnClickListener(v -> {
            sendFirebaseEvent("Notification_Dialog", "dismiss");
            // When the fragment is embedded rather than shown as a dialog, close only logs the
            // event.
            if (getShowsDialog()) dismiss();
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        // Subclassed so the back key logs the same dismiss event as the close button before the
        // default back handling.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                sendFirebaseEvent("Notification_Dialog", "dismiss");
                super.onBackPressed();
            }
        };
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(NotificationLayoutConfig.getInstance().dialogLayoutId, container, false);

        // Window changes apply only in dialog mode; the transparent background removes the default
        // dialog frame so only the layout draws.
        if (getShowsDialog()) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        ctaButton = root.findViewById(R.id.offer_dialog_cta);
        coverImage = root.findViewById(R.id.cover);
        // Kept hidden until Glide's onResourceReady reveals it.
        coverImage.setVisibility(View.INVISIBLE);
        progressBar = root.findViewById(R.id.progress);

        // Order matters: the arguments must be loaded before setupViews reads notification.
        loadNotificationArguments();
        setupViews(root);

        TextView title = root.findViewById(R.id.offer_dialog_title);
        if (null != notification) {
            title.setText(notification.getTitle());
        }

        // Logged every time the view is created.
        sendFirebaseEvent("Notification_Dialog", "show");
        return root;
    }
}
