/*
 * Checks SketchFcmService. Actions by another account on the user's work are turned by the server
 * into pushes, which LocalPushDelivery hands to the service. The service stores each message in
 * MsgSQLHelper, shows a single notification unless a notice switch in SPConfig silences its type,
 * and sets the unread flags that drive the red dots. The first test runs the whole path, so the
 * token upload must finish before the actions happen. The other tests call onNewToken or
 * onMessageReceived directly with RemoteMessage maps. notifications reads the system
 * NotificationManager whose Robolectric shadow lists what was posted.
 */
package com.zaldelia.ixtafen.custom.canvas.service

import android.app.NotificationManager
import android.content.Context
import android.view.View
import com.google.firebase.messaging.LocalPushDelivery
import com.google.firebase.messaging.RemoteMessage
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.ServerAccount
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.database.dao.MsgSQLHelper
import com.zaldelia.ixtafen.custom.canvas.ui.home.MainActivity
import com.zaldelia.ixtafen.custom.canvas.ui.msg.MsgActivity
import okhttp3.FormBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** What others do to the user's work reaches the app as pushes of the server replacement. */
class SketchFcmServiceTest : AppTest() {

    private val notifications get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Test
    fun pushesOfOthersAreStoredNotifiedAndShowTheUnreadDot() {
        val main = launchMain()
        signIn("ann@localhost", "Ann")
        waitFor("the push token upload") { !SPConfig.GET_FCM_TOKEN.value.isNullOrEmpty() }
        val ann = ServerAccount("ann@localhost", "Ann")
        // The server account with the signed-in email resolves to the same uid, the one the pushes
        // target.
        assertEquals(myUid, ann.uid)
        val bob = ServerAccount("bob@localhost", "Bob")
        // Six actions but five pushes: the other account's like, star, comment, follow and reply.
        // The user's own comment pushes nothing to them.
        val pid = ann.post()
        bob.like(pid)
        bob.star(pid)
        bob.comment(pid, "nice")
        bob.follow(ann.uid)
        val cid = ann.comment(pid, "thanks")
        // A reply is a comment POST whose replyUid and replyCid name the user's own comment.
        bob.call("POST", "api/comment/$pid?tk=${bob.token}", FormBody.Builder().add("name", "Bob")
            .add("comment", "welcome").add("replyUid", ann.uid).add("replyCid", cid).build())
        // No dot before delivery, so the later VISIBLE is caused by the pushes.
        assertEquals(View.GONE, main.findViewById<View>(R.id.view_msg_point).visibility)

        assertEquals(5, LocalPushDelivery.deliverPending(app).get())
        runFor(100)

        // Reads the stored messages for this uid across the five types. Sorting below makes the
        // check independent of arrival order.
        val stored = MsgSQLHelper.getInstance()
            .getMsgs(myUid, "user_like", "user_star", "user_comment", "user_follow", "user_reply")
        assertEquals(listOf("user_comment", "user_follow", "user_like", "user_reply", "user_star"), stored.map { it.type }.sorted())
        assertTrue(stored.all { it.name == "Bob" && it.targetUid == bob.uid && !it.isRead })
        assertEquals("welcome", stored.single { it.type == "user_reply" }.comment)
        assertEquals(pid, stored.single { it.type == "user_like" }.targetPid)
        // one notification, replaced by each new one: the reply came last
        val shown = shadowOf(notifications).allNotifications.single()
        assertEquals(app.getString(R.string.cc_msg_content_reply, "Bob"), shadowOf(shown).contentText)
        // The notification opens MainActivity with service_type "intent_msg" rather than
        // MsgActivity directly.
        val open = shadowOf(shown.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertEquals("intent_msg", open.getStringExtra("service_type"))
        // the unread dots
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.view_msg_point).visibility)
        // The star sets no flag of its own, so only the comment, like and follow flags are
        // checked.
        assertTrue(SPConfig.HAS_NEW_MSG_IN_MSG.value)
        assertTrue(SPConfig.HAS_COMMENT_NEW_MSG.value && SPConfig.HAS_LIKE_NEW_MSG.value && SPConfig.HAS_FOLLOW_NEW_MSG.value)
        // tapping the notification opens the messages
        start(MainActivity::class.java, open)
        assertEquals(MsgActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertFalse(SPConfig.HAS_NEW_MSG.value || SPConfig.HAS_NEW_MSG_IN_MSG.value)
    }

