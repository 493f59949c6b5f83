// Stand-in for Google Play Billing (com.android.billingclient:billing) com.android.billingclient.api.BillingClient.
// The Play Store service is not here: the stand-in connects at once, lists the products asked for with a price,
// and answers unpaid -- no purchase is owned and a purchase flow ends as cancelled by the user -- unless a test's
// own call has put a purchase in the store (StandInPlayStore). Answers come on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            if (context == null) throw new IllegalArgumentException("Please provide a valid Context.");
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code) {
        return BillingResult.of(code, "");
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Setup always succeeds once the task is posted to the main looper, and
     * onBillingServiceDisconnected is never called. The real client binds to the Play Store
     * service, so setup can fail and the connection can be lost.
     */
    public void startConnection(final BillingClientStateListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        // Only the subscriptions feature is reported as supported here, whereas the real client
        // asks Google Play about each feature.
        return result(FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void queryProductDetailsAsync(final QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<ProductDetails>());
                    return;
                }
                List<ProductDetails> list = new ArrayList<>();
                // Every product asked for gets details, even one that Google Play would not know.
                // The real client leaves such products out.
                for (QueryProductDetailsParams.Product p : params.getProductList()) {
                    list.add(StandInPlayStore.details(p.getProductId(), p.getProductType()));
                }
                listener.onProductDetailsResponse(result(BillingResponseCode.OK), list);
            }
        });
    }

    public void queryPurchasesAsync(final QueryPurchasesParams params, final PurchasesResponseListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<Purchase>());
                    return;
                }
                listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), StandInPlayStore.owned(params.getProductType()));
            }
        });
    }

    /** The flow ends cancelled, unless a test has set the purchase it ends with. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        List<BillingFlowParams.ProductDetailsParams> list = params.getProductDetailsParamsList();
        if (activity == null || list == null || list.isEmpty() || list.get(0).getProductDetails() == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR);
        }
        final String productType = list.get(0).getProductDetails().getProductType();
        // No purchase screen is shown; the real client opens Google Play's purchase UI over the
        // activity.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Purchase purchase = StandInPlayStore.takeNextFlowResult(productType);
                if (purchase == null) {
                    purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                } else {
                    purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
                }
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onConsumeResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), params.getPurchaseToken());
                    return;
                }
                boolean consumed = StandInPlayStore.consume(params.getPurchaseToken());
                listener.onConsumeResponse(result(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.getPurchaseToken());
            }
        });
    }
}
