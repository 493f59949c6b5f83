/*
 * Builds the remove-ads card that QuickAppsLayout shows: a title with the app name, a price line,
 * and close and confirm buttons. initView also starts a BillingHelper and subscribes to its
 * results. The first result with product details is mapped to the remove-ads SKU's formatted
 * price, shown on the main thread, and then the subscription is disposed. Close posts the hide
 * code 4 on the global event bus; confirm clears the host, hides the input window and opens
 * MainActivity with the SKU in an extra.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privolor.billing.BillingHelper;
import com.privolor.keyboard.R;
import com.privolor.keyboard.inputmethod.latin.LatinIME;
import com.privolor.ui.activity.MainActivity;

import app.logging.CrashLogger;
import app.purchase.PurchaseSettings;
import app.util.GlobalEventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

public class RemoveAdsDialog extends RelativeLayout {
    private BillingHelper billingHelper;
    private QuickAppsLayout parentLayout;
    /**
     * Live until the first price arrives or the view is detached; both paths dispose it.
     */
    private Disposable billingSubscription;
    private TextView priceText;

    public RemoveAdsDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoveAdsDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RemoveAdsDialog(Context context, QuickAppsLayout parentLayout) {
        super(context);
        setGravity(Gravity.CENTER);
        this.parentLayout = parentLayout;
    }

    private void disposeSubscription() {
        if (billingSubscription != null) {
            billingSubscription.dispose();
        }
    }

    /**
     * Wraps findPrice as an RxJava Function, whose apply may throw, matching findPrice's throws
     * clause.
     */
    private Function<BillingHelper.BillingResult, String> createPriceMapper() {
        return result -> findPrice(result);
    }

    /**
     * Returns the price of the first entry whose getProductId() equals the configured remove-ads SKU. It
     * returns "" when none matches, and that value is still shown.
     */
    private String findPrice(BillingHelper.BillingResult result) throws Exception {
        String sku = PurchaseSettings.getRemoveAdsSku(getContext());
        com.android.billingclient.api.ProductDetails skuDetails = null;
        for (com.android.billingclient.api.ProductDetails item : result.skuDetails) {
            if (item.getProductId().equals(sku)) {
                skuDetails = item;
                break;
            }
        }
        if (skuDetails == null) {
            return "";
        }
        return skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
    }

    protected void initView() {
        // Any failure during setup is only logged, leaving the card as far as it was built.
        try {
            inflate(getContext(), R.layout.dialog_remove_ads, this);
            String appName = getContext().getString(R.string.app_name);
            String adsRemovedString = getContext().getString(R.string.dialog_remove_ads_title, appName);
            ((TextView) findViewById(R.id.dialog_remove_ads_title)).setText(adsRemovedString);
            priceText = (TextView) findViewById(R.id.dialog_remove_ads_price);
            // Hidden until a price arrives; INVISIBLE keeps its space, so the card does not shift
            // when the price appears.
            priceText.setVisibility(View.INVISIBLE);
            findViewById(R.id.dialog_remove_ads_debug_enable_ads).setVisibility(View.GONE);
            findViewById(R.id.dialog_remove_ads_close).setOnClickListener(RemoveAdsDialog::onCloseClicked);
            findViewById(R.id.dialog_remove_ads_confirm).setOnClickListener(this::onConfirmClicked);
            setVisibility(VISIBLE);

            // observeOn moves delivery to the main thread because onPriceLoaded updates a
            // TextView; billing errors are only logged.
            billingHelper = new BillingHelper();
            billingHelper.initWithContext(getContext());
            //get price
            billingSubscription = billingHelper
                    .getResults()
                    .filter(BillingHelper.BillingResult::hasSkuDetails)
                    .map(createPriceMapper())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onPriceLoaded, RemoveAdsDialog::onBillingError);


        } catch (Exception exc) {
            Log.e("RemoveAdsDialog", "init", exc);
        }
    }

    /**
     * Disposing after the first price means later billing results never change the shown text.
     */
    private void onPriceLoaded(String price) throws Exception {
        showPrice(price);
        disposeSubscription();
    }

    private static void onBillingError(Throwable throwable) throws Exception {
        Log.e("RemoveAdsDialog", "getBillingUpdatesStream", throwable);
    }

    private void showPrice(String price)
    {
        priceText.setText(getContext().getString(R.string.dialog_remove_ads_price, price));
        priceText.setVisibility(View.VISIBLE);
    }

    private void onConfirmClicked(View view)
    {
        // Clearing the host removes this dialog and the backdrop together.
        ViewGroup parent = (RelativeLayout) getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        LatinIME latinIME = LatinIME.instance;
        if (latinIME != null) {
            latinIME.hideWindow();
        }
        Intent i = new Intent(getContext(), MainActivity.class);
        i.putExtra("extra_launch_purchase_sku", PurchaseSettings.getRemoveAdsSku(getContext()));
        // NEW_TASK is required when starting an activity from a non-Activity context; CLEAR_TASK
        // clears any task that would hold it first.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getContext().startActivity(i);
    }

    private static void onCloseClicked(View v)
    {
        // 4 is the code that QuickAppsLayout.setType maps to hide().
        GlobalEventBus.getBus().post(new QuickAppsLayout.TypeEvent(4));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            GlobalEventBus.getBus().register(this);
        } catch (Exception exc) {
            Log.e("RemoveAdsDialog", "onAttachedToWindow", exc);
            CrashLogger.recordException(exc);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // Disposing here stops a late billing result from updating a detached view.
            disposeSubscription();
            GlobalEventBus.getBus().unregister(this);
        } catch (Exception exc) {
            Log.e("RemoveAdsDialog", "onDetachedFromWindow", exc);
            CrashLogger.recordException(exc);
        }
    }
}
