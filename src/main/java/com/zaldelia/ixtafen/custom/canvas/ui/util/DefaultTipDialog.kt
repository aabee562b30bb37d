/*
 * Shows a tip dialog whose title, message, icon or Lottie animation, close icon and up to two
 * buttons are all read from a listener object, with only the supplied parts made visible. show()
 * fills the layout from the listener first and then plays the enter animation. Every way of
 * closing (outside tap, close icon, either button, or a dismiss() call) runs the exit animation
 * first. When that animation ends, pending Lottie parse subscriptions are disposed, the base
 * dialog is dismissed and the matching listener callback fires.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.util

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.interpolator.AnimationConstant
import com.zaldelia.ixtafen.custom.canvas.interpolator.springInterpolator
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.ixtafen.custom.canvas.util.animationRunning
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.AssertUtil
import com.zaldelia.utils.LottieAnimationUtil
import com.zaldelia.utils.OnParserSubscriber
import com.zaldelia.utils.imp.AnimationListenerImp
import io.reactivex.disposables.Disposable

class DefaultTipDialog(
    context: Context,
    private val mListener: OnDefaultTipDialogListener
) : BaseDialog(context, R.layout.dialog_tip_default) {

    /**
     * Every member has a default, so an implementation overrides only what it needs.
     */
    interface OnDefaultTipDialogListener {

        val isTouchOutClose: Boolean get() = true

        val isHideNavigation:Boolean get() = false

        val title:String? get() = null

        val content:String? get() = null

        /**
         * A nonzero drawable id here takes precedence over iconJsonAnimationPath, and 0 means no
         * static icon.
         */
        val icon:Int get()= 0

        val iconJsonAnimationPath:String? get()= null

        /**
         * Null keeps the top button hidden; its background, colour and enable flag are read only
         * when this text is non-null.
         */
        val topButtonContent: String? get() = null

        val topButtonBackground: Int get() = R.drawable.bg_radius_e2e2e2

        val topButtonTextColor: Int get() = Color.parseColor("#FF3944")

        /**
         * When false the button is still shown, but show() attaches no click handler to it.
         */
        val isTopButtonEnable: Boolean get() = true

        fun onClickTopButton(){

        }

        val bottomButtonContent: String? get() = null

        val bottomButtonBackground: Int get() = R.drawable.bg_radius_f5a623

        val bottomButtonTextColor: Int get() =  Color.WHITE

        val isBottomButtonEnable: Boolean get() = true

        fun onClickBottomButton(){

        }

        /**
         * Called after a close that did not come from a button: an outside tap, the close icon, or
         * an external dismiss().
         */
        fun onOnlyDismiss(){

        }

        fun hasClose(): Boolean{

            return false
        }
    }

    /**
     * Holds the subscriptions of Lottie JSON parses started by this dialog, so that destroy() can
     * cancel them.
     */
    private val mDisposable by lazy { ArrayList<Disposable>() }

    /**
     * Disposes each subscription that is not yet disposed; the list is never cleared, so later
     * calls skip entries already disposed.
     */
    internal fun destroy() {
        mDisposable.forEach {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    /**
     * Calls end with the parsed composition, or with null if parsing fails. The subscription is
     * recorded at subscribe time, so a parse still running when the dialog closes is cancelled.
     */
    private fun loadJsonAnimation(jsonPath: String, end: (LottieComposition?) -> Unit) {
        LottieAnimationUtil.parserJsonAnim(mContext, jsonPath, object : OnParserSubscriber<LottieComposition>() {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                mDisposable.add(d)
            }

            override fun onParserSuccess(data: LottieComposition) {
                end(data)
            }

            override fun onParserFail(e: Throwable) {
                end(null)
            }

        })
    }

    /**
     * With isShow true, plays the background fade and the spring slide-in. With isShow false,
     * plays the reverse and calls end once the panel's exit animation finishes.
     */
    private fun startAnimation(isShow: Boolean , end:(()->Unit)? = null){
        if (isShow) {
            val mLlRoot=findViewById<View>(R.id.fl)
            mLlRoot.visibility = View.INVISIBLE
            // The panel is kept invisible until after the next layout pass, so the slide-in starts
            // from the measured position instead of flashing in place.
            mLlRoot.post {
                mLlRoot.visibility = View.VISIBLE

                //透明度动画
                findViewById<View>(R.id.view_bg).animation =
                    AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim)

                //下落动画
                AnimationUtils.loadAnimation(mContext, R.anim.enter_from_bottom).apply {
                    setInterpolator(springInterpolator)
                    duration = AnimationConstant.ANIMATION_DURATION
                    findViewById<View>(R.id.ll_root).animation = this
                }
            }
        }else{
            val mLlRoot=findViewById<View>(R.id.ll_root)
            // A close request made while the exit is already running is dropped without calling
            // end, so double taps cannot dismiss the dialog or notify the listener twice.
            if (animationRunning(mLlRoot)) {
                return
            }

            //透明度动画
            findViewById<View>(R.id.view_bg).run {

                startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_exit_anim).apply {
                    duration = AnimationConstant.ANIMATION_DURATION
                })
            }
            //退出动画
            AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom).apply {
                setInterpolator(springInterpolator)
                duration = AnimationConstant.ANIMATION_DURATION

                // Actual dismissal is deferred to the end of this animation through the end
                // callback.
                setAnimationListener(object :AnimationListenerImp {
                    override fun onAnimationEnd(animation: Animation?) {
                        super.onAnimationEnd(animation)
                        end?.invoke()
                    }

                    override fun onAnimationRepeat(animation: Animation?) {
                        super.onAnimationRepeat(animation)
                    }

                    override fun onAnimationStart(animation: Animation?) {
                        super.onAnimationStart(animation)
                    }
                })

                mLlRoot.startAnimation(this)
            }
        }
    }

    override fun onInitListener() {
        super.onInitListener()
        // The empty handler consumes taps on the panel itself, so only taps on the background
        // count as outside taps.
        findViewById<View>(R.id.ll_root).setOnClickListener {  }
        findViewById<View>(R.id.view_bg).setOnClickListener {
            if (mListener.isTouchOutClose) {
                dismiss()
            }
        }
        findViewById<View>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
    }

    override fun show() {
        // Returns without showing when AssertUtil reports the context's activity as destroyed.
        if (AssertUtil.activityDestroy(mContext)) return

        // The window is configured before super.show(); the last argument is taken from
        // isHideNavigation.
        WindowUtil.fixWindow(window!!,0,false,false,mListener.isHideNavigation)

        super.show()

        findViewById<View>(R.id.iv_close).visibility=if(mListener.hasClose())View.VISIBLE else View.GONE

        mListener.title?.let { title ->
            findViewById<AppCompatTextView>(R.id.tv_title).apply {

                visibility = View.VISIBLE
                text = title
            }
        }
        mListener.content?.let { content ->
            findViewById<AppCompatTextView>(R.id.tv_content).apply {

                visibility = View.VISIBLE
                text = content
            }
        }
        mListener.run {
            // Example: with icon set and a JSON path also given, only the image is shown; with
            // icon 0 and an empty path, neither view is made visible.
            if (icon != 0) {
                findViewById<AppCompatImageView>(R.id.iv_icon).apply {

                    visibility = View.VISIBLE
                    setImageResource(icon)
                }
            } else {
                iconJsonAnimationPath.takeIf { !TextUtils.isEmpty(it) }?.let { path ->
                    findViewById<LottieAnimationView>(R.id.lottie_av).apply {
                        visibility = View.VISIBLE
                        // On parse failure the composition is null, so the Lottie view stays
                        // visible but empty.
                        loadJsonAnimation(path){composition->
                            composition?.apply {
                                setComposition(this)
                                playAnimation()
                            }
                        }
                    }
                }
            }
        }

        mListener.topButtonContent?.let { buttonText ->
            findViewById<AppCompatTextView>(R.id.tv_top_btn).apply {
                visibility = View.VISIBLE
                text = buttonText
                setBackgroundResource(mListener.topButtonBackground)
                setTextColor(mListener.topButtonTextColor)
                if(mListener.isTopButtonEnable) {
                    setOnClickListener {
                        // Calls super.dismiss() rather than this class's dismiss(). That avoids
                        // starting the exit animation a second time and firing onOnlyDismiss, so
                        // only onClickTopButton is reported.
                        startAnimation(false){
                            destroy()
                            super.dismiss()
                            mListener.onClickTopButton()
                        }
                    }
                }
            }
        }

        mListener.bottomButtonContent?.let { buttonText ->
            findViewById<AppCompatTextView>(R.id.tv_btm_btn).apply {
                visibility = View.VISIBLE
                text = buttonText
                setBackgroundResource(mListener.bottomButtonBackground)
                setTextColor(mListener.bottomButtonTextColor)
                if(mListener.isBottomButtonEnable) {
                    setOnClickListener {
                       // Same sequence as the top button, ending in onClickBottomButton.
                       startAnimation(false){
                           destroy()
                           super.dismiss()
                           mListener.onClickBottomButton()
                       }
                    }
                }
            }
        }

        // The enter animation runs last, after all views have been filled.
        startAnimation(true)
    }

    /**
     * Routes every external dismiss through the exit animation. The listener hears onOnlyDismiss
     * only after the base dialog is gone.
     */
    override fun dismiss() {
        startAnimation(false){
            destroy()
            super.dismiss()
            mListener.onOnlyDismiss()
        }
    }

    companion object{

        /**
         * Builds the dialog and shows it immediately; nothing is returned, so callers cannot keep
         * a reference to it.
         */
        fun open(context: Context,listener:OnDefaultTipDialogListener){
            DefaultTipDialog(context,listener).show()
        }
    }
}
