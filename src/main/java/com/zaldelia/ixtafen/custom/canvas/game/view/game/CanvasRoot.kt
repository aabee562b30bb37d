/*
 * Wraps a single full-size CanvasView and exposes its drawing controls, undo and redo, bitmap
 * export, data binding and teardown by delegating each call. Settings that go through the view's
 * dataPresenter do nothing while that presenter is null, and their getters then return 0f or null.
 */
package com.zaldelia.ixtafen.custom.canvas.game.view.game

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.FloatRange
import androidx.annotation.IntRange
import com.zaldelia.ixtafen.custom.canvas.game.model.DrawData
import com.zaldelia.ixtafen.custom.canvas.game.model.ParseDrawData

/**
 * 画板根容器简易封装
 */
class CanvasRoot(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs, 0) {

    /**
     * Created on first access, which the init block triggers when it adds the view.
     */
    private val canvasViewLazy = lazy { CanvasView(context) }
    private val mCanvasView: CanvasView
        get() = canvasViewLazy.value

    init {
        addView(mCanvasView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The background read here comes from the layout attributes. A plain colour is passed
        // through the overridden setBackgroundColor, so the inner CanvasView gets that colour too.
        val bgDrawable = background
        if (bgDrawable is ColorDrawable) {
            setBackgroundColor(bgDrawable.color)
        }
    }
    /**
     * Falls back to 0f when there is no presenter yet.
     */
    val lineSize: Float
        get() = mCanvasView.dataPresenter?.getLineSize() ?:0f

    fun setLineColor(color:Int){
        mCanvasView.dataPresenter?.setLineColor(color)
    }

    val canvasScale: Float
        get(){
            return mCanvasView.canvasScale
        }

    /**
     * Null until the CanvasView has a presenter.
     */
    val drawData: DrawData?
        get(){
           return mCanvasView.dataPresenter?.drawData
        }
    /**
     * The annotation declares the size as a fraction from 0 to 1, not a pixel width.
     */
    fun setLineSize(@FloatRange(from = 0.0, to=1.0) size: Float){
        mCanvasView.dataPresenter?.setLineSize(size)
    }

    /**
     * Colours the inner CanvasView, not this container.
     */
    override fun setBackgroundColor(color: Int) {
        mCanvasView.setBackgroundColor(color)
    }

    /**
     * The annotation limits alpha to the 0–255 range.
     */
    fun setPaintAlpha(@IntRange(from = 0, to = 255) alpha:Int){
        mCanvasView.dataPresenter?.setPaintAlpha(alpha)
    }

    fun setPaintType(layerType:Int){
        mCanvasView.dataPresenter?.setPaintType(layerType)
    }

    /**
     * @param left 不可擦除的区域 左侧内边距
     * @param top 顶部
     * @param right 右侧
     * @param bottom 底部
     */
    fun setBoundPadding(left: Int, top:Int, right: Int, bottom: Int) {
        mCanvasView.setBoundPadding(left, top, right, bottom)
    }

    fun setCanDraw(canDraw: Boolean) {
        mCanvasView.setCanDraw(canDraw)
    }

    /**
     * 前进一步
     */
    fun goForward(): Boolean {
        return mCanvasView.goForward()
    }

    fun getLastEffect(): Bitmap? {
        return mCanvasView.getLastEffect()
    }

    fun getLayerBitmap(): List<Bitmap>? {
        return mCanvasView.getLayerBitmap()
    }

    /**
     * 去除上一步
     */
    fun removeLast(): Boolean {
        return mCanvasView.removeLast()
    }

    fun setOnControlListener(listener: OnControlListener) {
        mCanvasView.setOnControlListener(listener)
    }

    fun isVailPoint(x: Float, y: Float): Boolean {
        return mCanvasView.isVailPoint(x, y)
    }

    fun setShowGirdState(show: Boolean) {
        mCanvasView.setShowGirdState(show)
    }

    /**
     * Passes this layout's own context along with the parsed data.
     */
    fun bindDrawData(drawData: ParseDrawData){
        mCanvasView.bindDrawData(context, drawData)
    }

    fun destroy() {
        mCanvasView.destroy()
    }
}
