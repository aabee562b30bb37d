/*
 * Launches the main screen with purchases already owned and waits on AdConfig's subscribe flag,
 * which the start-up check or the subscription page's restore button sets. Each test then checks
 * what a subscriber gets: the menu's subscribe entry hidden, the ink length at its maximum, the
 * purchase acknowledged.
 */
package com.android.billingclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zaldelia.ixtafen.custom.canvas.AppTest;
import com.zaldelia.ixtafen.custom.canvas.R;
import com.zaldelia.ixtafen.custom.canvas.config.AdConfig;
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig;
import com.zaldelia.ixtafen.custom.canvas.ui.home.MainActivity;
import com.zaldelia.ixtafen.custom.canvas.ui.sub.SubActivity;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;

/**
 * The start-up subscription check and the restore of the subscription page with a purchase the store owns: the
 * billing stand-in's owned purchases can only be set from this package.
 */
public class MainActivitySubscriptionTest extends AppTest {

    @After
    public void forgetPurchases() {
        // The list is static, so without this one test's purchases would still be owned in the
        // next.
        BillingClient.OWNED_PURCHASES.clear();
    }

    private static void own(String product, int state) throws JSONException {
        // The JSON is built by hand and unacknowledged, so a test can see the app acknowledge it;
        // the tests treat state 1 as paid and 4 as pending.
        BillingClient.OWNED_PURCHASES.add(new Purchase("{\"productId\":\"" + product + "\",\"purchaseToken\":\"t-"
                + product + "\",\"purchaseState\":" + state + ",\"acknowledged\":false}", ""));
    }

    @Test
    public void startUpCheckSubscribesAnOwnedPaidSubscriptionAndAcknowledgesIt() throws JSONException {
        own("monthly", 1);
        MainActivity main = launchMain();
        waitFor("the subscription check", 10_000, () -> AdConfig.INSTANCE.getIS_SUBSCRIBE().getValue());
        runFor(100);
        assertEquals(View.GONE, main.findViewById(R.id.ll_left_menu).findViewById(R.id.tv_sub).getVisibility());
        assertEquals(SPConfig.INSTANCE.getMaxInk(), (long) SPConfig.INSTANCE.getGET_INK_LENGTH().getValue());
        assertTrue(BillingClient.OWNED_PURCHASES.get(0).isAcknowledged());
    }

    @Test
    public void aPendingPurchaseDoesNotSubscribeButRestoringAPaidOneDoes() throws JSONException {
        own("weekly", 4);
        MainActivity main = launchMain();
        // A fixed wait rather than waitFor, since the flag must stay false.
        runFor(300);
        assertFalse(AdConfig.INSTANCE.getIS_SUBSCRIBE().getValue());

        // Clearing after start-up leaves the yearly purchase to be found only by the restore.
        BillingClient.OWNED_PURCHASES.clear();
        own("yearly", 1);
        SubActivity sub = start(SubActivity.class, null);
        sub.findViewById(R.id.atv_re_sub).performClick();
        waitFor("the restore", 10_000, () -> AdConfig.INSTANCE.getIS_SUBSCRIBE().getValue());
        assertTrue(AdConfig.INSTANCE.getIS_USE_SUB().getValue());
        assertTrue(sub.isFinishing());
        runFor(100);
        assertEquals(View.GONE, main.findViewById(R.id.ll_left_menu).findViewById(R.id.tv_sub).getVisibility());
    }
}
