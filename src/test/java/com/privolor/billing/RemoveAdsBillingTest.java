/*
 * Tests BillingHelper against StandInPlayStore. connect() collects every result BillingHelper
 * emits into a list and idles the main looper, and the tests then inspect those results and
 * AdManager. With the default store, billing becomes ready, the product is priced and nothing is
 * owned. An owned purchase whose signature does not verify is not reported, and ads stay on.
 * tearDown resets the store so that purchase does not carry into the other test.
 */
package com.privolor.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInPlayStore;
import com.privolor.ad.AdManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsBillingTest {

    @After
    public void tearDown() {
        StandInPlayStore.reset();
    }

    private static List<BillingHelper.BillingResult> connect(Application app) {
        BillingHelper helper = new BillingHelper();
        List<BillingHelper.BillingResult> results = new ArrayList<>();
        // Subscribing before initWithContext means results emitted during connection are not lost.
        helper.getResults().subscribe(results::add);
        helper.initWithContext(app);
        // Runs the billing callbacks posted to the main looper, so the list is complete when
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return results;
    }

    private static boolean anyPurchase(List<BillingHelper.BillingResult> results) {
        for (BillingHelper.BillingResult r : results) {
            if (!r.purchases.isEmpty()) return true;
        }
        return false;
    }

    @Test
    public void removeAdsStaysUnpaidWithTheDefaultStore() {
        Application app = RuntimeEnvironment.getApplication();
        List<BillingHelper.BillingResult> results = connect(app);

        // The first result emitted reports that billing is ready.
        assertTrue(results.get(0).billingReady);
        boolean priced = false;
        // priced reflects the last result that carries product details, compared with the store's
        // formatted price.
        for (BillingHelper.BillingResult r : results) {
            if (!r.skuDetails.isEmpty()) {
                priced = StandInPlayStore.FORMATTED_PRICE.equals(
                        r.skuDetails.get(0).getOneTimePurchaseOfferDetails().getFormattedPrice());
            }
        }
        assertTrue(priced);
        assertFalse(anyPurchase(results));
        // With nothing bought, AdManager must still show ads.
        assertFalse(AdManager.getInstance().isAdFree(app));
    }

    @Test
    public void testSetPurchaseIsRejectedBySignatureCheckAndAdsStay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The test's own purchase, with no valid signature: the app's key check must reject it.
        StandInPlayStore.addOwnedPurchase(BillingClient.ProductType.INAPP, new Purchase(
                "{\"orderId\":\"test-order\",\"packageName\":\"com.privolor.keyboard\","
                        + "\"productId\":\"ad_free_v3\",\"purchaseState\":0,\"purchaseToken\":\"test-token\"}",
                "test-signature"));

        List<BillingHelper.BillingResult> results = connect(app);

        // The purchase is owned in the store, yet no result carries it after the signature check.
        assertFalse(anyPurchase(results));
        assertFalse(AdManager.getInstance().isAdFree(app));
    }
}
