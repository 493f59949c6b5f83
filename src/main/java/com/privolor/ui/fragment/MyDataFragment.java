/*
 * Privacy screen with three controls: a switch that turns data tracking off, a button that reopens
 * the consent privacy options, and a button that resets analytics data. The switch reads checked
 * when tracking is disabled. Switching it on only opens a confirmation dialog: tracking is
 * disabled when the user confirms, and otherwise the switch is set back off. For CCPA users the
 * personalised-ads reset and ad-management views are hidden. Button clicks are throttled, and the
 * screen view and the user actions are reported as Firebase Analytics events.
 */
package com.privolor.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jakewharton.rxbinding2.view.RxView;
import com.privolor.gdpr.ConsentManager;
import com.privolor.gdpr.GDPRHelper;
import com.privolor.keyboard.R;

import app.logging.CrashLogger;
import titles.TitleProvider;

import java.util.concurrent.TimeUnit;

public class MyDataFragment extends BaseFragment implements TitleProvider {

    public static final String TAG = "MyDataFragment";

    /**
     * Checked means tracking is off. The confirmation dialog sets it back to false when the user
     * declines or cancels.
     */
    private SwitchMaterial stopTrackingSwitch;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_data;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        stopTrackingSwitch = view.findViewById(R.id.stop_tracking_switch);

        View resetPersonalisedDataButton = view.findViewById(R.id.reset_personalised_data_consent);
        View resetPersonalisedDataText = view.findViewById(R.id.reset_personalised_text);
        View manageAds = view.findViewById(R.id.ic_manageads);

        View deleteData = view.findViewById(R.id.delete_data);

        // CCPA users get neither the personalised-ads consent reset nor the ad-management entry.
        if (GDPRHelper.isCcpaUser(requireContext())) {
            resetPersonalisedDataButton.setVisibility(View.GONE);
            resetPersonalisedDataText.setVisibility(View.GONE);
            manageAds.setVisibility(View.GONE);
        }
        final boolean trackingDisabled = !GDPRHelper.isDataTrackingEnabled(getContext());
        // The initial state is set before the listener is attached, so restoring a disabled state
        // does not open the dialog.
        stopTrackingSwitch.setChecked(trackingDisabled);
        stopTrackingSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            // Switching on only asks for confirmation, while switching off re-enables tracking at
            // once. When the dialog unchecks the switch, this else branch runs and calls
            // enableTracking.
            if (b) showDisableTrackingDialog();
            else GDPRHelper.enableTracking(requireContext().getApplicationContext());
        });
        // throttleFirst handles only the first click in each 1000 ms window, so rapid taps cannot
        // open several dialogs.
        RxView.clicks(resetPersonalisedDataButton)
                .throttleFirst(1_000, TimeUnit.MILLISECONDS)
                .subscribe(it -> {
                    sendFirebaseEvent("reset_personalised_ads_consent", "click");
                    ConsentManager.showPrivacyOptions(requireActivity());
                });
        RxView.clicks(deleteData)
                .throttleFirst(1_000, TimeUnit.MILLISECONDS)
                .subscribe(it -> showDeleteDataDialog());

        // Reported each time the view is created.
        sendFirebaseEvent("screen_my_data", "show");
    }

    @Override
    public String provideTitle(Context context) {
        return context.getString(R.string.my_data);
    }


    /**
     * Errors from analytics are logged and recorded instead of being thrown, so a reporting
     * failure cannot stop the user action that triggered it.
     */
    private void sendFirebaseEvent(String event, String action) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("action", action);
            FirebaseAnalytics.getInstance(getContext()).logEvent(event, bundle);
        } catch (Exception e) {
            Log.e(TAG, "sendFirebaseEvent", e);
            CrashLogger.recordException(e);
        }
    }

    /**
     * Asks for confirmation first. Yes resets analytics through GDPRHelper, logs delete_data and
     * shows a completion toast, while No only dismisses the dialog.
     */
    private void showDeleteDataDialog() {
        AlertDialog deleteDialog = new AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.delete_data_dialog_title))
                .setMessage(getString(R.string.delete_data_dialog_content))
                .setCancelable(true)
                .setNegativeButton(getString(R.string.no), (dialog, id) -> dialog.dismiss())
                .setPositiveButton(getString(R.string.yes), (dialog, id) -> {
                    Context context = requireContext().getApplicationContext();
                    GDPRHelper.resetAnalytics(context);

                    sendFirebaseEvent("delete_data", "true");

                    dialog.dismiss();
                    Toast.makeText(getContext(), getString(R.string.delete_data_completed), Toast.LENGTH_LONG).show();
                })
                .create();
        deleteDialog.show();

        // AlertDialog buttons exist only once the dialog is shown, so the negative button is
        // recoloured after show().
        Button button = deleteDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        button.setTextColor(ContextCompat.getColor(requireContext(), R.color.negativeButtonGray));
    }

    /**
     * Cancelling, pressing back or answering No sets the switch back to unchecked, which through
     * the switch listener calls enableTracking. Answering Yes disables tracking and logs
     * stop_tracking.
     */
    private void showDisableTrackingDialog() {
        AlertDialog disableTrackingDialog = new AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.disable_tracking_dialog_title))
                .setMessage(getString(R.string.disable_tracking_dialog_content))
                .setCancelable(true)
                .setOnCancelListener(dialog -> stopTrackingSwitch.setChecked(false))
                .setNegativeButton(getString(R.string.no), (dialog, id) -> {
                    stopTrackingSwitch.setChecked(false);
                    dialog.dismiss();
                })
                .setPositiveButton(getString(R.string.yes), (dialog, id) -> {
                    Context context = requireContext().getApplicationContext();
                    GDPRHelper.disableTracking(context);

                    sendFirebaseEvent("stop_tracking", "true");

                    dialog.dismiss();
                })
                .create();
        disableTrackingDialog.show();

        // Recoloured after show() for the same reason as in the delete dialog.
        Button button = disableTrackingDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        button.setTextColor(ContextCompat.getColor(requireContext(), R.color.negativeButtonGray));
    }
}
