/*
 * A ViewPager whose swiping can be switched off: when the flag is false both touch handlers return
 * false, and any exception from the pager's own handling is swallowed and reported as unhandled.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class TabPaper : ViewPager {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private var isScroll = true

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        try {
            return isScroll && super.onInterceptTouchEvent(ev)
        }catch (e: Exception){}
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        try {
            return isScroll && super.onTouchEvent(ev)
        }catch (e: Exception){}
        return false
    }

    fun setIsScroll(isScroll: Boolean) {
        this.isScroll = isScroll
    }
}
