/*
 * Robolectric tests of the messages screen. Pushes reach the app either from server actions
 * through LocalPushDelivery or through push, which hands a RemoteMessage straight to
 * SketchFcmService. The service stores them per login in MsgSQLHelper, and the comment, like,
 * follower and notice tabs list them. list switches the TabPaper and returns that tab's
 * RecyclerView. rows waits for a row count and returns the laid-out row views. The tests cover
 * listing by type, hiding, the pad menu position, replying, report details, logging out and in
 * again, and refreshing a missing message.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.msg

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.LocalPushDelivery
import com.google.firebase.messaging.RemoteMessage
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.ServerAccount
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.database.dao.MsgSQLHelper
import com.zaldelia.ixtafen.custom.canvas.presenter.LoginControl
import com.zaldelia.ixtafen.custom.canvas.service.SketchFcmService
import com.zaldelia.ixtafen.custom.canvas.ui.msg.reply.ReplyDetailsActivity
import com.zaldelia.ixtafen.custom.canvas.ui.msg.report.MsgSysReportDetailsActivity
import com.zaldelia.ixtafen.custom.canvas.ui.view.TabPaper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The messages screen: the tabs of the stored pushes of the logged-in user, hiding, replying, report details. */
class MsgActivityTest : AppTest() {

    /**
     * Runs the main looper's tasks due within the given milliseconds, so dialog and animation
     * steps finish.
     */
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Sets the pager position directly, then runs the looper briefly so that tab's fragment exists
     * before its rv is read.
     */
    private fun list(msg: MsgActivity, tab: Int): RecyclerView {
        msg.findViewById<TabPaper>(R.id.tab_paper).currentItem = tab
        runFor(50)
        return fragment(msg, tab).requireView().findViewById(R.id.rv)
    }

    /**
     * The tab index maps to the fragment classes in order: 0 comments, 1 likes, 2 followers, 3
     * notices. single throws if no fragment, or more than one, of that class is attached.
     */
    private fun fragment(msg: MsgActivity, tab: Int): Fragment = msg.supportFragmentManager.fragments.single {
        it.javaClass == listOf(MsgCommentFragment::class.java, MsgLikeFragment::class.java,
            MsgFollowerFragment::class.java, MsgNoticeFragment::class.java)[tab]
    }

