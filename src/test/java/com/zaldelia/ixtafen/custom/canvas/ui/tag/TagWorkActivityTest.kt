/*
 * Checks the tag page reached from a work's tag chip: its title, and a hot tab and a new tab, each
 * a TagWorkFragment found by its type argument. It also checks that only the new tab pages, and
 * the retry shown when a list request fails. Works are posted straight to the server by three
 * accounts. Rows are compared by the pid that opened() returns for them.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.tag

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.BuildConfig
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.ServerAccount
import com.zaldelia.ixtafen.custom.canvas.ui.video.VideoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.URI

class TagWorkActivityTest : AppTest() {

    private val ann = ServerAccount("ann@localhost", "Ann")
    private val bob = ServerAccount("bob@localhost", "Bob")
    private val carl = ServerAccount("carl@localhost", "Carl")

    /** Opens the newest work from the topics tab and taps the chip of [tag] under it. */
    private fun openTagOfNewestWork(tag: String): TagWorkActivity {
        // The first topic row holds a nested list, and its first item is taken as the newest work.
        val topics = launchMain().findViewById<RecyclerView>(R.id.rv_topic)
        waitFor("the topics") { (topics.adapter?.itemCount ?: 0) > 0 }
        topics.itemAt(0).findViewById<RecyclerView>(R.id.rv).itemAt(0).performClick()
        val video = startNext() as VideoActivity
        val tags = video.findViewById<LinearLayout>(R.id.ll_tags)
        waitFor("the work's tags") { tags.childCount > 0 }
        // Taps the first chip whose text contains tag, so "Art" matches "# Art".
        tags.children.first { (it as TextView).text.contains(tag) }.performClick()
        return startNext() as TagWorkActivity
    }

    private fun TagWorkActivity.page(index: Int): View {
        findViewById<TabLayout>(R.id.tab_layout).getTabAt(index)!!.select()
        // The fragment is found by its type argument: "hot" for index 0 and "new" for any other
        // index.
        val page = supportFragmentManager.fragments.filterIsInstance<TagWorkFragment>()
            .first { it.arguments?.getString("type") == if (index == 0) "hot" else "new" }
        // A resumed fragment has its view, so requireView does not throw.
        waitFor("page $index") { page.isResumed }
        return page.requireView()
    }

    @Test
    fun aWorksTagChipShowsTheHotAndNewWorksOfTheTag() {
        val a1 = ann.post(tags = listOf("#art"))
        val b1 = bob.post(tags = listOf("#art", "#animal"))
        ann.post(tags = listOf("#animal"))
        val b2 = bob.post(tags = listOf("#animal", "#art"))
        // Three works carry #art: a1, b1 and b2. Only a1 gets a like.
        carl.like(a1)

        val tag = openTagOfNewestWork("Art")
        assertEquals("# Art", tag.findViewById<TextView>(R.id.tv_title).text.toString())
        val hot = tag.page(0).findViewById<RecyclerView>(R.id.rv)
        // Only the three #art works are listed, and Ann's #animal-only work is not.
        waitFor("the hot works") { hot.adapter?.itemCount == 3 }
        // The liked a1 comes first in hot, then b2 and b1, while the new tab orders the works
        // newest first.
        assertEquals(listOf(a1, b2, b1), (0..2).map { opened(hot.itemAt(it)) })
        val new = tag.page(1).findViewById<RecyclerView>(R.id.rv)
        waitFor("the new works") { new.adapter?.itemCount == 3 }
        assertEquals(listOf(b2, b1, a1), (0..2).map { opened(new.itemAt(it)) })
    }

    @Test
    fun newWorksPageFromTheLastOnesTimeAndHotWorksDoNot() {
        // 31 works is one more than the 30 the first load shows.
        val pids = (1..31).map { ann.post(tags = listOf("#art")) }
        val tag = openTagOfNewestWork("Art")
        val hot = tag.page(0)
        waitFor("the hot works") { hot.findViewById<RecyclerView>(R.id.rv).adapter?.itemCount == 30 }
        // On the hot tab autoLoadMore() answers false, so that tab does not page.
        assertFalse(hot.findViewById<SmartRefreshLayout>(R.id.srl).autoLoadMore())

        val new = tag.page(1)
        val works = new.findViewById<RecyclerView>(R.id.rv)
        waitFor("the new works") { works.adapter?.itemCount == 30 }
        assertTrue(new.findViewById<SmartRefreshLayout>(R.id.srl).autoLoadMore())
        // The next page brings the 31st work, the oldest, which is pids[0].
        waitFor("the next page") { works.adapter?.itemCount == 31 }
        assertEquals(pids[0], opened(works.itemAt(30)))
    }

    @Test
    fun aFailedListShowsRetryAndRetryLoadsIt() {
        val pid = ann.post(tags = listOf("#art"))
        val tag = openTagOfNewestWork("Art")
        // The server is stopped before the new tab is shown, so that tab's load fails.
        server.stop()
        val new = tag.page(1)
        val retry = new.findViewById<TextView>(R.id.tv_btn)
        waitFor("the retry button") { retry.visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.cc_request_data_fail), new.findViewById<TextView>(R.id.tv_tip).text.toString())

        // Restarted on the port of the configured server URL, so the app reaches it again without
        // any change.
        server.start(URI(BuildConfig.SERVER_URL).port)
        retry.performClick()
        val works = new.findViewById<RecyclerView>(R.id.rv)
        waitFor("the work") { works.adapter?.itemCount == 1 }
        // A successful load hides the whole tip area, not only the button.
        assertEquals(View.GONE, new.findViewById<View>(R.id.ll_tip).visibility)
        assertEquals(pid, opened(works.itemAt(0)))
    }
}
