/*
 * Robolectric tests of the Mine tab. One test fills the profile header, counters and draft, post
 * and star lists from server data and a local draft, then drives the unread-message dot with a
 * pushed follow. Another checks the signed-out header and how it fills after sign-in, and a third
 * deletes a post from the my-posts list and confirms the server dropped it. Server data and
 * sign-in are set up before launchMain so the tab loads them on first show. The Mine fragment is
 * found as the single MineFragment in the activity's fragment manager.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.mine

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.LocalPushDelivery
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.ServerAccount
import com.zaldelia.ixtafen.custom.canvas.common.adapter.paper.StandardPagerAdapter
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.database.dao.WorkInfoSQLHelper
import com.zaldelia.ixtafen.custom.canvas.database.model.WorkInfoBean
import com.zaldelia.ixtafen.custom.canvas.ui.msg.MsgActivity
import com.zaldelia.ixtafen.custom.canvas.ui.view.TabPaper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import com.zaldelia.ixtafen.custom.canvas.ui.login.LoginActivity

class MineTest : AppTest() {

    @Test
    fun mineTabShowsMyProfileDraftsPostsStarsAndMessages() {
        val me = ServerAccount("ann@localhost", "Ann")
        val bob = ServerAccount("bob@localhost", "Bob")
        // Only instagram is set, so the Instagram icon shows and the Facebook icon stays hidden.
        me.putProfile("name" to "Ann Artist", "bio" to "Sketches daily", "instagram" to "ann.ig")
        // Two posts of my own give tv_issue 2. Starring Bob's post gives one star, and Bob's
        // follow gives one follower and zero followed.
        repeat(2) { me.post() }
        me.star(bob.post())
        bob.follow(me.uid)
        // The draft is inserted straight into the local database, not through the canvas, and
        // makes the drafts list hold one item.
        WorkInfoSQLHelper.getInstance().insertOrUpWork(WorkInfoBean().apply { workKey = "draft" })
        signIn()
        val main = launchMain()
        main.findViewById<View>(R.id.rl_main_four).performClick()
        val mine = main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single().requireView()
        val name = mine.findViewById<TextView>(R.id.tv_name)
        waitFor("the profile") { name.text.toString() == "Ann Artist" }
        assertEquals("2", mine.findViewById<TextView>(R.id.tv_issue).text.toString())
        assertEquals("1", mine.findViewById<TextView>(R.id.tv_follower).text.toString())
        assertEquals("0", mine.findViewById<TextView>(R.id.tv_focus).text.toString())
        assertEquals("Sketches daily", mine.findViewById<TextView>(R.id.tv_user_des).text.toString())
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.iv_ins).visibility)
        assertEquals(View.GONE, mine.findViewById<View>(R.id.iv_fb).visibility)

        // drafts, my posts, my stars
        val tabs = mine.findViewById<TabLayout>(R.id.tab_layout)
        val pages = mine.findViewById<TabPaper>(R.id.tab_paper)
        // Taps the tab, then polls the pager adapter until the fragment for that position has a
        // view, and returns its rv. Lists may still be loading, so callers wait on their counts.
        fun list(page: Int): RecyclerView {
            tabs.getTabAt(page)!!.view.performClick()
            var fragment: Fragment? = null
            waitFor("page $page") {
                fragment = (pages.adapter as StandardPagerAdapter).getItem(page).takeIf { it.view != null }
                fragment != null
            }
            return fragment!!.requireView().findViewById(R.id.rv)
        }
        assertEquals(1, list(0).adapter!!.itemCount)
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.tv_create_tip).visibility)
        val posts = list(1)
        waitFor("my posts") { posts.adapter!!.itemCount == 2 }
        val stars = list(2)
        waitFor("my stars") { stars.adapter!!.itemCount == 1 }

        // someone else follows me: the messages entry shows the unread dot, and opening it clears the dot
        val dot = mine.findViewById<View>(R.id.view_mine_msg_point)
        assertEquals(View.GONE, dot.visibility)
        // The follow push below can only be delivered after the app's push token reached the
        // server.
        waitFor("the push token upload") { SPConfig.GET_FCM_TOKEN.value != null }
        ServerAccount("carl@localhost", "Carl").follow(me.uid)
        // Delivers the push that Carl's follow queued, which turns on the unread dot.
        LocalPushDelivery.deliverPending(app).get()
        waitFor("the unread dot") { dot.visibility == View.VISIBLE }
        // Opening the messages entry hides the dot, clears HAS_NEW_MSG_IN_MSG, and starts
        // MsgActivity.
        mine.findViewById<View>(R.id.rl_mine_msg).performClick()
        assertEquals(View.GONE, dot.visibility)
        assertFalse(SPConfig.HAS_NEW_MSG_IN_MSG.value)
        assertEquals(MsgActivity::class.java, startNext().javaClass)
    }

    @Test
    fun headerAsksToSignInThenFillsOnSignIn() {
        ServerAccount("ann@localhost", "Ann").putProfile("bio" to "Sketches daily")
        val main = launchMain()
        main.findViewById<View>(R.id.rl_main_four).performClick()
        val mine = main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single().requireView()
        // runFor gives the signed-out header time to settle before its hidden name and follow row
        // are checked.
        runFor(200)
        assertEquals(View.GONE, mine.findViewById<View>(R.id.tv_name).visibility)
        assertEquals(View.GONE, mine.findViewById<View>(R.id.rl_focus_info).visibility)
        val edit = mine.findViewById<TextView>(R.id.tv_edit)
        assertEquals(main.getString(R.string.cc_login), edit.text.toString())
        // Signed out, the edit button reads as the login label and opens LoginActivity.
        edit.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // After signIn the same header fills from the server profile: the bio, the name "Ann", the
        // stored user name, and the edit-info label.
        signIn()
        val bio = mine.findViewById<TextView>(R.id.tv_user_des)
        waitFor("the profile") { bio.text.toString() == "Sketches daily" }
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.tv_name).visibility)
        assertEquals("Ann", mine.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("Ann", SPConfig.GET_USER_NAME.value)
        assertEquals(main.getString(R.string.cc_edit_info), edit.text.toString())
    }

    @Test
    fun deleteAPostFromMyPosts() {
        val me = ServerAccount("ann@localhost", "Ann")
        val kept = me.post()
        val gone = me.post()
        signIn()
        val main = launchMain()
        main.findViewById<View>(R.id.rl_main_four).performClick()
        val mine = main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single().requireView()
        mine.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.view.performClick()
        var found: RecyclerView? = null
        // MyPostFragment lives in MineFragment's child fragment manager. The poll waits for both
        // posts and for position 0 to be laid out, because the more button is read from its view
        // holder.
        waitFor("my posts") {
            found = main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
                .childFragmentManager.fragments.filterIsInstance<MyPostFragment>().singleOrNull()?.view?.findViewById(R.id.rv)
            found?.let { it.adapter!!.itemCount == 2 && it.findViewHolderForAdapterPosition(0) != null } == true
        }
        val posts = found!!

        // the newest first: "more", delete, and confirm
        posts.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_more).performClick()
        waitFor("the menu") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.ll_delete) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_delete).performClick()
        waitFor("the question") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_top_btn) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_top_btn).performClick()
        waitFor("the delete") { posts.adapter!!.itemCount == 1 }
        // The server's post list for this user is read back directly, so the check does not rely
        // on the app's list alone.
        val left = org.json.JSONArray(me.call("GET", "api/user-posts/${me.uid}"))
        assertEquals(1, left.length())
        assertEquals(kept, left.getJSONObject(0).getString("pid"))
        // The two pids differ, so finding kept proves the newer post was the one removed.
        assertTrue(gone != kept)
    }
}
