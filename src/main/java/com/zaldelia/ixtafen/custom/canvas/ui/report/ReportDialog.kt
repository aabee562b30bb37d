/*
 * Shows a report sheet as a dialog whose panel is sized by ViewUtil and slides in from the bottom
 * over a fading background. show() prepares the window, shows the dialog, then passes its decor
 * view to a ReportViewControl built with image arguments for type 1 or comment/reply arguments
 * otherwise, and starts the enter animation. Closing the sheet goes through dismiss(), whether
 * from a backdrop tap, the close callback or a successful report. dismiss() plays the exit
 * animation and, only once it ends, closes the dialog and destroys the control.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.report

import android.content.Context
import android.view.View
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

class ReportDialog: BaseDialog, ReportViewControl.OnReportListener{
    /**
     * Null until show() creates it; it is destroyed only after the exit animation ends.
     */
    private var mReportViewControl: ReportViewControl? = null

    private val mType: Int
    private val mPid: String
    private val mImageId: String?

    // 评论/回复
    private lateinit var mCid: String
    /**
     * These lateinit fields are set only by the comment/reply constructor, while show() reads them
     * for every type other than 1.
     */
    private lateinit var mCUid: String
    private lateinit var mCName: String
    private lateinit var mContent: String
    private var mReplyName: String? = null
    private var mCreateAt: Long = 0

    // type == 1: pid imageId
    // other types: pid cid cUid cName content replyName createAt
    constructor(context: Context, mType: Int, mPid: String, mImageId: String? = null): super(context, R.layout.dialog_report) {
        this.mType = mType
        this.mPid = mPid
        this.mImageId = mImageId
    }

    // 评论/回复
    constructor(context: Context, type: Int, pid: String, cid: String,
                cUid: String, cName: String, content: String, replyName: String?, createAt: Long): this(context, type, pid, null) {
        // Delegates with a null image id, so mImageId stays null for comments and replies.
        mCid = cid
        mCName = cName
        mCUid = cUid
        mContent = content
        mReplyName = replyName
        mCreateAt = createAt
    }

    private fun startAnimation(isShow: Boolean, end: (() -> Unit)? = null) {
        if (isShow) {
            val fl = findViewById<View>(R.id.fl)
            // Hidden until the posted block runs, so the content is not seen before its enter
            // animations are attached.
            fl.visibility = View.INVISIBLE
            fl.post {
                fl.visibility = View.VISIBLE
                findViewById<View>(R.id.view_bg).animation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim)
                val view = findViewById<View>(R.id.include_root)
                val from = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_bottom)
                from.interpolator = springInterpolator
                from.duration = AnimationConstant.ANIMATION_DURATION
                view.animation = from
            }
        } else {
            val view = findViewById<View>(R.id.include_root)
            // If the panel is still animating, this returns without calling end, so that dismiss()
            // call leaves the dialog open.
            if (view.animationRunning()) return
            val viewBg = findViewById<View>(R.id.view_bg)
            val alpha = AnimationUtils.loadAnimation(mContext, R.anim.alpha_exit_anim)
            // Fade and slide use the same duration, but only the slide's end triggers the
            // callback.
            alpha.duration = AnimationConstant.ANIMATION_DURATION
            viewBg.startAnimation(alpha)
            val animation = AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom)
            animation.interpolator = springInterpolator
            animation.duration = AnimationConstant.ANIMATION_DURATION
            animation.setAnimationListener(object: AnimationListenerImp {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    end?.invoke()
                }
            })
            view.startAnimation(animation)
        }
    }

    override fun dismiss() {
        startAnimation(false) {
            // super here is BaseDialog.dismiss(), so the dialog closes without re-entering this
            // override.
            super.dismiss()
            mReportViewControl?.destroy()
        }
    }

    override fun onInitListener() {
        super.onInitListener()
        findViewById<View>(R.id.fl).setOnClickListener { dismiss() }
        // Consumes taps on the panel so that only taps on the surrounding backdrop dismiss.
        findViewById<View>(R.id.include_root).setOnClickListener { }
    }

    override fun onInitView() {
        super.onInitView()
        // Element 0 is used as the width and element 1 as the height.
        val pair = ViewUtil.getPadCenterDialogWidthAndHeight(true)!!
        val view = findViewById<View>(R.id.include_root)
        view.setBackgroundResource(R.drawable.bg_radius_12_white)
        val lp = view.layoutParams
        lp.width = pair[0]
        lp.height = pair[1]
        view.layoutParams = lp
    }

    override fun show() {
        WindowUtil.fixWindow(window!!, isFull = false)
        super.show()
        mReportViewControl = if (mType == 1) {
            ReportViewControl(window!!.decorView, mType, mPid, mImageId, this)
        } else {
            ReportViewControl(window!!.decorView, this, mType, mPid, mImageId, mCid, mCUid, mCName, mContent, mReplyName, mCreateAt)
        }
        startAnimation(true)
    }

    override fun onClickClose() {
        dismiss()
    }

    override fun onReportResult(result: Boolean) {
        // A failed report keeps the dialog open.
        if (result) {
            dismiss()
        }
    }
}
