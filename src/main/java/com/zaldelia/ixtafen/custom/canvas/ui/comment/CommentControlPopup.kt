/*
 * Shows a small popup with comment actions and picks them by comparing commentUid with authorUid:
 * when they match only delete is shown, otherwise reply and report are shown. Building the object
 * inflates the layout, creates a transparent popup that closes on outside touch, sets which
 * options are visible and wires the clicks. Each click calls the matching listener method, then
 * dismisses the popup. show() measures the content and offsets the popup so its right edge lines
 * up with the anchor's left edge.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.comment

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.zaldelia.ixtafen.custom.canvas.R

/**
 * 评论控制弹窗（删除、举报、回复）
 */
internal class CommentControlPopup(
    context: Context,
    private val anchorView: View,
    private val commentUid: String,
    private val authorUid: String?,
    private val listener: CommentControl.OnCommentControlListener,
) {

    /**
     * Assigned in setupPopup during init, so the click handlers and show() can use it without null
     * checks.
     */
    private lateinit var popupWindow: PopupWindow

    private val contentView: View =
        LayoutInflater.from(context).inflate(R.layout.dialog_comment_control_pad, null)

    /**
     * Kotlin runs initializers in declaration order, so contentView is already inflated here;
     * moving this block above it would make findView run on an uninitialized view.
     */
    init {
        setupPopup()
        bindClickListeners()
    }

    /**
     * The listener is told first and the popup is then closed, so the listener runs while the
     * popup is still showing.
     */
    private fun onReplyClick(view: View) {
        listener.onReplyComment()
        popupWindow.dismiss()
    }

    private fun onReportClick(view: View) {
        listener.onReportComment()
        popupWindow.dismiss()
    }

    private fun onDeleteClick(view: View) {
        listener.onDeleteComment()
        popupWindow.dismiss()
    }

    private fun findView(id: Int): View = contentView.findViewById(id)

    private fun setupPopup() {
        popupWindow = PopupWindow(
            contentView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        popupWindow.isOutsideTouchable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // 根据是否是自己的评论决定显示哪些选项
        findView(R.id.ll_report).visibility =
            if (commentUid == authorUid) View.GONE else View.VISIBLE
        // A null authorUid never equals commentUid, so in that case delete is hidden and reply and
        // report are shown.
        findView(R.id.ll_delete).visibility =
            if (commentUid == authorUid) View.VISIBLE else View.GONE
        findView(R.id.ll_reply).visibility =
            if (commentUid == authorUid) View.GONE else View.VISIBLE
    }

    private fun bindClickListeners() {
        findView(R.id.ll_reply).setOnClickListener { onReplyClick(it) }
        findView(R.id.ll_report).setOnClickListener { onReportClick(it) }
        findView(R.id.ll_delete).setOnClickListener { onDeleteClick(it) }

    }

    fun show() {
        // 在显示前先测量 contentView，确保 width/height 有值
        popupWindow.contentView.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )

        // Without the measure call above, both values could be 0 on first show and the offsets
        // would collapse to 0.
        val popupWidth = popupWindow.contentView.measuredWidth     // 原始宽度
        val popupHeight = popupWindow.contentView.measuredHeight    // 原始高度

        // 计算偏移量
        val offsetX = -popupWidth     // 向左偏移一个 popup 宽度
        // With showAsDropDown the offsets are added to the anchor's lower-left corner, e.g. an
        // anchor 100px tall and a popup 60px tall give offsetY 20, and a popup 80px wide gives
        // offsetX -80.
        val offsetY = (anchorView.height - popupHeight) / 2   // 上下居中对齐

        popupWindow.showAsDropDown(anchorView, offsetX, offsetY)
    }
}
