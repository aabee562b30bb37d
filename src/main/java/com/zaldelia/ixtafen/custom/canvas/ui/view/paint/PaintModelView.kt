/*
 * Supplies the watercolour pen's box, nib, shadow and ink drawables to BasePaintView, which does
 * all of the measuring, tinting and drawing.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.view.paint

import android.content.Context
import android.util.AttributeSet
import com.zaldelia.ixtafen.custom.canvas.R

/**
 * 水彩笔模式
 */
class PaintModelView(context: Context?, attrs: AttributeSet?) : BasePaintView(context, attrs) {
    override val penBoxDrawableId: Int
        get() = R.drawable.ic_pen_box
    override val penNibDrawableId: Int
        get() = R.drawable.ic_pen_nib
    override val penShadowDrawableId: Int
        get() = R.drawable.ic_pen_shadow
    override val penInkDrawableId: Int
        get() = R.drawable.ic_pen_ink
}
