package com.zaldelia.ixtafen.custom.canvas.ui.personal

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.ServerAccount
import com.zaldelia.ixtafen.custom.canvas.ui.home.MainActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class HomePageTest : AppTest() {

    private val bob = ServerAccount("bob@localhost", "Bob")

    private fun profileOf(uid: String) = JSONObject(bob.call("GET", "api/user/$uid"))

    /** From the main screen: Discover, the popular users row, the first user. */
    private fun openFromHotUsers(main: MainActivity): HomePageActivity {
        main.findViewById<View>(R.id.iv_main_sec).performClick()
        var users: RecyclerView? = null
        waitFor("the popular users") {
            users = main.findViewById(R.id.rv_user)
            (users?.adapter?.itemCount ?: 0) > 0
        }
        users!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return startNext() as HomePageActivity
    }

    @Test
    fun homePageShowsTheUserAndFollowsAndUnfollows() {
        bob.putProfile("bio" to "I draw cats", "facebook" to "bob.fb", "otherSns" to "bob.example")
        repeat(31) { bob.post() }
        signIn()
        val page = openFromHotUsers(launchMain())

        val posts = page.findViewById<RecyclerView>(R.id.rv)
        waitFor("the posts") { (posts.adapter?.itemCount ?: 0) > 0 }
        assertEquals("Bob", page.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("31", page.findViewById<TextView>(R.id.tv_issue).text.toString())
        assertEquals("0", page.findViewById<TextView>(R.id.tv_follower).text.toString())
        assertEquals("I draw cats", page.findViewById<TextView>(R.id.tv_user_des).text.toString())
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.iv_fb).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.iv_ins).visibility)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.iv_other).visibility)
        assertEquals(30, posts.adapter!!.itemCount)
        page.findViewById<SmartRefreshLayout>(R.id.srl).autoLoadMore()
        waitFor("the next page") { posts.adapter!!.itemCount == 31 }

        // follow at once
        page.findViewById<View>(R.id.rl_follow).performClick()
        waitFor("the follow") { profileOf(bob.uid).getInt("followers") == 1 }
        assertEquals(1, profileOf(myUid).getInt("following"))
        runFor(200)

        // unfollow asks first
        page.findViewById<View>(R.id.rl_follow).performClick()
        waitFor("the question") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(1, profileOf(bob.uid).getInt("followers"))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_top_btn).performClick()
        waitFor("the unfollow") { profileOf(bob.uid).getInt("followers") == 0 }
        assertEquals(0, profileOf(myUid).getInt("following"))
    }
}
