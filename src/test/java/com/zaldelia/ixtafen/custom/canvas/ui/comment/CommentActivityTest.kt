/*
 * Exercises CommentActivity against the server run by the test base. The server's stored comments
 * are read straight from server.backend and taken as the truth. The screen is read through rows(),
 * which gives each visible row as "name:text". The helpers from the video tests do the waiting.
 * passTime waits on the screen, awaitServer waits on the backend, and behindAWaitingDialog wraps a
 * send or delete whose waiting dialog is shown while the server works. Comments are created
 * through ServerAccount before signing in, so the first list load already holds them.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.comment

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.ServerAccount
import com.zaldelia.ixtafen.custom.canvas.ui.video.awaitServer
import com.zaldelia.ixtafen.custom.canvas.ui.video.clickInDialog
import com.zaldelia.ixtafen.custom.canvas.ui.video.behindAWaitingDialog
import com.zaldelia.ixtafen.custom.canvas.ui.video.openWorkFromTopics
import com.zaldelia.ixtafen.custom.canvas.ui.video.passTime
import com.zaldelia.ixtafen.custom.canvas.ui.video.shownDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The comments of a work: the list, posting, replying, deleting one's own, and the rules a post passes. The
 * one-a-minute limit reads the wall clock (System.currentTimeMillis), which Robolectric fakes only in a sandbox of its
 * own, so the minute's end is not driven here: a reply is sent from the comment screen opened anew, as the limit is
 * the screen's.
 */
class CommentActivityTest : AppTest() {

    /**
     * The author of the work being commented on, whose comment is the one replied to.
     */
    private val bob = ServerAccount("bob@localhost", "Bob")

    @Test
    fun commentsListPostReplyAndDeleteOwn() {
        val pid = bob.post()
        val bobsCid = bob.comment(pid, "nice")
        signIn("ann@localhost", "Ann")
        val video = openWorkFromTopics()
        // The work page must show its details before the comment entry is tapped.
        passTime("the details") { video.findViewById<TextView>(R.id.tv_name).text == "Bob" }
        video.findViewById<View>(R.id.ll_reply).performClick()
        // startNext gives the screen the tap started.
        val page = startNext() as CommentActivity
        passTime("the comments") { page.rows() == listOf("Bob:nice") }

        behindAWaitingDialog {
            send(page, "hello")
            awaitServer("the comment") { comments(pid).size == 2 }
            // The list puts the newest comment first, the reverse of the server's stored order.
            passTime("the comment in the list") { page.rows() == listOf("Ann:hello", "Bob:nice") }
        }
        // Plain comments carry no replyUid; the server keeps them oldest first.
        assertEquals(listOf("nice" to null, "hello" to null), comments(pid).map { it["comment"] to it["replyUid"] })
        // A successful send clears the input.
        assertEquals("", page.input.text.toString())

        // a reply, from the comments opened again: "@name" before the text, the replied comment's uid and cid to the server
        page.findViewById<View>(R.id.iv_close).performClick()
        // Waits until the closed screen is finishing and no dialog is left, so the reopened screen
        // starts clean.
        passTime("the comments to close") { page.isFinishing && shownDialog() == null }
        video.findViewById<View>(R.id.ll_reply).performClick()
        val again = startNext() as CommentActivity
        passTime("the comments") { again.rows() == listOf("Ann:hello", "Bob:nice") }
        // Row 1 is the author's older comment; row 0 is the user's own.
        again.moreOf(1).performClick()
        clickInDialog(R.id.ll_reply)
        // Choosing reply fills the input with the reply prefix for the author's name.
        assertTrue(again.input.text.startsWith(app.getString(R.string.cc_reply_symbol, "Bob")))
        behindAWaitingDialog {
            send(again, again.input.text.toString() + "thanks")
            awaitServer("the reply") { comments(pid).size == 3 }
            // The new row shows the user, a "Reply @" prefix with the replied name, and ends with
            // the added text.
            passTime("the list") { again.rows().first().let { it.startsWith("Ann:Reply @Bob:") && it.endsWith(" thanks") } }
        }
        val reply = comments(pid).last()
        // The server gets the text (compared trimmed) with the replied comment's uid and cid from
        // bob.comment.
        assertEquals(listOf("thanks", bob.uid, bobsCid), listOf((reply["comment"] as String).trim(), reply["replyUid"], reply["replyCid"]))

        // one's own comment offers delete (and no reply or report)
        again.moreOf(0).performClick()
        passTime("the comment menu") { shownDialog()?.findViewById<View>(R.id.ll_delete)?.isShown == true }
        assertEquals(View.GONE, shownDialog()!!.findViewById<View>(R.id.ll_report).visibility)
        behindAWaitingDialog {
            clickInDialog(R.id.ll_delete)
            awaitServer("the delete") { comments(pid).size == 2 }
            passTime("the list") { again.rows().size == 2 }
        }
        // Only the author's comment and the reply remain, and the author's is the second row.
        assertEquals("Bob:nice", again.rows()[1])
    }

