package com.zaldelia.ixtafen.custom.canvas.game.presenter

import com.zaldelia.ixtafen.custom.canvas.game.model.BaseAttribute

/**
 * Callbacks fired by DataPresenter after each change to the drawing list. onGoForwardAfter is
 * optional and does nothing by default.
 */
interface DataChangeListener {
    /**
     * 添加一个线条
     */
    fun onAddLine(attribute: BaseAttribute)

    /**
     * 添加一个点
     */
    fun onAddPoint(paintType: Int)

    /**
     * 线条有变化 by 线段平滑
     * @param index 在集合中的下标
     */
    fun onLineChange(index: Int, attribute: BaseAttribute)

    /**
     * 线条(or点)前进
     */
    fun onGoForward(attribute: BaseAttribute)

    /**
     * 线条(or点)后退
     * @param lastIndex 后退的元素索引
     */
    fun onRemoveLast(lastIndex:Int, attribute: BaseAttribute)

    /**
     * 前进后退之后回调
     */
    fun onGoForwardAfter(hasNext: Boolean) {}
}
