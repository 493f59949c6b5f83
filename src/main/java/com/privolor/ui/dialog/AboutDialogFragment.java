/*
 * Shows the About dialog: it fills the version label, underlines the terms and privacy labels, and
 * opens each one's web page when it is tapped. Window styling is applied in onCreateView, and text
 * and click handlers are set in onViewCreated.
 */
package com.privolor.ui.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.R;

public class AboutDialogFragment extends DialogFragment {

    private void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private void underlineText(TextView textView) {
        // A copy of the current text lets the label keep its wording while gaining a span.
        Spannable spannable = new SpannableString(textView.getText());
        // The span covers the whole text, from 0 to its length, with no extra flags.
        spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), 0);
        textView.setText(spannable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_aboutus, container);

        // Only when shown as a dialog is there a window to style; embedded use skips this block.
        if (getShowsDialog()) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets the inflated layout's own background show, and
            // outside taps don't dismiss the dialog.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().setCanceledOnTouchOutside(false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView version = view.findViewById(R.id.WaveLink);
        TextView tos = view.findViewById(R.id.TermsOfService);
        TextView privacy = view.findViewById(R.id.PrivacyPolicy);

        // The fixed version number is inserted as the format argument of the WaveLink string.
        version.setText(getString(R.string.WaveLink, "1.67.8"));
        underlineText(tos);
        underlineText(privacy);

        // Each tap starts an ACTION_VIEW intent, so the device picks the app that opens the page.
        tos.setOnClickListener(view1 -> openUrl("http://www.app-vendor.example/terms"));
        privacy.setOnClickListener(view12 -> openUrl("http://www.app-vendor.example/privacy-policy"));
    }
}
