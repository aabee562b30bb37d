/*
 * Implements SmartRefreshLayout's RefreshFooter as a horizontal row built in code: an
 * indeterminate spinner and a grey loading text, centred in a full-width strip 50dp high.
 * showLoading shows or hides both together. The refresh layout drives it through onMoving while
 * the user drags, onStateChanged as the load state changes, and onFinish when a load ends.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.utils.ScreenUtils
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState

/**
 * Load-more footer of every SmartRefreshLayout: a small spinner and "Loading…" while the list is
 * pulled up or loading, nothing otherwise.
 */
class DefaultFootView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    LinearLayout(context, attrs, defStyleAttr), RefreshFooter {

    private val mProgress = ProgressBar(context)
    private val mTvTip = AppCompatTextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        val size = ScreenUtils.dip2px(20f).toInt()
        mProgress.isIndeterminate = true
        addView(mProgress, LayoutParams(size, size))
        mTvTip.setText(R.string.cc_loading)
        mTvTip.setTextColor(Color.parseColor("#AFAFAF"))
        mTvTip.textSize = 12f
        val tipParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        tipParams.leftMargin = ScreenUtils.dip2px(8f).toInt()
        addView(mTvTip, tipParams)
        // The footer's own height is fixed at 50dp here.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(50f).toInt())
        // The footer starts hidden until a drag or a load state shows it.
        showLoading(false)
    }

    private fun showLoading(show: Boolean) {
        // INVISIBLE keeps the views' space, so the text does not shift when the footer appears.
        val visibility = if (show) View.VISIBLE else View.INVISIBLE
        mProgress.visibility = visibility
        mTvTip.visibility = visibility
    }

    override fun getView(): View = this

    /**
     * The first colour, if any, tints the text.
     */
    override fun setPrimaryColors(vararg colors: Int) {
        // An empty array leaves the colour as it is, and any colours after the first are ignored.
        if (colors.isNotEmpty()) {
            mTvTip.setTextColor(colors[0])
        }
    }

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
        if (isDragging) {
            // During a drag, the footer shows once it is pulled into view at all and hides again
            // at offset 0. Movement that is not a drag leaves it as it is.
            showLoading(offset > 0)
        }
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        when (newState) {
            RefreshState.PullUpToLoad, RefreshState.ReleaseToLoad, RefreshState.Loading -> showLoading(true)
            // Other states, such as the end of a load, leave the visibility as it is.
            RefreshState.None -> showLoading(false)
            else -> {
            }
        }
    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        showLoading(false)
        // Returns 0 after hiding the views, so no extra time is asked for before the footer
        // closes.
        return 0
    }
}
