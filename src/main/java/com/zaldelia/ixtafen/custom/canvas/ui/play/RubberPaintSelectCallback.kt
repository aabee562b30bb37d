/*
 * Switches to the rubber paint when invoked with true. It records PAINT_RUBBER in
 * mCanvasConfigState, shows the size row and hides the color swatch. It then refreshes the paint
 * buttons and applies the stored rubber size to both the seek bar and CanvasRoot. Unlike the
 * masker callback, it sets no line color. False does nothing.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

import android.view.View
import com.zaldelia.ixtafen.custom.canvas.game.model.PaintType
import com.zaldelia.ixtafen.custom.canvas.ui.view.FocusColorView
import com.zaldelia.ixtafen.custom.canvas.ui.view.seek.PaintSizeSeekBar

internal class RubberPaintSelectCallback(
    private val activity: CanvasActivity,
    private val llProgress: View,
    private val focusColorView: FocusColorView,
    private val paintSizeBar: PaintSizeSeekBar
) :
    (Boolean) -> Unit {
    override fun invoke(isErase: Boolean) {
        if (isErase) {
            activity.mCanvasConfigState.mCurSelectPaint = PaintType.PAINT_RUBBER
            llProgress.visibility = View.VISIBLE
            focusColorView.visibility = View.GONE
            activity.fixPaintViewState(
                activity.mBtmLayout!!,
                activity.mCanvasConfigState.mCurSelectPaint
            )
            paintSizeBar.setProgress(activity.mCanvasConfigState.mPainRubberSize.toFloat())
            activity.canvas_root.setPaintType(activity.mCanvasConfigState.mCurSelectPaint)
            activity.canvas_root.setLineSize(
                activity.getPathSizeFactory(activity.mCanvasConfigState.mPainRubberSize.toFloat()))
        }
    }
}
