/*
 * Shows a promotional notification in a dialog whose layout comes from OfferVariant.current().
 * onCreateView caches the cover, call-to-action and progress views, reads the WaveNotification
 * from the arguments, and wires the views; the preview image loads with Glide from the server base
 * URL. Showing, dismissing (close button or back key) and download clicks each log a Firebase
 * Analytics event. A download click opens the market details page for the notification's action
 * field.
 */
package app.offer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.feature.wavenotifications.model.WaveNotification;
import com.privolor.keyboard.R;

import java.io.Serializable;

import config.ServerUrl;
import app.logging.CrashLogger;

public class WaveNotificationDialogFragment extends DialogFragment {
    private FirebaseAnalytics analytics;
    private WaveNotification notification;
    private ImageView coverView;
    private View ctaView;
    private ProgressBar progressBar;

    /**
     * Creates the analytics instance on the first event and reuses it afterwards.
     */
    private FirebaseAnalytics getAnalytics(Context context) {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(context);
        }
        return analytics;
    }

    private void onDownloadClick(View v) {
        sendFirebaseEvent("Notification_Dialog", "click_download");
        // The '=' and '&' are percent-encoded so the whole referrer travels as one query value:
        // package com.example gives referrer=utm_source%3Dcom.example%26utm_medium%3Dnotification.
        String referrerUri = "utm_source%3D" + getContext().getPackageName() + "%26utm_medium%3Dnotification";
        String url = "market://details?id=" + notification.action + "&referrer=" + referrerUri;
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The market page launches in a new task on each click and is not kept in history once the
        // user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            getActivity().startActivity(intent);
        } catch (Exception e) {
            String msg = "setViews - download click";
            Log.e("WaveNotificationDialog", msg, e);
        }
    }

    private void onDismissClick(View v) {
        sendFirebaseEvent("Notification_Dialog", "dismiss");
        if (getShowsDialog()) dismiss();
    }

    private void sendFirebaseEvent(String topic, String action) {
        try {
            // Without a loaded notification, the event is logged with no parameters.
            Bundle bundle = notification != null ?
                    WaveNotificationsHelper.buildAnalyticsBundle(action, notification) : null;
            getAnalytics(getActivity()).logEvent(topic, bundle);
        } catch (Exception e) {
            Log.e("WaveNotificationDialog", "sendFirebaseEvent", e);
            CrashLogger.recordException(e);
        }
    }

    /**
     * Ignores an argument that is not a WaveNotification and leaves notification null. It needs
     * progressBar to be assigned first.
     */
    void loadNotification() {
        Serializable serializable = getArguments().getSerializable("extra_notification_data");
        if (serializable instanceof WaveNotification) {
            notification = (WaveNotification) serializable;
        }
        progressBar.bringToFront();
    }

    void setupViews(View view) {
        view.findViewById(R.id.offer_dialog_close).setOnClickListener(this::onDismissClick);
        // The rest of the wiring needs notification. Without it, only the close button works, the
        // cover stays invisible and the call-to-action does nothing.
        if (notification == null) return;
        FragmentActivity activity = getActivity();
        String previewUrl = ServerUrl.getBaseUrl(activity) + "images/" + notification.preview;
        Glide.with(activity).load(previewUrl).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                Log.e("WaveNotificationDialog", "setViews - onException", e);
                // Returning false lets Glide apply its default failure handling. The progress bar
                // stays visible because only onResourceReady hides it.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                coverView.setVisibility(View.VISIBLE);
                return false;
            }
        }).into(coverView);
        ctaView.setOnClickListener(this::onDownloadClick);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Subclassed so that dismissing with the back key logs the same dismiss event as the close
        // button.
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
        OfferVariant variant = OfferVariant.current();
        View view = inflater.inflate(variant.layoutId, container, false);
        // Window features must be requested before the dialog's content is set, so this happens
        // during view creation. It is skipped when the fragment is embedded instead of shown as a
        // dialog.
        if (getShowsDialog()) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ctaView = view.findViewById(R.id.offer_dialog_cta);
        coverView = (ImageView) view.findViewById(R.id.cover);
        // Hidden while the progress bar shows, until Glide delivers the image.
        coverView.setVisibility(View.INVISIBLE);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        // The views above must exist before loadNotification and setupViews use them. The
        // notification must be loaded before setupViews checks it.
        loadNotification();
        setupViews(view);
        TextView titleView = (TextView) view.findViewById(R.id.offer_dialog_title);
        if (notification != null) titleView.setText(notification.getTitle());
        sendFirebaseEvent("Notification_Dialog", "show");
        return view;
    }
}
