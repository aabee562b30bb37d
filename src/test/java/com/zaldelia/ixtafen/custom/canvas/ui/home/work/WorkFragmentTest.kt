/*
 * Robolectric tests of the Discover tab of the main screen, with its four pages in tab order: hot,
 * random, newest and ranking. discover opens the tab, and page selects a tab and waits for the
 * matching fragment from pages to resume. list then finds that page's RecyclerView by the id at
 * the same index in lists. Accounts seed posts, likes and stars on the test server before the tab
 * opens. The expected item counts include the title rows and the users' row that some pages insert
 * before the works.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.work

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.BuildConfig
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.ServerAccount
import com.zaldelia.ixtafen.custom.canvas.ui.home.MainActivity
import com.zaldelia.ixtafen.custom.canvas.ui.personal.HomePageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.URI

/** The Discover tab: popular, random ("discover"), newest and ranking pages. */
class WorkFragmentTest : AppTest() {

    /**
     * Three accounts. Their likes and stars decide the popular and ranking orders.
     */
    private val ann = ServerAccount("ann@localhost", "Ann")
    private val bob = ServerAccount("bob@localhost", "Bob")
    private val carl = ServerAccount("carl@localhost", "Carl")
    /**
     * pages and lists are parallel and indexed by tab position. The random page (1) and the
     * ranking page (3) share the list id R.id.rv.
     */
    private val pages = listOf(WorkHotFragment::class.java, WorkRandomFragment::class.java, WorkNewFragment::class.java,
        RankingWorkFragment::class.java)
    private val lists = listOf(R.id.rv_hot, R.id.rv, R.id.rv_new, R.id.rv)

    /**
     * Launches the main screen and taps iv_main_sec, which shows the Discover tab's WorkFragment.
     */
    private fun discover(): MainActivity = launchMain().apply { findViewById<View>(R.id.iv_main_sec).performClick() }

    /** Selects the page's tab as a user would; answers its view once it shows. */
    private fun MainActivity.page(index: Int): View {
        // The tab is selected on WorkFragment's own TabLayout, so the work fragment's view must
        // already exist.
        fragmentOf(this, WorkFragment::class.java).requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(index)!!.select()
        val page: Fragment = fragmentOf(this, pages[index])
        waitFor("page $index") { page.isResumed }
        return page.requireView()
    }

    private fun View.list(index: Int) = findViewById<RecyclerView>(lists[index])

    @Test
    fun popularShowsTheHotUsersAndWorks() {
        // a1 gets two likes and the others none. The expected work order is a1, a2, b1, and the
        // users' row is expected to read Ann, Bob.
        val a1 = ann.post()
        val b1 = bob.post()
        val a2 = ann.post()
        bob.like(a1)
        carl.like(a1)

        val page = discover().page(0)
        val works = page.list(0)
        // titles at 0 and 2, the users' row at 1, then the works
        waitFor("the popular works") { works.adapter?.itemCount == 6 }
        // The users' row is the nested rv_user inside list position 1. names reads only its bound
        // children (childCount), not the adapter count.
        fun users() = works.itemAt(1).findViewById<RecyclerView>(R.id.rv_user)
        fun names() = users().let { row -> (0 until row.childCount).map { row.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() } }
        waitFor("the hot users") { names() == listOf("Ann", "Bob") }
        // Positions 3 to 5 are the works, after the two titles and the users' row.
        assertEquals(listOf(a1, a2, b1), (3..5).map { opened(works.itemAt(it)) })

        // Child 1 of the users' row is Bob. Tapping it opens HomePageActivity with Bob's uid.
        users().getChildAt(1).performClick()
        val home = shadowOf(app).nextStartedActivity
        assertEquals(HomePageActivity::class.java.name, home.component!!.className)
        assertEquals(bob.uid, home.getStringExtra("uid"))

        // a pull to refresh brings the new works and users, in the users' row too
        carl.post()
        // Carl's new work raises the count from 6 to 7, and Carl must also join the refreshed
        // users' row.
        assertTrue(page.findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh())
        waitFor("the refreshed works") { works.adapter?.itemCount == 7 }
        waitFor("the refreshed users") { names() == listOf("Ann", "Bob", "Carl") }
    }

