/*
 * Shows a signature and routes touches to it through a SignPresenter, and ignores both until
 * initCanvas has run. Each presenter callback triggers an invalidate, which leads back to onDraw
 * and the presenter's draw. The callback is then passed on to the listener set from outside.
 */
package com.zaldelia.ixtafen.custom.canvas.sign

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View

class SignView(context: Context?) : View(context), SignPresenter.OnSignListener {
    private var isInit: Boolean = false
    private val mPresenter: SignPresenter by lazy {
        SignPresenter(context!!, this)
    }
    private var mListener: SignPresenter.OnSignListener? = null

    init {
        // An empty click listener makes the view clickable, so super.onTouchEvent returns true and
        // the view keeps getting the move and up events of each stroke.
        setOnClickListener { }
    }

    private fun redraw() = invalidate()

    fun clear() = mPresenter.clear().also { redraw() }

    fun destroy() = mPresenter.destroy()

    fun getSignBitmap(): Bitmap? = mPresenter.getSignBitmap()

    fun initCanvas(width: Int, height: Int, bitmap: Bitmap?) {
        mPresenter.initCanvas(width, height, bitmap)
        isInit = true
        redraw()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!isInit) {
            return
        }
        mPresenter.draw(canvas)
    }

    override fun onSignChange() {
        redraw()
        mListener?.onSignChange()
    }

    /**
     * Returns Unit when no listener is set, matching the interface's return type.
     */
    override fun onSignClear() = mListener?.onSignClear() ?: Unit

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event ?: return super.onTouchEvent(event)
        if (!isInit) {
            return super.onTouchEvent(event)
        }
        mPresenter.onTouchEvent(event)
        return super.onTouchEvent(event)
    }

    fun setOnSignListener(listener: SignPresenter.OnSignListener) {
        mListener = listener
    }
}
