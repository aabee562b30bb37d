/*
 * Shows a popup menu of report, unblock and delete entries next to an anchor view, with the
 * visible entries chosen by menuType. The constructor creates the PopupWindow and wires the
 * clicks, so show() can be called right after construction. show() measures the content, places it
 * relative to the anchor, then fades the content in on the next frame. Each entry forwards to the
 * listener and then dismisses the popup.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.video

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.PopupWindow
import com.zaldelia.ixtafen.custom.canvas.R

class VideoControlMenu(context: Context, private val anchorView: View, private val menuType: Int, private val listener: VideoControl.OnVideoControlListener) {

    /**
     * Inflated with a null parent, so the layout's root params are not applied; the popup sizes
     * itself with WRAP_CONTENT instead.
     */
    private val contentView: View = LayoutInflater.from(context)
        .inflate(R.layout.dialog_video_control_pad, null)
    private lateinit var popupWindow: PopupWindow
    /**
     * popupWindow is lateinit and assigned in setupViews, so setupViews must run before
     * bindClickListeners or show touch it.
     */
    init {
        setupViews()
        bindClickListeners()
    }

    private fun setupViews() {
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow.isOutsideTouchable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // menuType 1 shows report and unblock, 2 shows only delete, 3 shows only unblock; any
        // other value hides all three.
        contentView.findViewById<View>(R.id.ll_report).visibility = if (menuType == 1) View.VISIBLE else View.GONE
        contentView.findViewById<View>(R.id.ll_unblock).visibility = if (menuType == 1 || menuType == 3) View.VISIBLE else View.GONE
        contentView.findViewById<View>(R.id.ll_delete).visibility = if (menuType == 2) View.VISIBLE else View.GONE
    }

    private fun bindClickListeners() {
        contentView.findViewById<View>(R.id.ll_report).setOnClickListener { onReportClick(it) }
        contentView.findViewById<View>(R.id.ll_delete).setOnClickListener { onDeleteClick(it) }
        contentView.findViewById<View>(R.id.ll_unblock).setOnClickListener { onUnblockClick(it) }
    }

    fun show() {
        // Measuring first gives measuredWidth and measuredHeight before the window is shown; the
        // offsets below depend on them.
        popupWindow.contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)
        var x = 0
        var y = 0
        val popW = popupWindow.contentView.measuredWidth
        val popH = popupWindow.contentView.measuredHeight
        // Open to the left of the anchor when there is room, and above it unless that would leave the screen
        when {
            // Offsets are from the anchor's bottom-left corner. E.g. anchor at (500, 300), popup
            // 200x150: x = -200, y = -150. In the last branch y stays 0.
            location[0] > popW -> {
                x = -popW
                y = if (location[1] > popH) -popH else 0
            }
            // No room on the left but room above: x stays 0, so the popup lines up with the
            // anchor's left edge and opens upward.
            location[1] > popH -> y = -popH
            else -> x = 0
        }
        popupWindow.showAsDropDown(anchorView, x, y)


        // Hidden right after showing and revealed in a posted runnable, so the fade starts after
        // the window has been laid out.
        contentView.visibility = View.INVISIBLE
        contentView.post {
            fadeInContent()
        }

    }

    private fun fadeInContent() {
        contentView.visibility = View.VISIBLE
        val fadeInAnim = AnimationUtils.loadAnimation(contentView.context, R.anim.alpha_enter_anim)
        contentView.startAnimation(fadeInAnim)
    }

    /**
     * The listener is called before dismiss, while the popup is still showing.
     */
    private fun onReportClick(v: View){
        listener.onReportWork()
        popupWindow.dismiss()
    }

    private fun onDeleteClick(v: View){
        listener.onDeleteWork()
        popupWindow.dismiss()
    }

    private fun onUnblockClick(v: View){
        listener.onUnblock()
        popupWindow.dismiss()
    }
}
