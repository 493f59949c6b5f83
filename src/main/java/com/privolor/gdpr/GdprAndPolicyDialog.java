/*
 * Shows a two-stage consent dialog: first the app's privacy policy and terms, then a GDPR consent
 * question. isPolicyStage decides which click listener updateClickListeners puts on the two shared
 * buttons. Accepting the policy calls onPolicyAccepted on the activity-scoped
 * MainActivityViewModel and switches the texts to the GDPR stage, while declining navigates back.
 * In the GDPR stage either button records the consent choice on the view model and dismisses. In
 * dialog mode, back and outside touches cannot cancel it, so the buttons end it.
 */
package com.privolor.gdpr;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.privolor.keyboard.R;
import com.privolor.ui.activity.MainActivityViewModel;
import com.privolor.utils.AppNavigator;

/**
 * GDPR dialog
 */
public class GdprAndPolicyDialog extends DialogFragment {
    private MainActivityViewModel viewModel;
    private String appName;

    /**
     * Starts true; showGdprContent sets it false and nothing sets it back, so the stages only move
     * forward.
     */
    private boolean isPolicyStage = true;
    private TextView policyText, positiveButton, negativeButton, titleText, byClickingText;
    private ImageView closeButton;


    /**
     * Accept records policy acceptance and moves to the GDPR stage in place without dismissing;
     * decline leaves through AppNavigator.
     */
    private final View.OnClickListener policyClickListener = v -> {
        switch (v.getId()) {
            case R.id.pozitive_button:
                viewModel.onPolicyAccepted();
                byClickingText.setVisibility(View.INVISIBLE);
                showGdprContent();
                break;
            case R.id.negative_button:
                AppNavigator.navigateBack(getContext());
                break;
        }
    };
    /**
     * Dismiss runs after the switch on every click, so choosing either answer ends the dialog once
     * the consent value is recorded.
     */
    private final View.OnClickListener gdprClickListener = v -> {
        switch (v.getId()) {
            case R.id.pozitive_button:
                viewModel.setGdprConsent(true);
                break;
            case R.id.negative_button:
                viewModel.setGdprConsent(false);
                break;
        }

        dismiss();
    };

    /**
     * Reuses the same views for the second stage; it must end by calling updateClickListeners, or
     * the buttons would keep the policy handlers.
     */
    private void showGdprContent() {
        closeButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.VISIBLE);
        positiveButton.setText(getResources().getString(R.string.gdpr_pozitive));
        negativeButton.setText(getResources().getString(R.string.gdpr_negative));
        policyText.setText(getResources().getString(R.string.gdpr_text));
        titleText.setText(getResources().getString(R.string.gdpr_title));
        isPolicyStage = false;

        updateClickListeners();
    }

    private void updateClickListeners() {
        if (isPolicyStage) {
            positiveButton.setOnClickListener(policyClickListener);
            negativeButton.setOnClickListener(policyClickListener);
        } else {
            positiveButton.setOnClickListener(gdprClickListener);
            negativeButton.setOnClickListener(gdprClickListener);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the host activity, so the consent calls reach the view model the activity
        // itself uses.
        viewModel = ViewModelProviders.of(getActivity()).get(MainActivityViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.gdpr_layout, container);

        if (getShowsDialog()) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Both calls are needed: the first blocks outside taps, and setCancelable(false) also
            // blocks the back key.
            getDialog().setCanceledOnTouchOutside(false);
            setCancelable(false);
        }

        Context context = getContext();
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo info = context.getApplicationInfo();
        // The application label from the manifest, used in the title below.
        appName = info.loadLabel(packageManager).toString();

        positiveButton = root.findViewById(R.id.pozitive_button);
        negativeButton = root.findViewById(R.id.negative_button);
        closeButton = root.findViewById(R.id.btn_close_x);
        policyText = root.findViewById(R.id.all_text);
        titleText = root.findViewById(R.id.title);
        byClickingText = root.findViewById(R.id.by_clicking);

        positiveButton.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Medium.ttf"));
        negativeButton.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Medium.ttf"));

        policyText.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Regular.ttf"));

        titleText.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Medium.ttf"));

        positiveButton.setText(getResources().getString(R.string.policy_pozitive));
        negativeButton.setText(getResources().getString(R.string.policy_negative));
        negativeButton.setVisibility(View.VISIBLE);

        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(v -> AppNavigator.navigateBack(requireContext()));

        // With an app label "Notes", the title reads "Notes" followed by a space and the
        // policy_title string.
        titleText.setText(appName + " " + getResources().getString(R.string.policy_title));
        final SpannableString policy = new SpannableString(getResources().getString(R.string.policy_text));

        ClickableSpan cs1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    // Opens the page with ACTION_VIEW; an exception while launching, such as no
                    // browser being present, is caught and ignored.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-vendor.example/privacy-policy"));
                    startActivity(intent);
                } catch (Exception e) {
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link colour from the default draw state but removes the underline.
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan cs2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-vendor.example/terms"));
                    startActivity(intent);
                } catch (Exception e) {
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        // The offsets are fixed character indexes into policy_text, with exclusive ends:
        // characters 20 to 33 link to the privacy policy and 39 to 54 to the terms. Any edit or
        // translation of that string must keep the link words at these positions, and setSpan
        // throws IndexOutOfBoundsException if the text is shorter than 55 characters.
        policy.setSpan(cs1, 20, 34, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        policy.setSpan(cs2, 39, 55, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        policyText.setText(policy);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());

        // Attaches the policy-stage listeners, since isPolicyStage is still true at this point.
        updateClickListeners();


        return root;
    }
}
