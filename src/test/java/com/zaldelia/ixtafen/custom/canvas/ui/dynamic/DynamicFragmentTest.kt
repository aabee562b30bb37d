/*
 * Checks the community tab that DynamicFragment shows behind iv_main_three. Its list puts a row of
 * followed users at position 0, then the followed users' works, newest first. Tapping a user
 * toggles a filter to that user's works, and the last tile of the users row opens
 * FollowingActivity. When logged out, when a load fails or when nothing is followed, the tab shows
 * the tv_tip text and one tv_btn whose action differs by case. Works and follows are set up
 * through ServerAccount before signing in, so the first feed load sees them.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.dynamic

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.BuildConfig
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.ServerAccount
import com.zaldelia.ixtafen.custom.canvas.ui.follow.FollowingActivity
import com.zaldelia.ixtafen.custom.canvas.ui.home.MainActivity
import com.zaldelia.ixtafen.custom.canvas.ui.login.LoginActivity
import com.zaldelia.ixtafen.custom.canvas.ui.view.TabPaper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.URI

/** The community tab. */
class DynamicFragmentTest : AppTest() {

    /**
     * me is the signed-in account. The others post works, and only those me follows reach the
     * feed.
     */
    private val me = ServerAccount("me@localhost", "Me")
    private val ann = ServerAccount("ann@localhost", "Ann")
    private val bob = ServerAccount("bob@localhost", "Bob")
    private val carl = ServerAccount("carl@localhost", "Carl")

    /**
     * Opens the tab and returns the fragment's view once it is resumed, launching the main screen
     * unless one is given.
     */
    private fun community(main: MainActivity = launchMain()): View {
        main.findViewById<View>(R.id.iv_main_three).performClick()
        val page = fragmentOf(main, DynamicFragment::class.java)
        waitFor("the community tab") { page.isResumed }
        return page.requireView()
    }

    @Test
    fun feedShowsTheFollowedUsersWorksAndFiltersByOne() {
        // The unfollowed account's work is left out, so the feed is the users row plus three
        // works: four items.
        val a1 = ann.post()
        val b1 = bob.post()
        val a2 = ann.post()
        carl.post()
        me.follow(ann.uid)
        me.follow(bob.uid)
        signIn(me.email, me.name)

        val feed = community().findViewById<RecyclerView>(R.id.rv)
        // the followed users' row, then their works, newest first
        waitFor("the feed") { feed.adapter?.itemCount == 4 }
        // Each work row is compared by the work it opens, newest first across both followed
        // accounts.
        assertEquals(listOf(a2, b1, a1), (1..3).map { opened(feed.itemAt(it)) })
        val users = feed.itemAt(0).findViewById<RecyclerView>(R.id.rv_user)
        fun user(position: Int) = users.itemAt(position)
        // The users row lists the most recently followed account first.
        assertEquals(listOf("Bob", "Ann"), (0..1).map { user(it).findViewById<TextView>(R.id.tv_name).text.toString() })

        // Tapping the second tile filters to that account's two works plus the users row (3
        // items). Tapping it again restores all four.
        user(1).performClick()
        waitFor("Ann's works") { feed.adapter?.itemCount == 3 }
        assertEquals(listOf(a2, a1), (1..2).map { opened(feed.itemAt(it)) })
        user(1).performClick()
        waitFor("everyone's works") { feed.adapter?.itemCount == 4 }
    }

