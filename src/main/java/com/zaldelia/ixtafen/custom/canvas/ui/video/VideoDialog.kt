/*
 * Shows a video page as a bottom-sheet dialog and animates it in and out. onInitView sizes the
 * content panel and the mask above it, and show() styles the window, routes the back key to the
 * controller, creates a VideoRootControl over the fl container, then runs the enter animation.
 * dismiss() defers the real dismissal and the controller teardown until the exit animation ends.
 * mExiting is shared between the two animation directions so a repeated dismiss is ignored.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.video

import android.app.Activity
import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.interpolator.AnimationConstant
import com.zaldelia.ixtafen.custom.canvas.interpolator.springInterpolator
import com.zaldelia.ixtafen.custom.canvas.util.ViewUtil
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.ixtafen.custom.canvas.util.animationRunning
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.imp.AnimationListenerImp

class VideoDialog(
  context: Activity, private val pid: String, private val imageId: String, private val openTopic: Boolean
) : BaseDialog(context, R.layout.dialog_video), VideoRootControl.OnVideoRootControlListener
{
  // Written in onInitView and read in show(); it stays 0 if show() runs before onInitView.
  private var mContentWidth = 0
  private var mRootControl: VideoRootControl? = null
  // True from the start of an exit until the next show, so a running animation can be told apart
  // as exit or enter.
  private var mExiting = false

  // Clears the finish flag before either direction starts. When showing, the animations are
  // attached inside post() so they begin after layout. When hiding, nothing happens while
  // the exit animation is already running; a running enter animation is cancelled first.
  private fun startAnimation(isShow: Boolean, end: (() -> Unit)? = null) {
    mRootControl?.setFinish(false)
    if (isShow) {
      mExiting = false
      val mFl = findViewById<View>(R.id.fl)
      // Kept invisible until the posted block runs, so the container only appears once its
      // animations are attached.
      mFl.visibility = View.INVISIBLE
      mFl.post {
        mFl.visibility = View.VISIBLE
        val viewBg = findViewById<View>(R.id.view_bg)
        viewBg.animation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim)
        val anim = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_bottom)
        anim.interpolator = springInterpolator
        anim.duration = AnimationConstant.ANIMATION_DURATION
        anim.setAnimationListener(object : AnimationListenerImp {
          override fun onAnimationEnd(animation: Animation?) {
            super.onAnimationEnd(animation)
            // Only the content animation carries the end callback, so it runs once per show.
            end?.invoke()
          }
        })
        findViewById<View>(R.id.rl_content).animation = anim
        val maskAnim = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_bottom)
        // The mask slides in over a fixed 150 ms, separate from ANIMATION_DURATION.
        maskAnim.duration = 150
        findViewById<View>(R.id.view_mask).animation = maskAnim
      }
    } else {
      val rlContent = findViewById<View>(R.id.rl_content)
      // A second dismiss during the exit animation is dropped, since the first one will finish.
      // A running enter animation is cancelled so its end callback still runs.
      if (rlContent.animationRunning()) {
        if (mExiting) return
        rlContent.animation?.cancel()
      }
      // Set before the exit animations start, so a later call sees them running and returns early.
      mExiting = true
      val viewBg = findViewById<View>(R.id.view_bg)
      val anim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_exit_anim)
      anim.duration = AnimationConstant.ANIMATION_DURATION
      viewBg.startAnimation(anim)
      val out = AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom)
      out.interpolator = springInterpolator
      out.duration = AnimationConstant.ANIMATION_DURATION
      out.setAnimationListener(object : AnimationListenerImp {
        override fun onAnimationEnd(animation: Animation?) {
          super.onAnimationEnd(animation)
          end?.invoke()
        }
      })
      rlContent.startAnimation(out)
      val maskOut = AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom)
      maskOut.duration = 150
      maskOut.setAnimationListener(object : AnimationListenerImp {
        override fun onAnimationEnd(animation: Animation?) {
          super.onAnimationEnd(animation)
          // After its exit the mask is left GONE; the show branch does not change its visibility.
          findViewById<View>(R.id.view_mask).visibility = View.GONE
        }
      })
      findViewById<View>(R.id.view_mask).animation = maskOut
    }
  }

  // The real dismiss and the controller teardown wait for the exit animation to end. If
  // startAnimation returns early, the exit already started will run them.
  override fun dismiss() {
    // The controller loses focus as soon as closing begins, not when the animation ends.
    mRootControl?.onViewFocusChanged(false)
    startAnimation(false) {
      mRootControl?.destroy()
      // The label targets BaseDialog's dismiss; a plain dismiss() here would call this override
      // again and restart the exit.
      super@VideoDialog.dismiss()
    }
  }

  // Controller close requests use the same animated dismiss as any other close.
  override fun onClose() {
    dismiss()
  }

  override fun onInitView() {
    super.onInitView()
    // Index 0 is the width and index 1 the top offset. For [800, 200], the content is 800 wide and
    // starts 200 px down, and the mask covers the 800 by 200 strip above it.
    val widthAndTop = ViewUtil.getPadBottomDialogWidthAndTop()
    val content = findViewById<View>(R.id.rl_content)
    val contentP = content.layoutParams as ViewGroup.MarginLayoutParams
    contentP.width = widthAndTop[0]
    contentP.topMargin = widthAndTop[1]
    content.layoutParams = contentP
    val mask = findViewById<View>(R.id.view_mask)
    val maskP = mask.layoutParams
    maskP.width = widthAndTop[0]
    maskP.height = widthAndTop[1]
    mask.layoutParams = maskP
    mContentWidth = contentP.width
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    mRootControl?.onViewFocusChanged(hasFocus)
  }

  override fun show() {
    // The window is styled before super.show(); window!! throws if the dialog has no window.
    WindowUtil.fixWindow(window!!, Color.parseColor("#8c000000"), false)
    super.show()
    // Back is consumed and handed to the controller, so the dialog closes only through the
    // controller's close path.
    setOnKeyListener { _, keyCode, _ ->
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        mRootControl?.clickClose()
        return@setOnKeyListener true
      }
      false
    }
    // Each show() builds a new controller, passing the content width from onInitView and isDialog
    // true.
    mRootControl = VideoRootControl(
      window!!,
      mContext as Activity,
      findViewById(R.id.fl),
      pid,
      imageId,
      openTopic,
      mContentWidth,
      true,
      this
    )
    startAnimation(true) {
      // Reopening is allowed again only after the enter animation has finished.
      VideoShow.isCanShowNext = true
    }
  }
}
