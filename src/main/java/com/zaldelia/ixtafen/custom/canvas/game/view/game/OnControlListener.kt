/*
 * Callbacks a drawing control reports through; every method except onDrawLength has an empty
 * default, so implementers must supply only that one.
 */
package com.zaldelia.ixtafen.custom.canvas.game.view.game

import android.view.MotionEvent

interface OnControlListener {
    fun onDrawChange(strokeCount: Int) {}
    fun onTouchChange(event: MotionEvent) {}
    fun onDrawLength(paintType: Int, oldLength: Long, curLength: Long)
    fun onGoForward(hasNext: Boolean) {}
    fun onBackControl(hasNext: Boolean) {}
}
