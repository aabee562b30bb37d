/*
 * Switches the canvas to the masker paint when invoked with true. It records PAINT_MASKER in the
 * activity's shared mCanvasConfigState and refreshes the bottom layout's paint buttons. It then
 * pushes the stored masker size and color into the size bar, CanvasRoot and the focus color
 * swatch, and shows both the size row and the swatch. A false argument changes nothing.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

import android.view.View
import com.zaldelia.ixtafen.custom.canvas.game.model.PaintType
import com.zaldelia.ixtafen.custom.canvas.ui.view.FocusColorView
import com.zaldelia.ixtafen.custom.canvas.ui.view.seek.PaintSizeSeekBar

internal class MaskerPaintSelectCallback(
    private val activity: CanvasActivity, private val paintSizeBar: PaintSizeSeekBar,
    private val focusColorView: FocusColorView, private val llProgress: View
) :
    (Boolean) -> Unit {

    override fun invoke(isMarsker: Boolean) {
        if (isMarsker) {
            // This is written first because each call below reads mCurSelectPaint back from the
            // state.
            activity.mCanvasConfigState.mCurSelectPaint = PaintType.PAINT_MASKER
            activity.fixPaintViewState(
                activity.mBtmLayout!!,
                activity.mCanvasConfigState.mCurSelectPaint
            )
            paintSizeBar.setProgress(activity.mCanvasConfigState.mPainMaskerSize.toFloat())
            activity.canvas_root.setPaintType(activity.mCanvasConfigState.mCurSelectPaint)
            // The stored size is kept in 1/40 steps by ResetBtmLayoutSizeListener, and
            // getPathSizeFactory turns it into the canvas line size.
            activity.canvas_root.setLineSize(
                activity.getPathSizeFactory(activity.mCanvasConfigState.mPainMaskerSize.toFloat()))
            activity.canvas_root.setLineColor(activity.mCanvasConfigState.curMaskerColor)
            focusColorView.setFocusColor(activity.mCanvasConfigState.curMaskerColor)
            llProgress.visibility = View.VISIBLE
            focusColorView.visibility = View.VISIBLE
        }
    }
}
