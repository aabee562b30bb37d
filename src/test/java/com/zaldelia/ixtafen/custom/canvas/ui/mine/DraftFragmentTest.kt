/*
 * A Robolectric test of the draft list on the Mine tab. A drawing is made and saved on the canvas,
 * reopened from the list with the same strokes, and deleted through the menu and a confirmation
 * dialog. The test drives the main looper with advance from the play tests, often inside waitFor
 * polls, so timed UI work keeps running while it waits.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.mine

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.database.dao.WorkInfoSQLHelper
import com.zaldelia.ixtafen.custom.canvas.game.model.LineData
import com.zaldelia.ixtafen.custom.canvas.util.GameUtil
import com.zaldelia.ixtafen.custom.canvas.ui.home.MainActivity
import com.zaldelia.ixtafen.custom.canvas.ui.play.CanvasActivity
import com.zaldelia.ixtafen.custom.canvas.ui.play.advance
import com.zaldelia.ixtafen.custom.canvas.ui.play.drawView
import com.zaldelia.ixtafen.custom.canvas.ui.play.ready
import com.zaldelia.ixtafen.custom.canvas.ui.play.save
import com.zaldelia.ixtafen.custom.canvas.ui.play.stroke
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Native graphics mode runs drawing and bitmap code through real graphics rather than
 * Robolectric's stubs, which the saved preview and data bitmap rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DraftFragmentTest : AppTest() {

    /** The drafts page of the Mine tab. */
    private fun MainActivity.drafts(): View {
        // rl_main_four switches to the Mine tab. The 300 ms advance lets the switch settle before
        // DraftFragment's view is read.
        findViewById<View>(R.id.rl_main_four).performClick()
        advance(300)
        return fragmentOf(this, DraftFragment::class.java).requireView()
    }

    /**
     * Each drawn item is cast to LineData, so any other kind of draw data throws. drawData!!
     * throws before anything is drawn.
     */
    private fun CanvasActivity.points() = canvas_root.drawData!!.data.map { (it as LineData).points.toList() }

    @Test
    fun aSavedDrawingIsADraftToContinueWithItsStrokesAndToDeleteWithItsFiles() {
        val main = launchMain()
        val page = main.drafts()
        val list = page.findViewById<RecyclerView>(R.id.rv)
        // The list starts empty and shows the tip. advance inside the poll keeps the looper moving
        // on each check.
        waitFor("the empty list") { advance(100); page.findViewById<View>(R.id.ll_tip).visibility == View.VISIBLE }

        // from the Mine page's create button: drawn and saved, the draft joins the open list
        main.findViewById<View>(R.id.iv_create).performClick()
        val canvas = ready(startNext() as CanvasActivity)
        // The coordinates are x, y pairs: the first stroke has 4 points and the second has 3.
        stroke(canvas.drawView, 60f, 150f, 100f, 160f, 140f, 170f, 180f, 160f)
        stroke(canvas.drawView, 60f, 250f, 100f, 240f, 140f, 230f)
        val drawn = canvas.points()
        save(canvas)
        waitFor("the list") { advance(100); list.adapter!!.itemCount == 1 }
        assertEquals(View.GONE, page.findViewById<View>(R.id.ll_tip).visibility)
        val work = WorkInfoSQLHelper.getInstance().drafts.single()
        // Each saved draft owns three files: its data, its preview image, and the data bitmap
        // keyed by workKey. All must exist after the save and none after the delete.
        val files = listOf(File(work.dataPath), File(work.preImagePath), File(GameUtil.getDataBitmapPath(work.workKey!!)))
        assertTrue(files.all { it.isFile })

        // Tapping the draft reopens the canvas, which must rebuild exactly the saved points.
        list.getChildAt(0).performClick()
        val again = ready(startNext() as CanvasActivity)
        assertEquals(drawn, again.points())

        // Deleting takes two dialogs, the more menu's delete entry and then the confirm button.
        // The advances let each dialog appear before it is read.
        list.getChildAt(0).findViewById<View>(R.id.iv_more).performClick()
        advance(500)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_delete).performClick()
        advance(800)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_top_btn).performClick()
        waitFor("the delete") { advance(100); WorkInfoSQLHelper.getInstance().drafts.isEmpty() && files.none { it.exists() } }
        assertEquals(0, list.adapter!!.itemCount)
    }
}
