package dialogs;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.R;

import java.util.Calendar;

public class AboutUsFragment extends DialogFragment {

    /**
     * Takes the clicked view only so that it fits the click listener signature.
     */
    private void openPrivacyPolicy(final View v) {
        openUrl("http://www.app-vendor.example/privacy-policy");
    }

    /**
     * startActivity throws ActivityNotFoundException when no installed app handles the URL.
     */
    private void openUrl(final String url) {
        startActivity(new Intent(
                Intent.ACTION_VIEW,
                Uri.parse(url))
        );
    }

    private void underlineText(final TextView tvTermsOfService) {
        SpannableString content = new SpannableString(tvTermsOfService.getText());
        // The underline spans the whole current text, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tvTermsOfService.setText(content);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View result = inflater.inflate(R.layout.dialog_aboutus, container);
        // getShowsDialog is false when the fragment is embedded in a layout, where there is no
        // dialog window to style. The title feature is requested here because a window accepts it
        // only before its content is set.
        if (getShowsDialog()) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().setCanceledOnTouchOutside(true);
        }
        return result;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TextView tvWaveLink = view.findViewById(R.id.WaveLink);
        final TextView tvTermsOfService = view.findViewById(R.id.TermsOfService);
        final TextView tvPrivacyPolicy = view.findViewById(R.id.PrivacyPolicy);
        final TextView tvCopyRight = view.findViewById(R.id.copyright);

        tvWaveLink.setText(getString(R.string.WaveLink, "1.76.0"));

        // The year is read when the view is created.
        tvCopyRight.setText(getString(R.string.copyright_template, Calendar.getInstance().get(Calendar.YEAR)));

        underlineText(tvTermsOfService);
        underlineText(tvPrivacyPolicy);

        tvTermsOfService.setOnClickListener(v -> openUrl("http://www.app-vendor.example/terms"));
        tvPrivacyPolicy.setOnClickListener(this::openPrivacyPolicy);
    }
}
