/*
 * Drives GoogleIAP against a BillingStore that Robolectric binds for the billing intent, covering
 * product synchronization, purchase, ownership and consumption, and the unbound case. setUp starts
 * an activity and lists two products in the store. boundIAP registers the store for the bind
 * intent before constructing GoogleIAP, and buy walks a purchase through the buy screen to the
 * store's confirmation. Results that reach native code are read back through NativeLog.
 */
package com.selrorio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingStore;
import com.selrorio.engine.NativeLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleIAPTest {
    private SelrorioActivity activity;
    private BillingStore store;

    @Before
    public void setUp() {
        activity = ActivityStarter.start(SelrorioActivity.class).get();
        store = new BillingStore(activity);
        store.sell("gem", "$0.99", "Gem");
        store.sell("coins", "$1.99", "Coins");
    }

    /** GoogleIAP with the store registered for the billing BIND intent, as the Play Store would be. */
    private GoogleIAP boundIAP() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Registered before GoogleIAP is constructed; the unbound test builds it without this
        // step, and then every call answers false or null.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        GoogleIAP iap = new GoogleIAP(activity);
        // Robolectric delivers the bound connection through the main looper, so the looper is
        // idled before the IAP is used.
        shadowOf(Looper.getMainLooper()).idle();
        return iap;
    }

    /** BuyItem, then the buyer's OK on the buy screen it started. */
    private void buy(GoogleIAP iap, String sku) throws Exception {
        assertTrue(iap.BuyItem(sku));
        // BuyItem launches an IntentSender for result; sending it starts the store's buy screen,
        // and confirmPurchase answers that screen with response code 0.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(GoogleIAP.BUY_REQUEST, request.requestCode);
        request.send();
        Intent screen = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(BillingStore.ACTION_BUY, screen.getAction());
        assertEquals(0, store.confirmPurchase(screen).getIntExtra("RESPONSE_CODE", -1));
    }

    @Test
    public void synchronizesAndBuysFromTheStore() throws Exception {
        GoogleIAP iap = boundIAP();
        assertTrue(iap.IsOk());
        // Pointer 7 tags the native call; the list includes sword, which the store doesn't sell,
        // and only gem comes back in the JSON.
        iap.SetSynchronizeCallback(new ObjectCallback(7));
        iap.SetProductList(new ArrayList<>(Arrays.asList("gem", "sword")));
        iap.SynchronizeProducts();
        assertEquals(Collections.singletonList("NativeCallWithObject(7, [{\"productId\":\"gem\",\"type\":\"inapp\","
                + "\"price\":\"$0.99\",\"title\":\"Gem\",\"description\":\"Gem\"}])"), NativeLog.calls());

        // Before any purchase the owned list is empty, not null; null is what the unbound case
        // returns.
        assertArrayEquals(new String[0], iap.GetOwnedItems());
        // An empty SKU is refused.
        assertFalse(iap.BuyItem(""));
        buy(iap, "gem");
        assertArrayEquals(new String[] {"gem"}, iap.GetOwnedItems());
        // A second purchase of an item already owned is refused.
        assertFalse(iap.BuyItem("gem"));
    }

    @Test
    public void consumesOwnedProductsByTheirToken() throws Exception {
        GoogleIAP iap = boundIAP();
        buy(iap, "gem");
        buy(iap, "coins");

        // Consuming an unowned SKU or an unknown token fails; ConsumeItem then removes only gem,
        // and ConsumeAllItems clears what is left.
        assertFalse(iap.ConsumeItem("sword"));
        assertFalse(iap.ConsumeItemByToken("no-such-token"));
        assertTrue(iap.ConsumeItem("gem"));
        assertArrayEquals(new String[] {"coins"}, iap.GetOwnedItems());
        assertTrue(iap.ConsumeAllItems());
        assertArrayEquals(new String[0], iap.GetOwnedItems());
        // Once consumed, gem can be bought again, unlike the owned gem in the previous test.
        buy(iap, "gem");
    }

    @Test
    public void unboundEveryCallAnswersFalseOrNull() {
        // No service is registered for the bind intent here, so the IAP stays unbound; the
        // callback is never invoked and NativeLog stays empty.
        GoogleIAP iap = new GoogleIAP(activity);
        shadowOf(Looper.getMainLooper()).idle();
        iap.SetSynchronizeCallback(new ObjectCallback(7));
        iap.SetProductList(new ArrayList<>(Arrays.asList("gem")));
        iap.SynchronizeProducts();

        assertFalse(iap.IsOk());
        assertFalse(iap.BuyItem("gem"));
        assertNull(iap.GetOwnedItems());
        assertFalse(iap.ConsumeItem("gem"));
        assertFalse(iap.ConsumeAllItems());
        assertFalse(iap.ConsumeItemByToken("token"));
        assertEquals(Collections.emptyList(), NativeLog.calls());
    }
}
