package com.zaldelia.ixtafen.custom.canvas.ui.view

import android.content.Context
import android.graphics.Color
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

/**
 * Puts a SOTextVariableView on every tab of a TabLayout bound to a ViewPager: the titles grow and
 * change colour as the pages scroll, and each tab can show a new-message dot.
 */
class SOTextPager(private val context: Context, private val titles: List<String>) : ViewPager.OnPageChangeListener {

    private var mTabLayout: TabLayout? = null
    private var mViewPager: ViewPager? = null
    private val mViews = ArrayList<SOTextVariableView>()
    private val mMsgStates = BooleanArray(titles.size)
    private var mDefaultColor = Color.parseColor("#808080")
    private var mSelectColor = Color.BLACK
    private var mMaxTextSize = 0f
    private var mMinTextSize = 0f
    private var mMsgColor = Color.TRANSPARENT
    private var mMsgSize = 0f

    fun setupWithViewPager(tab: TabLayout, pager: ViewPager) {
        mTabLayout = tab
        mViewPager?.removeOnPageChangeListener(this)
        mViewPager = pager
        pager.addOnPageChangeListener(this)
        onChanged()
    }

    /**
     * Gives every tab a new title view again, for after the TabLayout rebuilt its tabs.
     */
    fun onChanged() {
        val tabLayout = mTabLayout ?: return
        mViews.clear()
        val current = mViewPager?.currentItem ?: 0
        for (index in titles.indices) {
            // The tab layout can hold fewer tabs than titles before its pager has an adapter.
            val tab = tabLayout.getTabAt(index) ?: break
            val view = SOTextVariableView(context)
            view.setTitle(titles[index])
            mViews.add(view)
            applyStyle(index)
            view.setProgress(if (index == current) 1f else 0f)
            tab.customView = view
        }
    }

    private fun applyStyle(index: Int) {
        val view = mViews[index]
        view.setTextDefaultColor(mDefaultColor)
        view.setTextSelectColor(mSelectColor)
        if (mMaxTextSize > 0f) {
            view.setMaxStateTextSize(mMaxTextSize)
        }
        if (mMinTextSize > 0f) {
            view.setMinStateTextSize(mMinTextSize)
        }
        view.reMeasure()
        view.setMsgColor(if (mMsgStates[index]) mMsgColor else Color.TRANSPARENT, mMsgSize)
    }

    private fun applyStyle() {
        for (index in mViews.indices) {
            applyStyle(index)
        }
    }

    fun setTextDefaultColor(color: Int) {
        mDefaultColor = color
        applyStyle()
    }

    fun setTextSelectColor(color: Int) {
        mSelectColor = color
        applyStyle()
    }

    fun setMaxTextSize(size: Float) {
        mMaxTextSize = size
        applyStyle()
    }

    fun setMinTextSize(size: Float) {
        mMinTextSize = size
        applyStyle()
    }

    /**
     * Colour and diameter of the new-message dot.
     */
    fun setMsgColor(color: Int, size: Float) {
        mMsgColor = color
        mMsgSize = size
        applyStyle()
    }

    /**
     * Shows or hides the new-message dot of the tab at index.
     */
    fun upMsgState(index: Int, show: Boolean) {
        if (index !in mMsgStates.indices) return
        mMsgStates[index] = show
        if (index < mViews.size) {
            mViews[index].setMsgColor(if (show) mMsgColor else Color.TRANSPARENT, mMsgSize)
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // The page on the left fades out as the one on its right fades in.
        for (index in mViews.indices) {
            mViews[index].setProgress(
                when (index) {
                    position -> 1f - positionOffset
                    position + 1 -> positionOffset
                    else -> 0f
                }
            )
        }
    }

    override fun onPageSelected(position: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            val current = mViewPager?.currentItem ?: return
            for (index in mViews.indices) {
                mViews[index].setProgress(if (index == current) 1f else 0f)
            }
        }
    }
}
