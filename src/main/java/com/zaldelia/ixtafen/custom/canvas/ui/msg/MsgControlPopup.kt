/*
 * Shows a small popup menu of actions for one message, placed beside the view that was tapped. The
 * constructor inflates the menu layout, builds the PopupWindow and wires its three rows; show()
 * picks which rows are visible from msgType, measures the result, opens it and fades it in. Each
 * row tap calls its matching listener method and then dismisses the popup.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.msg

import android.content.Context
import android.graphics.Color.TRANSPARENT
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.View.MeasureSpec.UNSPECIFIED
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.AnimationUtils
import android.widget.PopupWindow
import com.zaldelia.ixtafen.custom.canvas.R

/**
 * Functional Department：每条消息的控制弹窗
 *
 */
internal class MsgControlPopup(
    context: Context,
    private val mClickView: View,
    private val msgType: String,
    private val mListener: MsgControl.OnMsgControlListener
) {
    private val menuView: View = LayoutInflater.from(context)
        .inflate(R.layout.dialog_msg_control_pad, null)
    private lateinit var mPopupWindow: PopupWindow

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so menuView is
     * already inflated here; moving this block above it would break both calls.
     */
    init {
        initPopupWindow()
        bindClickListeners()
    }

    private fun initPopupWindow() {
        mPopupWindow = PopupWindow(menuView, WRAP_CONTENT, WRAP_CONTENT)
            .apply {
                isOutsideTouchable = true
            }
        // The transparent background means only the inflated layout is drawn, with no default
        // window frame around it.
        mPopupWindow.setBackgroundDrawable(ColorDrawable(TRANSPARENT))
    }

    private fun bindClickListeners() {
        findView(R.id.ll_hide_this).setOnClickListener { onHideClick(it) }
        findView(R.id.ll_reply).setOnClickListener { onReplyClick(it) }
        findView(R.id.ll_report).setOnClickListener { onReportClick(it) }
    }

    fun show() {
        // Reply and report show only for "user_reply" and "user_comment"; any other type leaves
        // just the hide row.
        findView(R.id.ll_reply).visibility = if (msgType == "user_reply" || msgType == "user_comment") View.VISIBLE else View.GONE
        findView(R.id.ll_report).visibility = if (msgType == "user_reply" || msgType == "user_comment") View.VISIBLE else View.GONE

        // The size must be known before showing to compute offsets; it is measured with only the
        // rows this message shows.
        mPopupWindow.contentView.measure(UNSPECIFIED, UNSPECIFIED)
        val contentWidth = mPopupWindow.contentView.measuredWidth
        val contentHeight = mPopupWindow.contentView.measuredHeight
        // Shifting left by the full width puts the popup's right edge at the anchor's left edge.
        val xOffset = -contentWidth
        // For example, an anchor 60 px tall and a menu 100 px tall give -20, lifting the popup 20
        // px from its default drop-down spot.
        val yOffset = (mClickView.height - contentHeight) / 2

        mPopupWindow.showAsDropDown(mClickView, xOffset, yOffset)

        // Hidden until the next frame so it does not flash at full opacity before the fade-in
        // starts.
        menuView.visibility = View.INVISIBLE
        menuView.post { startEnterAnimation() }
    }

    private fun startEnterAnimation() {
        menuView.apply {
            visibility = View.VISIBLE
            startAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_enter_anim))
        }
    }

    private fun onHideClick(view: View) {
        mListener.onHideTheMsg()
        mPopupWindow.dismiss()
    }

    private fun onReplyClick(view: View) {
        mListener.onReply()
        mPopupWindow.dismiss()
    }

    private fun onReportClick(view: View) {
        mListener.onReport()
        mPopupWindow.dismiss()
    }

    private fun findView(id: Int): View {
        return menuView.findViewById(id)
    }
}
