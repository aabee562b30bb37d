/*
 * Re-syncs the bottom toolbar with mCanvasConfigState. The bar is shown only when the canvas is
 * active and its view has had its first showing. The action then toggles the paint row, refreshes
 * the paint and ink views, and may start the tips.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

import android.view.View
import com.zaldelia.ixtafen.custom.canvas.R

internal class RefreshBottomLayoutAction(private val activity: CanvasActivity) :
    () -> Unit {
    override fun invoke() {
        activity.mBtmLayout!!.visibility =
            if (activity.mCanvasConfigState.isActive && activity.mCanvasConfigState.isInitShowCanvasView) View.VISIBLE else View.GONE
        // ll_paint_select and fl_paint_focus always get opposite visibilities, so exactly one of
        // them is visible.
        activity.mBtmLayout!!.findViewById<View>(R.id.ll_paint_select).visibility =
            if (activity.mCanvasConfigState.isShowPaintBox) View.VISIBLE else View.GONE
        activity.mBtmLayout!!.findViewById<View>(R.id.fl_paint_focus).visibility =
            if (activity.mCanvasConfigState.isShowPaintBox) View.GONE else View.VISIBLE
        activity.fixPaintViewState(
            activity.mBtmLayout!!,
            activity.mCanvasConfigState.mCurSelectPaint
        )
        activity.upInkView(activity.mBtmLayout!!)

        // Tips run only after the initial tip result, while active, and while the color list is
        // closed. The paint tip also needs isShowSelectPaintTip, but the ink tip does not.
        if (activity.mCanvasConfigState.isInitShowTipResult && activity.mCanvasConfigState.isActive && !activity.mCanvasConfigState.isShowColorList) {
            if (activity.mCanvasConfigState.isShowSelectPaintTip) {
                activity.showPaintTip()
            }
            activity.showInkTip()
        }
    }
}
