/*
 * A popup variant of the same four work actions is anchored to mClickView and reuses
 * WorkControlDialog's listener interface. Construction inflates the layout, builds the popup, then
 * wires the item clicks, so show() can be called right away. Each tap notifies the listener and
 * closes the popup at once, with no exit animation. show() measures the content, picks offsets so
 * the popup opens toward the side of the anchor that has room, then fades it in.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.mine

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.AnimationUtils
import android.widget.PopupWindow
import androidx.annotation.IdRes
import com.zaldelia.ixtafen.custom.canvas.R

class WorkPadDialog(context: Context, private val mClickView: View, private val mListener: WorkControlDialog.OnWorkControlListener) {

    /**
     * Assigned in initView(), which init runs before anything reads it.
     */
    private lateinit var mPopupWindow: PopupWindow
    /**
     * Inflated without a parent, so the popup sizes the content itself with WRAP_CONTENT.
     */
    private val mRootView: View =
        LayoutInflater.from(context).inflate(R.layout.dialog_work_control_pad, null)

    init {
        initView()
        initListener()
    }

    private fun <T : View> findViewById(@IdRes id: Int): T {
        return mRootView.findViewById<T>(id)
    }

    private fun initListener() {
        findViewById<View>(R.id.ll_post).setOnClickListener {
            mListener.onWorkPost()
            mPopupWindow.dismiss()
        }

        findViewById<View>(R.id.ll_share).setOnClickListener {
            mListener.onWorkShare()
            mPopupWindow.dismiss()
        }

        findViewById<View>(R.id.ll_download).setOnClickListener {
            mListener.onWorkDownload()
            mPopupWindow.dismiss()
        }

        findViewById<View>(R.id.ll_delete).setOnClickListener {
            mListener.onWorkDelete()
            mPopupWindow.dismiss()
        }
    }

    private fun initView(){
        mPopupWindow = PopupWindow(mRootView, WRAP_CONTENT, WRAP_CONTENT).apply {
            isOutsideTouchable = true
        }
        // A background drawable together with isOutsideTouchable lets a touch outside the popup
        // close it.
        mPopupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun show() {
        // The content is measured before showing, so its width and height are known for the offset
        // choice.
        mPopupWindow.contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val location = IntArray(2)
        mClickView.getLocationOnScreen(location)
        val xOffset: Int
        val yOffset: Int
        // The anchor's screen left and top are compared with the popup's size. For example, with a
        // 300×400 popup and the anchor at (500, 200): 500 > 300 gives xOffset −300, and 200 > 400
        // fails, giving yOffset 0. The popup then opens to the left and drops below the anchor.
        if (location[0] > mPopupWindow.contentView.measuredWidth) {
            if (location[1] > mPopupWindow.contentView.measuredHeight) {
                xOffset = -mPopupWindow.contentView.measuredWidth
                // A negative height offset lifts the popup so its bottom lines up with the
                // anchor's bottom edge.
                yOffset = -mPopupWindow.contentView.measuredHeight
            } else {
                xOffset = -mPopupWindow.contentView.measuredWidth
                yOffset = 0
            }
        } else {
            if (location[1] > mPopupWindow.contentView.measuredHeight) {
                xOffset = 0
                yOffset = -mPopupWindow.contentView.measuredHeight
            } else {
                xOffset = 0
                yOffset = 0
            }
        }
        mPopupWindow.showAsDropDown(mClickView, xOffset, yOffset)
        // The content is hidden until after the popup's first layout, so the fade-in starts from a
        // drawn-in-place view.
        mRootView.visibility = View.INVISIBLE
        mRootView.post {
            mRootView.visibility = View.VISIBLE
            mRootView.startAnimation(AnimationUtils.loadAnimation(mRootView.context, R.anim.alpha_enter_anim))
        }
    }
}
