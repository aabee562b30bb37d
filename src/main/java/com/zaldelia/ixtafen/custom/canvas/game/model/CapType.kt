package com.zaldelia.ixtafen.custom.canvas.game.model

/**
 * Codes for BaseAttribute.cap. They start at 1, not 0.
 */
object CapType {

    const val BUTT = 1 // 结束处为方形
    const val ROUND = 2 // 结束处为圆形
    const val SQUARE = 3 // 结束处为方形，但比 BUTT 长一点点

}
