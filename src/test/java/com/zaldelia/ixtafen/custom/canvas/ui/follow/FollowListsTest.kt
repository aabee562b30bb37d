/*
 * Checks the followers and following lists reached from the Mine tab and from another user's page.
 * The accounts are given a fixed follow graph on the test server before sign-in. Each follow or
 * unfollow made in the UI is confirmed by polling the server through uids. rows waits until a list
 * has the expected number of rows and its last row is bound, so row can read any of them. A second
 * test opens a following list with the server down and checks that retrying offers another retry
 * after a second failure.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.follow

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.ServerAccount
import com.zaldelia.ixtafen.custom.canvas.ui.mine.MineFragment
import com.zaldelia.ixtafen.custom.canvas.ui.personal.HomePageActivity
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class FollowListsTest : AppTest() {

    private val me = ServerAccount("ann@localhost", "Ann")
    private val bob = ServerAccount("bob@localhost", "Bob")
    private val carl = ServerAccount("carl@localhost", "Carl")

    /**
     * Asks the server, as Ann, for api/route/uid and keeps the uid field of each entry, in the
     * server's order.
     */
    private fun uids(route: String, uid: String): List<String> =
        JSONArray(me.call("GET", "api/$route/$uid")).let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("uid") } }

    private fun rows(activity: Activity, id: Int, count: Int): RecyclerView {
        val list = activity.findViewById<RecyclerView>(id)
        // The count alone can be reached before the rows are bound, so the last position's view
        // holder must also exist.
        waitFor("$count rows") { list.adapter!!.itemCount == count && list.findViewHolderForAdapterPosition(count - 1) != null }
        return list
    }

    /**
     * The !! throws when the row has no view holder, which rows rules out for positions below
     * count.
     */
    private fun RecyclerView.row(i: Int): View = findViewHolderForAdapterPosition(i)!!.itemView

    @Test
    fun followersAndFollowingOfMeAndOfAnother() {
        // In the follow graph set up here, Ann follows Bob; Carl and Bob follow Ann; Bob follows
        // Carl.
        me.putProfile("name" to "Ann")
        bob.putProfile("bio" to "Bob's bio")
        carl.putProfile("name" to "Carl")
        me.follow(bob.uid)
        carl.follow(me.uid)
        bob.follow(carl.uid)
        bob.follow(me.uid)
        signIn()
        val main = launchMain()
        main.findViewById<View>(R.id.rl_main_four).performClick()

        // my followers: Bob, whom I follow back, and Carl, whom I don't; the button follows Carl at once
        main.findViewById<View>(R.id.ll_follower).performClick()
        val followers = startNext() as FollowerActivity
        val followerRows = rows(followers, R.id.rv_follower, 2)
        assertEquals("Bob", followerRows.row(0).findViewById<TextView>(R.id.tv_name).text.toString())
        // Bob follows Ann and she follows him back, so his row shows the mutual state.
        assertEquals(View.VISIBLE, followerRows.row(0).findViewById<View>(R.id.iv_active_state).visibility)
        assertEquals("Carl", followerRows.row(1).findViewById<TextView>(R.id.tv_name).text.toString())
        val follow = followerRows.row(1).findViewById<View>(R.id.rl_follow)
        assertEquals(View.VISIBLE, follow.visibility)
        // Carl follows Ann but she does not follow him, so his row shows the follow button and not
        // the mutual mark.
        assertEquals(View.VISIBLE, followerRows.row(1).findViewById<View>(R.id.iv_no_active_state).visibility)
        assertEquals(View.INVISIBLE, followerRows.row(1).findViewById<View>(R.id.iv_active_state).visibility)
        follow.performClick()
        waitFor("following Carl") { uids("following", myUid).contains(carl.uid) }
        // the Mine tab's count follows
        val focus = main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single().requireView()
            .findViewById<TextView>(R.id.tv_focus)
        // Ann now follows Bob and Carl, so the Mine tab's count reads 2.
        waitFor("two followed") { focus.text.toString() == "2" }

        // those I follow: Carl, then Bob; unfollowing Bob asks first
        main.findViewById<View>(R.id.ll_focus).performClick()
        val following = startNext() as FollowingActivity
        val followingRows = rows(following, R.id.rv_following, 2)
        assertEquals("Bob", followingRows.row(1).findViewById<TextView>(R.id.tv_name).text.toString())
        // The row shows Bob's bio as its content line.
        assertEquals("Bob's bio", followingRows.row(1).findViewById<TextView>(R.id.tv_content).text.toString())
        followingRows.row(1).findViewById<View>(R.id.rl_follow).performClick()
        waitFor("the question") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The question's top button confirms the unfollow.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_top_btn).performClick()
        waitFor("Bob unfollowed") { !uids("following", myUid).contains(bob.uid) }
        // Only Carl is still followed, so the count drops to 1.
        waitFor("one followed") { focus.text.toString() == "1" }

        // a row opens that user's page, whose lists have no follow buttons
        followingRows.row(0).performClick()
        val carlsPage = startNext() as HomePageActivity
        waitFor("Carl's page") { carlsPage.findViewById<TextView>(R.id.tv_name).text.toString() == "Carl" }
        carlsPage.findViewById<View>(R.id.ll_follower).performClick()
        val carlsFollowers = startNext() as FollowerActivity
        val carlsRows = rows(carlsFollowers, R.id.rv_follower, 2)
        // Carl's followers are Bob, from the setup, and Ann, who followed him above. Their order
        // is not asserted, so they are compared as a set.
        assertEquals(setOf("Ann", "Bob"), (0..1).map { carlsRows.row(it).findViewById<TextView>(R.id.tv_name).text.toString() }.toSet())
        // On another user's lists the follow button stays in the layout but is invisible.
        assertEquals(View.INVISIBLE, carlsRows.row(0).findViewById<View>(R.id.rl_follow).visibility)
        carlsPage.findViewById<View>(R.id.ll_focus).performClick()
        val carlsFollowing = startNext() as FollowingActivity
        // Carl follows only Ann.
        val carlsFollowingRows = rows(carlsFollowing, R.id.rv_following, 1)
        assertEquals("Ann", carlsFollowingRows.row(0).findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals(View.INVISIBLE, carlsFollowingRows.row(0).findViewById<View>(R.id.rl_follow).visibility)
    }

    @Test
    fun aRetryThatFailsAgainOffersRetryAgain() {
        signIn()
        server.stop()
        // Opens Ann's following list directly with the server already stopped, so the first load
        // fails.
        val following = start(FollowingActivity::class.java, Intent().putExtra("uid", myUid))
        val retry = following.findViewById<View>(R.id.tv_btn)
        val tip = following.findViewById<TextView>(R.id.tv_tip)
        waitFor("the retry button") { retry.visibility == View.VISIBLE }
        retry.performClick()
        // The tip leaving the loading text marks the end of the retry. The button showing again
        // proves that the second failure offers another retry.
        waitFor("the failure again") { tip.text.toString() != following.getString(R.string.cc_loading) }
        assertEquals(View.VISIBLE, retry.visibility)
    }
}
