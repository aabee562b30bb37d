/*
 * Receives progress events plus the final finish and the parse result of the video canvas.
 */
package com.zaldelia.ixtafen.custom.canvas.game.view.video

import com.zaldelia.ixtafen.custom.canvas.game.presenter.video.OnVideoProgressListener

interface OnVideoCanvasListener : OnVideoProgressListener {

    fun onVideoFinish()
    fun onInitResult(result: Boolean)
}
