/*
 * Shows a remove-ads offer, either as a dialog with no title and a transparent background or as an
 * embedded fragment. newInstance stores the price in the fragment arguments, and onViewCreated
 * reads it back through getPriceArgument. If the price is absent or empty, a billing-not-ready
 * message is shown in its place. Confirming passes the click to the activity-scoped
 * MainActivityViewModel, which onCreate fetches before any view exists, so this fragment starts no
 * purchase itself. Closing only dismisses the dialog when the fragment is shown as one.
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
import androidx.lifecycle.ViewModelProviders;

import com.privolor.keyboard.R;
import com.privolor.ui.activity.MainActivityViewModel;
import app.util.StringUtils;

public class RemoveAdsDialogFragment extends DialogFragment
{
    /**
     * Shared with the host activity and assigned in onCreate, which runs before onViewCreated
     * wires up confirmClickListener, so the listener never sees it unset.
     */
    private MainActivityViewModel viewModel;

    private static final String ARG_REMOVE_ADS_PRICE = "arg_remove_ads_price";

    public RemoveAdsDialogFragment()
    {
    }

    /**
     * Returns an empty string when there is no arguments bundle or the price key was never put.
     * Callers therefore treat an empty result as "no price known".
     */
    private String getPriceArgument()
    {
        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_REMOVE_ADS_PRICE))
        {
            return args.getString(ARG_REMOVE_ADS_PRICE);
        }
        return "";
    }

    /**
     * Only this factory sets the price. Fragment arguments are kept by the framework across
     * recreation, so the price survives a configuration change that rebuilds the fragment through
     * the no-argument constructor.
     */
    public static RemoveAdsDialogFragment newInstance(String price)
    {
        RemoveAdsDialogFragment fragment = new RemoveAdsDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_REMOVE_ADS_PRICE, price);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so onRemoveAdsClicked reaches the same view model instance that
        // the activity and its other fragments observe.
        viewModel = ViewModelProviders.of(getActivity()).get(MainActivityViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dialog_remove_ads, container, false);

        // When the fragment is embedded rather than shown as a dialog, getShowsDialog is false and
        // getDialog has no window to style. requestFeature has to run here, before the dialog's
        // content is set, or the title bar cannot be removed.
        if (getShowsDialog())
        {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        String appName = getString(R.string.app_name);

        ((TextView) view.findViewById(R.id.dialog_remove_ads_title)).setText(getString(R.string.dialog_remove_ads_title, appName));

        TextView priceTextView = (TextView) view.findViewById(R.id.dialog_remove_ads_price);
        String price = getPriceArgument();
        // An empty price is the signal that billing has not yet returned product details.
        if (StringUtils.isEmpty(price))
        {
            priceTextView.setText(R.string.error_billing_not_ready);
        }
        else
        {
            priceTextView.setText(getString(R.string.dialog_remove_ads_price, price));
        }

        view.findViewById(R.id.dialog_remove_ads_confirm).setOnClickListener(confirmClickListener);
        // In embedded mode this close button does nothing, because there is no dialog to dismiss.
        view.findViewById(R.id.dialog_remove_ads_close).setOnClickListener(v ->
                                                                           {
                                                                               if (getShowsDialog())
                                                                               {
                                                                                   getDialog().dismiss();
                                                                               }
                                                                           });

        // The debug enable-ads control in the layout is always hidden here.
        view.findViewById(R.id.dialog_remove_ads_debug_enable_ads).setVisibility(View.GONE);
        view.findViewById(R.id.dialog_remove_ads_image);
    }

    /**
     * Created when the fragment is constructed, but it is only attached in onViewCreated and only
     * reads viewModel when clicked, by which point onCreate has set it.
     */
    private final View.OnClickListener confirmClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            viewModel.onRemoveAdsClicked();
        }
    };
}
