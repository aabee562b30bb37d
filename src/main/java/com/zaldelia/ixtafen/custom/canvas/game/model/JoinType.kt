/*
 * Integer codes for how stroke segments join: miter, round or bevel.
 */
package com.zaldelia.ixtafen.custom.canvas.game.model

object JoinType {
    const val MITER = 1 // 结合处为锐角
    const val ROUND = 2 // 结合处为圆弧
    const val BEVEL = 3 // 结合处为直线
}
