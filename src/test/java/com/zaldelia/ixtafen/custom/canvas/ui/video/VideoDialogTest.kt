/*
 * Drives the app on a landscape pad-sized screen, where a work opens as a VideoDialog over the
 * main screen and its comments and reports open as further dialogs, with their menus as popup
 * windows. Another account posts a work and comments on it before sign-in. The test then taps the
 * first work of the first topic row, reports the work, posts a comment and reports the other
 * account's comment, and finally closes both dialogs. Each step first waits for the dialog it
 * needs to be topmost. Each server round trip runs inside behindAWaitingDialog, and the results
 * are read back from the backend under its lock.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.video

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.ServerAccount
import com.zaldelia.ixtafen.custom.canvas.ui.comment.CommentDialog
import com.zaldelia.ixtafen.custom.canvas.ui.report.ReportDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** On a pad the work, its comments and the report are dialogs over the main screen, their menus popups. */
@Config(qualifiers = "w1280dp-h800dp-land")
class VideoDialogTest : AppTest() {

    @Test
    fun onAPadTheWorkItsCommentsAndReportsAreDialogs() {
        // The post and its comment are made before sign-in, so the first topic row holds this work
        // and its comment list starts with exactly one entry.
        val bob = ServerAccount("bob@localhost", "Bob")
        val pid = bob.post()
        val cid = bob.comment(pid, "nice")
        signIn()
        val main = launchMain()
        val topics = main.findViewById<RecyclerView>(R.id.rv_topic)
        passTime("the works of the first topic") {
            (topics.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<RecyclerView>(R.id.rv)?.childCount ?: 0) > 0
        }
        topics.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.rv).getChildAt(0).performClick()
        passTime("the work") { (shownDialog() as? VideoDialog)?.findViewById<TextView>(R.id.tv_name)?.text == "Bob" }
        val work = shownDialog() as VideoDialog
        passTime("the next work to be allowed") { VideoShow.isCanShowNext }

        // report the work from its menu
        work.findViewById<View>(R.id.iv_more).performClick()
        // The menu is a popup window, not part of the dialog, so its report row is found through
        // the application shadow's latest popup.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.ll_report).performClick()
        passTime("the report") { shownDialog() is ReportDialog }
        val report = shownDialog()!!
        report.findViewById<ViewGroup>(R.id.ll_reason).getChildAt(0).performClick()
        behindAWaitingDialog {
            report.findViewById<View>(R.id.tv_report).performClick()
            awaitServer("the report") { reports().isNotEmpty() }
            // The identity check means the report dialog is gone and the work dialog is topmost
            // again, not just some dialog.
            passTime("the report to close") { shownDialog() === work }
        }
        // reports() strips createdAt, so the map compares exactly; a work's report carries uid,
        // reason and pid but no cid.
        assertEquals(listOf(mapOf("uid" to myUid, "reason" to "spam", "pid" to pid)), reports())

        // the comments: post one, and report Bob's from its menu
        work.findViewById<View>(R.id.ll_reply).performClick()
        passTime("the comments") { (shownDialog() as? CommentDialog)?.findViewById<RecyclerView>(R.id.rv)?.childCount == 1 }
        val comments = shownDialog() as CommentDialog
        comments.findViewById<EditText>(R.id.et).setText("hello")
        val list = comments.findViewById<RecyclerView>(R.id.rv)
        behindAWaitingDialog {
            comments.findViewById<View>(R.id.iv_send).performClick()
            awaitServer("the comment") { comments(pid).size == 2 }
            passTime("the comment in the list") { list.childCount == 2 && shownDialog() === comments }
        }
        // The newly sent "hello" takes row 0, so row 1 is the other account's comment, which the
        // report dialog then quotes as "Bob:nice".
        list.getChildAt(1).findViewById<View>(R.id.iv_more).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.ll_report).performClick()
        passTime("the comment's report") { shownDialog() is ReportDialog }
        assertEquals("Bob:nice", shownDialog()!!.findViewById<TextView>(R.id.tv_content).text.toString())
        shownDialog()!!.findViewById<ViewGroup>(R.id.ll_reason).getChildAt(2).performClick()
        behindAWaitingDialog {
            shownDialog()!!.findViewById<View>(R.id.tv_report).performClick()
            awaitServer("the comment's report") { reports().size == 2 }
            passTime("the report to close") { shownDialog() === comments }
        }
        // A comment's report differs from a work's only by adding the comment's cid.
        assertEquals(mapOf("uid" to myUid, "reason" to "hate_speech", "pid" to pid, "cid" to cid), reports().last())

        // closing the comments, then the work
        comments.findViewById<View>(R.id.iv_break).performClick()
        passTime("the comments to close") { shownDialog() === work }
        work.findViewById<View>(R.id.iv_close).performClick()
        passTime("the work to close") { shownDialog() == null }
        assertTrue(VideoShow.isCanShowNext)
    }

    @Suppress("UNCHECKED_CAST")
    private fun comments(pid: String) =
        (synchronized(server.backend) { server.backend.workDetails(pid) }.result as Map<String, Any>)["comments"] as List<*>

    /**
     * The backend is read under its own lock because the server answers requests on another
     * thread.
     */
    private fun reports() = synchronized(server.backend) { server.backend.reportList() }.map { it - "createdAt" }
}
