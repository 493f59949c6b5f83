/*
 * Shows the remove-ads offer as a dialog whose title carries the app name. It displays the price
 * passed to newInstance, or a billing-not-ready message when no price is present. The confirm
 * button forwards to the activity-scoped MainActivityViewModel, which onCreate obtains before any
 * click can happen. The close button only dismisses the dialog.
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
import androidx.lifecycle.ViewModelProviders;

import com.privolor.keyboard.R;
import com.privolor.ui.activity.MainActivityViewModel;

import app.util.StringUtils;

public class RemoveAdsDialog extends DialogFragment {

    /**
     * Obtained from the activity, so the dialog and its activity share one instance.
     */
    private MainActivityViewModel viewModel;

    private final View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RemoveAdsDialog.this.viewModel.onRemoveAdsClicked();
        }
    };

    private final View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RemoveAdsDialog.this.viewModel.consumeRemoveAdsPurchase();
        }
    };

    /**
     * Returns "" when there are no arguments or the key is absent, and onViewCreated then falls
     * back to the billing error text.
     */
    private String getPriceArgument() {
        Bundle bundle = getArguments();

        if (bundle == null || !bundle.containsKey("arg_remove_ads_price")) return "";

        return bundle.getString("arg_remove_ads_price");
    }

    /**
     * The price goes into the fragment arguments, which the framework restores when it recreates
     * the fragment, so the price survives rotation.
     */
    public static RemoveAdsDialog newInstance(String price) {
        RemoveAdsDialog dialog = new RemoveAdsDialog();
        Bundle args = new Bundle();
        args.putString("arg_remove_ads_price", price);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to getActivity(), so the fragment must already be attached when this runs.
        this.viewModel = ViewModelProviders.of(getActivity()).get(MainActivityViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_remove_ads, container, false);

        // Applied only when the fragment is shown as a dialog. requestFeature must come before the
        // dialog's content view is set, and the transparent background lets the layout draw its
        // own edges.
        if (getShowsDialog()) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String appName = getString(R.string.app_name);

        TextView textTitle = view.findViewById(R.id.dialog_remove_ads_title);
        textTitle.setText(getString(R.string.dialog_remove_ads_title, appName));

        TextView textPrice = view.findViewById(R.id.dialog_remove_ads_price);
        String priceStr = this.getPriceArgument();
        // For example, newInstance("$1.99") shows the formatted price line, while a dialog created
        // without arguments shows error_billing_not_ready.
        if (StringUtils.isEmpty(priceStr)) {
            textPrice.setText(R.string.error_billing_not_ready);
        } else {
            textPrice.setText(getString(R.string.dialog_remove_ads_price, priceStr));
        }

        view.findViewById(R.id.dialog_remove_ads_confirm).setOnClickListener(confirmListener);
        // Dismisses only when shown as a dialog; when the fragment is embedded as a plain
        // fragment, the click does nothing.
        view.findViewById(R.id.dialog_remove_ads_close).setOnClickListener(closeView -> {
            if (getShowsDialog()) {
                getDialog().dismiss();
            }
        });

        // The debug enable-ads control in the layout is hidden every time the view is created.
        view.findViewById(R.id.dialog_remove_ads_debug_enable_ads).setVisibility(View.GONE);
        view.findViewById(R.id.dialog_remove_ads_image);
    }
}
