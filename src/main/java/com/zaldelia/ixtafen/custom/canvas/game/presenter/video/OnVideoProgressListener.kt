/*
 * Replay callbacks; progress and skip checks default to no-op and false, while onDrawEnd has no
 * default body.
 */
package com.zaldelia.ixtafen.custom.canvas.game.presenter.video

interface OnVideoProgressListener {

    fun onProgressChange(percent: Float){}
    /**
     * 根据时间，判断是否可以跳过绘制
     * touchCount是手指点击屏幕的次数
     */
    fun isSkipDraw(touchCount: Long): Boolean  {return false}

    fun onDrawEnd()
}
