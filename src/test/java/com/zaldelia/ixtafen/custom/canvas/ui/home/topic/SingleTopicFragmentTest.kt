/*
 * Checks the home screen's topic list, in which each topic row holds a horizontal strip of its
 * works followed by a more card. The first test seeds a topic and posts on the test server, then
 * follows taps into the video, topic details and free-create topic screens through their started
 * intents. The second writes a topic list into the local cache to show it is used while fresh, and
 * that a pull to refresh replaces it with the server's topics. The third starts with no network
 * and no server, then restores both and checks that retry loads the list and hides the tip.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.topic

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.BuildConfig
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.ServerAccount
import com.zaldelia.ixtafen.custom.canvas.config.NetConfig
import com.zaldelia.ixtafen.custom.canvas.database.PaperDbUtil
import com.zaldelia.ixtafen.custom.canvas.model.CacheBaseBean
import com.zaldelia.ixtafen.custom.canvas.model.CacheSingleTopic
import com.zaldelia.ixtafen.custom.canvas.model.SingleTopicInfoBean
import com.zaldelia.ixtafen.custom.canvas.model.TopicInfoBean
import com.zaldelia.ixtafen.custom.canvas.ui.home.topic.details.TopicDetailsActivity
import com.zaldelia.ixtafen.custom.canvas.ui.video.VideoActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.URI

class SingleTopicFragmentTest : AppTest() {

    /**
     * Reads the title of every row, asking itemAt for each adapter position.
     */
    private fun RecyclerView.titles() = (0 until adapter!!.itemCount).map { itemAt(it).findViewById<TextView>(R.id.tv_title).text.toString() }

    @Test
    fun topicsShowTheirWorksAndOpenDetails() {
        server.backend.addTopic("cats", "Cats", listOf("#FF0000", "#00FF00"), paper = true)
        val ann = ServerAccount("ann@localhost", "Ann")
        val bob = ServerAccount("bob@localhost", "Bob")
        ann.post(topic = "cats")
        // Bob's cats post is the newest work in the topic, so it comes first in the strip.
        val newest = bob.post(topic = "cats")
        bob.post()

        val main = launchMain()
        val topics = main.findViewById<RecyclerView>(R.id.rv_topic)
        waitFor("the topics") { topics.adapter?.itemCount == 2 }

        // the topic with most works first, each with its works and the "more" card after them
        assertEquals(listOf("CATS", "FREEDOM TO CREATE"), topics.titles())
        val row = topics.itemAt(0)
        val strip = row.findViewById<RecyclerView>(R.id.rv)
        // The count is the two cats works plus the more card.
        assertEquals(3, strip.adapter!!.itemCount)
        assertEquals(2, topics.itemAt(1).findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount)

        strip.itemAt(0).performClick()
        val video = shadowOf(app).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, video.component!!.className)
        // The first card opens the video of the newest work.
        assertEquals(newest, video.getStringExtra("pid"))

        strip.itemAt(2).performClick()
        val details = shadowOf(app).nextStartedActivity
        assertEquals(TopicDetailsActivity::class.java.name, details.component!!.className)
        // The more card opens the topic's details, carrying its colours.
        assertEquals(listOf("#FF0000", "#00FF00"), (details.getSerializableExtra("topic") as TopicInfoBean).colors)

        topics.itemAt(1).findViewById<TextView>(R.id.tv_title).performClick()
        // The second row's title opens the free-create topic.
        assertEquals(NetConfig.FREE_CREATE_TID, (shadowOf(app).nextStartedActivity.getSerializableExtra("topic") as TopicInfoBean).tid)
    }

    @Test
    fun topicsComeFromTheirCacheWithinAnHourAndRefreshFromTheServer() {
        // A cached topic whose English title is Old; the list shows titles upper-cased.
        val old = SingleTopicInfoBean("old", false, true, false, "#FFFFFF", 0, "{}", "{\"en\":\"Old\"}", "{}",
            arrayListOf(), arrayListOf(), 0L)
        PaperDbUtil.write("db_cache_data", CacheSingleTopic().cacheKey,
            CacheBaseBean<List<SingleTopicInfoBean>>(System.currentTimeMillis() - 59 * 60 * 1000L, arrayListOf(old)))
        server.backend.addTopic("cats", "Cats")

        val main = launchMain()
        val topics = main.findViewById<RecyclerView>(R.id.rv_topic)
        waitFor("the cached topics") { topics.adapter?.itemCount == 1 }
        // A further 300 ms while the server has a topic confirms the list still shows only the
        // cache.
        runFor(300)
        assertEquals(listOf("OLD"), topics.titles())

        // Pulling to refresh loads the server's topics in place of the cache.
        fragmentOf(main, SingleTopicFragment::class.java).requireView().findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh()
        waitFor("the server's topics") { topics.adapter?.itemCount == 2 }
        // Both sides are sorted, because the order after the refresh is not asserted.
        assertEquals(listOf("CATS", "FREEDOM TO CREATE").sorted(), topics.titles().sorted())
    }

    @Test
    fun offlineShowsRetryAndRetryLoads() {
        val network = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // The connected state is kept so that it can be restored later.
        val connected = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // With no active network and the server stopped, the first load fails with the no-network
        // tip.
        network.setActiveNetworkInfo(null)
        server.stop()

        val page = fragmentOf(launchMain(), SingleTopicFragment::class.java).requireView()
        val retry = page.findViewById<TextView>(R.id.tv_btn)
        waitFor("the retry button") { retry.visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.cc_not_net), page.findViewById<TextView>(R.id.tv_tip).text.toString())

        network.setActiveNetworkInfo(connected)
        // Restarts the test server on the port of the app's built-in server URL.
        server.start(URI(BuildConfig.SERVER_URL).port)
        retry.performClick()
        val topics = page.findViewById<RecyclerView>(R.id.rv_topic)
        // No topics were added on the server, so one row loads.
        waitFor("the topics") { topics.adapter?.itemCount == 1 }
        assertEquals(View.GONE, page.findViewById<View>(R.id.ll_tip).visibility)
        assertEquals(View.GONE, retry.visibility)
    }
}
