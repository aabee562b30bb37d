package com.zaldelia.ixtafen.custom.canvas.game.presenter.draw

/**
 * 绘制的回调
 */
interface OnPaintDrawListener {

    /**
     * 当生成画布网格成功
     */
    fun onCreateGirdImageResult()

    /**
     * 初始化画布成功失败的回调
     */
    fun onCanvasInitResult()

    /**
     *  画布绘制刷新的回调
     */
    fun onCanvasBitmapChange()
}
