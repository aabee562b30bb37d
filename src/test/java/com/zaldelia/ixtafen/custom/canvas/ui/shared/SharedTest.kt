/*
 * Covers posting a drawing to the server: the post screen's topic, tags, text and signature
 * switch, the login it asks for first, the tag minimum and maximum, the size limits with the split
 * upload, and re-posting a draft already posted. savedDraft writes a draft straight into files and
 * the database, so most tests skip the canvas. openPost then opens that draft's post screen and
 * waits for it to load, and finishProgress wraps each tap that sends. Results are checked on the
 * server backend and on the draft's database record.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.shared

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.tabs.TabLayout
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.ServerAccount
import com.zaldelia.ixtafen.custom.canvas.config.NetConfig
import com.zaldelia.ixtafen.custom.canvas.database.dao.WorkInfoSQLHelper
import com.zaldelia.ixtafen.custom.canvas.database.model.WorkInfoBean
import com.zaldelia.ixtafen.custom.canvas.game.model.DrawData
import com.zaldelia.ixtafen.custom.canvas.game.model.LineData
import com.zaldelia.ixtafen.custom.canvas.ui.home.MainActivity
import com.zaldelia.ixtafen.custom.canvas.ui.login.LoginActivity
import com.zaldelia.ixtafen.custom.canvas.ui.mine.DraftFragment
import com.zaldelia.ixtafen.custom.canvas.ui.mine.MineFragment
import com.zaldelia.ixtafen.custom.canvas.ui.mine.MyPostFragment
import com.zaldelia.ixtafen.custom.canvas.ui.play.CanvasActivity
import com.zaldelia.ixtafen.custom.canvas.ui.play.advance
import com.zaldelia.ixtafen.custom.canvas.ui.play.createFromMain
import com.zaldelia.ixtafen.custom.canvas.ui.play.drawView
import com.zaldelia.ixtafen.custom.canvas.ui.play.save
import com.zaldelia.ixtafen.custom.canvas.ui.play.stroke
import com.zaldelia.ixtafen.custom.canvas.ui.tag.TagDialog
import com.zaldelia.ixtafen.custom.canvas.ui.util.CompleteDialog
import com.zaldelia.ixtafen.custom.canvas.ui.util.DefaultTipDialog
import com.zaldelia.ixtafen.custom.canvas.ui.video.PreVideoDialog
import com.zaldelia.ixtafen.custom.canvas.util.EWPathUtil
import com.zaldelia.ixtafen.custom.canvas.util.GameUtil
import com.zaldelia.ixtafen.custom.canvas.util.WriteGameDataUtil
import com.zaldelia.utils.ThumbnailUtil
import java.io.File
import java.io.RandomAccessFile
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * A saved draft as the canvas saves one (record, stroke data, preview, layer bitmap), its data file padded
 * to [size] bytes when given, with one stroke or the [strokes] given.
 */
