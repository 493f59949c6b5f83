// Stand-in for Google Play Billing (com.android.billingclient:billing): not part of the real library. The store
// behind the stand-in BillingClient: it knows no purchase until a test's own call adds one, and it lists every
// product asked for at one stand-in price.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class StandInPlayStore {

    /** The price every product is listed at. */
    public static final String FORMATTED_PRICE = "$1.99";
    public static final long PRICE_AMOUNT_MICROS = 1990000L;
    public static final String PRICE_CURRENCY_CODE = "USD";

    private static final List<Purchase> OWNED_INAPP = new ArrayList<>();
    private static final List<Purchase> OWNED_SUBS = new ArrayList<>();
    private static Purchase nextFlowResult;

    private StandInPlayStore() {}

    /** For tests: the account already owns this purchase (productType "inapp" or "subs"). */
    public static synchronized void addOwnedPurchase(String productType, Purchase purchase) {
        (BillingClient.ProductType.SUBS.equals(productType) ? OWNED_SUBS : OWNED_INAPP).add(purchase);
    }

    /** For tests: the next purchase flow ends paid with this purchase, which the account then owns. */
    public static synchronized void completeNextPurchaseFlowWith(Purchase purchase) {
        nextFlowResult = purchase;
    }

    /** For tests: back to no purchases. */
    public static synchronized void reset() {
        OWNED_INAPP.clear();
        OWNED_SUBS.clear();
        nextFlowResult = null;
    }

    static synchronized List<Purchase> owned(String productType) {
        return new ArrayList<>(BillingClient.ProductType.SUBS.equals(productType) ? OWNED_SUBS : OWNED_INAPP);
    }

    static synchronized Purchase takeNextFlowResult(String productType) {
        Purchase p = nextFlowResult;
        nextFlowResult = null;
        if (p != null) (BillingClient.ProductType.SUBS.equals(productType) ? OWNED_SUBS : OWNED_INAPP).add(p);
        return p;
    }

    static synchronized boolean consume(String purchaseToken) {
        for (Purchase p : OWNED_INAPP) {
            if (p.getPurchaseToken().equals(purchaseToken)) {
                OWNED_INAPP.remove(p);
                return true;
            }
        }
        return false;
    }

    static ProductDetails details(String productId, String productType) {
        ProductDetails.OneTimePurchaseOfferDetails offer = BillingClient.ProductType.SUBS.equals(productType)
                ? null
                : new ProductDetails.OneTimePurchaseOfferDetails(FORMATTED_PRICE, PRICE_AMOUNT_MICROS, PRICE_CURRENCY_CODE);
        return new ProductDetails(productId, productType, offer);
    }
}
