/*
 * Checks the work page against works that ServerAccount posts on the test server: details, the
 * replay and its controls, like and star, error states, and deleting one's own work. Works are
 * opened from the topics list or through openWork. openWork calls VideoShow.openVideo from a plain
 * activity, with the imageId that work() reads. Each step waits on the page or the server before
 * it asserts. work() reads the server's copy under the backend's lock, so the page can be compared
 * with what the server holds.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.video

import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonParser
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.ServerAccount
import com.zaldelia.ixtafen.custom.canvas.game.view.video.CanvasVideo
import com.zaldelia.ixtafen.custom.canvas.game.view.video.VideoRoot
import com.zaldelia.ixtafen.custom.canvas.ui.view.seek.VideoSeekBar
import com.zaldelia.ixtafen.custom.canvas.util.EWPathUtil
import com.zaldelia.ixtafen.custom.canvas.util.GameUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.zaldelia.ixtafen.custom.canvas.game.model.DrawData
import com.zaldelia.ixtafen.custom.canvas.ui.login.LoginActivity
import com.zaldelia.ixtafen.custom.canvas.ui.mine.MineFragment
import com.zaldelia.ixtafen.custom.canvas.ui.mine.MyPostFragment
import com.zaldelia.ixtafen.custom.canvas.ui.util.CompleteDialog
import com.zaldelia.ixtafen.custom.canvas.util.WriteGameDataUtil
import java.io.File

/** The work page: details from the server, the drawing's replay, like and star, deleting one's own work. */
class VideoActivityTest : AppTest() {

