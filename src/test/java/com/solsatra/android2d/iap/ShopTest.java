/*
 * Drives the game's in-app billing end to end under Robolectric. The launcher starts the game,
 * billing starts with it, and ShopBench plays the player, browser and carrier against ShopServer,
 * which records the requests and credentials it receives. Every test begins once billing has
 * settled in state 11. Most then put keys in place, reload the catalog to reach state 10, and buy
 * or are refused. The states asserted are 1 while a purchase runs, 3 once it ends here, 7 after a
 * paid SMS, and 12 while an SMS reply is awaited.
 */
package com.solsatra.android2d.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.solsatra.android.GAND.GloftTCMF.Start;
import com.solsatra.android.GAND.GloftTCMF.cloud.GloftTCMF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import javax.microedition.MidpTestRunner;

import shop.ShopServer;

@RunWith(MidpTestRunner.class)
@Config(qualifiers = "land")
public class ShopTest {
    /** Starts the game from its launcher; billing starts with it and ends unavailable. */
    @Before
    public void startGame() throws Exception {
        // Lets billing threads from an earlier test's launch finish before the server records and
        // the game statics are reset.
        ShopBench.awaitStarts();
        ShopServer.start();
        ShopServer.requests.clear();
        BillingManager.setResult(0);
        GloftTCMF.mainScreen = null;
        javax.microedition.c.f.asJ = null;
        Intent next = shadowOf(Robolectric.buildActivity(Start.class).setup().get()).getNextStartedActivity();
        Robolectric.buildActivity(GloftTCMF.class, next).setup();
        // Without keys, the start reaches state 11.
        assertEquals(11, ShopBench.awaitState(11));
    }

    @Test
    public void withoutTheKeysBillingIsUnavailable() {
        assertEquals(-6, BillingManager.getErrorCode());
        // The first request fetches the feed for TCMF; with no keys no catalog is built.
        assertTrue(ShopServer.requests.get(0).startsWith("/feed?game=TCMF&"));
        assertNull(BillingManager.getCatalog());
    }

    @Test
    public void theSignedFeedIsParsedIntoTheCatalog() throws Exception {
        ShopBench.putKeys();
        // The server signs with a different key, so the feed is refused and state 11 results.
        // Putting the keys back restores the matching key and gives state 10.
        ShopServer.signingKey = "another key";
        assertEquals(11, ShopBench.loadCatalog());
        ShopBench.putKeys();
        assertEquals(10, ShopBench.loadCatalog());
        assertEquals(3, BillingManager.countItems("Cash"));
        assertEquals("$4.99", BillingManager.getPriceString(2, "cash"));
        assertEquals("card", BillingManager.getItemCode(2, "cash"));
        assertEquals(1, BillingManager.getItemIndex(1, "coin"));
        assertEquals(120L, BillingManager.getItemPackAmount(1, "coin"));
        assertEquals("Terms of sale", BillingManager.getDialogText(0, "bundle", 0));
        // The placeholders in the dialog text come back as they are.
        assertEquals("Buy <iap_pack_amount> <virtual_currency_name> for <formatted_price>?", BillingManager.getDialogText(0, "coin", 1));
    }

    @Test
    public void everyKindOfPurchaseIsAnsweredUnpaid() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        ShopBench.putKeys();
        assertEquals(10, ShopBench.loadCatalog());
        // Each row gives the category, the index, the expected error, and a server path that must
        // have been requested. cash 1 goes by SMS and expects no request, so its path is null.
        String[][] kinds = { { "cash", "0", "402", "/purchase" }, { "cash", "1", "-14", null }, { "cash", "2", "402", "/card" },
                { "coin", "0", "402", "/wap/result" }, { "coin", "1", "402", "/wap/result" } };
        for (String[] kind : kinds) {
            String outcome = ShopBench.buy(kind[0], Integer.parseInt(kind[1]));
            assertEquals(kind[0] + kind[1], "state 3, error " + kind[2], outcome);
            // Appending ? checks the path itself followed by its query. The request list holds
            // only this purchase's requests, since purchase() clears it first.
            assertTrue(kind[0] + kind[1], kind[3] == null || ShopServer.requests.toString().contains(kind[3] + "?"));
            // processState ends the finished purchase and gives 3; with the lock released the next
            // row can start.
            assertEquals(3, BillingManager.processState());
            assertFalse(ShopBench.purchaseLocked());
            // Each purchase's requests carry the game's anonymous credential.
            assertTrue(kind[0] + kind[1], kind[3] == null || ShopServer.credentials.toString().contains(kind[3] + " "));
        }
        for (String sent : ShopServer.credentials) {
            // Each credential entry is the path, a space, then the credential, so every one must
            // end with the anonymous id.
            assertTrue(sent, sent.endsWith(" anonymous:5eed0a11d0000001"));
        }
    }

    @Test
    public void anSmsReplyCountsOnlyWithThePaymentKey() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        ShopBench.putKeys();
        assertEquals(10, ShopBench.loadCatalog());
        ShopBench.purchase("cash", 1);
        assertEquals(1, ShopBench.awaitState(1));
        // The SMS goes to 12345 as BUY TC, TC being the order prefix from putKeys.
        assertTrue(ShopBench.smsSent().startsWith("12345: BUY TC "));
        assertEquals(12, BillingManager.getState());
        String key = BillingManager.fetchPaymentKey();
        // A key that surely differs from the real one, for the two replies that must be ignored.
        String other = key.equals("1000") ? "1001" : "1000";
        ShopBench.smsReply("#E-1-" + new StringBuilder(other).reverse());
        ShopBench.smsReply("Your code: 9" + other);
        assertEquals(12, BillingManager.getState());
        // A reply holding the right key after the 9 completes the purchase. State 7 follows, with
        // a fresh payment key for the next order and the lock released.
        ShopBench.smsReply("Your code: 9" + key + ". Thank you.");
        assertEquals(7, BillingManager.processState());
        assertNotEquals(key, BillingManager.fetchPaymentKey());
        assertFalse(ShopBench.purchaseLocked());
    }

    @Test
    public void overTheLimitsNoPurchaseStarts() throws Exception {
        ShopBench.putKeys();
        assertEquals(10, ShopBench.loadCatalog());
        // With limits on, a bundle purchase is refused for spending, and a cash purchase right
        // after one goes through is refused for frequency.
        BillingManager.hasLimit = true;
        ShopBench.purchase("bundle", 0);
        assertEquals("This purchase is over your spending limit.", dismissLimitMessage());
        assertEquals("state 3, error 402", ShopBench.buy("cash", 0));
        BillingManager.processState();
        ShopBench.purchase("cash", 0);
        assertTrue(dismissLimitMessage().startsWith("Too many purchases: wait "));
        // Only the last purchase's requests remain, and none of them is a purchase request.
        assertFalse(ShopServer.requests.toString().contains("/purchase?"));
        assertEquals(10, BillingManager.getState());
        assertFalse(ShopBench.purchaseLocked());
    }

    /** Waits for the limit message, and closes it as the player does. */
    private static String dismissLimitMessage() throws Exception {
        // Up to 500 rounds of 20 ms, looking for a showing alert while billing is in state 1. Its
        // positive button is clicked, queued UI work runs, and its message is returned; null if
        // none appears.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            if (alert != null && alert.isShowing() && BillingManager.getState() == 1) {
                alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return shadowOf(alert).getMessage().toString();
            }
            Thread.sleep(20);
        }
        return null;
    }
}