fun savedDraft(size: Long = 0, strokes: List<FloatArray> = listOf(floatArrayOf(100f, 100f, 900f, 700f))): String {
    // The key names the draft's record and its layer bitmap file. Callers pass it to openPost and
    // to getWork.
    val key = GameUtil.getUUID()
    val drawing = DrawData(canvasWidth = 1500, canvasHeight = 1950)
    // Each FloatArray becomes one black line in the drawing. With no strokes given, the drawing
    // holds a single line made from the default four values.
    strokes.forEach { drawing.data += LineData(points = it, color = Color.BLACK) }
    val bean = WorkInfoBean().apply {
        workKey = key
        dataPath = GameUtil.getNewDataPath()
        preImagePath = GameUtil.getNewPreImagePath()
        // Uses the free-create topic id, the same one the first test expects on a work drawn from
        // the main screen.
        tid = NetConfig.FREE_CREATE_TID
        createAt = System.currentTimeMillis()
        upAt = createAt
    }
    WriteGameDataUtil.writeGameByteDataToFile(drawing, bean.dataPath, true)
    // Grows the written data file to exactly size bytes after the real data is written. A size of
    // 0 leaves the file as written. The size tests use this to cross a limit without drawing more.
    if (size > 0) RandomAccessFile(bean.dataPath, "rw").use { it.setLength(size) }
    // One red 150 by 195 bitmap serves as both the WEBP preview at quality 80 and the only layer
    // bitmap.
    val picture = Bitmap.createBitmap(150, 195, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
    ThumbnailUtil.conversionFile(picture, Bitmap.CompressFormat.WEBP, 80, bean.preImagePath)
    GameUtil.writeBitmapByteToFile(listOf(picture), GameUtil.getDataBitmapPath(key), true)
    // The record is inserted last, after every file it points to has been written.
    WorkInfoSQLHelper.getInstance().insertOrUpWork(bean)
    return key
}

/** The row of the only draft in the Mine page's drafts list. */
fun AppTest.onlyDraft(main: MainActivity): View {
    // Opens the Mine page, which holds DraftFragment, and advances 300 ms before looking the
    // fragment up.
    main.findViewById<View>(R.id.rl_main_four).performClick()
    advance(300)
    val list = fragmentOf(main, DraftFragment::class.java).requireView().findViewById<RecyclerView>(R.id.rv)
    // Each check advances 16 ms so the list can load. The wait ends only at exactly one item, so
    // it suits a test that has saved a single draft.
    waitFor("the draft") { advance(16); list.adapter!!.itemCount == 1 }
    return list.itemAt(0)
}

/**
 * Posting a work: the post screen (topic, tags, text, signature), the login asked for first, the size limits and
 * the split upload, re-posting a posted draft.
 */
class SharedTest : AppTest() {

    /** Draws a stroke on a new canvas from the main screen's create button and saves it; answers the preview. */
    private fun drawAndSave(canvas: CanvasActivity): PreVideoDialog {
        // stroke and save are the canvas tests' helpers. The preview is then looked up among the
        // shown dialogs by its type.
        stroke(canvas.drawView, 60f, 150f, 100f, 160f, 140f, 170f, 180f, 160f)
        save(canvas)
        // singleOrNull gives null when no preview is shown or when more than one is, so the wait
        // below ends only on exactly one.
        fun preview() = ShadowDialog.getShownDialogs().filterIsInstance<PreVideoDialog>().singleOrNull()
        waitFor("the preview") { advance(100); preview() != null }
        return preview()!!
    }

    /**
     * Opens the tag dialog, waits for its tags, and taps each named tag. single fails the test if
     * a name matches no tag or more than one. Complete is tapped only while the dialog is still
     * open, because picking a third tag closes it by itself, as aPostNeedsATagAndTakesThreeAtMost
     * shows.
     */
    private fun pickTags(screen: View, vararg names: String) {
        screen.findViewById<View>(R.id.tv_add).performClick()
        val dialog = ShadowDialog.getLatestDialog() as TagDialog
        val offered = dialog.findViewById<ViewGroup>(R.id.lbl)
        waitFor("the tags") { offered.childCount > 0 }
        names.forEach { name -> (0 until offered.childCount).map { offered.getChildAt(it) as TextView }.single { it.text == name }.performClick() }
        if (dialog.isShowing) dialog.findViewById<View>(R.id.iv_complete).performClick()
        waitFor("the tag dialog to close") { advance(16); !dialog.isShowing }
    }

    /** The post screen of a draft, as the preview and the drafts list open it, with [tags] picked. */
    private fun MainActivity.openPost(key: String, vararg tags: String): SharedActivity {
        // Shared.post starts the post screen from this activity. The cast fails if any other
        // screen was started.
        Shared.post(this, key)
        val shared = startNext() as SharedActivity
        val screen = shared.window.decorView
        // The topic row turning visible marks the draft as loaded. Tags are picked only after
        // that.
        waitFor("the draft") { screen.findViewById<View>(R.id.ll_topic_root).visibility == View.VISIBLE }
        if (tags.isNotEmpty()) pickTags(screen, *tags)
        return shared
    }

    /**
     * Only taps the post button. What follows runs afterwards, so callers wrap the tap in
     * finishProgress or wait for a tip.
     */
    private fun SharedActivity.clickPost() = window.decorView.findViewById<View>(R.id.iv_shared).performClick()

    /**
     * Waits, 16 ms per step, until the latest dialog is a DefaultTipDialog. If an earlier tip were
     * still the latest dialog, the wait would end at once with that one.
     */
    private fun tipDialog(): DefaultTipDialog {
        waitFor("the tip") { advance(16); ShadowDialog.getLatestDialog() is DefaultTipDialog }
        return ShadowDialog.getLatestDialog() as DefaultTipDialog
    }

    @Suppress("UNCHECKED_CAST")
    private fun serverWorks() = server.backend.recent(emptyMap()).result as List<Map<String, Any>>

    @Test
    fun postsADrawingWithTagsTopicTextAndSignatureAfterLoggingIn() {
        val main = launchMain()
        val canvas = createFromMain(main)
        val preview = drawAndSave(canvas)
        // Post on the preview opens the post screen for the drawing just saved.
        preview.findViewById<View>(R.id.ll_post).performClick()
        val shared = startNext() as SharedActivity
        val screen = shared.window.decorView
        waitFor("the topic") { screen.findViewById<View>(R.id.ll_topic_root).visibility == View.VISIBLE }
        assertEquals("Freedom to create", screen.findViewById<TextView>(R.id.tv_title).text.toString())

        pickTags(screen, "# Animal", "# Art")
        // Each picked tag becomes one chip in ll_tags.
        assertEquals(2, screen.findViewById<ViewGroup>(R.id.ll_tags).childCount)
        screen.findViewById<EditText>(R.id.et).setText("my cat")
        screen.findViewById<SwitchCompat>(R.id.sc_sign).isChecked = true

        // not logged in: the post asks for a login first
        screen.findViewById<View>(R.id.iv_shared).performClick()
        // Without a sign-in the tap starts LoginActivity instead of sending.
        runFor(200)
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        signIn()
        // After signIn the same tap sends the post.
        finishProgress("the post") { screen.findViewById<View>(R.id.iv_shared).performClick() }
        // the post screen, the preview and the canvas close
        assertTrue(shared.isFinishing)
        waitFor("the canvas to close") { advance(16); canvas.isFinishing }
        waitFor("the preview to close") { advance(16); !preview.isShowing }

        @Suppress("UNCHECKED_CAST")
        val posted = server.backend.userPosts(myUid, emptyMap()).result as List<Map<String, Any>>
        val pid = posted.single()["pid"] as String
        @Suppress("UNCHECKED_CAST")
        val details = server.backend.workDetails(pid).result as Map<String, Any>
        assertEquals("my cat", details["text"])
        assertEquals(true, details["signature"])
        assertEquals(NetConfig.FREE_CREATE_TID, (details["topic"] as Map<*, *>)["tid"])
        // Tag ids are sent lower case with no space, so "# Art" arrives as "#art".
        assertEquals(setOf("#art", "#animal"), (details["tags"] as List<*>).map { (it as Map<*, *>)["id"] }.toSet())
        val draft = WorkInfoSQLHelper.getInstance().getWorks().single()
        // The source stored under posts/source/<imageId> matches the draft's data file byte for
        // byte.
        assertArrayEquals(File(draft.dataPath).readBytes(), server.backend.file("posts/source/${details["imageId"]}")!!.bytes)
        // The local record is marked posted and keeps the server's pid. The repost test depends on
        // both.
        assertTrue(draft.post)
        assertEquals(pid, draft.pId)
        @Suppress("UNCHECKED_CAST")
        assertEquals(pid, (server.backend.recent(emptyMap()).result as List<Map<String, Any>>).single()["pid"])

        // and it is in my posts
        main.findViewById<View>(R.id.rl_main_four).performClick()
        val mine = fragmentOf(main, MineFragment::class.java).requireView()
        // Tab 1 of the Mine page holds the MyPostFragment list.
        mine.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.view.performClick()
        waitFor("my posts page") { fragmentOf(main, MyPostFragment::class.java).view != null }
        val posts = fragmentOf(main, MyPostFragment::class.java).requireView().findViewById<RecyclerView>(R.id.rv)
        waitFor("my posts") { posts.adapter!!.itemCount == 1 }
    }

    @Test
    fun aPostNeedsATagAndTakesThreeAtMost() {
        signIn()
        val shared = launchMain().openPost(savedDraft())
        val screen = shared.window.decorView
        // The number of shown dialogs is taken before the tap. The later equality then proves that
        // a post with no tag only shows the inline tip and opens no dialog.
        val dialogs = ShadowDialog.getShownDialogs().size
        shared.clickPost()
        waitFor("the tag tip") { advance(16); screen.findViewById<View>(R.id.tv_tip).visibility == View.VISIBLE }
        runFor(300)
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)

        pickTags(screen, "# Art")
        val add = screen.findViewById<View>(R.id.tv_add)
        assertEquals(View.VISIBLE, add.visibility)
        // the picker offers the tags not chosen yet and closes by itself when the third is picked
        add.performClick()
        val picker = ShadowDialog.getLatestDialog() as TagDialog
        val offered = picker.findViewById<ViewGroup>(R.id.lbl)
        waitFor("the tags") { offered.childCount > 0 }
        val names = (0 until offered.childCount).map { offered.getChildAt(it) as TextView }
        // "# Art" is already chosen, so the picker leaves it out of the offer.
        assertEquals(listOf("# Outfit", "# Interesting", "# Animal", "# Landscape"), names.map { it.text.toString() })
        // names[2] is "# Animal" and names[0] is "# Outfit"; together with "# Art" that makes
        // three.
        names[2].performClick()
        assertTrue(picker.isShowing)
        names[0].performClick()
        waitFor("the picker to close") { advance(16); !picker.isShowing }
        val chips = screen.findViewById<ViewGroup>(R.id.ll_tags)
        assertEquals(3, chips.childCount)
        assertEquals(View.GONE, add.visibility)
        // a chip taken off gives its place back, and is not sent
        chips.getChildAt(0).performClick()
        assertEquals(2, chips.childCount)
        assertEquals(View.VISIBLE, add.visibility)

        finishProgress("the post") { shared.clickPost() }
        @Suppress("UNCHECKED_CAST")
        val tags = (server.backend.workDetails(serverWorks().single()["pid"] as String).result as Map<String, Any>)["tags"] as List<*>
        // Only the two chips still on screen are sent, and "#art" is among them.
        assertEquals(2, tags.size)
        assertTrue(tags.any { (it as Map<*, *>)["id"] == "#art" })
    }

    @Test
    fun aWorkOver18MiBIsRefusedAndOneOf9MiBGoesUpInTwoParts() {
        signIn()
        val main = launchMain()
        // 18 × 1024 × 1024 + 1 is 18874369 bytes, one byte past 18 MiB.
        val tooBig = main.openPost(savedDraft(18L * 1024 * 1024 + 1), "# Art")
        tooBig.clickPost()
        val tip = tipDialog()
        assertEquals(app.getString(R.string.cc_work_max_tip), tip.findViewById<TextView>(R.id.tv_content).text.toString())
        // The tip is shown before any upload, so the server still holds no work.
        assertTrue(serverWorks().isEmpty())
        // its feedback button writes to the makers with the size
        tip.findViewById<View>(R.id.tv_btm_btn).performClick()
        var mail: Intent? = null
        // Robolectric's nextStartedActivity removes the intent it returns, so the first non-null
        // value is kept in mail.
        waitFor("the feedback mail") { advance(16); shadowOf(app).nextStartedActivity?.also { mail = it } != null }
        assertEquals(Intent.ACTION_SENDTO, mail!!.action)
        assertEquals("mailto:" + app.getString(R.string.feelback_email), mail!!.dataString)
        // The mail body ends with the data file's byte count, here 18874369.
        assertTrue(mail!!.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("file size: ${18L * 1024 * 1024 + 1}"))

        // Exactly 9 MiB, 9437184 bytes, is accepted and goes up in two parts.
        val key = savedDraft(9L * 1024 * 1024)
        val big = main.openPost(key, "# Art")
        finishProgress("the post") { big.clickPost() }
        // Sorting the parts by name gives their order within the data file, which the
        // concatenation check relies on.
        val parts = File(EWPathUtil.getBlockSourcePath()).listFiles()!!.sortedBy { it.name }
        assertEquals(2, parts.size)
        val source = File(WorkInfoSQLHelper.getInstance().getWork(key)!!.dataPath).readBytes()
        // The two parts joined together equal the data file, and so does the file the server
        // stored.
        assertArrayEquals(source, parts[0].readBytes() + parts[1].readBytes())
        assertArrayEquals(source, server.backend.file("posts/source/${serverWorks().single()["imageId"]}")!!.bytes)
    }

    @Test
    fun repostingAPostedDraftOffersToReplaceItOrPostItAsNew() {
        signIn()
        val main = launchMain()
        val key = savedDraft()
        // The first post gives the draft a pid. Every later post of the same key goes through the
        // repost tip.
        finishProgress("the first post") { main.openPost(key, "# Art").clickPost() }
        val pid = serverWorks().single()["pid"] as String
        val imageId = serverWorks().single()["imageId"]

        // replace: the same work with the new data and tags
        main.openPost(key, "# Animal").clickPost()
        // The tip's top button is the replace choice.
        val replace = tipDialog().findViewById<TextView>(R.id.tv_top_btn)
        assertEquals(app.getString(R.string.cc_work_replace_btn), replace.text.toString())
        finishProgress("the replace") { replace.performClick() }
        // After the replace the server holds still one work under the same pid, but with a new
        // imageId and only the new tag.
        assertEquals(pid, serverWorks().single()["pid"])
        assertTrue(imageId != serverWorks().single()["imageId"])
        @Suppress("UNCHECKED_CAST")
        assertEquals(listOf("#animal"), ((server.backend.workDetails(pid).result as Map<String, Any>)["tags"] as List<*>).map { (it as Map<*, *>)["id"] })

        // a replace of a work gone from the server posts it anew
        server.backend.deleteWork(pid, ServerAccount("ann@localhost", "Ann").token)
        main.openPost(key, "# Art").clickPost()
        finishProgress("the replace of a deleted work") { tipDialog().findViewById<View>(R.id.tv_top_btn).performClick() }
        val pid2 = serverWorks().single()["pid"] as String
        assertTrue(pid2 != pid)
        // The new pid is written back to the draft's record, so later reposts target that work.
        assertEquals(pid2, WorkInfoSQLHelper.getInstance().getWork(key)!!.pId)

        // from 9 MiB on it can only go as a new work
        RandomAccessFile(WorkInfoSQLHelper.getInstance().getWork(key)!!.dataPath, "rw").use { it.setLength(9L * 1024 * 1024) }
        main.openPost(key, "# Art").clickPost()
        val tip = tipDialog()
        assertEquals(app.getString(R.string.cc_work_can_not_fix_tip), tip.findViewById<TextView>(R.id.tv_content).text.toString())
        // At this size the top button has no listener, so only the bottom button, post as new,
        // does anything.
        assertFalse(tip.findViewById<View>(R.id.tv_top_btn).hasOnClickListeners())
        finishProgress("the new post") { tip.findViewById<View>(R.id.tv_btm_btn).performClick() }
        // The reposted work and the new one both stay. Index 0 is the new one, and the draft now
        // points to it.
        assertEquals(2, serverWorks().size)
        assertEquals(serverWorks()[0]["pid"], WorkInfoSQLHelper.getInstance().getWork(key)!!.pId)
    }
}
