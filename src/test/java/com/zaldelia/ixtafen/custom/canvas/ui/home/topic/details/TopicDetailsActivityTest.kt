/*
 * Robolectric tests of the topic details screen against the test server. Each test first seeds
 * topics, posts and likes through server.backend and ServerAccount calls, then opens the first
 * topic from the main screen's topics list. The checks cover the header, the hot and new work
 * pages, the video and canvas screens started from them, paging, and the empty and failed states.
 * The seeding has to come before openFirstTopic so the server already holds the data when the
 * screens load. page must run before any view of a tab is read, because it waits for that tab's
 * fragment to resume.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.topic.details

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.BuildConfig
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.ServerAccount
import com.zaldelia.ixtafen.custom.canvas.ui.play.CanvasActivity
import com.zaldelia.ixtafen.custom.canvas.ui.play.CanvasPhoneActivity
import com.zaldelia.ixtafen.custom.canvas.ui.video.VideoActivity
import com.zaldelia.ixtafen.custom.canvas.util.EWPathUtil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URI

class TopicDetailsActivityTest : AppTest() {

    /**
     * Shared accounts. The order of their post and like calls in each test fixes the hot and new
     * orders asserted later.
     */
    private val ann = ServerAccount("ann@localhost", "Ann")
    private val bob = ServerAccount("bob@localhost", "Bob")

    /** The details of the first topic of the topics tab, opened by tapping its title. */
    private fun openFirstTopic(): TopicDetailsActivity {
        // The list fills asynchronously, so clicking item 0 before the wait could hit an empty
        // adapter. The cast after startNext fails with a ClassCastException if the tap opens any
        // other screen.
        val topics = launchMain().findViewById<RecyclerView>(R.id.rv_topic)
        waitFor("the topics") { (topics.adapter?.itemCount ?: 0) > 0 }
        topics.itemAt(0).findViewById<View>(R.id.tv_title).performClick()
        return startNext() as TopicDetailsActivity
    }

    /**
     * Selecting the tab does not resume its fragment at once, so the wait must come before
     * requireView, which throws while the view is absent. The !! fails the test if the tab at
     * index does not exist.
     */
    private fun TopicDetailsActivity.page(index: Int): View {
        findViewById<TabLayout>(R.id.tab_layout).getTabAt(index)!!.select()
        // Only index 0 maps to the hot fragment. Every other index maps to the new fragment.
        val fragment = if (index == 0) fragmentOf(this, DetailsTopicHotFragment::class.java)
        else fragmentOf(this, DetailsTopicNewFragment::class.java)
        waitFor("page $index") { fragment.isResumed }
        return fragment.requireView()
    }

    /**
     * Reads tv_name of each position from 0 to itemCount - 1 through itemAt. The adapter!! throws
     * if the list has no adapter yet, so callers wait for the item count first.
     */
    private fun RecyclerView.names() =
        (0 until adapter!!.itemCount).map { itemAt(it).findViewById<TextView>(R.id.tv_name).text.toString() }

    @Test
    fun detailsShowTheTopicItsHotAndNewWorksAndDrawInIt() {
        // Two colours and paper = true feed later checks: rv_bg holds 2 items, and the canvas
        // intent carries paper, singleColor and the same colour array.
        server.backend.addTopic("cats", "Cats", listOf("#FF0000", "#00FF00"), paper = true)
        // Ann posts before Bob, then Bob likes Ann's post. The hot page therefore reads Ann, Bob
        // (the liked work leads), and the new page reads Bob, Ann (newest first).
        val liked = ann.post(topic = "cats")
        bob.post(topic = "cats")
        bob.like(liked)

        val details = openFirstTopic()
        // The topic was added as "Cats" and is expected here in upper case.
        assertEquals("CATS", details.findViewById<TextView>(R.id.tv_big_title).text.toString())
        assertEquals("Cats content", details.findViewById<TextView>(R.id.tv_content).text.toString())
        assertEquals(2, details.findViewById<RecyclerView>(R.id.rv_bg).adapter!!.itemCount)
        assertEquals(View.GONE, details.findViewById<View>(R.id.iv_all_color).visibility)

        // Each page's list is read only after page has switched to its tab, and is then polled
        // until both works are bound.
        val hot = details.page(0).findViewById<RecyclerView>(R.id.rv_hot)
        waitFor("the hot works") { hot.adapter?.itemCount == 2 }
        assertEquals(listOf("Ann", "Bob"), hot.names())
        val new = details.page(1).findViewById<RecyclerView>(R.id.rv_new)
        waitFor("the new works") { new.adapter?.itemCount == 2 }
        assertEquals(listOf("Bob", "Ann"), new.names())

        // page(1) moved the pager to the new tab, so the hot tab is selected again before its
        // first item is tapped.
        details.page(0)
        hot.itemAt(0).performClick()
        // Tapping a work starts VideoActivity with the work's pid and openTopic false. The default
        // of true in getBooleanExtra makes a missing extra fail the check.
        val video = shadowOf(app).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, video.component!!.className)
        assertEquals(liked, video.getStringExtra("pid"))
        assertFalse(video.getBooleanExtra("openTopic", true))

        // The create button starts the phone canvas for this topic. getColorList must return the
        // topic's colours in their original order.
        details.findViewById<View>(R.id.iv_create).performClick()
        val canvas = startNext() as CanvasActivity
        assertTrue(canvas is CanvasPhoneActivity)
        assertEquals("cats", canvas.intent.getStringExtra("tid"))
        assertTrue(canvas.intent.getBooleanExtra("paper", false))
        assertTrue(canvas.intent.getBooleanExtra("singleColor", false))
        assertArrayEquals(arrayOf("#FF0000", "#00FF00"), canvas.intent.getStringArrayExtra("colors"))
        assertEquals(listOf("#FF0000", "#00FF00"), canvas.getColorList())
        // The topic's paper file is written asynchronously under the path for "cats", so the test
        // polls for it rather than checking once.
        waitFor("the topic's paper") { File(EWPathUtil.getPlayPaperPath("cats")).exists() }
    }

    @Test
    fun worksPageFromTheOrderOfTheLastOne() {
        server.backend.addTopic("cats", "Cats")
        // 31 works with a first page of 30 leave exactly one work for the second page. Liking
        // pids[5] makes it lead the hot order.
        val pids = (1..31).map { ann.post(topic = "cats") }
        bob.like(pids[5])

        val details = openFirstTopic()
        // The same paging checks run on the hot page (index 0) and the new page (index 1), each
        // with its own list id.
        for ((index, list) in listOf(0 to R.id.rv_hot, 1 to R.id.rv_new)) {
            val page = details.page(index)
            val works = page.findViewById<RecyclerView>(list)
            waitFor("the first page") { works.adapter?.itemCount == 30 }
            // autoLoadMore returns true only when SmartRefreshLayout actually starts a load, so a
            // false result means loading more was refused.
            assertTrue(page.findViewById<SmartRefreshLayout>(R.id.srl).autoLoadMore())
            waitFor("the next page") { works.adapter?.itemCount == 31 }
            // each work once: the liked one leads the hot works, the oldest ends both lists
            works.itemAt(30).performClick()
            assertEquals(pids[0], shadowOf(app).nextStartedActivity.getStringExtra("pid"))
            works.itemAt(0).performClick()
            assertEquals(if (index == 0) pids[5] else pids[30], shadowOf(app).nextStartedActivity.getStringExtra("pid"))
        }
    }

    @Test
    fun emptyTopicShowsNoWorksAndAFailedListItsRetry() {
        // No topic is added here, so the first topic has no works. The hot page must end with the
        // tip shown and the loading view gone, and with no retry button.
        val details = openFirstTopic()
        val hot = details.page(0)
        waitFor("the empty state") { hot.findViewById<View>(R.id.ll_tip).visibility == View.VISIBLE &&
            hot.findViewById<View>(R.id.c_loading).visibility == View.GONE }
        assertEquals(app.getString(R.string.cc_no_post), hot.findViewById<TextView>(R.id.tv_tip).text.toString())
        assertEquals(View.GONE, hot.findViewById<View>(R.id.tv_btn).visibility)

        // The server stops before the new page is first selected, so that page's first request
        // fails and it shows the failure text with the retry button.
        server.stop()
        val new = details.page(1)
        val retry = new.findViewById<TextView>(R.id.tv_btn)
        waitFor("the retry button") { retry.visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.cc_request_data_fail), new.findViewById<TextView>(R.id.tv_tip).text.toString())

        // The server restarts on the port of BuildConfig.SERVER_URL, the address the app requests.
        // A new post then exists for the retry to load.
        server.start(URI(BuildConfig.SERVER_URL).port)
        ann.post()
        // Retry reloads the new page. One work appears and the tip is hidden.
        retry.performClick()
        val works = new.findViewById<RecyclerView>(R.id.rv_new)
        waitFor("the work") { works.adapter?.itemCount == 1 }
        assertEquals(View.GONE, new.findViewById<View>(R.id.ll_tip).visibility)
    }
}
