package com.zaldelia.ixtafen.custom.canvas.ui.play

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.zaldelia.ixtafen.custom.canvas.AppTest
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.ui.home.MainActivity
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// Helpers for the tests that draw: the app's clock, a finger on a view, and the canvas as the app opens it.

/** Moves the app's clock on by [ms] a frame at a time, letting its background work go on in between. */
fun advance(ms: Long) {
    var left = ms
    while (left > 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        Thread.sleep(2)
        left -= 16
    }
}

private fun touch(view: View, down: Long, action: Int, x: Float, y: Float) {
    view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))
}

/** A quick tap at (x, y) of [view]. */
fun tap(view: View, x: Float, y: Float) {
    val down = SystemClock.uptimeMillis()
    touch(view, down, MotionEvent.ACTION_DOWN, x, y)
    advance(32)
    touch(view, down, MotionEvent.ACTION_UP, x, y)
    advance(400)
}

/** One finger down at the first point, moving through the others, up at the last: x1, y1, x2, y2, ... */
fun stroke(view: View, vararg xy: Float) {
    val down = SystemClock.uptimeMillis()
    touch(view, down, MotionEvent.ACTION_DOWN, xy[0], xy[1])
    for (i in 2 until xy.size step 2) {
        advance(16)
        touch(view, down, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1])
    }
    touch(view, down, MotionEvent.ACTION_UP, xy[xy.size - 2], xy[xy.size - 1])
    advance(400)
}

/** Two fingers, level and [from] px either side of (cx, cy), spreading to [to] px while their centre moves by dx. */
fun pinch(view: View, cx: Float, cy: Float, from: Float, to: Float, dx: Float = 0f) {
    val down = SystemClock.uptimeMillis()
    fun event(action: Int, count: Int, d: Float, shift: Float): MotionEvent {
        val props = Array(count) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(count) {
            MotionEvent.PointerCoords().apply { x = cx + shift + (if (it == 0) -d else d); y = cy; pressure = 1f; size = 1f }
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
    }
    view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 1, from, 0f))
    view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, from, 0f))
    for (step in 1..8) {
        advance(16)
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 2, from + (to - from) * step / 8, dx * step / 8))
    }
    view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, to, dx))
    view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 1, to, dx))
    advance(400)
}

/** The view the finger draws on. */
val CanvasActivity.drawView: View get() = canvas_root.getChildAt(0)

/** Waits until [canvas] has its drawing ready to take strokes and its tools are in place. */
fun AppTest.ready(canvas: CanvasActivity): CanvasActivity {
    waitFor("the drawing") { canvas.canvas_root.drawData != null }
    waitFor("the canvas") { advance(16); canvas.getLayerBitmaps() != null }
    advance(1000)
    return canvas
}

/** Taps the canvas's save button and waits for its progress dialog to play out (see [AppTest.finishProgress]). */
fun AppTest.save(canvas: CanvasActivity) =
    finishProgress("the save") { canvas.findViewById<View>(R.id.rl_complete).performClick() }

/** The free canvas the main screen's create button opens. */
fun AppTest.createFromMain(main: MainActivity): CanvasActivity {
    main.findViewById<View>(R.id.iv_main_create).performClick()
    return ready(startNext() as CanvasActivity)
}
