/*
 * Covers the canvas's crash backup from three sides. The minute timer writes a draft and stores
 * its key in GET_LAST_ERR_SKETCH_KEY, and a later launch of the main screen offers that draft.
 * Saving or discarding the work clears both. The computation scheduler is swapped for the test
 * clock after launchMain and before createFromMain, so the canvas's timer runs on it.
 * RxJavaPlugins.reset comes before the next launchMain and again in @After.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.database.dao.WorkInfoSQLHelper
import com.zaldelia.ixtafen.custom.canvas.game.model.LineData
import com.zaldelia.ixtafen.custom.canvas.ui.shared.onlyDraft
import com.zaldelia.ixtafen.custom.canvas.util.GameUtil
import com.zaldelia.ixtafen.custom.canvas.ui.mine.DraftFragment
import com.zaldelia.ixtafen.custom.canvas.ui.shared.savedDraft
import com.zaldelia.ixtafen.custom.canvas.ui.view.TabPaper
import com.zaldelia.ixtafen.custom.canvas.util.ReadGameDataUtil
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The canvas's 60-second backup and the recovery of a backup left by a crash. The backup timer is RxJava's
 * computation clock, which these tests move on by hand.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CanvasPresenterTest : AppTest() {

    private val clock = TestScheduler()

    @After
    fun resetClock() = RxJavaPlugins.reset()

    /**
     * A dialog counts as a recovery prompt only by its title text; other dialogs are ignored.
     */
    private fun recoveryPrompts() = ShadowDialog.getShownDialogs()
        .filter { it.findViewById<TextView>(R.id.tv_title)?.text == app.getString(R.string.cc_work_err_save_tip) }

    /**
     * Every stroke is cast to LineData, so these tests draw with the pen only.
     */
    private fun CanvasActivity.points() = canvas_root.drawData!!.data.map { (it as LineData).points.toList() }

    /** A minute of the backup timer, and the second its ticks wait before they pass. */
    private fun aMinute() {
        clock.advanceTimeBy(61, TimeUnit.SECONDS)
        // Then runs the main looper so work posted by the tick reaches the UI.
        advance(200)
    }

    @Test
    fun everyMinuteAChangedDrawingIsBackedUpBesideItsWorkAndAfterACrashTheMainScreenLeadsToIt() {
        val main = launchMain()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val canvas = createFromMain(main)
        aMinute()
        // An unchanged drawing gets no backup.
        assertTrue(WorkInfoSQLHelper.getInstance().drafts.isEmpty())

        stroke(canvas.drawView, 60f, 150f, 100f, 160f, 140f, 170f)
        aMinute()
        // advance inside the condition keeps the looper running until the backup has stored its
        // key.
        waitFor("the backup") { advance(50); SPConfig.GET_LAST_ERR_SKETCH_KEY.value != "" }
        val backup = WorkInfoSQLHelper.getInstance().drafts.single()
        assertEquals(backup.workKey, SPConfig.GET_LAST_ERR_SKETCH_KEY.value)
        // The backup's data file decodes to the same points as the live canvas.
        assertEquals(canvas.points(), ReadGameDataUtil.readFileByteDataToBean(backup.dataPath)!!.drawData!!.data
            .map { (it as LineData).points.toList() })
        // The backup writes a preview image and a data bitmap beside its data file.
        assertTrue(File(backup.preImagePath).isFile && File(GameUtil.getDataBitmapPath(backup.workKey!!)).isFile)

        // the next minute's strokes go to the same backup
        stroke(canvas.drawView, 60f, 250f, 100f, 240f, 140f, 230f)
        aMinute()
        waitFor("the second backup") {
            advance(50)
            // The same data path now holds both strokes.
            ReadGameDataUtil.readFileByteDataToBean(backup.dataPath)?.drawData?.dataSize == 2
        }
        // Still one draft, because the second minute rewrote the first backup.
        assertEquals(1, WorkInfoSQLHelper.getInstance().drafts.size)
        // Reset before relaunching, so the new main screen runs on the normal schedulers.
        RxJavaPlugins.reset()

        // the app dies; started again, the main screen offers the backup once and leads to the drafts
        val restarted = launchMain()
        runFor(500)
        val prompt = recoveryPrompts().single()
        assertTrue(prompt.isShowing)
        // Showing the prompt clears the key, so it is offered only once.
        assertEquals("", SPConfig.GET_LAST_ERR_SKETCH_KEY.value)
        prompt.findViewById<View>(R.id.tv_btm_btn).performClick()
        advance(800)
        // The prompt's bottom button moves the main screen to tab 3, where the drafts list is.
        assertEquals(3, restarted.findViewById<TabPaper>(R.id.tab_paper).currentItem)
        val drafts = fragmentOf(restarted, DraftFragment::class.java).requireView().findViewById<RecyclerView>(R.id.rv)
        waitFor("the drafts") { advance(100); drafts.adapter!!.itemCount == 1 }
        drafts.getChildAt(0).performClick()
        val recovered = ready(startNext() as CanvasActivity)
        assertEquals(canvas.points(), recovered.points())
    }

    @Test
    fun savingOrDiscardingTheWorkRemovesItsBackupAndTheNextStartOffersNone() {
        val main = launchMain()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        fun backedUp(canvas: CanvasActivity): File {
            stroke(canvas.drawView, 60f, 150f, 100f, 160f, 140f, 170f)
            aMinute()
            waitFor("the backup") { advance(50); SPConfig.GET_LAST_ERR_SKETCH_KEY.value != "" }
            // Reaches the backup's data file through the work stored under the key.
            return File(WorkInfoSQLHelper.getInstance().getWork(SPConfig.GET_LAST_ERR_SKETCH_KEY.value!!)!!.dataPath)
        }

        val saved = createFromMain(main)
        val first = backedUp(saved)
        saved.findViewById<View>(R.id.rl_complete).performClick()
        waitFor("the save to clear the backup key") { advance(50); SPConfig.GET_LAST_ERR_SKETCH_KEY.value == "" }
        // Saving deletes the backup file, and the saved work is the one draft left.
        assertFalse(first.exists())
        assertEquals(1, WorkInfoSQLHelper.getInstance().drafts.size)

        val discarded = createFromMain(main)
        val second = backedUp(discarded)
        discarded.findViewById<View>(R.id.rl_break).performClick()
        advance(800)
        // Confirms the discard.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_btm_btn).performClick()
        waitFor("the discard") { advance(50); discarded.isFinishing }
        assertFalse(second.exists())
        // Only the saved draft remains.
        assertEquals(1, WorkInfoSQLHelper.getInstance().drafts.size)
        RxJavaPlugins.reset()

        launchMain()
        runFor(500)
        // With no key left, the new launch shows no prompt.
        assertTrue(recoveryPrompts().isEmpty())
    }

    @Test
    fun aDraftWhoseDataFileIsCutShortOpensOnABlankCanvas() {
        // savedDraft with size 12 leaves the draft a data file too short to read; the canvas still
        // opens, with no strokes.
        savedDraft(size = 12)
        onlyDraft(launchMain()).performClick()
        val canvas = ready(startNext() as CanvasActivity)
        assertTrue(canvas.canvas_root.drawData!!.data.isEmpty())
    }
}
