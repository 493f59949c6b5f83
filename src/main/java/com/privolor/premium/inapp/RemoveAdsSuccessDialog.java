/*
 * Confirms a finished remove-ads purchase in a dialog with no title and a transparent background.
 * It takes no arguments, so newInstance just calls the constructor. Every time the fragment
 * resumes, it clears the pending new-purchase notification in PurchaseSettings by storing an empty
 * string, so the notice is not shown again once this screen has been seen. Both the confirm button
 * and the close button only dismiss the dialog.
 */
package com.privolor.premium.inapp;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.R;

import app.purchase.PurchaseSettings;

public class RemoveAdsSuccessDialog extends DialogFragment
{

    /**
     * The public no-argument constructor is what the framework uses to re-create the fragment
     * after a state restore.
     */
    public RemoveAdsSuccessDialog()
    {

    }

    public static RemoveAdsSuccessDialog newInstance()
    {
        return new RemoveAdsSuccessDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialog_remove_ads_success, container, false);

        // Window styling only applies when the fragment is shown as a dialog. requestFeature must
        // come before the dialog's content is installed.
        if (getShowsDialog())
        {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, not only the first, so returning to the dialog clears the
        // notification again.
        PurchaseSettings.setNewPurchaseNotification(getContext(), "");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        String appName = getString(R.string.app_name);

        ((TextView) view.findViewById(R.id.dialog_remove_ads_success_title)).setText(getString(R.string.dialog_remove_ads_success_title, appName));

        // Confirm and close behave the same way, and neither does anything when the fragment is
        // embedded rather than shown as a dialog.
        view.findViewById(R.id.dialog_remove_ads_success_confirm).setOnClickListener(view1 ->
                                                                           {
                                                                               if (getShowsDialog()) {getDialog().dismiss();}
                                                                           });

        view.findViewById(R.id.dialog_remove_ads_success_close).setOnClickListener(view1 ->
                                                                           {
                                                                               if (getShowsDialog()) {getDialog().dismiss();}
                                                                           });

    }
}
