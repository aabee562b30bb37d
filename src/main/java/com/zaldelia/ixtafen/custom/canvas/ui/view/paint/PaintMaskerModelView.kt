/*
 * Supplies the marker pen's box, nib and shadow drawables to BasePaintView for drawing, but uses
 * the same ink drawable as the watercolour model.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.view.paint

import android.content.Context
import android.util.AttributeSet
import com.zaldelia.ixtafen.custom.canvas.R

/**
 * 马克笔模式
 */
class PaintMaskerModelView(context: Context?, attrs: AttributeSet?) : BasePaintView(context, attrs) {
    override val penBoxDrawableId: Int
        get() = R.drawable.ic_pen_marker_box
    override val penNibDrawableId: Int
        get() = R.drawable.ic_pen_marker_nib
    override val penShadowDrawableId: Int
        get() = R.drawable.ic_pen_marker_shadow
    override val penInkDrawableId: Int
        get() = R.drawable.ic_pen_ink
}