    private fun VideoActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Icons are compared by the drawable resource that imageRes gives for the image.
     */
    private fun VideoActivity.image(id: Int) = findViewById<ImageView>(id).imageRes
    /**
     * Only VISIBLE counts as shown; GONE and INVISIBLE both read as hidden.
     */
    private fun VideoActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun openWorkShowsItsDetailsAndReplaysTheDrawing() {
        // A topic with paper, so playing the work also downloads the topic's paper, checked below.
        server.backend.addTopic("-cats", "Cats", paper = true)
        val bob = ServerAccount("bob@localhost", "Bob")
        // Posted with a text, two tags, the topic and a signature. With Bob's comment and Cy's
        // like, the page should show 1 like, 1 reply and 0 stars.
        val pid = bob.post(text = "a cat", tags = listOf("#art", "#animal"), topic = "-cats", signature = true)
        bob.comment(pid, "nice")
        ServerAccount("cy@localhost", "Cy").like(pid)

        val video = openWorkFromTopics()
        waitFor("the details") { video.text(R.id.tv_name) == "Bob" }
        assertEquals("1", video.text(R.id.tv_like))
        assertEquals("1", video.text(R.id.tv_reply))
        assertEquals("0", video.text(R.id.tv_collect))
        assertEquals("a cat", video.text(R.id.tv_content))
        // The post was just made, so its time shows as just now.
        assertEquals(app.getString(R.string.cc_format_time_just_now), video.text(R.id.tv_time))
        assertEquals("Cats", video.text(R.id.tv_title))
        assertTrue(video.shown(R.id.iv_signature))
        val tags = video.findViewById<LinearLayout>(R.id.ll_tags)
        // Tags show with a space after the hash and a capital letter: "#art" appears as "# Art".
        assertEquals(listOf("# Art", "# Animal"), (0 until tags.childCount).map { (tags.getChildAt(it) as TextView).text.toString() })

        // tapping the picture downloads the topic's paper and the strokes, and plays them
        val replay = video.findViewById<VideoRoot>(R.id.view_video)
        val canvas = replay.getChildAt(0) as CanvasVideo
        replay.performClick()
        passTime("the replay") { canvas.isPlay() }
        // The post's imageId, with the pid, names the local file that the strokes are saved to.
        val imageId = JsonParser.parseString(bob.call("GET", "api/posts/$pid")).asJsonObject["imageId"].asString
        assertTrue(File(GameUtil.getLocationDataPath("$pid-$imageId")).length() > 0)
        assertTrue(File(EWPathUtil.getPlayPaperPath("-cats")).length() > 0)
        // Once playing, the cover picture is hidden and the share button is shown.
        assertFalse(video.shown(R.id.iv_pre_img))
        assertTrue(video.shown(R.id.iv_shared))
        assertEquals(R.drawable.ic_min_video_pause, video.image(R.id.iv_min_play))

        // stop and play again
        video.findViewById<View>(R.id.iv_min_play).performClick()
        assertFalse(canvas.isPlay())
        assertEquals(R.drawable.ic_min_video_play, video.image(R.id.iv_min_play))
        video.findViewById<View>(R.id.iv_min_play).performClick()
        assertTrue(canvas.isPlay())

        // seeking to the middle: the replay draws from there
        val seek = video.findViewById<VideoSeekBar>(R.id.vsb)
        // x is the middle of the seek bar; a down and an up there make one tap.
        val x = seek.width / 2f
        seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, seek.height / 2f, 0))
        seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, seek.height / 2f, 0))
        // Within 0.05 of 0.5, since the bar maps the touch position to a progress.
        assertEquals(0.5f, canvas.mFixProgress, 0.05f)
        // The fraction stays within 0..1 until the replay acts on the seek, then leaves that
        // range.
        passTime("the replay at the seek") { canvas.mFixProgress !in 0f..1f }

        // speeds 1x -> 2x -> 3x -> 1x
        val speed = video.findViewById<View>(R.id.iv_fix_speed)
        // Each click moves to the next speed icon, and the third click wraps from 3x back to 1x.
        assertEquals(R.drawable.ic_active_speed_1, video.image(R.id.iv_fix_speed))
        speed.performClick()
        assertEquals(R.drawable.ic_active_speed_2, video.image(R.id.iv_fix_speed))
        speed.performClick()
        assertEquals(R.drawable.ic_active_speed_3, video.image(R.id.iv_fix_speed))
        speed.performClick()
        assertEquals(R.drawable.ic_active_speed_1, video.image(R.id.iv_fix_speed))
    }

    @Test
    fun aPullToRefreshShowsEachTagOnce() {
        val bob = ServerAccount("bob@localhost", "Bob")
        // Two tags, so a refresh that added the tags again would show four.
        val pid = bob.post(tags = listOf("#art", "#animal"))
        val video = openWork(pid)
        waitFor("the details") { video.text(R.id.tv_name) == "Bob" }
        val tags = video.findViewById<LinearLayout>(R.id.ll_tags)
        assertEquals(2, tags.childCount)

        ServerAccount("cy@localhost", "Cy").like(pid)
        // autoRefresh answers whether a refresh started; Cy's like shows only after it.
        assertTrue(video.findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh())
        waitFor("the refreshed details") { video.text(R.id.tv_like) == "1" }
        // Still two after the refresh: the tags are not appended a second time.
        assertEquals(2, tags.childCount)
    }

    @Test
    fun likeAndStarFollowTheServersAnswer() {
        val bob = ServerAccount("bob@localhost", "Bob")
        val pid = bob.post()
        val video = openWorkFromTopics()
        waitFor("the details") { video.text(R.id.tv_name) == "Bob" }

        // logged out: sent to log in, nothing changes
        video.findViewById<View>(R.id.ll_like).performClick()
        // Signed out, the like tap starts the login screen, and the like icon stays unselected.
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals(R.drawable.ic_active_like_w, video.image(R.id.iv_like))

        // After sign-in the same tap likes. The count, the icon and the server's likes list all
        // follow the server's answer.
        signIn()
        video.findViewById<View>(R.id.ll_like).performClick()
        waitFor("the like") { video.text(R.id.tv_like) == "1" }
        assertEquals(R.drawable.ic_active_like_selected, video.image(R.id.iv_like))
        // The server holds the signed-in user's uid once in the work's likes.
        assertEquals(listOf(myUid), work(pid)["likes"])
        // A second tap undoes the like on the page and on the server.
        video.findViewById<View>(R.id.ll_like).performClick()
        waitFor("the unlike") { video.text(R.id.tv_like) == "0" }
        assertEquals(R.drawable.ic_active_like_w, video.image(R.id.iv_like))
        assertEquals(emptyList<String>(), work(pid)["likes"])

        // Star works the same way, through the collect views and the work's stars list.
        video.findViewById<View>(R.id.ll_collect).performClick()
        waitFor("the star") { video.text(R.id.tv_collect) == "1" }
        assertEquals(R.drawable.ic_active_collect_selected, video.image(R.id.iv_collect))
        assertEquals(listOf(myUid), work(pid)["stars"])
        video.findViewById<View>(R.id.ll_collect).performClick()
        waitFor("the unstar") { video.text(R.id.tv_collect) == "0" }
        assertEquals(R.drawable.ic_active_collect_w, video.image(R.id.iv_collect))
        assertEquals(emptyList<String>(), work(pid)["stars"])
    }

    @Test
    fun likedAndStarredComeFromTheWorksMapsAndAFailedStarTurnsBack() {
        // Ann's like is made on the server before the page opens, so the selected like icon comes
        // from the work's data.
        signIn("ann@localhost", "Ann")
        val bob = ServerAccount("bob@localhost", "Bob")
        val pid = bob.post()
        ServerAccount("ann@localhost", "Ann").like(pid)
        // Cy's star makes the count 1 but leaves Ann's star icon unselected.
        ServerAccount("cy@localhost", "Cy").star(pid)
        val video = openWork(pid)
        waitFor("the details") { video.text(R.id.tv_name) == "Bob" }
        assertEquals(R.drawable.ic_active_like_selected, video.image(R.id.iv_like))
        assertEquals(R.drawable.ic_active_collect_w, video.image(R.id.iv_collect))
        assertEquals("1", video.text(R.id.tv_collect))
        // No signature, as this post was made without one.
        assertFalse(video.shown(R.id.iv_signature))

        // the work goes away meanwhile: the star is refused and the icon turns back
        bob.call("DELETE", "api/posts/$pid?tk=${bob.token}")
        // The page still shows the work, so the star is sent although the server has deleted it.
        video.findViewById<View>(R.id.ll_collect).performClick()
        // The icon turns selected at once, before the server answers.
        assertEquals(R.drawable.ic_active_collect_selected, video.image(R.id.iv_collect))
        // It turns back on the refusal, and the count stays at Cy's 1.
        waitFor("the refusal") { video.image(R.id.iv_collect) == R.drawable.ic_active_collect_w }
        assertEquals("1", video.text(R.id.tv_collect))
    }

    @Test
    fun aDeletedWorkAndNewerStrokeDataShowTheirStates() {
        val bob = ServerAccount("bob@localhost", "Bob")
        val gone = bob.post()
        // The imageId is read before the delete, since afterwards the server answers 404 for this
        // work.
        val goneImage = work(gone)["imageId"] as String
        bob.call("DELETE", "api/posts/$gone?tk=${bob.token}")
        val deleted = openWork(gone, goneImage)
        // A deleted work shows the work error inside the error tip, without the update prompt.
        waitFor("the deleted state") { deleted.shown(R.id.tv_work_err) }
        assertTrue(deleted.shown(R.id.ll_err_tip))
        assertFalse(deleted.shown(R.id.ll_update_tip))
        deleted.finish()

        // strokes saved by a newer app: no replay, but the update prompt that opens the store
        val pid = bob.post()
        val imageId = work(pid)["imageId"] as String
        // Version 2 stroke data, written to the local stroke path for this pid and imageId, which
        // the page reads when the work is played.
        WriteGameDataUtil.writeGameByteDataToFile(DrawData(version = 2, canvasWidth = 1500, canvasHeight = 1950),
            GameUtil.getLocationDataPath("$pid-$imageId"), delete = true)
        val video = openWork(pid, imageId)
        waitFor("the details") { video.text(R.id.tv_name) == "Bob" }
        video.findViewById<View>(R.id.view_video).performClick()
        // The update prompt appears only once a play is tried, and the share button stays hidden.
        waitFor("the update prompt") { video.shown(R.id.ll_update_tip) }
        assertTrue(video.shown(R.id.ll_err_tip))
        assertFalse(video.shown(R.id.tv_work_err))
        assertFalse(video.shown(R.id.iv_shared))
        video.findViewById<View>(R.id.tv_update).performClick()
        // The update button starts an intent whose data ends with the store's details query for
        // this app's package.
        assertTrue(shadowOf(app).nextStartedActivity.data.toString().endsWith("details?id=${app.packageName}"))
    }

    @Test
    fun deleteOwnWorkLeavesTheServerAndMyReleasedList() {
        signIn("ann@localhost", "Ann")
        val pid = ServerAccount("ann@localhost", "Ann").post()
        val main = launchMain()
        // The fourth tab of the main screen opens the Mine page.
        main.findViewById<View>(R.id.rl_main_four).performClick()
        val mine = main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
        // Three tabs are expected, and tab 1 holds the released works list.
        passTime("the mine tabs") { mine.view?.findViewById<TabLayout>(R.id.tab_layout)?.tabCount == 3 }
        mine.requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        val posts = mine.childFragmentManager.fragments.filterIsInstance<MyPostFragment>().single()
        val list = posts.requireView().findViewById<RecyclerView>(R.id.rv)
        passTime("my released work") { list.childCount == 1 }
        list.getChildAt(0).performClick()
        val video = startNext() as VideoActivity
        waitFor("the details") { video.text(R.id.tv_name) == "Ann" }

        // one's own work can't be starred
        video.findViewById<View>(R.id.ll_collect).performClick()
        // Starring one's own work shows a refusal tip, and the empty stars list shows nothing was
        // stored.
        passTime("the refusal") { shownDialog()?.findViewById<TextView>(R.id.tv_content)?.text == app.getString(R.string.cc_not_support_collect_me) }
        assertEquals(emptyList<String>(), work(pid)["stars"])
        // The tip must close before the more menu is opened, so that the dialog the next steps act
        // on is the menu.
        passTime("the refusal to close") { shownDialog() == null }

        video.findViewById<View>(R.id.iv_more).performClick()
        // The menu's delete entry, then the confirmation's top button inside the block.
        clickInDialog(R.id.ll_delete)
        behindAWaitingDialog {
            clickInDialog(R.id.tv_top_btn)
            // The CompleteDialog on screen marks the end of the delete request on the page.
            passTime("the waiting dialog") { shownDialog() is CompleteDialog }
            // The server's copy answers 404 once the delete has gone through.
            awaitServer("the delete") { synchronized(server.backend) { server.backend.workDetails(pid) }.status == 404 }
            // The page closes itself after the delete.
            passTime("the page to close") { video.isFinishing }
        }
        // The released list on the Mine page drops the deleted work.
        passTime("my released list to refresh") { list.adapter!!.itemCount == 0 }
    }

    /** Opens a work as the app's lists do (VideoShow). */
    private fun openWork(pid: String, imageId: String = work(pid)["imageId"] as String): VideoActivity {
        // openVideo is called from a plain Activity, and startNext() takes the work page it
        // starts.
        VideoShow.openVideo(start(android.app.Activity::class.java), pid, imageId)
        return startNext() as VideoActivity
    }

    /**
     * The server's copy of a work as a map, read under the backend's lock; these tests use its
     * imageId, likes and stars.
     */
    @Suppress("UNCHECKED_CAST")
    private fun work(pid: String) = synchronized(server.backend) { server.backend.workDetails(pid) }.result as Map<String, Any>
}
