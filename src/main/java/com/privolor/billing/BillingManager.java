package com.privolor.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.a_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.g_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import y2.f_2;
import y2.k_2;
import y2.l_2;
import y2.n_2;
import y2.o_2;

import security.PurchaseVerifier;

/**
 * This class provides for easier integration with in-app billing on Google Play.
 *
 */
public class BillingManager implements n_2 {

    private static final String TAG = "BillingManager";
    private final Context context;
    private final Activity activity;
    private final BillingListener listener;
    private a_2 billingClient;
    private boolean connected;
    /**
     * Created lazily. Tokens are only ever added, so each token is consumed at most once per
     * manager.
     */
    private Set<String> consumingTokens;
    /**
     * Verified purchases collected by handlePurchase. Cleared only when a full inventory query
     * succeeds.
     */
    private final List<l_2> purchases = new ArrayList<>();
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
                a_2.d(activity).d(this).c(e_2.c().b().a()).a();

        Log.d(TAG, "Starting setup.");
        // On setup code 0 the listener hears onBillingReady before the inventory query starts. A
        // disconnect reports onBillingError. A nonzero setup code runs neither runnable.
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
        this.billingClient =
                a_2.d(context).d(this).b().a();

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

    /**
     * An IOException during the check counts as a failed verification, so the purchase is dropped.
     */
    private boolean verifySignature(String signedData, String signature) {
        try {
            return PurchaseVerifier.verifyPurchase("YOUR_BASE64_ENCODED_PUBLIC_KEY", signedData, signature);
        } catch (IOException e) {
            Log.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    private void executeWhenConnected(Runnable runnable) {

        // When not connected, the runnable waits for a fresh setup and runs only if that setup
        // returns code 0. A disconnect drops it silently, because no disconnect runnable is
        // passed.
        if (this.connected) {
            runnable.run();
        } else {
            startSetup(runnable, null);
        }
    }

    private void handlePurchase(l_2 purchase) {

        // A purchase that fails verification is left out of the list, but the listener is still
        // notified with the rest.
        if (!verifySignature(purchase.a(), purchase.d())) {
            Log.i(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }
        Log.d(TAG, "Got a verified purchase: " + purchase);
        this.purchases.add(purchase);
    }

    private void processPurchaseUpdate(d_2 result, List<l_2> purchases) {

        int responseCode = result.b();
        // Code 0 adds the new verified purchases and hands over the whole accumulated list, not
        // only the new ones. Code 1 is reported as a cancellation with the raw list. Any other
        // code is only logged.
        if (responseCode == 0) {
            if (purchases != null) {
                for (l_2 p : purchases) {
                    handlePurchase(p);
                }
            }
            listener.onPurchasesUpdated2(this.purchases);
        } else if (responseCode == 1) {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            listener.onPurchaseCancelled(purchases);
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + responseCode);
        }
    }

    @Override
    public void a(d_2 result, List<l_2> purchases) {

        BillingManager billingManager = this;
        // Posted to the main looper so that processPurchaseUpdate and the listener always run on
        // the main thread, whatever thread delivered the result.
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

        // Asks the client on every call; a nonzero code is logged and reported as unsupported.
        int responseCode = this.billingClient.b("subscriptions").b();
        if (responseCode != 0) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == 0;
    }

    /**
     * Starts in-app billing setup.
     */
    public void startSetup(Runnable onSetupFinished, Runnable onDisconnected) {

        this.billingClient.g(
                new f_2() {
                    private void onDisconnectedRun(Runnable onDisconnected2) {

                        Log.d(TAG, "onBillingServiceDisconnected ");
                        connected = false;
                        if (onDisconnected2 != null)
                            onDisconnected2.run();
                    }

                    private void onSetupResult(d_2 billingResult, Runnable onSetupFinished2) {

                        int responseCode = billingResult.b();
                        Log.d(TAG, "Setup finished. Response code: " + responseCode);
                        // connected becomes true only on code 0 and is set false only by the
                        // disconnect callback.
                        if (responseCode == 0) {
                            connected = true;
                            if (onSetupFinished2 != null)
                                onSetupFinished2.run();
                        }
                        // Recorded for every code, after the finish callback has run.
                        BillingManager.this.setupResponseCode = responseCode;
                    }

                    @Override
                    public void a(d_2 billingResult) {

                        // Both setup outcomes are moved to the main thread, so connected changes
                        // only there.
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
                    public void b() {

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

        executeWhenConnected(
                new Runnable() {
                    private void launchWithDetails(d_2 billingResult, List<com.android.billingclient.api.f_2> skuDetailsList) {

                        // A nonzero code or an empty list ends without launching anything. When
                        // several details arrive, only the first is used.
                        if (billingResult.b() != 0 || skuDetailsList.isEmpty()) {
                            return;
                        }
                        com.android.billingclient.api.c_2 purchaseParams =
                                com.android.billingclient.api.c_2.a()
                                        .b(
                                                Arrays.asList(
                                                        com.android.billingclient.api.c_2.b_2.a()
                                                                .b(skuDetailsList.get(0))
                                                                .a()))
                                        .a();
                        // Requires the Activity constructor, since the Context constructor leaves
                        // activity null.
                        BillingManager.this.activity.setIntent(new Intent());
                        BillingManager.this.billingClient.c(BillingManager.this.activity, purchaseParams);
                    }

                    @Override
                    public void run() {

                        Log.d(
                                TAG,
                                "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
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
    public void querySkuDetails(final String itemType, final List<String> skuList, final k_2 listener) {

        // Every SKU is tagged with the same itemType, and the entries are built right away, before
        // any connection.
        final List<g_2.b_2> skuNames = new ArrayList<>();
        for (String sku : skuList) {
            skuNames.add(g_2.b_2.a().c(itemType).b(sku).a());
        }

        BillingManager manager = this;

        executeWhenConnected(
                () -> manager.querySkuDetailsNow(skuNames, listener));
    }

    private void querySkuDetailsNow(List<g_2.b_2> skuNames, k_2 listener) {

        this.billingClient.e(g_2.a().b(skuNames).a(), listener);
    }

    public void consumePurchase(final String token) {

        // The first call creates the set. Later calls skip a token already scheduled, even if the
        // earlier consume did not succeed.
        if (this.consumingTokens == null) {
            this.consumingTokens = new HashSet<>();
        } else if (this.consumingTokens.contains(token)) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        this.consumingTokens.add(token);

        y2.i_2 consumeListener = new y2.i_2() {

            @Override
            public void a(d_2 result, String purchaseToken) {

                // Passes on the token given by the client and the raw code. This is not posted to
                // the main looper, and the token stays in consumingTokens.
                listener.onConsumed(purchaseToken, result.b());
            }
        };

        final y2.h_2 params = y2.h_2.b().b(token).a();

        executeWhenConnected(
                new Runnable() {
                    @Override
                    public void run() {

                        BillingManager.this.billingClient.a(params, consumeListener);
                    }
                });
    }

    private void queryPurchases2() {

        // Shared by both query stages, so the second log covers the time of both queries.
        final long startTime = System.currentTimeMillis();

        BillingManager manager = this;

        this.billingClient.f(
                o_2.a().b("inapp").a(),
                (c, l) -> manager.onInAppPurchasesQueried(startTime, c, l));
    }

    private void onInAppPurchasesQueried(long startTime, d_2 result, List<l_2> inAppPurchaseList) {

        Log.i(
                TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - startTime) + "ms");

        // Runs in the in-app callback. When subscriptions are unsupported, the in-app result is
        // only logged and onInventoryQueried is not reached.
        if (!areSubscriptionsSupported2()) {
            if (result.b() == 0) {
                Log.i(TAG, "Skipped subscription purchases query since they are not supported");
            } else {
                Log.w(TAG, "queryPurchases() got an error response code: " + result.b());
            }
        } else {

            BillingManager manager = this;

            this.billingClient.f(
                    o_2.a().b("subs").a(),
                    (c, l) -> manager.onPurchasesQueried(startTime, inAppPurchaseList, result, c, l));
        }
    }

    private void onPurchasesQueried(long startTime, List<l_2> inAppPurchaseList, d_2 result, d_2 resultSub, List<l_2> purchaseList) {

        Log.i(
                TAG, "Querying purchases and subscriptions elapsed time: " + (System.currentTimeMillis() - startTime) + "ms");
        // In-app purchases come first, then subscriptions.
        List<l_2> purchases = new ArrayList<>();
        purchases.addAll(inAppPurchaseList);
        purchases.addAll(purchaseList);
        onInventoryQueried(result, resultSub, purchases);
    }

    private void onInventoryQueried(d_2 result, d_2 resultSub, List<l_2> purchaseList) {

        int responseCode = result.b();
        int responseCodeSub = resultSub.b();
        // Both queries must return code 0; otherwise the current purchase list is kept as it is.
        if (this.billingClient == null
                || responseCode != 0
                || responseCodeSub != 0) {
            Log.w(TAG, "Billing client was null or result code (" + responseCode + " or " + responseCodeSub + ") was bad - quitting");
            return;
        }
        Log.d(TAG, "Query inventory was successful list = " + purchaseList);

        // Update the purchases inventory with new list of purchases
        this.purchases.clear();
        // The list is cleared before the replay through a, which verifies each purchase again on
        // the main thread. Without the clear, a repeated query would add duplicates.
        a(result, purchaseList);
    }

    public Context getContext() {

        // Both constructors set context (the Activity one to the activity itself), so this returns
        // the same object either way.
        return this.activity == null ? this.context : this.activity;
    }

    /**
     * Setup, purchase and cancellation callbacks arrive on the main thread; onConsumed is called
     * directly from the client's consume callback.
     */
    public interface BillingListener {

        void onBillingReady();

        void onPurchasesUpdated2(List<l_2> purchases);

        void onPurchaseCancelled(List<l_2> purchases);

        void onConsumed(String token, int resultCode);

        void onBillingError();
    }
}
