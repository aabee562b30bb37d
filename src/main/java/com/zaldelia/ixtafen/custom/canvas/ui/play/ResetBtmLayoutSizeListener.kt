/*
 * Handles the paint size seek bar. It quantizes the progress and stores it for the selected paint,
 * both in mCanvasConfigState and in SPConfig. It then applies the value to the canvas line size. A
 * size popup is placed beside the thumb, on the x axis in portrait and the y axis otherwise. A
 * preview of the resulting width is drawn in the paint's color. Both the popup and the preview are
 * visible only while isDown is true.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

import android.content.res.Configuration
import android.graphics.Color
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.game.model.PaintType
import com.zaldelia.ixtafen.custom.canvas.ui.view.PaintSizePreView
import com.zaldelia.ixtafen.custom.canvas.ui.view.seek.OnSeekBarProgressListener

class ResetBtmLayoutSizeListener(
    private val activity: CanvasActivity,
    private val tvSizePop: AppCompatTextView,
    private val orientation: Int,
    private val paintSizePre: PaintSizePreView
) : OnSeekBarProgressListener {

    override fun onProgressChange(progress: Float, screenLocation: Float, isDown: Boolean) {
        // Quantizes progress to steps of 1/40. For example, progress 0.537 gives lineSize 21
        // (21.48 truncated) and paintSize 0.525.
        val lineSize = (progress * 40f).toInt()
        val paintSize = lineSize / 40f
        when (activity.mCanvasConfigState.mCurSelectPaint) {
            PaintType.PAINT_PEN -> {
                activity.mCanvasConfigState.mPainPenSize = paintSize
                SPConfig.GET_PAINT_PEN_SIZE.setValue(paintSize)

            }
            PaintType.PAINT_MASKER -> {
                activity.mCanvasConfigState.mPainMaskerSize = paintSize
                SPConfig.GET_PAINT_MASKER_SIZE.setValue(paintSize)
            }
            PaintType.PAINT_RUBBER -> {
                activity.mCanvasConfigState.mPainRubberSize = paintSize
                SPConfig.GET_PAINT_RUBBER_SIZE.setValue(paintSize)
            }
        }
        activity.canvas_root.setLineSize(activity.getPathSizeFactory(paintSize))

        // The label is lineSize + 1, except at 40. So 0 shows 1, 39 shows 40, and 40 also shows
        // 40.
        tvSizePop.text = (if (lineSize != 40) lineSize + 1 else lineSize).toString()

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Centers the popup on the thumb's screen position, then subtracts half the gap
            // between the decor view and the bottom layout. For example, location 500, popup width
            // 60, decor 1080 and layout 1000 give x 470 and translationX 470 - 40 = 430.
            val x = screenLocation - tvSizePop.width / 2f
            tvSizePop.translationX =
                x - (activity.window.decorView.width - activity.mBtmLayout!!.width) / 2f
        } else {
            val y = screenLocation - tvSizePop.height / 2f
            tvSizePop.translationY =
                y - (activity.window.decorView.height - activity.mBtmLayout!!.height) / 2f
        }

        tvSizePop.visibility = if (isDown) View.VISIBLE else View.INVISIBLE

        // White is the preview color for the rubber and for any other type besides pen and masker.
        var color = Color.WHITE
        when (activity.mCanvasConfigState.mCurSelectPaint) {
            PaintType.PAINT_PEN -> color = activity.mCanvasConfigState.curPenColor
            PaintType.PAINT_MASKER -> color = activity.mCanvasConfigState.curMaskerColor
        }

        // Reads back the line size that setLineSize just set, scaled by canvasScale, so the
        // preview follows the canvas zoom.
        val ls = activity.canvas_root.lineSize * activity.canvas_root.canvasScale
        paintSizePre.setSize(color, ls)
        paintSizePre.visibility = if (isDown) View.VISIBLE else View.GONE
    }

}
