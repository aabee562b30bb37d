/*
 * Exercises the main screen's drawer through taps on its entries, then checks what each entry
 * leaves behind. These are stored settings, started intents, delivered pushes and notifications,
 * and ad cards shown. Intents are popped in order with next. advance moves the main looper's clock
 * so that the drawer's animations and delayed work run. The rate-dialog test seeds the stored
 * online time and pauses and resumes the activity, then answers the dialog's stars through their
 * listener. find searches a dialog's view tree by type for views that have no id to look up.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.test.platform.app.InstrumentationRegistry
import android.widget.EditText
import android.widget.RatingBar
import androidx.appcompat.widget.SwitchCompat
import com.google.firebase.messaging.LocalPushDelivery
import com.ixtafen.dialog.rate.IxtafenRateDialog
import com.ixtafen.sdkx.SdkX
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.ServerAccount
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.database.dao.MsgSQLHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The extras of the main screen's drawer. */
class DrawerTest : AppTest() {

    /**
     * Runs everything due on the main looper within the next ms milliseconds.
     */
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Pops the next activity intent that the app started.
     */
    private fun next(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun noticeSwitchesTurnTheNotificationsOfTheirPushesOff() {
        val main = launchMain()
        signIn("ann@localhost", "Ann")
        // Likes and comments arrive as pushes, so the push token must be stored before they are
        // sent.
        waitFor("the push token upload") { !SPConfig.GET_FCM_TOKEN.value.isNullOrEmpty() }
        main.findViewById<View>(R.id.fl_notice).performClick()
        advance(400)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_notice).visibility)
        val like = main.findViewById<SwitchCompat>(R.id.sc_like)
        // Both switches start out checked.
        assertTrue(like.isChecked && main.findViewById<SwitchCompat>(R.id.sc_comment).isChecked)
        like.performClick()
        assertFalse(SPConfig.IS_OPEN_NOTICE_LIKE.value)

        val bob = ServerAccount("bob@localhost", "Bob")
        // A second account object for Ann publishes the post, so Bob's like and comment are
        // addressed to the signed-in user.
        val pid = ServerAccount("ann@localhost", "Ann").post()
        bob.like(pid)
        // deliverPending returns the number of pushes it delivered: here one, the like.
        assertEquals(1, LocalPushDelivery.deliverPending(app).get())
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // With likes switched off, the like raises no notification, but it is still stored as a
        // message in the local database.
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())
        assertEquals(1, MsgSQLHelper.getInstance().getMsgs(myUid, "user_like").size)
        bob.comment(pid, "nice")
        assertEquals(1, LocalPushDelivery.deliverPending(app).get())
        // Comments are still switched on, so the comment push raises the only notification.
        assertEquals(1, shadowOf(notifications).allNotifications.size)
    }

    @Test
    fun feedbackRateLinksAndMoreGames() {
        val main = launchMain()
        // feedback: the form, sent as an e-mail to the app's feedback address
        main.findViewById<View>(R.id.tv_feedback).performClick()
        val form = ShadowDialog.getLatestDialog() as AlertDialog
        // The feedback field is found by type in the dialog's view tree.
        find<EditText>(form.window!!.decorView).setText("hello")
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        runFor(50)
        val mail = next()
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The mail is addressed to the feedback_email string.
        assertEquals(Uri.parse("mailto:" + app.getString(R.string.feelback_email)), mail.data)
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("hello"))

        // rate: the store page
        runFor(200)
        main.findViewById<View>(R.id.tv_fate).performClick()
        val store = next()
        assertEquals(Uri.parse("market://details?id=${app.packageName}"), store.data)
        // Rating from the drawer stores 3 in IS_SHOW_RATE.
        assertEquals(3, SPConfig.IS_SHOW_RATE.value)

        runFor(200)
        main.findViewById<View>(R.id.tv_private_p).performClick()
        assertEquals("https://www.app-studio.example/en/privacy", next().data.toString())
        runFor(200)
        main.findViewById<View>(R.id.tv_terms).performClick()
        assertEquals("https://www.app-studio.example/en/terms", next().data.toString())

        // more games: the ad card of the main scene
        val more = main.findViewById<View>(R.id.tv_more_game)
        assertEquals(View.VISIBLE, more.visibility)
        runFor(200)
        more.performClick()
        // The more-games tap shows an ad card whose area_id is main.
        assertEquals("main", SdkX.shownAdCards.last()["area_id"])
    }

    @Test
    fun rateDialogComesBackAfterTenMinutesOnlineUntilRated() {
        // 11 × 60 × 1000 = 660,000 ms online, past the ten minutes in the test's name.
        SPConfig.ONLINE_SUM_TIME.value = 11 * 60 * 1000L
        val main = launchMain()
        // Launching alone does not show the rate dialog.
        assertFalse(ShadowDialog.getLatestDialog() is IxtafenRateDialog)
        // the user leaves the app and comes back
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main)
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main)
        val rate = ShadowDialog.getLatestDialog() as IxtafenRateDialog
        assertEquals(1, SPConfig.IS_SHOW_RATE_COUNT.value)
        val stars = find<RatingBar>(rate.window!!.decorView)
        // Calls the listener directly with 5 stars, flagged as coming from the user.
        stars.onRatingBarChangeListener.onRatingChanged(stars, 5f, true)
        assertFalse(SPConfig.IS_SHOW_RATE_02.value)
    }

    /**
     * Casts the first view of type T found under view.
     */
    private inline fun <reified T : View> find(view: View): T = T::class.java.cast(find(view, T::class.java))

    /**
     * Depth-first search: the view itself is checked first, then each child in order. It returns
     * the first match, or null if there is none.
     */
    private fun find(view: View, type: Class<out View>): View? = when {
        type.isInstance(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type) }
        else -> null
    }
}
