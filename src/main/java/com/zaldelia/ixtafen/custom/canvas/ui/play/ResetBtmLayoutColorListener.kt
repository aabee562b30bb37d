/*
 * Applies a color picked in ColorListView2 to the selected paint. The child color always goes to
 * the focus swatch and to CanvasRoot's line color. For the pen or the masker, the color and its
 * main and child indices are also saved in mCanvasConfigState. The color is tinted onto that
 * paint's two preview views in the bottom layout as well. mainColor itself is never stored.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.game.model.PaintType
import com.zaldelia.ixtafen.custom.canvas.game.view.game.CanvasRoot
import com.zaldelia.ixtafen.custom.canvas.ui.view.ColorListView2
import com.zaldelia.ixtafen.custom.canvas.ui.view.FocusColorView
import com.zaldelia.ixtafen.custom.canvas.ui.view.paint.BasePaintView

/**
 * 颜色列表点击回调，更改颜色
 */
class ResetBtmLayoutColorListener(
    private val focusColorView: FocusColorView,
    private val activity: CanvasActivity
) : ColorListView2.OnColorListListener {

    /**
     * 点击颜色
     *
     * @param mainColor  点击颜色的主颜色
     * @param childColor 点击颜色的子颜色
     * @param mainIndex  点击颜色的主颜色索引
     * @param childIndex 点击颜色的子颜色索引
     */
    override fun onClickColor(
        mainColor: Int,
        childColor: Int,
        mainIndex: Int,
        childIndex: Int
    ) {
        focusColorView.setFocusColor(childColor)
        // For any other paint type, such as PAINT_RUBBER, nothing is saved. The canvas line color
        // below is still updated.
        when (activity.mCanvasConfigState.mCurSelectPaint) {
            PaintType.PAINT_PEN -> {
                activity.mCanvasConfigState.curPenColorIndex = mainIndex
                activity.mCanvasConfigState.curPenColorChildIndex = childIndex
                activity.mCanvasConfigState.curPenColor = childColor
                activity.mBtmLayout!!.findViewById<BasePaintView>(R.id.paint_model_select_view).setModelColor(
                    childColor)
                activity.mBtmLayout!!.findViewById<BasePaintView>(R.id.paint_model_view).setModelColor(
                    childColor)
            }
            PaintType.PAINT_MASKER -> {
                activity.mCanvasConfigState.curMaskerColorIndex = mainIndex
                activity.mCanvasConfigState.curMaskerColorChildIndex = childIndex
                activity.mCanvasConfigState.curMaskerColor = childColor
                activity.mBtmLayout!!.findViewById<BasePaintView>(R.id.paint_masker_select_view).setModelColor(
                    childColor)
                activity.mBtmLayout!!.findViewById<BasePaintView>(R.id.paint_masker_view).setModelColor(
                    childColor)
            }

        }
        // The canvas is found by id here, while the other callbacks use activity.canvas_root. Both
        // point to R.id.canvas_root.
        activity.findViewById<CanvasRoot>(R.id.canvas_root).setLineColor(childColor)
    }
}