    @Test
    fun aNewTokenReachesTheServerThoughTheServiceStopsAtOnce() {
        signIn()
        val service = Robolectric.buildService(SketchFcmService::class.java).create()
        // The service is destroyed right after onNewToken, yet the upload still finishes and
        // stores the new token.
        service.get().onNewToken("new-token")
        service.destroy()
        waitFor("the new token uploaded") { SPConfig.GET_FCM_TOKEN.value == "new-token" }
    }

    @Test
    fun noticeSwitchesChooseWhichPushesNotifyAndAllValidOnesAreStored() {
        val service = Robolectric.buildService(SketchFcmService::class.java).create().get()
        // Sends one complete message, reports whether any notification was posted, then cancels
        // all so each call starts with none.
        fun notifies(type: String): Boolean {
            service.onMessageReceived(RemoteMessage(mapOf("type" to type, "name" to "Bob", "targetUid" to "b",
                "targetPid" to "p", "imageId" to "i", "comment" to "c", "info" to "posts", "timestamp" to "1")))
            val shown = shadowOf(notifications).allNotifications.isNotEmpty()
            notifications.cancelAll()
            return shown
        }
        val types = listOf("user_comment", "user_reply", "user_follow", "user_like", "user_star", "sys_report")

        // Order as in types. With every switch on, only user_star never notifies.
        assertEquals(listOf(true, true, true, true, false, true), types.map { notifies(it) })
        // The comment switch silences comment, reply and follow; like and sys_report still notify.
        SPConfig.IS_OPEN_NOTICE_COMMENT.value = false
        assertEquals(listOf(false, false, false, true, false, true), types.map { notifies(it) })
        SPConfig.IS_OPEN_NOTICE_LIKE.value = false
        assertEquals(listOf(false, false, false, false, false, true), types.map { notifies(it) })
        // With the system switch also off, no type notifies.
        SPConfig.IS_OPEN_NOTICE_SYSTEM.value = false
        assertEquals(listOf(false, false, false, false, false, false), types.map { notifies(it) })
        // stored whether notified or not; an unknown type is dropped
        assertFalse(notifies("user_unknown"))
        // Four rounds of user_comment left four rows, notified or not. The unknown type was never
        // stored.
        assertEquals(4, MsgSQLHelper.getInstance().getMsgs("", "user_comment").size)
        assertEquals(4, MsgSQLHelper.getInstance().getMsgs("", "sys_report").size)
        assertEquals(0, MsgSQLHelper.getInstance().getMsgs("", "user_unknown").size)
    }

    @Test
    fun aStarSetsNoUnreadFlagWhileTheOthersSetTheirOwn() {
        val service = Robolectric.buildService(SketchFcmService::class.java).create().get()
        // Only type, name, targetUid and timestamp are sent; flags are set even without the other
        // fields.
        fun push(type: String) = service.onMessageReceived(RemoteMessage(mapOf("type" to type, "name" to "Bob",
            "targetUid" to "b", "timestamp" to "1")))
        push("user_star")
        // A star leaves both general unread flags unset.
        assertFalse(SPConfig.HAS_NEW_MSG.value || SPConfig.HAS_NEW_MSG_IN_MSG.value)
        push("user_reply")
        // A reply sets the comment flag and both general flags, and no like, follow or system
        // flag.
        assertTrue(SPConfig.HAS_COMMENT_NEW_MSG.value && SPConfig.HAS_NEW_MSG.value && SPConfig.HAS_NEW_MSG_IN_MSG.value)
        assertFalse(SPConfig.HAS_LIKE_NEW_MSG.value || SPConfig.HAS_FOLLOW_NEW_MSG.value || SPConfig.HAS_SYSTEM_NEW_MSG.value)
        push("sys_report")
        assertTrue(SPConfig.HAS_SYSTEM_NEW_MSG.value)
        push("user_like")
        assertTrue(SPConfig.HAS_LIKE_NEW_MSG.value)
        // A like sets only its own flag; the follow flag is still off.
        assertFalse(SPConfig.HAS_FOLLOW_NEW_MSG.value)
    }
}
