/*
 * Drives the replay controls of a saved drawing's preview. One test uses the dialog that saving on
 * the canvas opens; the others use PreVideoPhoneActivity, opened with a draft's key. Each test
 * waits for the play icon before touching the controls, then plays, pauses or seeks by dispatching
 * a touch down and up at a point on the seek bar. mFixProgress holds a seek as a fraction from 0
 * to 1, and the final waits pass once it has left that range.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.video

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.game.view.video.CanvasVideo
import com.zaldelia.ixtafen.custom.canvas.game.view.video.VideoRoot
import com.zaldelia.ixtafen.custom.canvas.ui.play.advance
import com.zaldelia.ixtafen.custom.canvas.ui.play.createFromMain
import com.zaldelia.ixtafen.custom.canvas.ui.play.drawView
import com.zaldelia.ixtafen.custom.canvas.ui.play.save
import com.zaldelia.ixtafen.custom.canvas.ui.play.stroke
import com.zaldelia.ixtafen.custom.canvas.ui.shared.savedDraft
import com.zaldelia.ixtafen.custom.canvas.ui.view.seek.VideoSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The preview that saving a drawing opens. Its replay draws on a TextureView, whose canvas Robolectric cannot lock:
 * the frames of the running replay are not drawn here, so it does not run to its end; a seek redraws off screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PreVideoDialogTest : AppTest() {

    @Test
    fun savingADrawingOpensItsPreviewWhichReplaysItsStrokes() {
        // Two strokes are drawn on a new canvas from the main screen, then saved, which is what
        // opens the preview.
        val canvas = createFromMain(launchMain())
        stroke(canvas.drawView, 60f, 150f, 100f, 160f, 140f, 170f, 180f, 160f)
        stroke(canvas.drawView, 60f, 250f, 100f, 240f, 140f, 230f)
        save(canvas)
        // singleOrNull, so two previews at once would read as none and the wait would fail.
        fun preview() = ShadowDialog.getShownDialogs().filterIsInstance<PreVideoDialog>().singleOrNull()
        // Each check first advances the clock, so the dialog's opening work can run.
        waitFor("the preview") { advance(100); preview() != null }
        val preview = preview()!!
        val replay = preview.findViewById<VideoRoot>(R.id.view_video)
        // The replay's canvas is the root's first child; play state and seek progress are read
        // from it.
        val video = replay.getChildAt(0) as CanvasVideo
        // The big play icon turning visible is taken as the sign that the replay has loaded.
        waitFor("the replay to be ready") { advance(50); preview.findViewById<View>(R.id.iv_play).visibility == View.VISIBLE }

        // A click on the replay starts it, hides the big play icon and switches the small control
        // to pause.
        replay.performClick()
        assertTrue(video.isPlay())
        assertEquals(View.GONE, preview.findViewById<View>(R.id.iv_play).visibility)
        assertEquals(R.drawable.ic_min_video_pause, preview.findViewById<ImageView>(R.id.iv_min_play).imageRes)

        // The small control stops the replay and shows the play icon again.
        preview.findViewById<View>(R.id.iv_min_play).performClick()
        assertFalse(video.isPlay())
        assertEquals(R.drawable.ic_min_video_play, preview.findViewById<ImageView>(R.id.iv_min_play).imageRes)

        // stopped, a seek to the middle is drawn from the draft's strokes (a replay without strokes draws nothing)
        val seek = preview.findViewById<VideoSeekBar>(R.id.vsb)
        // A down and an up at half the width make one tap at the middle, which the bar turns into
        // a progress near 0.5.
        seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, seek.width / 2f, seek.height / 2f, 0))
        seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, seek.width / 2f, seek.height / 2f, 0))
        assertEquals(0.5f, video.mFixProgress, 0.05f)
        waitFor("the replay at the seek") { advance(50); video.mFixProgress !in 0f..1f }
    }

    @Test
    fun aDraftWithAnEmptyStrokeStillReplaysToASeek() {
        // A draft whose first stroke has no points and whose second has four values; its key opens
        // the replay screen.
        val key = savedDraft(strokes = listOf(floatArrayOf(), floatArrayOf(100f, 100f, 900f, 700f)))
        // The screen finds the draft through the "key" extra.
        val screen = start(PreVideoPhoneActivity::class.java, Intent(app, PreVideoPhoneActivity::class.java).putExtra("key", key))
        val video = screen.findViewById<VideoRoot>(R.id.view_video).getChildAt(0) as CanvasVideo
        waitFor("the replay to be ready") { advance(50); screen.findViewById<View>(R.id.iv_play).visibility == View.VISIBLE }
        val seek = screen.findViewById<VideoSeekBar>(R.id.vsb)
        // A seek at 90 percent of the width, with the empty stroke among those the replay must
        // draw.
        seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, seek.width * 0.9f, seek.height / 2f, 0))
        seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, seek.width * 0.9f, seek.height / 2f, 0))
        // Right after the touch, the progress is a fraction within 0..1, before the replay has
        // acted on it.
        assertTrue(video.mFixProgress in 0f..1f)
        waitFor("the replay at the seek") { advance(50); video.mFixProgress !in 0f..1f }
    }

    @Test
    fun aDraftsReplayScreenPlaysWhenItsPictureIsTapped() {
        val intent = Intent(app, PreVideoPhoneActivity::class.java).putExtra("key", savedDraft())
        val screen = start(PreVideoPhoneActivity::class.java, intent)
        val replay = screen.findViewById<VideoRoot>(R.id.view_video)
        // The tap is repeated on every check until one starts the replay, so the test does not
        // depend on when loading ends.
        waitFor("the replay to play on a tap") { advance(50); replay.performClick(); replay.isPlay() }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.iv_play).visibility)
    }
}