    @Test
    fun theRowShowsFifteenFollowedUsersAndAMoreTileForAllOfThem() {
        // Each account's profile gets its name, so the tiles can be told apart by text.
        val followed = (1..16).map { ServerAccount("u$it@localhost", "U$it").apply { putProfile("name" to name) } }
        followed.forEach { me.follow(it.uid) }
        followed[0].post()
        signIn(me.email, me.name)

        val feed = community().findViewById<RecyclerView>(R.id.rv)
        // Only the first followed account posted, so the feed holds the users row and one work.
        waitFor("the feed") { feed.adapter?.itemCount == 2 }
        val users = feed.itemAt(0).findViewById<RecyclerView>(R.id.rv_user)
        // 16 items for 16 followed accounts: tiles 0 to 14 show U16 down to U2, and position 15 is
        // the tile leading to all of them, so U1 gets no tile.
        assertEquals(16, users.adapter!!.itemCount)
        // the last followed first
        assertEquals((16 downTo 2).map { "U$it" }, (0..14).map { users.itemAt(it).findViewById<TextView>(R.id.tv_name).text.toString() })
        users.itemAt(15).performClick()
        val following = shadowOf(app).nextStartedActivity
        assertEquals(FollowingActivity::class.java.name, following.component!!.className)
        // The following screen is opened for the signed-in user's own uid.
        assertEquals(me.uid, following.getStringExtra("uid"))
    }

    @Test
    fun aLoggedOutUserIsAskedToLogInAndThenSeesTheFeed() {
        val a1 = ann.post()
        me.follow(ann.uid)
        val page = community()
        val button = page.findViewById<TextView>(R.id.tv_btn)
        waitFor("the login prompt") { button.visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.cc_dy_no_login_tip), page.findViewById<TextView>(R.id.tv_tip).text.toString())
        assertEquals(app.getString(R.string.cc_login), button.text.toString())
        // While logged out, the list holds a single item next to the login prompt.
        assertEquals(1, page.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount)

        button.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // After signing in, the same tab reloads into the feed without being reopened, and the tip
        // is hidden.
        signIn(me.email, me.name)
        val feed = page.findViewById<RecyclerView>(R.id.rv)
        waitFor("the feed") { feed.adapter?.itemCount == 2 }
        assertEquals(a1, opened(feed.itemAt(1)))
        assertEquals(View.GONE, page.findViewById<View>(R.id.ll_tip).visibility)
    }

    @Test
    fun aFailedFeedShowsRetryAndAnEmptyOneLeadsToDiscover() {
        signIn(me.email, me.name)
        // The server is stopped before the main screen starts, so the first feed load fails.
        server.stop()
        val main = launchMain()
        val page = community(main)
        val button = page.findViewById<TextView>(R.id.tv_btn)
        waitFor("the retry button") { button.visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.cc_retry), button.text.toString())
        assertEquals(app.getString(R.string.cc_request_data_fail), page.findViewById<TextView>(R.id.tv_tip).text.toString())

        // Restarts on the port of BuildConfig.SERVER_URL, the address the app calls.
        server.start(URI(BuildConfig.SERVER_URL).port)
        button.performClick()
        // The retry succeeds but me follows no one, so the button changes to the take-a-look
        // action.
        waitFor("the empty feed") { button.visibility == View.VISIBLE && button.text.toString() == app.getString(R.string.cc_take_a_look) }
        assertEquals(app.getString(R.string.cc_my_no_followed), page.findViewById<TextView>(R.id.tv_tip).text.toString())

        button.performClick()
        // That button switches the main pager to item 1, the Discover tab.
        waitFor("the Discover tab") { main.findViewById<TabPaper>(R.id.tab_paper).currentItem == 1 }
    }

    @Test
    fun aLoadMoreEndsSoTheNextOneCanStartAndAddsNoCopies() {
        ann.post()
        me.follow(ann.uid)
        signIn(me.email, me.name)
        val page = community()
        val feed = page.findViewById<RecyclerView>(R.id.rv)
        waitFor("the feed") { feed.adapter?.itemCount == 2 }
        val srl = page.findViewById<SmartRefreshLayout>(R.id.srl)
        // autoLoadMore returns true only when it starts a load-more. Polling it until it starts
        // again shows the first one ended, and the item count stays 2, with no copies added.
        assertTrue(srl.autoLoadMore())
        waitFor("the load-more to end") { srl.autoLoadMore() }
        assertEquals(2, feed.adapter!!.itemCount)
    }
}
