/*
 * Drives the user home page under Robolectric against a local test server. Bob's account is set up
 * through ServerAccount calls first. The page is then reached from the main screen's popular users
 * row or opened directly by uid, and its texts, icon visibility, link intents and follow button
 * are checked. The effect of each follow tap is confirmed on the server, by reading followers and
 * following counts through profileOf rather than from the page. The second test stops the server
 * to make an unfollow fail, so server.start must run before any later profileOf call.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.personal

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.ServerAccount
import com.zaldelia.ixtafen.custom.canvas.ui.home.MainActivity
import com.zaldelia.ixtafen.custom.canvas.ui.video.VideoActivity
import com.zaldelia.ixtafen.custom.canvas.BuildConfig
import com.zaldelia.ixtafen.custom.canvas.ui.login.LoginActivity
import android.app.Activity
import org.robolectric.Shadows.shadowOf
import org.json.JSONObject
import java.net.URI
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class HomePageTest : AppTest() {

    /**
     * The account whose page is opened; profileOf also makes its API calls through it, including
     * reads of the signed-in user's profile.
     */
    private val bob = ServerAccount("bob@localhost", "Bob")

    /**
     * Parses the body of a GET on api/user/<uid>; the tests read followers and following from the
     * result, so a reply that is not JSON throws here.
     */
    private fun profileOf(uid: String) = JSONObject(bob.call("GET", "api/user/$uid"))

    /** From the main screen: Discover, the popular users row, the first user. */
    private fun openFromHotUsers(main: MainActivity): HomePageActivity {
        // Switches to Discover; the popular users list is only looked up after this click.
        main.findViewById<View>(R.id.iv_main_sec).performClick()
        var users: RecyclerView? = null
        // The list may be missing or unloaded at first, so it is fetched again on each check and a
        // missing adapter counts as zero items.
        waitFor("the popular users") {
            users = main.findViewById(R.id.rv_user)
            (users?.adapter?.itemCount ?: 0) > 0
        }
        // The !! fails the test at once if row 0 has no laid-out holder.
        users!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The cast throws if the tap opened some other screen.
        return startNext() as HomePageActivity
    }

    @Test
    fun homePageShowsTheUserAndFollowsAndUnfollows() {
        // Facebook and another link are set and Instagram is left out, so the Facebook and other
        // icons show and the Instagram icon is gone.
        bob.putProfile("bio" to "I draw cats", "facebook" to "bob.fb", "otherSns" to "bob.example")
        // 31 posts is one more than the first page of 30, so loading more adds exactly one.
        repeat(31) { bob.post() }
        signIn()
        val page = openFromHotUsers(launchMain())

        val posts = page.findViewById<RecyclerView>(R.id.rv)
        waitFor("the posts") { (posts.adapter?.itemCount ?: 0) > 0 }
        assertEquals("Bob", page.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("31", page.findViewById<TextView>(R.id.tv_issue).text.toString())
        // No one follows Bob yet.
        assertEquals("0", page.findViewById<TextView>(R.id.tv_follower).text.toString())
        assertEquals("I draw cats", page.findViewById<TextView>(R.id.tv_user_des).text.toString())
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.iv_fb).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.iv_ins).visibility)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.iv_other).visibility)
        page.findViewById<View>(R.id.iv_fb).performClick()
        // The handle is put after the Facebook base URL; nextStartedActivity removes the intent it
        // returns, so the next check sees the other link's intent.
        assertEquals("https://www.facebook.com/bob.fb", shadowOf(app).nextStartedActivity.dataString)
        page.findViewById<View>(R.id.iv_other).performClick()
        assertEquals("https://bob.example", shadowOf(app).nextStartedActivity.dataString)
        assertEquals(30, posts.adapter!!.itemCount)
        page.findViewById<SmartRefreshLayout>(R.id.srl).autoLoadMore()
        // autoLoadMore fetches the second page, which holds the single remaining post.
        waitFor("the next page") { posts.adapter!!.itemCount == 31 }
        // a post opens its replay
        posts.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(VideoActivity::class.java, startNext().javaClass)

        // follow at once
        page.findViewById<View>(R.id.rl_follow).performClick()
        // Checked on the server: Bob's followers first, then the signed-in user's following count.
        waitFor("the follow") { profileOf(bob.uid).getInt("followers") == 1 }
        assertEquals(1, profileOf(myUid).getInt("following"))
        // Lets the page settle on the followed state before the next tap.
        runFor(200)

        // unfollow asks first
        page.findViewById<View>(R.id.rl_follow).performClick()
        // Unlike following, unfollowing asks first, and until it is confirmed the server count
        // stays 1.
        waitFor("the question") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(1, profileOf(bob.uid).getInt("followers"))
        // tv_top_btn confirms the unfollow.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_top_btn).performClick()
        waitFor("the unfollow") { profileOf(bob.uid).getInt("followers") == 0 }
        assertEquals(0, profileOf(myUid).getInt("following"))
    }

    /**
     * Waits until the loading view is gone, so the follow state has loaded before any tap.
     */
    private fun open(from: Activity, uid: String): HomePageActivity {
        HomePageActivity.open(from, uid)
        return (startNext() as HomePageActivity).also { page ->
            waitFor("the page") { page.findViewById<View>(R.id.c_loading).visibility == View.GONE }
        }
    }

    @Test
    fun followNeedsSignInIsNotForOneselfAndAFailureKeepsTheState() {
        bob.post()
        // Ann follows Bob before anyone signs in, giving him one follower; the later checks treat
        // that follow as the signed-in user's.
        ServerAccount("ann@localhost", "Ann").follow(bob.uid)

        // signed out: the button asks to sign in
        val main = launchMain()
        open(main, bob.uid).findViewById<View>(R.id.rl_follow).performClick()
        // Signed out, the follow tap starts LoginActivity instead of calling the server.
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        signIn()
        // one's own page: no follow, no block
        val mine = open(main, myUid)
        assertEquals(View.GONE, mine.findViewById<View>(R.id.iv_unblock).visibility)
        mine.findViewById<View>(R.id.rl_follow).performClick()
        waitFor("the notice") {
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content)?.text?.toString() ==
                mine.getString(R.string.cc_not_support_follow_me)
        }
        // Bob's count is unchanged, so the tap on one's own page sent nothing.
        assertEquals(1, profileOf(bob.uid).getInt("followers"))

        // someone I follow shows it; an unfollow that fails leaves me following, so the next tap asks again
        val page = open(main, bob.uid)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ll_active_state).visibility)
        // The not-following layout is made INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, page.findViewById<View>(R.id.ll_no_active_state).visibility)
        // With the server down, the confirmed unfollow request fails.
        server.stop()
        page.findViewById<View>(R.id.rl_follow).performClick()
        waitFor("the question") { ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_top_btn) != null }
        // Kept so that a later question can be told apart from this one by identity.
        val first = ShadowDialog.getLatestDialog()
        first.findViewById<View>(R.id.tv_top_btn).performClick()
        runFor(500)
        // Restarted on the port of BuildConfig.SERVER_URL; profileOf needs the server too.
        server.start(URI(BuildConfig.SERVER_URL).port)
        // The failed request left the follow in place.
        assertEquals(1, profileOf(bob.uid).getInt("followers"))
        page.findViewById<View>(R.id.rl_follow).performClick()
        // A new dialog shows that the page still treats Bob as followed.
        waitFor("the question again") { ShadowDialog.getLatestDialog() !== first }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_top_btn).performClick()
        waitFor("the unfollow") { profileOf(bob.uid).getInt("followers") == 0 }
    }

    @Test
    fun aFollowThatFailsAtOnceShowsNotFollowing() {
        signIn()
        // An empty uid makes the follow fail at once.
        val page = open(launchMain(), "")
        page.findViewById<View>(R.id.rl_follow).performClick()
        runFor(500)
        // After the failure the page shows the not-following layout, and the following layout is
        // INVISIBLE.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ll_no_active_state).visibility)
        assertEquals(View.INVISIBLE, page.findViewById<View>(R.id.ll_active_state).visibility)
    }
}
