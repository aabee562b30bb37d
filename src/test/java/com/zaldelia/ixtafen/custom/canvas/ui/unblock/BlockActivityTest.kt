/*
 * Drives blocking against the test server. Bob posts a work, and the work is opened from the
 * topics list. Bob is blocked through the work page's more menu or through his home page.
 * blocked() reads the server's block list back after each step. The first test then opens the
 * block list screen and unblocks Bob with his row's delete icon. The second test shows that the
 * home page's block entry sends a signed-out user to log in first, and that after signing in the
 * same taps reach the confirmation.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.unblock

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.ServerAccount
import com.zaldelia.ixtafen.custom.canvas.ui.login.LoginActivity
import com.zaldelia.ixtafen.custom.canvas.ui.personal.HomePageActivity
import com.zaldelia.ixtafen.custom.canvas.ui.video.clickInDialog
import com.zaldelia.ixtafen.custom.canvas.ui.video.openWorkFromTopics
import com.zaldelia.ixtafen.custom.canvas.ui.video.passTime
import com.zaldelia.ixtafen.custom.canvas.ui.video.shownDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Blocking a work's author from the work or their home page, the block list, and unblocking. */
class BlockActivityTest : AppTest() {

    /**
     * Bob's account on the test server: its post() makes the work the tests open, and its uid is
     * what the block list must hold.
     */
    private val bob = ServerAccount("bob@localhost", "Bob")

    @Test
    fun blockTheAuthorFromAWorkThenUnblockFromTheList() {
        // The work has to exist on the server before the topics list is opened, or there is
        // nothing to open.
        bob.post()
        signIn()
        val video = openWorkFromTopics()
        // Waiting for Bob's name means the more menu is used on a page whose details have come
        // back from the server.
        passTime("the details") { video.findViewById<TextView>(R.id.tv_name).text == "Bob" }
        video.findViewById<View>(R.id.iv_more).performClick()
        // The menu's block entry, then the top button of the dialog it leads to.
        clickInDialog(R.id.ll_unblock)
        clickInDialog(R.id.tv_top_btn)
        // The success tip is what the test waits on before it reads the server's block list.
        passTime("the blocked tip") { shownDialog()?.findViewById<TextView>(R.id.tv_content)?.text == app.getString(R.string.cc_finish_block) }
        // Exactly Bob's uid, once: a missing block or a duplicate row would both fail here.
        assertEquals(listOf(bob.uid), blocked())
        video.finish()

        // The finished work page still serves as the context that opens the block list, and
        // startNext() takes the screen that open() started.
        BlockActivity.open(video)
        val page = startNext() as BlockActivity
        val list = page.findViewById<RecyclerView>(R.id.rv_block)
        // One row is expected, as Bob is the only blocked account.
        passTime("the block list") { list.childCount == 1 }
        assertEquals("Bob", list.getChildAt(0).findViewById<TextView>(R.id.tv_name).text.toString())
        // The row's delete icon unblocks. The adapter empties once the answer arrives, and the
        // server read below confirms it.
        list.getChildAt(0).findViewById<View>(R.id.iv_delete).performClick()
        passTime("the unblock") { list.adapter!!.itemCount == 0 }
        assertEquals(emptyList<String>(), blocked())
        // With nothing blocked, the tip shows the empty-list text.
        assertEquals(app.getString(R.string.cc_not_black_list), page.findViewById<TextView>(R.id.tv_tip).text.toString())
    }

    @Test
    fun blockFromTheHomePageAsksForALoginFirst() {
        // No signIn() here, so the work and Bob's home page are opened signed out.
        bob.post()
        val video = openWorkFromTopics()
        passTime("the details") { video.findViewById<TextView>(R.id.tv_name).text == "Bob" }
        // Tapping the author's name opens his home page.
        video.findViewById<View>(R.id.tv_name).performClick()
        val home = startNext() as HomePageActivity
        passTime("the profile") { home.findViewById<View>(R.id.iv_unblock).isShown }

        home.findViewById<View>(R.id.iv_unblock).performClick()
        clickInDialog(R.id.ll_unblock)
        // Signed out, the block entry starts the login screen instead of going on to the
        // confirmation.
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // The menu must be gone before the second attempt opens it again.
        passTime("the menu to close") { shownDialog() == null }

        signIn()
        home.findViewById<View>(R.id.iv_unblock).performClick()
        clickInDialog(R.id.ll_unblock)
        clickInDialog(R.id.tv_top_btn)
        passTime("the blocked tip") { shownDialog()?.findViewById<TextView>(R.id.tv_content)?.text == app.getString(R.string.cc_finish_block) }
        assertEquals(listOf(bob.uid), blocked())
    }

    /** The uids the signed-in user has blocked, as the server holds them. */
    private fun blocked(): List<String> = synchronized(server.backend) {
        // Read under the backend's lock, as every direct read of the backend in these tests is.
        // The token is Ann's, so this matches the app's list only while Ann is the one signed in;
        // only each row's uid is kept.
        @Suppress("UNCHECKED_CAST")
        (server.backend.blockList(ServerAccount("ann@localhost", "Ann").token).result as List<Map<String, Any>>).map { it["uid"] as String }
    }
}
