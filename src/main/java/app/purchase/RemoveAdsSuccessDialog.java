/*
 * Shows a purchase-success dialog titled with the app name, and both its confirm and close buttons
 * dismiss it. Each time the dialog resumes, it writes an empty string to the new-purchase
 * preference through PurchaseSettings.
 */
package app.purchase;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.R;

public class RemoveAdsSuccessDialog extends DialogFragment {

    public static RemoveAdsSuccessDialog newInstance() {
        return new RemoveAdsSuccessDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_remove_ads_success, container, false);

        // Applied only when the fragment is shown as a dialog: no title bar and a transparent
        // window background, set before the dialog's content view.
        if (this.getShowsDialog()) {
            this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String title = this.getString(R.string.app_name);
        TextView textTitle = view.findViewById(R.id.dialog_remove_ads_success_title);
        textTitle.setText(this.getString(R.string.dialog_remove_ads_success_title, title));

        // Both buttons behave alike. Confirm uses this lambda and close uses dismissDialog, and
        // each dismisses only when the fragment is shown as a dialog.
        View.OnClickListener closeDialog = view1 -> {
            if (getShowsDialog()) {
                getDialog().dismiss();
            }
        };

        view.findViewById(R.id.dialog_remove_ads_success_confirm).setOnClickListener(closeDialog);
        view.findViewById(R.id.dialog_remove_ads_success_close).setOnClickListener(this::dismissDialog);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, not just the first, overwriting the new-purchase key with an empty
        // string.
        PurchaseSettings.setNewPurchaseNotification(getContext(), "");
    }

    private void dismissDialog(View view) {
        if (this.getShowsDialog()) {
            this.getDialog().dismiss();
        }
    }
}
