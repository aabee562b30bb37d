/*
 * Shows the subscription panel as a pad dialog with animated entry and exit. show() sizes the
 * window, shows it, then builds a SubViewControl over the decor view that fills the panel and
 * calls back onClose. Every close path goes through dismiss(), which plays the exit animation and
 * only in its end callback dismisses the dialog and destroys the control.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.sub

import android.app.Activity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.interpolator.AnimationConstant
import com.zaldelia.ixtafen.custom.canvas.interpolator.springInterpolator
import com.zaldelia.ixtafen.custom.canvas.util.animationRunning
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.imp.AnimationListenerImp

class SubDialog(private val context: Activity) : BaseDialog(context, R.layout.dialog_sub),
	SubViewControl.OnSubViewControlListener {

	private var mViewControl: SubViewControl? = null

	private fun startAnimation(isShow: Boolean, end: (() -> Unit)? = null) {
		if (isShow) {
			findViewById<View>(R.id.fl).run {
				// The panel is hidden for a frame and revealed in the posted block, so the
				// animations are assigned only after the dialog's views are laid out.
				visibility = View.INVISIBLE
				post {
					visibility = View.VISIBLE
					this@SubDialog.findViewById<View>(R.id.view_bg).animation =
						AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim)
					val translate = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_bottom)
					translate.interpolator = springInterpolator
					translate.duration = AnimationConstant.ANIMATION_DURATION
					this@SubDialog.findViewById<View>(R.id.include_root).animation = translate
				}
			}
		} else {
			findViewById<View>(R.id.include_root).run {
				// Any running panel animation, including the entry slide, makes this branch return
				// without calling end, so dismiss() during it does nothing.
				if (animationRunning()) {
					return
				}
				this@SubDialog.findViewById<View>(R.id.view_bg).run {
					val alpha = AnimationUtils.loadAnimation(mContext, R.anim.alpha_exit_anim)
					alpha.duration = AnimationConstant.ANIMATION_DURATION
					startAnimation(alpha)
				}
				val translate = AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom)
				translate.interpolator = springInterpolator
				translate.duration = AnimationConstant.ANIMATION_DURATION
				// Only the slide's end triggers end; the background fade has the same duration but
				// no listener.
				translate.setAnimationListener(object : AnimationListenerImp {
					override fun onAnimationEnd(animation: Animation?) {
						super.onAnimationEnd(animation)
						end?.invoke()
					}
				})
				startAnimation(translate)
			}
		}
	}

	override fun dismiss() {
		startAnimation(false) {
			super.dismiss()
			mViewControl?.destroy()
		}
	}

	override fun onClose() {
		dismiss()
	}

	override fun onInitListener() {
		super.onInitListener()
		findViewById<View>(R.id.view_bg).setOnClickListener {
			dismiss()
		}
		// The empty listener makes the panel clickable, so taps inside it are consumed instead of
		// dismissing the dialog.
		findViewById<View>(R.id.include_root).setOnClickListener {
		}
	}

	override fun show() {
		WindowUtil.fixWindow(window!!, 0, false)
		super.show()
		// Built after super.show() so the dialog's views exist in the decor view when the control
		// looks them up.
		mViewControl = SubViewControl(context, window!!.decorView, true, this)
		startAnimation(true)
	}
}
