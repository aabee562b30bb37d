/*
 * Integer codes telling whether an attribute is a line or a single point.
 */
package com.zaldelia.ixtafen.custom.canvas.game.model

object ShapeType {

    const val LINE = 1 // 线
    const val POINT = 2 // 点


}