    @Test
    fun aSecondCommentWithinAMinuteIsRefusedWithItsTip() {
        val pid = bob.post()
        signIn()
        val page = openComments(pid)
        behindAWaitingDialog {
            send(page, "one")
            awaitServer("the first comment") { comments(pid).size == 1 }
            passTime("the waiting dialog to close") { shownDialog() == null }
        }

        // The second send within the minute is refused with the frequency tip. The server still
        // holds one comment, and the input keeps the text.
        send(page, "two")
        passTime("the tip") { shownDialog()?.findViewById<TextView>(R.id.tv_content)?.text == app.getString(R.string.cc_comment_frequent_tip) }
        shownDialog()!!.findViewById<View>(R.id.tv_btm_btn).performClick()
        passTime("the tip to close") { shownDialog() == null }
        assertEquals(1, comments(pid).size)
        assertEquals("two", page.input.text.toString())
    }

    @Test
    fun aListedWordIsRefusedWithTheDirtyWordTip() {
        val pid = bob.post()
        signIn()
        val page = openComments(pid)
        // A text holding a listed word is refused before anything reaches the server.
        send(page, "you idiot")
        passTime("the tip") { shownDialog()?.findViewById<TextView>(R.id.tv_content)?.text == app.getString(R.string.cc_dirty_word_tip) }
        assertEquals(emptyList<Any>(), comments(pid))
        shownDialog()!!.findViewById<View>(R.id.tv_btm_btn).performClick()
        passTime("the tip to close") { shownDialog() == null }

        // Editing the same input to a clean text lets the send through.
        page.input.setText("you genius")
        behindAWaitingDialog {
            page.findViewById<View>(R.id.iv_send).performClick()
            awaitServer("the clean comment") { comments(pid).map { it["comment"] } == listOf("you genius") }
        }
    }

    /** The comment screen as the work page opens it on a phone. */
    private fun openComments(pid: String): CommentActivity {
        // Opens the screen from a bare Activity. It counts as ready once c_loading is GONE,
        // meaning the first load has ended.
        Comment.open(start(Activity::class.java), false, pid)
        return (startNext() as CommentActivity).also { page -> passTime("the comments") { page.findViewById<View>(R.id.c_loading).visibility == View.GONE } }
    }

    private fun send(page: CommentActivity, text: String) {
        page.input.setText(text)
        page.findViewById<View>(R.id.iv_send).performClick()
    }

    private val CommentActivity.input: EditText get() = findViewById(R.id.et)
    private val CommentActivity.list: RecyclerView get() = findViewById(R.id.rv)
    /**
     * Reads only attached child views, so rows() gives the visible rows in screen order, each
     * tv_content text.
     */
    private fun CommentActivity.rows() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_content).text.toString() }
    /**
     * row is a child index, so it counts visible rows from the top.
     */
    private fun CommentActivity.moreOf(row: Int): View = list.getChildAt(row).findViewById(R.id.iv_more)

    /**
     * The backend is read under its own lock because the app's requests reach it from other
     * threads. The map's "comments" list holds each comment as a map of its fields.
     */
    @Suppress("UNCHECKED_CAST")
    private fun comments(pid: String) =
        (synchronized(server.backend) { server.backend.workDetails(pid) }.result as Map<String, Any>)["comments"] as List<Map<String, Any>>
}
