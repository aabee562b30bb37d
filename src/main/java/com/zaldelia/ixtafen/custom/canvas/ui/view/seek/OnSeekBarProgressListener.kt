/*
 * Callback reporting progress in 0..1, a location value, and whether the pointer is down.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.view.seek

import androidx.annotation.FloatRange

interface OnSeekBarProgressListener {

    fun onProgressChange(@FloatRange(from = 0.0, to = 1.0) progress: Float,
                         screenLocation: Float,
                         isDown: Boolean)


}
