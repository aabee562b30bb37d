/*
 * Checks the subscription screens against billing where no purchase ever completes. On a phone the
 * drawer entry opens SubActivity, and with a 1280 by 800 landscape configuration it opens
 * SubDialog instead. Both show three prices. Buying or restoring leaves both subscription flags
 * false, and the start-up check clears a subscribed flag saved earlier.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.sub

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.config.AdConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The subscription page (phone) and dialog (pad), against the billing stand-in, where nothing gets paid. */
class SubActivityTest : AppTest() {

    /** The drawer's subscribe entry (the tabs have their own). */
    private fun drawerSub(main: Activity): View = main.findViewById<View>(R.id.ll_left_menu).findViewById(R.id.tv_sub)

    /**
     * Waits until the yearly price contains a dollar sign as the mark that prices have loaded. It
     * then checks all three formatted lines in weekly, monthly, yearly order.
     */
    private fun assertThreePlans(root: View) {
        waitFor("the prices") { root.findViewById<AppCompatTextView>(R.id.tv_price_yearly).text.toString().contains("$") }
        assertEquals(listOf(app.getString(R.string.cc_sub_price_weekly, "$1.99"),
            app.getString(R.string.cc_sub_price_monthly, "$4.99"), app.getString(R.string.cc_sub_price_yearly, "$29.99")),
            listOf(R.id.tv_price_weekly, R.id.tv_price_monthly, R.id.tv_price_yearly)
                .map { root.findViewById<AppCompatTextView>(it).text.toString() })
    }

    @Test
    fun phonePageShowsThePlansAndBuyingOrRestoringEndsUnpaid() {
        val main = launchMain()
        drawerSub(main).performClick()
        val sub = startNext() as SubActivity
        val root = sub.window.decorView
        assertThreePlans(root)

        root.findViewById<View>(R.id.fl_yearly).performClick()
        runFor(200)
        // The purchase attempt sets neither flag and leaves the page open.
        assertFalse(AdConfig.IS_SUBSCRIBE.value || AdConfig.IS_USE_SUB.value)
        assertFalse(sub.isFinishing)
        root.findViewById<View>(R.id.atv_re_sub).performClick()
        // Restoring finds nothing and shows the failure toast, and the drawer still offers
        // subscribing.
        waitFor("the restore answer") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.tip_subscribe_fail), ShadowToast.getTextOfLatestToast())
        assertFalse(AdConfig.IS_SUBSCRIBE.value)
        assertEquals(View.VISIBLE, drawerSub(main).visibility)
        root.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(sub.isFinishing)
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun padDialogShowsThePlansAndBuyingEndsUnpaid() {
        val main = launchMain()
        drawerSub(main).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is SubDialog && dialog.isShowing)
        val root = dialog.window!!.decorView
        assertThreePlans(root)
        root.findViewById<View>(R.id.fl_weekly).performClick()
        runFor(200)
        assertFalse(AdConfig.IS_SUBSCRIBE.value || AdConfig.IS_USE_SUB.value)
        // The dialog stays open after the purchase attempt.
        assertTrue(dialog.isShowing)
    }

    @Test
    fun startUpCheckKeepsTheUnpaidStateAndEndsALapsedSubscription() {
        // subscribed once, the subscription has lapsed: the store owns no purchase for this device
        AdConfig.IS_SUBSCRIBE.value = true
        val main = launchMain()
        waitFor("the subscription check") { !AdConfig.IS_SUBSCRIBE.value }
        runFor(100)
        // Once the flag is cleared, the drawer entry is visible again.
        assertEquals(View.VISIBLE, drawerSub(main).visibility)
    }
}
