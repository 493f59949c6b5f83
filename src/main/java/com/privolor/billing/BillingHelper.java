/*
 * Wraps BillingManager behind an RxJava stream. Each billing callback becomes a BillingResult
 * pushed into a replaying, serialized subject that getResults exposes. A caller first picks
 * initWithActivity or initWithContext, which creates the manager and starts its connection;
 * consume and launchPurchaseFlow then forward to that manager. When billing becomes ready, the
 * helper queries product details for the remove-ads SKU and emits them as a skuDetails result.
 * queryConsumablesRx turns the manager's callback-based product query into a Single.
 */
package com.privolor.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.ProductDetails;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import io.reactivex.subjects.ReplaySubject;

import java.util.ArrayList;
import java.util.List;

import app.purchase.PurchaseSettings;

import com.android.billingclient.api.Purchase;

import io.reactivex.subjects.Subject;

public class BillingHelper {

    /**
     * Both init methods share this listener. Each callback converts its arguments into a
     * BillingResult on resultSubject, except onPurchaseCancelled, which publishes nothing.
     * onBillingReady can publish a second result once its product query finishes.
     */
    private final BillingManager.BillingListener billingListener =
            new BillingManager.BillingListener() {
                private void handleConsumableResult(List<ProductDetails> l) throws Exception {
                    resultSubject.onNext(BillingResult.forSkuDetails(l));
                }

                private static void logQueryError(Throwable ex) throws Exception {
                    Log.e(TAG, "queryGooglePlayConsumablesRx", ex);
                }

                @Override
                public void onPurchasesUpdated2(List<Purchase> purchases) {
                    resultSubject.onNext(BillingResult.forPurchases(purchases));
                }

                @Override
                public void onBillingReady() {
                    // BILLING_READY goes out before the query starts, so subscribers see readiness
                    // before any skuDetails result. The code below reads billingManager, which the
                    // init methods assign when the manager's constructor returns; the manager
                    // posts this callback to the main looper rather than calling it inside its
                    // constructor.
                    resultSubject.onNext(BillingResult.BILLING_READY);
                    ArrayList<String> skus = new ArrayList<>();
                    skus.add(PurchaseSettings.getRemoveAdsSku(billingManager.getContext()));

                    queryConsumablesRx(billingManager, skus)
                            .subscribe(list -> handleConsumableResult(list), e -> logQueryError(e));
                }

                @Override
                public void onBillingError() {
                    resultSubject.onNext(BillingResult.ERROR);
                }

                @Override
                public void onConsumed(String token, int resultCode) {
                    // Every consume response, a successful one included, becomes an errorInfo
                    // result with the token as message and the response code as code. hasError is
                    // therefore true for it, and subscribers must read errorInfo.code.
                    resultSubject.onNext(BillingResult.forError(token, resultCode));
                }

                @Override
                public void onPurchaseCancelled(List<Purchase> purchases) {}
            };
    private static final String TAG = "BillingHelper";
    private BillingManager billingManager;
    /**
     * ReplaySubject keeps every result, so a subscriber arriving after setup still receives
     * BILLING_READY and earlier purchases. toSerialized makes onNext calls from different callback
     * threads take turns.
     */
    private Subject<BillingResult> resultSubject =
            ReplaySubject.<BillingResult>create().toSerialized();

    static private void handleInAppQueryResult(
            SingleEmitter<List<ProductDetails>> emitter,
            com.android.billingclient.api.BillingResult result,
            List<ProductDetails> l) {

        // Code 0 is the library's OK. Any other code fails the Single with a BillingQueryException
        // unless the subscriber has already disposed. With code 0 and an empty list, neither
        // onSuccess nor onError is called.
        int responseCode = result.getResponseCode();

        if (responseCode != 0) {
            String error = "Unsuccessful query for type: " + "inapp" + ". Error code: " + responseCode;
            Log.w(TAG, error);
            if (!emitter.isDisposed()) {
                emitter.onError(new BillingQueryException(error, responseCode));
            }
        } else if (!l.isEmpty()) {
            emitter.onSuccess(l);
        }
    }

