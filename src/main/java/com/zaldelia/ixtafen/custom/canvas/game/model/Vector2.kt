package com.zaldelia.ixtafen.custom.canvas.game.model

/**
 * A point of a stroke while it is being smoothed. add and scl change this vector in place and
 * return it, so calls can be chained; copy gives an independent vector.
 */
class Vector2(var x: Float = 0f, var y: Float = 0f) {

    fun copy(): Vector2 = Vector2(x, y)

    fun add(v: Vector2): Vector2 {
        x += v.x
        y += v.y
        return this
    }

    fun scl(s: Float): Vector2 {
        x *= s
        y *= s
        return this
    }
}
