/*
 * Lays out a single SignView that fills this frame and forwards every call to it unchanged.
 */
package com.zaldelia.ixtafen.custom.canvas.sign

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.FrameLayout

class SignRoot(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs, 0) {
    private val mSignView by lazy { SignView(context) }

    init {
        // -1 is MATCH_PARENT for both width and height, so the signature view fills the frame.
        addView(mSignView, FrameLayout.LayoutParams(-1, -1))
    }

    fun clear() {
        mSignView.clear()
    }

    fun destroy() {
        mSignView.destroy()
    }

    fun getSignBitmap(): Bitmap? {
        return mSignView.getSignBitmap()
    }

    fun initCanvas(width: Int, height: Int, bitmap: Bitmap?) {
        mSignView.initCanvas(width, height, bitmap)
    }

    fun setOnSignListener(listener: SignPresenter.OnSignListener) {
        mSignView.setOnSignListener(listener)
    }
}
