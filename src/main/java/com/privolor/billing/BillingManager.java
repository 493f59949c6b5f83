/*
 * Manages one Google Play BillingClient connection for a caller-supplied listener. Each
 * constructor builds the client with this object as its purchase listener and connects. On success
 * it tells the listener that billing is ready, then queries owned in-app purchases and, when
 * subscriptions are supported, subscription purchases. Purchase updates, from the purchase flow or
 * replayed from an inventory query, are posted to the main thread, checked against their
 * signatures and added to a purchases list that is reported to the listener. Product queries,
 * purchase launches, consumes and inventory queries all go through executeWhenConnected, which
 * reconnects first when the connection has dropped.
 */
package com.privolor.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import security.PurchaseVerifier;

/**
 * This class provides for easier integration with in-app billing on Google Play.
 *
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";
    private final Context context;
    private final Activity activity;
    private final BillingListener listener;
    private BillingClient billingClient;
    /**
     * Only the posted setup and disconnect callbacks change this, on the main looper.
     * executeWhenConnected reads it to decide whether to reconnect before running a request.
     */
    private boolean connected;
    /**
     * Created lazily on the first consume and never emptied, so a given token is handed to
     * consumeAsync at most once per manager.
     */
    private Set<String> consumingTokens;
    /**
     * Verified purchases gathered across updates. The inventory query clears the list before
     * replaying its results, while purchase-flow updates only add to it.
     */
    private final List<Purchase> purchases = new ArrayList<>();
    /**
     * Holds the most recent setup response code, or -1 until the first setup result arrives.
     */
    private int setupResponseCode = -1;

    /**
     * Creates the billing client and starts connecting to it.
     *
     * @param activity the current activity
     * @param listener a listener to get notified on billing events
     */
    public BillingManager(Activity activity, BillingListener listener) {

        Log.d(TAG, "Creating Billing client.");
        this.activity = activity;
        this.context = activity;
        this.listener = listener;
        this.billingClient =
                BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();

        Log.d(TAG, "Starting setup.");
        // The success runnable notifies the listener before it queries inventory, so readiness is
        // reported before any purchases. The failure runnable runs only on a service disconnect,
        // because a non-zero setup code runs neither runnable.
        startSetup(
                new Runnable() {
                    @Override
                    public void run() {

                        listener.onBillingReady();
                        Log.d(TAG, "Setup successful. Querying inventory.");
                        queryInventory();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {

                        listener.onBillingError();
                    }
                });
    }

    /**
     * Creates the billing client and starts connecting to it.
     *
     * @param context  the current context
     * @param listener a listener to get notified on billing events
     */
    public BillingManager(Context context, BillingListener listener) {

        Log.d(TAG, "Creating Billing client.");
        this.activity = null;
        this.context = context;
        this.listener = listener;
        // Same setup as the Activity constructor, except that pending purchases are enabled
        // through the builder's no-argument form and activity is left null; getContext then
        // returns the given context.
        this.billingClient =
                BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();

        Log.d(TAG, "Starting setup.");
        startSetup(
                new Runnable() {
                    @Override
                    public void run() {

                        listener.onBillingReady();
                        Log.d(TAG, "Setup successful. Querying inventory.");
                        queryInventory();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {

                        listener.onBillingError();
                    }
                });
    }

    private boolean verifySignature(String signedData, String signature) {
        try {
            // Checks the purchase JSON against its signature with the key passed here. An
            // IOException from the verifier counts as not verified, so the purchase is dropped.
            return PurchaseVerifier.verifyPurchase("YOUR_BASE64_ENCODED_PUBLIC_KEY", signedData, signature);
        } catch (IOException e) {
            Log.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    private void executeWhenConnected(Runnable runnable) {

        // When the manager is disconnected, the runnable becomes the success callback of a new
        // setup, so it runs only after a reconnect answers code 0. No disconnect callback is
        // passed, so a failed reconnect drops the request without notice.
        if (this.connected) {
            runnable.run();
        } else {
            startSetup(runnable, null);
        }
    }

    private void handlePurchase(Purchase purchase) {

        // Purchases that fail verification are logged and left out of the list the listener
        // receives.
        if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
            Log.i(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }
        Log.d(TAG, "Got a verified purchase: " + purchase);
        this.purchases.add(purchase);
    }

    private void processPurchaseUpdate(BillingResult result, List<Purchase> purchases) {

        int responseCode = result.getResponseCode();
        // Code 0 is BillingResponseCode.OK and 1 is USER_CANCELED. On OK with a null list, the
        // listener is still called with the purchases gathered so far. Other codes are only
        // logged.
        if (responseCode == 0) {
            if (purchases != null) {
                for (Purchase p : purchases) {
                    handlePurchase(p);
                }
            }
            // The listener receives the manager's own list instance, not the incoming list, so
            // earlier verified purchases are included. BillingHelper stores this same instance in
            // its result.
            listener.onPurchasesUpdated2(this.purchases);
        } else if (responseCode == 1) {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            listener.onPurchaseCancelled(purchases);
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + responseCode);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {

        BillingManager billingManager = this;
        // Processing is posted to the main looper, so every change to the purchases list and every
        // purchase callback to the listener happens on the main thread, whichever thread called
        // this.
        new Handler(Looper.getMainLooper())
                .post(
                        new Runnable() {
                            @Override
                            public void run() {

                                billingManager.processPurchaseUpdate(result, purchases);
                            }
                        });
    }

    /**
     * Checks if subscriptions are supported for current client
     *
     * Note: This method does not automatically retry for RESULT_SERVICE_DISCONNECTED. It is up to
     * the caller to retry this method if needed.
     *
     * @return <code>true</code> if subscriptions are supported.
     */
    public boolean areSubscriptionsSupported2() {

        // Any non-zero response, including one caused by a dropped connection, makes this return
        // false.
        int responseCode = this.billingClient.isFeatureSupported("subscriptions").getResponseCode();
        if (responseCode != 0) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == 0;
    }

    /**
     * Starts in-app billing setup.
     */
    public void startSetup(Runnable onSetupFinished, Runnable onDisconnected) {

        // Each call registers a new state listener. Both of its callbacks are posted to the main
        // looper, so connected and setupResponseCode change only on the main thread.
        this.billingClient.startConnection(
                new BillingClientStateListener() {
                    private void onDisconnectedRun(Runnable onDisconnected2) {

                        Log.d(TAG, "onBillingServiceDisconnected ");
                        // Clearing the flag makes the next executeWhenConnected reconnect before
                        // running its request.
                        connected = false;
                        if (onDisconnected2 != null)
                            onDisconnected2.run();
                    }

                    private void onSetupResult(BillingResult billingResult, Runnable onSetupFinished2) {

                        int responseCode = billingResult.getResponseCode();
                        Log.d(TAG, "Setup finished. Response code: " + responseCode);
                        // Only code 0 marks the manager connected and runs the success runnable.
                        // Any other code leaves connected unchanged and runs nothing, but the code
                        // is still recorded below.
                        if (responseCode == 0) {
                            connected = true;
                            if (onSetupFinished2 != null)
                                onSetupFinished2.run();
                        }
                        BillingManager.this.setupResponseCode = responseCode;
                    }

                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {

                        new Handler(Looper.getMainLooper())
                                .post(
                                        new Runnable() {
                                            @Override
                                            public void run() {

                                                onSetupResult(billingResult, onSetupFinished);
                                            }
                                        });
                    }

                    @Override
                    public void onBillingServiceDisconnected() {

                        new Handler(Looper.getMainLooper())
                                .post(
                                        new Runnable() {
                                            @Override
                                            public void run() {

                                                onDisconnectedRun(onDisconnected);
                                            }
                                        });
                    }
                });
    }

    /**
     * Initiate the UI flow for an in-app purchase on the activity this manager was created with.
     *
     * @param sku     the SKU of the item to purchase
     * @param skuType indicates if it's an in-app item
     */
    public void startPurchase(String sku, String skuType) {

        // Starts a flow for a single SKU with no old SKUs.
        launchPurchaseFlow(sku, null, skuType);
    }

    /**
     * Initiate the UI flow for an in-app purchase on the activity this manager was created with.
     *
     * @param sku        the SKU of the item to purchase
     * @param oldSkus    the SKU(s) that the user is upgrading or downgrading from, if any
     * @param itemSkuType indicates if it's an in-app item
     */
    public void launchPurchaseFlow(String sku, final ArrayList<String> oldSkus, String itemSkuType) {

        // This flow needs a manager built with an Activity, because it calls setIntent and
        // launchBillingFlow on activity, which the Context constructor leaves null.
        executeWhenConnected(
                new Runnable() {
                    private void launchWithDetails(BillingResult billingResult, List<com.android.billingclient.api.ProductDetails> skuDetailsList) {

                        // A failed query or an empty result ends the flow without a callback. Only
                        // the first ProductDetails in the list is used for the purchase.
                        if (billingResult.getResponseCode() != 0 || skuDetailsList.isEmpty()) {
                            return;
                        }
                        com.android.billingclient.api.BillingFlowParams purchaseParams =
                                com.android.billingclient.api.BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(
                                                Arrays.asList(
                                                        com.android.billingclient.api.BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                .setProductDetails(skuDetailsList.get(0))
                                                                .build()))
                                        .build();
                        BillingManager.this.activity.setIntent(new Intent());
                        BillingManager.this.billingClient.launchBillingFlow(BillingManager.this.activity, purchaseParams);
                    }

                    @Override
                    public void run() {

                        Log.d(
                                TAG,
                                "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
                        // oldSkus only affects the log line above; the query and the flow use sku
                        // alone.
                        List<String> skuList = new ArrayList<>();
                        skuList.add(sku);

                        querySkuDetails(
                                itemSkuType,
                                skuList,
                                (c, l) -> launchWithDetails(c, l));
                    }
                });
    }

    public void queryInventory() {

        BillingManager manager = this;

        // Runs queryPurchases2 now if connected, otherwise after a successful reconnect.
        executeWhenConnected(
                () -> manager.queryPurchases2());
    }

    /**
     * Asynchronously queries the details of the given products. Multiple SKU products are
     * supported. The results are provided to the listener.
     *
     * @param itemType type of in-app item
     * @param skuList  to be retrieved from the store
     * @param listener to post results
     */
    public void querySkuDetails(final String itemType, final List<String> skuList, final ProductDetailsResponseListener listener) {

        // Every SKU gets the same product type; for example, itemType "inapp" with two SKUs builds
        // two Product entries. The list is built before connecting, so a deferred query uses the
        // same entries.
        final List<QueryProductDetailsParams.Product> skuNames = new ArrayList<>();
        for (String sku : skuList) {
            skuNames.add(QueryProductDetailsParams.Product.newBuilder().setProductType(itemType).setProductId(sku).build());
        }

        BillingManager manager = this;

        executeWhenConnected(
                () -> manager.querySkuDetailsNow(skuNames, listener));
    }

    private void querySkuDetailsNow(List<QueryProductDetailsParams.Product> skuNames, ProductDetailsResponseListener listener) {

        this.billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(skuNames).build(), listener);
    }

    public void consumePurchase(final String token) {

        // The first consume creates the set. A token already in it returns early without a second
        // consumeAsync, and the listener hears nothing more for that call.
        if (this.consumingTokens == null) {
            this.consumingTokens = new HashSet<>();
        } else if (this.consumingTokens.contains(token)) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        this.consumingTokens.add(token);

        com.android.billingclient.api.ConsumeResponseListener consumeListener = new com.android.billingclient.api.ConsumeResponseListener() {

            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {

                // Reports the library's response code together with the token whatever the
                // outcome; BillingHelper turns this into an errorInfo result.
                listener.onConsumed(purchaseToken, result.getResponseCode());
            }
        };

        final com.android.billingclient.api.ConsumeParams params = com.android.billingclient.api.ConsumeParams.newBuilder().setPurchaseToken(token).build();

        executeWhenConnected(
                new Runnable() {
                    @Override
                    public void run() {

                        BillingManager.this.billingClient.consumeAsync(params, consumeListener);
                    }
                });
    }

    private void queryPurchases2() {

        // startTime covers both the in-app and the subscription queries, so the later log reports
        // their combined time.
        final long startTime = System.currentTimeMillis();

        BillingManager manager = this;

        this.billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                (c, l) -> manager.onInAppPurchasesQueried(startTime, c, l));
    }

    private void onInAppPurchasesQueried(long startTime, BillingResult result, List<Purchase> inAppPurchaseList) {

        Log.i(
                TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - startTime) + "ms");

        // Without subscription support, the in-app list is only logged and not delivered.
        // Purchases reach the listener only when both queries run.
        if (!areSubscriptionsSupported2()) {
            if (result.getResponseCode() == 0) {
                Log.i(TAG, "Skipped subscription purchases query since they are not supported");
            } else {
                Log.w(TAG, "queryPurchases() got an error response code: " + result.getResponseCode());
            }
        } else {

            BillingManager manager = this;

            // The subscription query starts inside the in-app callback, so the combined list holds
            // in-app purchases first and then subscriptions.
            this.billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType("subs").build(),
                    (c, l) -> manager.onPurchasesQueried(startTime, inAppPurchaseList, result, c, l));
        }
    }

    private void onPurchasesQueried(long startTime, List<Purchase> inAppPurchaseList, BillingResult result, BillingResult resultSub, List<Purchase> purchaseList) {

        Log.i(
                TAG, "Querying purchases and subscriptions elapsed time: " + (System.currentTimeMillis() - startTime) + "ms");
        List<Purchase> purchases = new ArrayList<>();
        purchases.addAll(inAppPurchaseList);
        purchases.addAll(purchaseList);
        onInventoryQueried(result, resultSub, purchases);
    }

    private void onInventoryQueried(BillingResult result, BillingResult resultSub, List<Purchase> purchaseList) {

        int responseCode = result.getResponseCode();
        int responseCodeSub = resultSub.getResponseCode();
        // Both response codes must be 0. A failure in either discards the combined list and leaves
        // the previous purchases in place.
        if (this.billingClient == null
                || responseCode != 0
                || responseCodeSub != 0) {
            Log.w(TAG, "Billing client was null or result code (" + responseCode + " or " + responseCodeSub + ") was bad - quitting");
            return;
        }
        Log.d(TAG, "Query inventory was successful list = " + purchaseList);

        // Update the purchases inventory with new list of purchases
        this.purchases.clear();
        // The list is cleared before the replay through onPurchasesUpdated, which verifies each purchase again on
        // the main thread. Without the clear, a repeated query would add duplicates.
        onPurchasesUpdated(result, purchaseList);
    }

    public Context getContext() {

        // Returns the activity when one was given and the context otherwise; the Activity
        // constructor stores the same object in both fields.
        return this.activity == null ? this.context : this.activity;
    }

    /**
     * Ready and error follow setup success and disconnect. Purchase updates and cancellations
     * follow purchase results, and onConsumed follows each consume response.
     */
    public interface BillingListener {

        void onBillingReady();

        void onPurchasesUpdated2(List<Purchase> purchases);

        void onPurchaseCancelled(List<Purchase> purchases);

        void onConsumed(String token, int resultCode);

        void onBillingError();
    }
}
