/*
 * Opens the report screen from a work's more menu and from a comment's more menu, then checks what
 * reaches the server's report list. The first test checks three things: the reasons act as a
 * single choice that a second tap clears, and a send with no reason posts nothing. The second test
 * checks the comment line shown at the top and that its report carries the comment's cid. Reports
 * are read back through reports(), which compares them as plain maps.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.report

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.ServerAccount
import com.zaldelia.ixtafen.custom.canvas.ui.comment.Comment
import com.zaldelia.ixtafen.custom.canvas.ui.video.awaitServer
import com.zaldelia.ixtafen.custom.canvas.ui.video.clickInDialog
import com.zaldelia.ixtafen.custom.canvas.ui.video.behindAWaitingDialog
import com.zaldelia.ixtafen.custom.canvas.ui.video.imageRes
import com.zaldelia.ixtafen.custom.canvas.ui.video.openWorkFromTopics
import com.zaldelia.ixtafen.custom.canvas.ui.video.passTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Reporting a work or a comment with one of the reasons; the server holds the report. */
class ReportActivityTest : AppTest() {

    /**
     * Bob owns the work and the comment that get reported. The reports come from the other side.
     */
    private val bob = ServerAccount("bob@localhost", "Bob")

    @Test
    fun reportAWorkWithOneReason() {
        val pid = bob.post()
        signIn()
        val video = openWorkFromTopics()
        passTime("the details") { video.findViewById<TextView>(R.id.tv_name).text == "Bob" }
        video.findViewById<View>(R.id.iv_more).performClick()
        clickInDialog(R.id.ll_report)
        val page = startNext() as ReportActivity
        val reasons = page.findViewById<ViewGroup>(R.id.ll_reason)
        // There are five reasons. The final assertions tie row 1 to "abuse" and row 4 to
        // "offensive".
        assertEquals(5, reasons.childCount)

        // nothing is sent without a reason; one reason at a time, a second tap takes it back
        page.findViewById<View>(R.id.tv_report).performClick()
        reasons.getChildAt(0).performClick()
        reasons.getChildAt(1).performClick()
        assertEquals(listOf(false, true, false, false, false), page.picked())
        reasons.getChildAt(1).performClick()
        assertEquals(listOf(false, false, false, false, false), page.picked())
        page.findViewById<View>(R.id.tv_report).performClick()
        // The condition is true at once. The call only gives any queued send a chance to run
        // before the list is checked for emptiness.
        passTime("a while") { true }
        assertEquals(emptyList<Any>(), reports())

        reasons.getChildAt(1).performClick()
        behindAWaitingDialog {
            page.findViewById<View>(R.id.tv_report).performClick()
            awaitServer("the report") { reports().isNotEmpty() }
            passTime("the report screen to close") { page.isFinishing }
        }
        // A work report holds the signed-in user's uid, the reason "abuse" from row 1 and the
        // work's pid, with no cid.
        assertEquals(listOf(mapOf("uid" to myUid, "reason" to "abuse", "pid" to pid)), reports())
    }

    @Test
    fun reportACommentShowsItAndSendsItsCid() {
        val pid = bob.post()
        val cid = bob.comment(pid, "nice")
        Comment.open(start(Activity::class.java), false, pid)
        val comments = startNext()
        val list = comments.findViewById<RecyclerView>(R.id.rv)
        passTime("the comments") { list.childCount == 1 }
        list.getChildAt(0).findViewById<View>(R.id.iv_more).performClick()
        clickInDialog(R.id.ll_report)
        val page = startNext() as ReportActivity
        assertEquals("Bob:nice", page.findViewById<TextView>(R.id.tv_content).text.toString())
        assertTrue(page.findViewById<View>(R.id.rl_top).isShown)

        page.findViewById<ViewGroup>(R.id.ll_reason).getChildAt(4).performClick()
        behindAWaitingDialog {
            page.findViewById<View>(R.id.tv_report).performClick()
            awaitServer("the report") { reports().isNotEmpty() }
            passTime("the report screen to close") { page.isFinishing }
        }
        // This test never signs in, and the expected map has no uid key. Instead it has the
        // comment's cid beside the pid.
        assertEquals(listOf(mapOf("reason" to "offensive", "pid" to pid, "cid" to cid)), reports())
    }

    /**
     * Counts a row as picked when its option icon is ic_tag_complete and returns the answers in
     * row order. For example, after row 1 is tapped once the result is [false, true, false, false,
     * false].
     */
    private fun ReportActivity.picked(): List<Boolean> {
        val reasons = findViewById<ViewGroup>(R.id.ll_reason)
        return (0 until reasons.childCount).map {
            reasons.getChildAt(it).findViewById<ImageView>(R.id.iv_option).imageRes == R.drawable.ic_tag_complete
        }
    }

    /**
     * Reads the backend list under the backend's own lock, since another thread may be writing to
     * it. It drops createdAt, which differs on every run, so the maps compare by value.
     */
    private fun reports() = synchronized(server.backend) { server.backend.reportList() }.map { it - "createdAt" }
}
