/*
 * Checks FitfunSDK charges under Robolectric against Device's test server. Before each test the
 * player signs in as guest through the login dialog. charge then asks for a product, answers the
 * billing stub's purchase screen and returns the orders the server delivered meanwhile. Payment
 * follows IabHelper's static paying flag.
 */
package com.sdk.fitfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.game.player.Device;
import com.game.player.GamePlayerActivity;
import com.google.play.util.IabHelper;
import com.plugin.fitfun.FitfunSDK;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ChargeTest {
    private GamePlayerActivity game;
    private GameServer server;

    @Before
    public void loginAsGuest() throws Exception {
        server = Device.server();
        game = Device.launch();
        shadowOf(game.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        FitfunSDK.SetServerID("1");
        FitfunLove.merge_logindialog = null; // the process-wide dialog of an earlier test's activity
        FitfunSDK.showLogin("", "LoginObj", "OnLogin");
        Dialog select = ShadowDialog.getLatestDialog();
        select.findViewById(game.getResources().getIdentifier("guest_button", "id", game.getPackageName())).performClick();
        // Login counts as finished once Device.sent() holds a message, and every test starts from
        // that state.
        Device.idleUntil("the login message", () -> !Device.sent().isEmpty());
    }

    /**
     * The paying flag is static in the billing stub, so it is reset here; otherwise the next test
     * would get a paid purchase.
     */
    @After
    public void unpaid() {
        IabHelper.setPaying(false);
    }

    /** Asks for a charge and answers the purchase screen that the order starts; the orders delivered after it. */
    private List<String> charge(String price) {
        // Orders delivered before this charge are counted so that only new ones are returned. For
        // example, 2 before and 3 after gives a one-element list.
        int before = server.deliveredOrders().size();
        FitfunSDK.showChangeWithPrice("out-1", "gem_60", price, "PayObj", "OnPay", "extra-1");
        ShadowActivity.IntentForResult purchase = purchaseScreen(10000);
        assertNotNull("the purchase screen", purchase);
        assertEquals("gem_60", purchase.intent.getStringExtra("sku"));
        // The billing stub ignores this result code and intent; paid or unpaid is decided by its
        // static flag alone.
        shadowOf(game).receiveResult(purchase.intent, Activity.RESULT_OK, new Intent());
        // A fixed number of idle passes, not a condition, gives the follow-up work after the
        // purchase time to run.
        for (int i = 0; i < 50; i++) {
            Device.idle();
        }
        List<String> delivered = server.deliveredOrders();
        return delivered.subList(before, delivered.size());
    }

    private ShadowActivity.IntentForResult purchaseScreen(long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            // Each poll takes the next started activity off the shadow's queue, so any activity
            // that is not a purchase screen is dropped.
            ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
            if (started != null && IabHelper.ACTION_PURCHASE.equals(started.intent.getAction())) {
                return started;
            }
            Device.idle();
        }
        return null;
    }

    @Test
    public void unpaidPurchaseDeliversNothing() {
        assertTrue(charge("0.99").isEmpty());
    }

    @Test
    public void paidPurchaseIsConsumedAndDeliveredByTheServer() {
        IabHelper.setPaying(true);
        assertEquals(1, charge("0.99").size());
        assertTrue(Device.sent().isEmpty());
    }

    @Test
    public void priceThatIsNotANumberMakesNoOrder() {
        for (String price : new String[] {"abc", ".", "1.2.3"}) {
            FitfunSDK.showChangeWithPrice("out-1", "gem_60", price, "PayObj", "OnPay", "gem_60");
            // The wait is short because no screen is expected. Each price still waits the full 500
            // ms, and the price is the failure message.
            assertNull(price, purchaseScreen(500));
        }
    }
}
