/*
 * Callback pair receiving a derived color and the track progress.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.view.seek

interface OnSeekBarColorListener {

    fun onColorChange(color: Int)

    fun onProgressChange(progress: Float)

}
