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
import com.zaldelia.ixtafen.custom.canvas.ui.play.createFromMain
import com.zaldelia.ixtafen.custom.canvas.ui.play.drawView
import com.zaldelia.ixtafen.custom.canvas.ui.play.ready
import com.zaldelia.ixtafen.custom.canvas.ui.play.stroke
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DraftFragmentTest : AppTest() {

    private fun MainActivity.drafts(): RecyclerView {
        findViewById<View>(R.id.rl_main_four).performClick()
        advance(300)
        return fragmentOf(this, DraftFragment::class.java).requireView().findViewById(R.id.rv)
    }

    private fun CanvasActivity.points() = canvas_root.drawData!!.data.map { (it as LineData).points.toList() }

    @Test
    fun aSavedDrawingIsADraftToContinueWithItsStrokesAndToDeleteWithItsFiles() {
        val main = launchMain()
        val canvas = createFromMain(main)
        stroke(canvas.drawView, 60f, 150f, 100f, 160f, 140f, 170f, 180f, 160f)
        stroke(canvas.drawView, 60f, 250f, 100f, 240f, 140f, 230f)
        val drawn = canvas.points()
        canvas.findViewById<View>(R.id.rl_complete).performClick()
        waitFor("the draft") { advance(100); WorkInfoSQLHelper.getInstance().drafts.isNotEmpty() }
        val work = WorkInfoSQLHelper.getInstance().drafts.single()
        val files = listOf(File(work.dataPath), File(work.preImagePath), File(GameUtil.getDataBitmapPath(work.workKey!!)))
        assertTrue(files.all { it.isFile })

        val list = main.drafts()
        waitFor("the list") { advance(100); list.adapter!!.itemCount == 1 }
        list.getChildAt(0).performClick()
        val again = ready(startNext() as CanvasActivity)
        assertEquals(drawn, again.points())

        list.getChildAt(0).findViewById<View>(R.id.iv_more).performClick()
        advance(500)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_delete).performClick()
        advance(800)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_top_btn).performClick()
        waitFor("the delete") { advance(100); list.adapter!!.itemCount == 0 }
        assertTrue(WorkInfoSQLHelper.getInstance().drafts.isEmpty())
        assertFalse(files.any { it.exists() })
    }
}
