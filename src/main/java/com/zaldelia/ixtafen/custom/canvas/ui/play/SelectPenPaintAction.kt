/*
 * On a true result, switches the canvas to the pen. The paint type is stored in config state, the
 * bottom layout's views are updated, and the size bar, canvas and focus color view take the pen
 * size and color. The size and color views are then made visible; a false result changes nothing.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

import android.view.View
import com.zaldelia.ixtafen.custom.canvas.game.model.PaintType
import com.zaldelia.ixtafen.custom.canvas.ui.view.FocusColorView
import com.zaldelia.ixtafen.custom.canvas.ui.view.seek.PaintSizeSeekBar

internal class SelectPenPaintAction(
    private val activity: CanvasActivity,
    private val paintSizeBar: PaintSizeSeekBar,
    private val focusColorView: FocusColorView,
    private val llProgress: View
) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        if (result) {
            activity.mCanvasConfigState.mCurSelectPaint = PaintType.PAINT_PEN
            // The !! throws if the bottom layout is null at this point.
            activity.fixPaintViewState(activity.mBtmLayout!!, activity.mCanvasConfigState.mCurSelectPaint)
            val paintSize = activity.mCanvasConfigState.mPainPenSize.toFloat()
            paintSizeBar.setProgress(paintSize)
            activity.canvas_root.setPaintType(activity.mCanvasConfigState.mCurSelectPaint)
            activity.canvas_root.setLineSize(activity.mCanvasConfigState.mPainPenSize.toFloat())
            activity.canvas_root.setLineColor(activity.mCanvasConfigState.curPenColor)
            focusColorView.setFocusColor(activity.mCanvasConfigState.curPenColor)
            llProgress.visibility = View.VISIBLE
            focusColorView.visibility = View.VISIBLE
        }
    }
}
