/*
 * Integer codes for the brush kind stored in each drawn attribute.
 */
package com.zaldelia.ixtafen.custom.canvas.game.model

object PaintType {

    const val PAINT_RUBBER = 0
    const val PAINT_PEN = 2
    const val PAINT_MASKER = 3
}
