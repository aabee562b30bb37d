/*
 * Hosts one CanvasVideo filling this FrameLayout and forwards every call to it unchanged. The
 * constructor takes AttributeSet, as inflating from XML requires. The canvas is created on first
 * use, which is the addView in init, so it exists once construction is done.
 */
package com.zaldelia.ixtafen.custom.canvas.game.view.video

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.zaldelia.ixtafen.custom.canvas.game.model.DrawData

class VideoRoot constructor(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs, 0) {

    private val mCanvasVideo by lazy { CanvasVideo(context) }

    init {
        // -1 is MATCH_PARENT for both sizes, so the canvas fills the layout.
        addView(mCanvasVideo, LayoutParams(-1, -1))
    }

    fun bindDrawData(drawData: DrawData, paperPath: String? = null) {
        mCanvasVideo.bindDrawData(drawData, paperPath)
    }

    fun play() {
        mCanvasVideo.start()
    }

    fun stop() {
        mCanvasVideo.stop()
    }

    fun destroy() {
        mCanvasVideo.destroy()
    }

    fun setSpeedFactory(factory: Float) {
        mCanvasVideo.setSpeedFactory(factory)
    }

    fun setOnVideoProgressListener(listener: OnVideoCanvasListener) {
        mCanvasVideo.setOnVideoProgressListener(listener)
    }

    fun setProgress(percent: Float) {
        // Always a touch seek, so the playing or paused worker jumps to this percent.
        mCanvasVideo.setProgress(percent)
    }

    fun finish(callbackIfNoListener: () -> Unit) {
        mCanvasVideo.finish(callbackIfNoListener)
    }

    fun setReplay(replay: Boolean) {
        mCanvasVideo.setReplay(replay)
    }

    fun isPlay(): Boolean {
        return mCanvasVideo.isPlay()
    }
}
