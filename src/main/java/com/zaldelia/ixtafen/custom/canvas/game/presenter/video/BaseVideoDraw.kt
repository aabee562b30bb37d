package com.zaldelia.ixtafen.custom.canvas.game.presenter.video

import android.graphics.Canvas
import android.graphics.Path

abstract class BaseVideoDraw {

    /**
     * 速度因子，用于计算下一步逐步绘制的距离
     */
    private var mSpeedFactory = 1.0f

    open fun setSpeedFactory(factory: Float) {
        mSpeedFactory = factory
    }

    /**
     * Distance advanced per step; a factor of 1.5 gives 150.
     */
    val nextStepLength: Float
        get() = mSpeedFactory * DEFAULT_STEP


    /**
     * @param canvas  绘制的画布
     * @param isCallback  是否回调
     * @param moveNextStep  是否移动到下一步
     */
    open fun draw(canvas: Canvas, isCallback: Boolean, moveNextStep: Boolean): Boolean {
        // Without an override nothing is drawn and true is returned.
        return true
    }

    /**
     * 全量绘制
     */
    open fun reDraw(percent: Float) = true

    /**
     * 设置进度
     *
     * @param percent  执行此问题后的进度
     */
    open fun setProgress(percent: Float) {

    }

    /**
     * 修正当前进度
     *
     * @param percent 当前的百分比
     */
    open fun fixProgress(percent: Float) {

    }

    /**
     * 穿线连接亮点
     *
     *  @param process   执行此问题后的进度
     */
    open fun connectDraw(process: Float) {

    }

    /**
     * 重新绘制路径以及宫格图
     */

    abstract fun fixDraw(): Boolean


    /**
     * 获得当前已绘制的点
     */
    open fun getCurrentTouch(): Long {
        // Subclasses that do not override this report -1.
        return -1
    }

    /**
     * 重置当前的进度
     */
    open fun setCurrentTouch(touchCount: Long) {

    }

    open fun clearCanvas() {

    }

    open fun draw(canvas: Canvas) {

    }

    /**
     * 销毁无效对象
     */
    abstract fun destroy()

    companion object {
        const val DEFAULT_STEP = 100f
    }

    /**
     * 当前路径其实长度
     * @param index
     * @param lastCount 上一次亮的长度
     * @param curCount 当前路径应该亮的长度
     * @param path 当前的 path
     */
    class PathInfo(
        val index: Int,
        val lastCount: Float,
        val curCount: Float,
        val path: Path? = null
    )
}
