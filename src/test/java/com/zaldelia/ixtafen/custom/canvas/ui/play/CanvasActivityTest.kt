/*
 * Exercises the drawing screen under Robolectric's native graphics, so views render real pixels
 * and bitmaps can be compared. Touches go through the shared stroke, tap and pinch helpers.
 * Results are read from the canvas's stroke list, from SPConfig and AdConfig values and from
 * rendered bitmaps. The ink tests set SPConfig.GET_INK_LENGTH and GET_INK_REFRESH_TIME before or
 * after createFromMain. They also idle the main looper for minutes to run the refill countdown.
 * Tool changes go through click, which pauses before each tap and runs the looper afterwards.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PathMeasure
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.ServerAccount
import com.zaldelia.ixtafen.custom.canvas.config.AdConfig
import com.zaldelia.ixtafen.custom.canvas.config.NetConfig
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.database.dao.WorkInfoSQLHelper
import com.zaldelia.ixtafen.custom.canvas.game.model.BaseAttribute
import com.zaldelia.ixtafen.custom.canvas.game.model.LineData
import com.zaldelia.ixtafen.custom.canvas.game.model.PointData
import com.zaldelia.ixtafen.custom.canvas.game.util.createPath
import com.zaldelia.ixtafen.custom.canvas.ui.home.topic.details.TopicDetailsActivity
import com.zaldelia.ixtafen.custom.canvas.ui.sub.SubActivity
import com.zaldelia.ixtafen.custom.canvas.ui.util.InkDialog
import com.zaldelia.ixtafen.custom.canvas.ui.util.InkRuleDialog
import com.zaldelia.ixtafen.custom.canvas.ui.view.ColorListView2
import com.zaldelia.ixtafen.custom.canvas.util.EWPathUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import kotlin.math.min

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CanvasActivityTest : AppTest() {

    /**
     * Copies the current strokes, so a list taken earlier does not change with later strokes;
     * drawData must be set, which ready waits for.
     */
    private val CanvasActivity.strokes: List<BaseAttribute> get() = canvas_root.drawData!!.data.toList()
    /**
     * Looks the id up in the bottom tool layout first and then in the whole activity, so one
     * helper reaches both the tools and the top-bar buttons.
     */
    private fun CanvasActivity.click(id: Int) {
        // the app takes clicks less than 150 ms apart for a double click and drops the second
        Thread.sleep(150)
        (mBtmLayout!!.findViewById(id) ?: findViewById<View>(id)).performClick()
        // Runs the looper for 500 ms so dialogs and tool state settle before the next step.
        advance(500)
    }

    /**
     * Renders v into a new ARGB_8888 bitmap of its size; the view must already be laid out with a
     * nonzero width and height.
     */
    private fun picture(v: View): Bitmap =
        Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) }

    private fun width(line: BaseAttribute): Float {
        // Points alternate x, y, so the even indices are the x values, and the width is their
        // spread.
        val xs = (line as LineData).points.filterIndexed { i, _ -> i % 2 == 0 }
        return xs.max() - xs.min()
    }

    /** Centre of the [i]th colour of the palette's lower (main) row, or of its only row in single-colour mode. */
    private fun ColorListView2.main(i: Int, single: Boolean = false): FloatArray {
        // Mirrors the palette's layout: a cell is half the shorter side less three paddings, and
        // colours step one cell plus padding to the right of the centre. For a 400 × 100 view,
        // size = 50 - 6 = 44, so colour 1 sits at x = 200 + 46 = 246 and, in the two-row layout,
        // at y = 50 + 1 + 22 = 73.
        val pad = 2f
        val size = min(width, height) / 2 - pad * 3
        return floatArrayOf(width / 2f + (size + pad) * i, if (single) height / 2f else height / 2f + pad / 2 + size / 2)
    }

    private fun ColorListView2.shade(j: Int): FloatArray {
        val pad = 2f
        val size = min(width, height) / 2 - pad * 3
        // Shades sit half a cell above the centre, with shade 3 at the horizontal centre, so shade
        // 4 is one cell plus padding to its right.
        return floatArrayOf(width / 2f + (size + pad) * (j - 3), height / 2f - pad / 2 - size / 2)
    }

    @Test
    fun drawWithPenPaletteSizeMarkerEraserUndoGridZoomAndPan() {
        val canvas = createFromMain(launchMain())
        val view = canvas.drawView
        val palette = canvas.mBtmLayout!!.findViewById<ColorListView2>(R.id.color_list_view)

        // the pen in the palette's first colour
        stroke(view, 100f, 150f, 130f, 150f, 160f, 150f, 190f, 150f)
        (canvas.strokes[0] as LineData).let {
            // paintType 2 is the pen the canvas starts with; the marker is 3 and the eraser 0, as
            // checked below.
            assertEquals(2, it.paintType)
            assertEquals(Color.BLACK, it.color)
        }
        // isDrawChange is set once something has been drawn.
        assertTrue(canvas.isDrawChange)

        // the palette: the second colour, then a shade of it
        canvas.click(R.id.focus_color_view)
        assertEquals(View.VISIBLE, palette.visibility)
        // Colour 1 of the default palette, #D0021B as checked below.
        palette.main(1).let { tap(palette, it[0], it[1]) }
        stroke(view, 100f, 170f, 190f, 170f)
        assertEquals(Color.parseColor("#D0021B"), canvas.strokes[1].color)
        canvas.click(R.id.focus_color_view)
        palette.shade(4).let { tap(palette, it[0], it[1]) }
        stroke(view, 100f, 190f, 190f, 190f)
        // The shade differs from its main colour and is what the canvas config reports as the
        // current pen colour.
        assertNotEquals(Color.parseColor("#D0021B"), canvas.strokes[2].color)
        assertEquals(canvas.mCanvasConfigState.curPenColor, canvas.strokes[2].color)

        // the size bar pulled to its end: the widest pen, remembered for the next canvas
        val bar = canvas.mBtmLayout!!.findViewById<View>(R.id.paint_seek_bar)
        // Drags the size bar from its middle to its right end.
        stroke(bar, bar.width / 2f, bar.height / 2f, bar.width.toFloat(), bar.height / 2f)
        stroke(view, 100f, 210f, 190f, 210f)
        // Full size is 1500 × 0.003 + 1500 × 0.097 = 150, within 0.01 for float rounding; the
        // stored pen size 1 is the bar's end.
        assertEquals(1500 * 0.003f + 1500 * 0.097f, canvas.strokes[3].paintSize, 0.01f)
        assertEquals(1f, SPConfig.GET_PAINT_PEN_SIZE.value)

        // the marker, then the eraser, from the tool chooser
        canvas.click(R.id.paint_model_view)
        canvas.click(R.id.paint_masker_select_view)
        stroke(view, 100f, 230f, 190f, 230f)
        assertEquals(3, canvas.strokes[4].paintType)
        canvas.click(R.id.paint_masker_view)
        canvas.click(R.id.eraser_select_view)
        stroke(view, 100f, 250f, 190f, 250f)
        assertEquals(0, canvas.strokes[5].paintType)
        // The eraser draws in white.
        assertEquals(Color.WHITE, canvas.strokes[5].color)

        // undo and redo
        canvas.click(R.id.rl_paint_back)
        canvas.click(R.id.rl_paint_back)
        // Two undos drop the eraser and marker strokes, going from six to four, and one redo
        // brings back the marker at index 4.
        assertEquals(4, canvas.strokes.size)
        canvas.click(R.id.rl_paint_redo)
        assertEquals(5, canvas.strokes.size)
        assertEquals(3, canvas.strokes[4].paintType)

        // the grid over the drawing, and off again
        val plain = picture(view)
        canvas.click(R.id.rl_gird)
        // The grid changes the rendered pixels, and turning it off restores exactly the same
        // bitmap.
        assertFalse(plain.sameAs(picture(view)))
        canvas.click(R.id.rl_gird)
        assertTrue(plain.sameAs(picture(view)))

        // zoom in three times about the middle: two strokes 90 px apart start a third as far apart in the drawing
        canvas.click(R.id.paint_masker_view)
        canvas.click(R.id.paint_model_select_view)
        val cx = view.width / 2f
        val cy = view.height / 2f
        // Draws a short stroke from x on the centre line and returns the x it was stored at in
        // drawing coordinates.
        fun startAt(x: Float): Float {
            stroke(view, x, cy, x + 10, cy)
            return (canvas.strokes.last() as LineData).points[0]
        }
        val apart = startAt(cx + 45) - startAt(cx - 45)
        // Fingers 20 px either side of the centre spread to 60, a 120 / 40 = 3× zoom.
        pinch(view, cx, cy, 20f, 60f)
        assertEquals(3f, canvas.canvas_root.canvasScale, 0.01f)
        val zoomed = startAt(cx + 45) - startAt(cx - 45)
        assertEquals(apart / 3, zoomed, apart * 0.01f)
        // two fingers drag the drawing 30 px right: the same finger path now starts a third of that further left
        val left = startAt(cx - 45)
        // The fingers keep their gap and move 30 px right. At 3× that is 10 in the drawing, which
        // equals zoomed / 3 because zoomed is 90 / 3 = 30.
        pinch(view, cx, cy, 20f, 20f, dx = 30f)
        assertEquals(left - zoomed / 3, startAt(cx - 45), zoomed * 0.01f)
    }

    @Test
    fun aCancelledDragOnTheSizeBarHidesItsSizePopupAsLiftingDoes() {
        val canvas = createFromMain(launchMain())
        val bar = canvas.mBtmLayout!!.findViewById<View>(R.id.paint_seek_bar)
        val popup = canvas.mBtmLayout!!.findViewById<View>(R.id.tv_paint_size)
        // Sends the events straight to the bar with time 0 and without running the looper, unlike
        // the stroke helpers.
        fun touch(action: Int, x: Float) = bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.height / 2f, 0))
        touch(MotionEvent.ACTION_DOWN, bar.width / 2f)
        touch(MotionEvent.ACTION_MOVE, bar.width * 3 / 4f)
        assertEquals(View.VISIBLE, popup.visibility)
        touch(MotionEvent.ACTION_CANCEL, bar.width * 3 / 4f)
        assertEquals(View.INVISIBLE, popup.visibility)
        // The cancel also leaves the size preview GONE.
        assertEquals(View.GONE, canvas.findViewById<View>(R.id.paint_size_pre).visibility)
    }

    @Test
    fun drawInATopicOnItsPaperWithItsOwnPaletteInSingleColours() {
        // The topic has three colours of its own and a paper, which the canvas downloads to
        // getPlayPaperPath.
        server.backend.addTopic("fruit", "Fruit", colors = listOf("#FF0000", "#00FF00", "#0000FF"), paper = true)
        // Bob posts in the topic before the main screen loads.
        ServerAccount("bob@localhost", "Bob").post(topic = "fruit")
        val main = launchMain()
        val topics = main.findViewById<RecyclerView>(R.id.rv_topic)
        // Finds the laid-out row whose title reads Fruit, in any case; null until the list shows
        // it.
        fun title() = (0 until topics.childCount).map { topics.getChildAt(it).findViewById<TextView>(R.id.tv_title) }
            .firstOrNull { it?.text.toString().equals("Fruit", ignoreCase = true) }
        waitFor("the topic") { title() != null }
        title()!!.performClick()
        val topic = startNext() as TopicDetailsActivity
        topic.findViewById<View>(R.id.iv_create).performClick()
        val canvas = ready(startNext() as CanvasActivity)
        val view = canvas.drawView
        // the topic's paper, downloaded, under the drawing
        assertTrue(File(EWPathUtil.getPlayPaperPath("fruit")).isFile)
        // The centre pixel has the colour the test expects from the downloaded paper, with nothing
        // drawn there yet.
        assertEquals(Color.parseColor("#FF325A"), picture(view).getPixel(view.width / 2, view.height / 2))

        stroke(view, 100f, 150f, 190f, 150f)
        // The first stroke takes the topic's first colour instead of black.
        assertEquals(Color.parseColor("#FF0000"), canvas.strokes[0].color)
        canvas.click(R.id.focus_color_view)
        val palette = canvas.mBtmLayout!!.findViewById<ColorListView2>(R.id.color_list_view)
        // In single-colour mode the palette has one centred row, so colour 1 is the topic's second
        // colour.
        palette.main(1, single = true).let { tap(palette, it[0], it[1]) }
        stroke(view, 100f, 170f, 190f, 170f)
        assertEquals(Color.parseColor("#00FF00"), canvas.strokes[1].color)
    }

    @Test
    fun theMinePageCreateButtonStartsANewWorkInTheFreeTopic() {
        val main = launchMain()
        // rl_main_four switches to the Mine page, which has its own iv_create button.
        main.findViewById<View>(R.id.rl_main_four).performClick()
        advance(300)
        main.findViewById<View>(R.id.iv_create).performClick()
        val first = ready(startNext() as CanvasActivity)
        stroke(first.drawView, 100f, 150f, 190f, 150f)
        first.click(R.id.rl_complete)
        // advance inside the condition keeps the looper running while the save works.
        waitFor("the save") { advance(100); WorkInfoSQLHelper.getInstance().drafts.isNotEmpty() }
        val work = WorkInfoSQLHelper.getInstance().drafts.single()
        assertEquals(NetConfig.FREE_CREATE_TID, work.tid)
        // The draft belongs to the free topic id but has a work key of its own.
        assertNotEquals(NetConfig.FREE_CREATE_TID, work.workKey)

        // the next create starts on a blank canvas
        main.findViewById<View>(R.id.iv_create).performClick()
        val second = ready(startNext() as CanvasActivity)
        assertEquals(0, second.strokes.size)
    }

    @Test
    fun inkRunsDryStopsTheDrawingAndTheTankRefillsWhenTheCountdownEnds() {
        val main = launchMain()
        val canvas = createFromMain(main)
        // the ink rules show on the first canvas only
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is InkRuleDialog })
        val view = canvas.drawView
        // Set after the canvas has started; the long stroke below uses all of it.
        SPConfig.GET_INK_LENGTH.value = 500L

        stroke(view, 40f, 150f, 80f, 150f, 120f, 150f, 160f, 150f, 200f, 150f, 240f, 150f, 280f, 150f)
        assertEquals(0L, SPConfig.inkLength)
        val drawn = canvas.strokes.size
        stroke(view, 40f, 200f, 140f, 200f, 280f, 200f)
        // With an empty tank the next stroke is not stored.
        assertEquals(drawn, canvas.strokes.size)
        val tip = canvas.findViewById<View>(R.id.ll_add_ink)
        assertEquals(View.VISIBLE, tip.visibility)
        advance(700)
        // The countdown reads 9:5x, just under ten minutes.
        assertTrue(canvas.findViewById<TextView>(R.id.tv_ink_time).text.matches(Regex("9:5\\d")))

        // After 9:50 of idle the tank is still empty; ten more seconds finish the ten minutes and
        // fill it to maxInk.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9 * 60 + 50))
        assertEquals(0L, SPConfig.inkLength)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(SPConfig.maxInk, SPConfig.inkLength)
        advance(400)
        assertEquals(View.GONE, tip.visibility)
        stroke(view, 40f, 200f, 140f, 200f, 280f, 200f)
        assertEquals(drawn + 1, canvas.strokes.size)

        createFromMain(main)
        // The second canvas shows no new rules dialog, so the count stays 1.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is InkRuleDialog })
    }

    @Test
    fun theInkDialogOffersTheSubscriptionWhichStaysUnpaidAndAVideoWhichRefills() {
        val main = launchMain()
        // ran dry a minute ago: the tank stays empty when the canvas starts
        SPConfig.GET_INK_LENGTH.value = 0L
        SPConfig.GET_INK_REFRESH_TIME.value = System.currentTimeMillis() - 60_000
        // Both values are set before createFromMain, so the canvas reads them as it starts.
        val canvas = createFromMain(main)
        stroke(canvas.drawView, 40f, 200f, 140f, 200f, 280f, 200f)
        assertEquals(0, canvas.strokes.size)

        canvas.click(R.id.paint_model_view)
        // With no ink, tapping the tool opener shows exactly one InkDialog.
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<InkDialog>().single()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.fl_sub).performClick()
        val sub = startNext() as SubActivity
        runFor(500)
        sub.findViewById<View>(R.id.fl_weekly).performClick()
        runFor(500)
        // Tapping the weekly plan neither sets IS_SUBSCRIBE nor adds ink.
        assertFalse(AdConfig.IS_SUBSCRIBE.value)
        assertEquals(0L, SPConfig.inkLength)

        dialog.findViewById<View>(R.id.fl_video).performClick()
        advance(800)
        assertFalse(dialog.isShowing)
        // The video option closes the dialog and fills the tank to maxInk.
        assertEquals(SPConfig.maxInk, SPConfig.inkLength)
        stroke(canvas.drawView, 40f, 200f, 140f, 200f, 280f, 200f)
        assertEquals(1, canvas.strokes.size)
    }

    @Test
    fun penMarkerAndDotsUseInkByLengthWhileTheEraserAndSubscribersUseNone() {
        val canvas = createFromMain(launchMain())
        val view = canvas.drawView
        var ink = SPConfig.inkLength
        // Returns the ink spent since the last call and moves the baseline forward.
        fun used() = (ink - SPConfig.inkLength).also { ink = SPConfig.inkLength }

        stroke(view, 40f, 150f, 80f, 150f, 120f, 150f, 160f, 150f, 200f, 150f)
        // Pen ink equals the length of the path built from the stored points with createPath,
        // within 1.
        val length = PathMeasure(createPath((canvas.strokes.last() as LineData).points), false).length
        assertEquals(length, used().toFloat(), 1f)
        tap(view, 160f, 300f)
        assertTrue(canvas.strokes.last() is PointData)
        // A tap stores a PointData and costs a flat 40.
        assertEquals(40L, used())

        canvas.click(R.id.paint_model_view)
        canvas.click(R.id.paint_masker_select_view)
        stroke(view, 40f, 170f, 120f, 170f, 200f, 170f)
        assertEquals(PathMeasure(createPath((canvas.strokes.last() as LineData).points), false).length, used().toFloat(), 1f)

        canvas.click(R.id.paint_masker_view)
        canvas.click(R.id.eraser_select_view)
        stroke(view, 40f, 190f, 120f, 190f, 200f, 190f)
        assertEquals(0, canvas.strokes.last().paintType)
        assertEquals(0L, used())

        // Once subscribed, the pen costs nothing.
        AdConfig.IS_SUBSCRIBE.value = true
        canvas.click(R.id.eraser_view)
        canvas.click(R.id.paint_model_select_view)
        stroke(view, 40f, 210f, 120f, 210f, 200f, 210f)
        assertEquals(2, canvas.strokes.last().paintType)
        assertEquals(0L, used())
    }

    @Test
    fun anEmptyTankIsRefilledWhenTheCanvasStartsOnceItsTenMinutesHavePassed() {
        val main = launchMain()
        SPConfig.GET_INK_LENGTH.value = 0L
        // The refresh time is ten minutes and one second ago, just past the wait, so the canvas
        // fills the tank as it starts.
        SPConfig.GET_INK_REFRESH_TIME.value = System.currentTimeMillis() - 10 * 60_000 - 1000
        val canvas = createFromMain(main)
        assertEquals(SPConfig.maxInk, SPConfig.inkLength)
        stroke(canvas.drawView, 40f, 200f, 140f, 200f, 280f, 200f)
        assertEquals(1, canvas.strokes.size)
    }
}
