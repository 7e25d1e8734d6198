/*
 * Tests the buy menu item and the in-app purchase flow. Visibility of the action_buy item depends
 * on DialogHelper.buyEnabled and on the PURCHASED preference, and is read after the toolbar's menu
 * is built. A purchase request is captured as a started-for-result intent, answered with a
 * fabricated result, and fed to the BillingHelper held by the drawer's adapter, whose handling
 * depends on the request code and on whether the activity is still alive.
 */
package com.melvinor.bangla.speaking.clock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.melvinor.billing.iab.util.BillingHelper;
import com.melvinor.util.DialogHelper;
import com.melvinor.util.DrawerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class PurchaseTest extends AppTestBase {

    private static MenuItem buy(MainActivity main) {
        // Waits 100 ms of looper time so the toolbar's menu exists before the item is read.
        idle(100);
        return ((Toolbar) main.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.action_buy);
    }

    @Test
    public void buyShowsOnlyWhileUnpaidAndBuyingIsEnabled() {
        assertTrue(buy(startMain()).isVisible());
        DialogHelper.buyEnabled = false;
        // Disabling buying hides the item even for an unpaid app.
        assertFalse(buy(startMain()).isVisible());
        DialogHelper.buyEnabled = true;
        prefs().edit().putBoolean(BillingHelper.PURCHASED, true).commit();
        // The PURCHASED preference alone makes the app both purchased and premium.
        assertTrue(DialogHelper.isPurchased(app()) && DialogHelper.isPremium(app()));
        assertFalse(buy(startMain()).isVisible());
    }

    @Test
    public void buySendsTheStoreRequestAndAnUnverifiedResultLeavesTheAppUnpaid() {
        // Built without an intent, unlike startMain.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shadowOf(main).clickMenuItem(R.id.action_buy);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The click sends the store's purchase action for the item id premium.
        assertEquals("com.android.vending.billing.PURCHASE", request.intent.getAction());
        assertEquals("premium", request.intent.getStringExtra("ITEM_ID"));
        Intent answer = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"premium\"}").putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk");
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, answer);
        // The store's key is empty, so nothing verifies.
        assertFalse(DialogHelper.isPurchased(main));
        // The unverified result leaves the buy item visible.
        assertTrue(buy(main).isVisible());
        BillingHelper billing = ((DrawerAdapter) ((RecyclerView) main.findViewById(R.id.RecyclerView)).getAdapter()).getBillingHelper();
        // A result with a different request code is refused by the helper.
        assertFalse(billing.handleActivityResult(request.requestCode + 1, Activity.RESULT_OK, answer));
        // The matching request code is accepted as handled, though the purchase stays unverified.
        assertTrue(billing.handleActivityResult(request.requestCode, Activity.RESULT_OK, answer));
        controller.pause().stop().destroy();
        // Once the activity is destroyed the helper no longer accepts even the matching code.
        assertFalse(billing.handleActivityResult(request.requestCode, Activity.RESULT_OK, answer));
    }
}
