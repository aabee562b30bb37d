/*
 * Supplies the output path and optionally receives encoding start, progress, errors and
 * completion.
 */
package com.zaldelia.ixtafen.custom.canvas.media

interface OnCreateVideoListener {

    fun getOutPath(): String

    fun onEncodeStart(){}

    fun onEncodeError(throwable: Throwable){}

    fun onProgressChange(progress: Float){}

    fun onEncodeEnd(outPath: String) {}
}