    static private void emitConsumableQuery(BillingManager billingManager, List<String> skus, SingleEmitter<List<ProductDetails>> emitter) throws Exception {

        // A null manager fails the Single at once instead of querying. Otherwise the manager runs
        // the in-app query once connected and hands the answer to handleInAppQueryResult.
        if (billingManager == null) {
            if (!emitter.isDisposed()) {
                emitter.onError(new BillingQueryException("billingManager == null", 3));
            }
        } else {
            billingManager.querySkuDetails("inapp", skus, (c, l) -> handleInAppQueryResult(emitter, c, l));
        }
    }

    public static Single<List<ProductDetails>> queryConsumablesRx(final BillingManager billingManager, final List<String> skus) {
        // Nothing runs until subscription, and each subscriber starts its own query through the
        // given manager.
        return Single.create(emitter -> emitConsumableQuery(billingManager, skus, emitter));
    }

    public void consume(String token) {
        // consume and launchPurchaseFlow need an init method to have run first, since they
        // dereference billingManager directly.
        billingManager.consumePurchase(token);
    }

    public Observable<BillingResult> getResults() {
        return resultSubject;
    }

    public void initWithActivity(Activity activity) {
        billingManager = new BillingManager(activity, billingListener);
    }

    public void initWithContext(Context context) {
        billingManager = new BillingManager(context, billingListener);
    }

    public void launchPurchaseFlow(String sku, String skuType) {

        billingManager.startPurchase(sku, skuType);
    }

    public static class BillingQueryException extends Exception {

        private final int errorCode;

        BillingQueryException(String message, final int errorCode) {
            super(message);
            this.errorCode = errorCode;
        }
    }

    /**
     * Immutable result value. The constructor replaces null lists, so a built instance always
     * holds non-null purchases and skuDetails lists, and the has... checks differ only on
     * emptiness.
     */
    public static class BillingResult {

        public static final BillingResult EMPTY = new BillingResult();
        public static final BillingResult BILLING_READY = new BillingResult(true, false);
        public static final BillingResult ERROR = new BillingResult(false, true);
        public final boolean billingReady;
        public final boolean error;
        public final List<Purchase> purchases;
        public final List<ProductDetails> skuDetails;
        public final ErrorInfo errorInfo;

        private BillingResult() {
            this(false, false, null, null, null);
        }

        private BillingResult(boolean billingReady, boolean error) {
            this(billingReady, error, null, null, null);
        }

        private BillingResult(
                boolean billingReady,
                boolean error,
                List<Purchase> purchases,
                List<ProductDetails> skuDetails,
                ErrorInfo errorInfo) {
            super();
            this.billingReady = billingReady;
            this.error = error;
            // Example: forPurchases(null) yields an empty purchases list, so hasPurchases returns
            // false.
            this.purchases = null == purchases ? new ArrayList<>() : purchases;
            this.skuDetails = null == skuDetails ? new ArrayList<>() : skuDetails;
            this.errorInfo = errorInfo;
        }

        public static BillingResult forError(String token, int resultCode) {
            return new BillingResult(false, false, null, null, new ErrorInfo(token, resultCode));
        }

        public static BillingResult forPurchases(List<Purchase> purchases) {
            return new BillingResult(false, false, purchases, null, null);
        }

        public static BillingResult forSkuDetails(List<ProductDetails> details) {
            return new BillingResult(false, false, null, details, null);
        }

        public boolean hasError() {
            // Only the presence of errorInfo counts here; the error flag is not read, so
            // ERROR.hasError() returns false.
            return this.errorInfo != null;
        }

        public boolean hasPurchases() {
            return this.purchases != null && !this.purchases.isEmpty();
        }

        public boolean hasSkuDetails() {
            return this.skuDetails != null && !this.skuDetails.isEmpty();
        }

        @Override
        public String toString() {
            return "isBillingReady "
                    + this.billingReady
                    + " isError "
                    + this.error
                    + " purchases "
                    + (this.purchases == null ? "null" : this.purchases.size());
        }

        public static class ErrorInfo {

            public final String message;
            public final int code;

            public ErrorInfo(String message, int code) {
                super();
                this.message = message;
                this.code = code;
            }
        }
    }
}