    /**
     * After the count matches, the extra run lets the rows lay out.
     * findViewHolderForAdapterPosition!! throws for any row still unbound.
     */
    private fun rows(list: RecyclerView, count: Int): List<View> {
        waitFor("$count rows") { list.adapter!!.itemCount == count }
        runFor(50)
        return (0 until count).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /** A push as the server would send it, handed to the app's push service. */
    private fun push(vararg data: Pair<String, String>) =
        Robolectric.buildService(SketchFcmService::class.java).create().get()
            .onMessageReceived(RemoteMessage(mapOf("timestamp" to System.currentTimeMillis().toString(), *data)))

    @Test
    fun eachTabListsTheStoredMessagesOfItsTypes() {
        // Posting, liking, starring, commenting and following as other accounts produce four
        // pushes, as the delivered count shows. The system report is pushed directly.
        val main = launchMain()
        signIn("ann@localhost", "Ann")
        waitFor("the push token upload") { !SPConfig.GET_FCM_TOKEN.value.isNullOrEmpty() }
        val bob = ServerAccount("bob@localhost", "Bob")
        val pid = ServerAccount("ann@localhost", "Ann").post()
        bob.like(pid)
        bob.star(pid)
        bob.comment(pid, "nice")
        bob.follow(myUid)
        assertEquals(4, LocalPushDelivery.deliverPending(app).get())
        push("type" to "sys_report", "info" to "comment", "comment" to "rude", "reason" to "abuse")
        // a notice carries no name
        val notified = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.last()
        assertEquals(app.getString(R.string.cc_msg_content_system), shadowOf(notified).contentText)
        // a message stored for another login is not this user's
        MsgSQLHelper.getInstance().insertOrUpWork(MsgSQLHelper.getInstance().getMsgs(myUid, "user_comment")
            .single().apply { key = "other"; loginUid = "someone else" })

        // from the "my work" tab's messages entry
        main.findViewById<View>(R.id.rl_main_four).performClick()
        runFor(100)
        main.findViewById<View>(R.id.rl_mine_msg).performClick()
        val msg = startNext() as MsgActivity

        val comment = rows(list(msg, 0), 1).single()
        assertEquals("nice", comment.findViewById<AppCompatTextView>(R.id.tv_content).text.toString())
        val like = rows(list(msg, 1), 1).single()
        assertEquals("Bob", like.findViewById<AppCompatTextView>(R.id.tv_name).text.toString())
        assertEquals("Bob", rows(list(msg, 2), 1).single().findViewById<AppCompatTextView>(R.id.tv_name).text.toString())
        val notice = rows(list(msg, 3), 1).single()
        assertEquals(app.getString(R.string.cc_msg_comment_delete_tip),
            notice.findViewById<AppCompatTextView>(R.id.tv_content).text.toString())
        // the new-message dots of the tabs turned to are gone
        assertFalse(SPConfig.HAS_LIKE_NEW_MSG.value || SPConfig.HAS_FOLLOW_NEW_MSG.value || SPConfig.HAS_SYSTEM_NEW_MSG.value)
    }

    @Test
    fun hidingAMessageTakesItOutOfItsTabForGood() {
        signIn("ann@localhost", "Ann")
        // Two likes on the same work from different senders. Either may be the first row, so the
        // check compares names instead of assuming one.
        push("type" to "user_like", "name" to "Bob", "targetUid" to "b", "targetPid" to "p1", "imageId" to "i1")
        push("type" to "user_like", "name" to "Cy", "targetUid" to "c", "targetPid" to "p1", "imageId" to "i1")
        val msg = start(MsgActivity::class.java)
        val likes = list(msg, 1)
        val first = rows(likes, 2)[0]
        val name = first.findViewById<AppCompatTextView>(R.id.tv_name).text.toString()
        first.findViewById<View>(R.id.iv_more).performClick()
        val control = ShadowDialog.getLatestDialog()
        // The reply entry is hidden for likes.
        assertEquals(View.GONE, control.findViewById<View>(R.id.ll_reply).visibility)
        control.findViewById<View>(R.id.ll_hide_this).performClick()
        // The advance lets the hide action finish before the rows are counted. The stored likes
        // must also drop to the remaining one.
        advance(1000)
        val left = rows(likes, 1).single().findViewById<AppCompatTextView>(R.id.tv_name).text.toString()
        assertTrue(left != name)
        waitFor("the hidden state stored") { MsgSQLHelper.getInstance().getMsgs(myUid, "user_like").size == 1 }
        assertEquals(left, MsgSQLHelper.getInstance().getMsgs(myUid, "user_like").single().name)
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun onAPadTheMenuOfALikeIsPlacedByItsOwnHeight() {
        // the login's dialogs close here, on the pad, and not in the next test
        finishProgress("the sign-in") { signIn("ann@localhost", "Ann") }
        // The advance lets the login's progress dialogs close before the push arrives.
        advance(1000)
        push("type" to "user_like", "name" to "Bob", "targetUid" to "b", "targetPid" to "p1", "imageId" to "i1")
        val more = rows(list(start(MsgActivity::class.java), 1), 1).single().findViewById<View>(R.id.iv_more)
        more.performClick()
        runFor(100)
        // On this large landscape configuration the menu is a popup window, not a dialog.
        val menu = shadowOf(app).latestPopupWindow.contentView
        assertEquals(View.GONE, menu.findViewById<View>(R.id.ll_reply).visibility)
        val at = IntArray(2).also { more.getLocationInWindow(it) }
        // The menu's y is the button's top plus its height plus half the difference of the two
        // heights. For example, a top of 100, a button of 40 and a menu of 120 give 100 + 40 + (40
        // - 120) / 2 = 100. Integer division truncates toward zero, so an odd difference of -81
        // counts as -40.
        assertEquals(at[1] + more.height + (more.height - menu.height) / 2, (menu.rootView.layoutParams as WindowManager.LayoutParams).y)
    }

    @Test
    fun replyingFromACommentMessagePostsTheReplyToTheWork() {
        signIn("ann@localhost", "Ann")
        val bob = ServerAccount("bob@localhost", "Bob")
        // The work's text "my cat" is expected as the reply screen's head title, and the comment
        // reads as name:text, "Bob:nice".
        val pid = ServerAccount("ann@localhost", "Ann").post(text = "my cat")
        val cid = bob.comment(pid, "nice")
        push("type" to "user_comment", "name" to "Bob", "targetUid" to bob.uid, "targetPid" to pid,
            "targetCid" to cid, "imageId" to "i", "comment" to "nice")
        val msg = start(MsgActivity::class.java)
        rows(list(msg, 0), 1).single().findViewById<View>(R.id.iv_more).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_reply).performClick()
        val reply = startNext() as ReplyDetailsActivity
        waitFor("the work details") {
            reply.findViewById<AppCompatTextView>(R.id.tv_head_title).text.toString() == "my cat"
        }
        assertEquals("Bob:nice", reply.findViewById<AppCompatTextView>(R.id.tv_content).text.toString())
        @Suppress("UNCHECKED_CAST")
        fun comments() = (server.backend.workDetails(pid).result as Map<String, Any>)["comments"] as List<Map<String, Any>>
        // a reply with a word of the dirty-word list is refused
        reply.findViewById<AppCompatEditText>(R.id.et).setText("you idiot")
        // The refused reply must leave the server with only Bob's comment after 300 ms.
        reply.findViewById<View>(R.id.iv_send).performClick()
        runFor(300)
        assertEquals(1, comments().size)
        reply.findViewById<AppCompatEditText>(R.id.et).setText("thanks")
        reply.findViewById<View>(R.id.iv_send).performClick()
        waitFor("the reply on the server") { comments().size == 2 }
        val answer = comments()[1]
        // The reply stores its text, the signed-in uid, and the uid and cid of the comment it
        // answers.
        assertEquals(listOf("thanks", myUid, bob.uid, cid),
            listOf(answer["comment"], answer["uid"], answer["replyUid"], answer["replyCid"]))
    }

    @Test
    fun aSystemReportOpensItsDetailsAndIsRead() {
        signIn("ann@localhost", "Ann")
        // info "posts" is a report on a work, so the notice shows the work-deleted text, and the
        // details show the post report title and the image.
        push("type" to "sys_report", "info" to "posts", "imageId" to "i", "comment" to "my cat", "reason" to "spam")
        val msg = start(MsgActivity::class.java)
        val notice = rows(list(msg, 3), 1).single()
        assertEquals(app.getString(R.string.cc_msg_work_delete_tip),
            notice.findViewById<AppCompatTextView>(R.id.tv_content).text.toString())
        assertEquals(View.VISIBLE, notice.findViewById<View>(R.id.iv_msg).visibility)
        notice.performClick()
        val details = startNext() as MsgSysReportDetailsActivity
        waitFor("the report") { details.findViewById<AppCompatTextView>(R.id.tv_head_title).text.toString() == "my cat" }
        assertEquals(app.getString(R.string.cc_msg_report_post_title),
            details.findViewById<AppCompatTextView>(R.id.tv_title).text.toString())
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.iv_img).visibility)
        // Opening the details marks the stored report as read, which the test polls for in the
        // database.
        waitFor("the read state") { MsgSQLHelper.getInstance().getMsgs(myUid, "sys_report").single().isRead }
    }

    @Test
    fun loggingOutEmptiesTheTabsAndLoggingInAgainListsTheStoredMessages() {
        signIn("ann@localhost", "Ann")
        push("type" to "user_follow", "name" to "Bob", "targetUid" to "b")
        val msg = start(MsgActivity::class.java)
        val followers = list(msg, 2)
        rows(followers, 1)
        // Logging out empties the follower tab and shows its tip. Signing in as the same user
        // lists the stored message again.
        LoginControl(msg).logOut(msg)
        waitFor("the emptied tab") { followers.adapter!!.itemCount == 0 }
        assertEquals(View.VISIBLE, fragment(msg, 2).requireView().findViewById<View>(R.id.ll_tip).visibility)
        signIn("ann@localhost", "Ann")
        rows(followers, 1)
    }

    @Test
    fun refreshingTheDetailsOfAnUnknownMessageEnds() {
        // The msgKey matches no stored message.
        val reply = start(ReplyDetailsActivity::class.java, Intent().putExtra("msgKey", "missing-key"))
        val srl = reply.findViewById<SmartRefreshLayout>(R.id.srl)
        assertTrue(srl.autoRefresh())
        runFor(1000)
        // SmartRefreshLayout's autoRefresh returns true only from the idle state, so this second
        // true shows the first refresh ended even for an unknown message.
        assertTrue(srl.autoRefresh())
    }
}