    @Test
    fun discoverShowsRandomWorksAndChangeFetchesAnotherSet() {
        val a1 = ann.post()
        val a2 = ann.post()
        val main = discover()
        val page = main.page(1)
        val works = page.list(1)
        // Two works exist, so the random set holds both.
        waitFor("the random works") { works.adapter?.itemCount == 2 }

        val b1 = bob.post()
        // After Bob posts, the change button fetches a new set of all three works. The comparison
        // uses a set because the random page's order is not fixed.
        page.findViewById<View>(R.id.ll_change).performClick()
        waitFor("another set") { works.adapter?.itemCount == 3 }
        assertEquals(setOf(a1, a2, b1), (0..2).map { opened(works.itemAt(it)) }.toSet())
    }

    @Test
    fun newestRefreshesAndLoadsMoreFromTheLastOnesTime() {
        // 31 posts: the first page shows a title plus 30 works (31 items), with the newest,
        // pids[30], at position 1.
        val pids = (1..31).map { ann.post() }
        val page = discover().page(2)
        val works = page.list(2)
        // a title, then the works
        waitFor("the newest works") { works.adapter?.itemCount == 31 }
        assertEquals(pids[30], opened(works.itemAt(1)))
        val refresh = page.findViewById<SmartRefreshLayout>(R.id.srl)
        // Loading more adds only the oldest work: 32 items, with pids[0] at position 31.
        assertTrue(refresh.autoLoadMore())
        waitFor("the next page") { works.adapter?.itemCount == 32 }
        assertEquals(pids[0], opened(works.itemAt(31)))

        val b1 = bob.post()
        // A refresh reloads only the first page, so the count drops back to 31 with Bob's newer
        // work at position 1.
        assertTrue(refresh.autoRefresh())
        waitFor("the refreshed works") { works.adapter?.itemCount == 31 }
        assertEquals(b1, opened(works.itemAt(1)))
    }

    @Test
    fun rankingShowsTheBestWorksOfTheMonthFirst() {
        val a1 = ann.post()
        val b1 = bob.post()
        val a2 = ann.post()
        // A star on a1 ranks above a like on b1, and a2, with neither, comes last. The expected
        // count of 4 includes a title row.
        carl.like(b1)
        carl.star(a1)
        val works = discover().page(3).list(3)
        waitFor("the ranking") { works.adapter?.itemCount == 4 }
        assertEquals(listOf(a1, b1, a2), (1..3).map { opened(works.itemAt(it)) })
    }

    @Test
    fun aFailedPageShowsRetryAndRetryLoadsIt() {
        // The server stops before Discover opens, so the first load of every page fails and shows
        // the retry button and the failure text.
        server.stop()
        val main = discover()
        for (index in pages.indices) {
            val page = main.page(index)
            waitFor("the retry button of page $index") { page.findViewById<View>(R.id.tv_btn).visibility == View.VISIBLE }
            assertEquals(app.getString(R.string.cc_request_data_fail), page.findViewById<TextView>(R.id.tv_tip).text.toString())
        }

        // After the restart on the app's configured port, one post exists, and retrying each page
        // must load it and hide the tip and the button.
        server.start(URI(BuildConfig.SERVER_URL).port)
        val pid = ann.post()
        for (index in pages.indices) {
            val page = main.page(index)
            page.findViewById<View>(R.id.tv_btn).performClick()
            val works = page.list(index)
            waitFor("page $index") { (works.adapter?.itemCount ?: 0) > 0 && page.findViewById<View>(R.id.ll_tip).visibility == View.GONE }
            assertEquals(View.GONE, page.findViewById<View>(R.id.tv_btn).visibility)
            // Where the single work lands: position 3 on the popular page (after two titles and
            // the users' row), 0 on the random page (no title), and 1 on the newest and ranking
            // pages.
            assertEquals(pid, opened(works.itemAt(if (index == 1) 0 else if (index == 0) 3 else 1)))
        }
    }
}
