/*
 * Builds and runs a report panel inside an existing layout. It adds one selectable row per reason
 * from ResConstant. It shows a preview of the reported item: an image when mType is 1, otherwise
 * an avatar, a time and styled comment text. It then sends the chosen reason through
 * cloudApi.reportWork. For type 1 the primary constructor does all setup in init, while type 2
 * must use the secondary constructor, which fills the lateinit comment fields first. The waiting
 * dialog's OnCompleteControl receives the network result, and destroy clears the selection maps
 * and disposes any pending request.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.report

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.config.NetConfig
import com.zaldelia.ixtafen.custom.canvas.config.ResConstant
import com.zaldelia.ixtafen.custom.canvas.imp.ObserverImp
import com.zaldelia.ixtafen.custom.canvas.model.ReasonBean
import com.zaldelia.ixtafen.custom.canvas.model.ResponseBean
import com.zaldelia.ixtafen.custom.canvas.net.service.cloudApi
import com.zaldelia.ixtafen.custom.canvas.ui.util.CompleteDialog
import com.zaldelia.ixtafen.custom.canvas.ui.util.OnCompleteControl
import com.zaldelia.ixtafen.custom.canvas.util.GlideAppUtil
import com.zaldelia.ixtafen.custom.canvas.util.getDisplayTime
import com.zaldelia.ixtafen.custom.canvas.util.userUid
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.utils.ScreenUtils
import io.reactivex.disposables.Disposable

class ReportViewControl(
    private val mLayoutView: View,
    private val mType: Int, // 1 作品 2 评论
    private val mPid: String,
    private val mImageId: String?,
    private val mListener: OnReportListener
) {

    /**
     * Holds the selected reason keyed by ReasonBean.key. The row click handler keeps it at zero or
     * one entry, so an empty map means nothing is chosen.
     */
    private val mReasonMap = HashMap<String, ReasonBean>()
    /**
     * Maps each reason key to its row's option icon, so every click can redraw all icons from
     * mReasonMap.
     */
    private val mReasonViewMap = HashMap<String, AppCompatImageView>()

    private var mOnCompleteControl: OnCompleteControl? = null

    /**
     * Set in onSubscribe of the report request so destroy can dispose a call still in flight.
     */
    private var mDisposable: Disposable? = null

    /**
     * Searches only inside mLayoutView and casts the result to whatever T the caller names, so a
     * mismatched type throws ClassCastException where the value is used.
     */
    private fun <T: View> findViewById(@IdRes id: Int): T {
        return mLayoutView.findViewById(id)
    }

    interface OnReportListener {
        fun onClickClose()
        fun onReportResult(result: Boolean)
    }

    private fun initListener() {
        findViewById<View>(R.id.iv_close).setOnClickListener {
            mListener.onClickClose()
        }

        findViewById<View>(R.id.tv_report).setOnClickListener {
            // A tap with no reason selected is ignored. The dialog opens before the request so
            // that mOnCompleteControl exists when the response arrives.
            if (mReasonMap.isNotEmpty()) {
                showWaitingDialog()

                // report
                reportData()
            }
        }
    }

    private fun initView() {
        val list = ResConstant.getReportReasons()

        val viewRoot = findViewById<ViewGroup>(R.id.ll_reason)
        list.forEach {reasonBean->
            insertReportItemLayout(viewRoot, reasonBean)
        }

        if (mType == 1) {
            findViewById<View>(R.id.cardView).visibility = View.VISIBLE
            findViewById<View>(R.id.tv_sub_title).visibility = View.VISIBLE
            // The type-1 preview requires mImageId, and a null here throws at the !!.
            GlideAppUtil.loadPidImage(
                mLayoutView.context,
                mImageId!!,
                R.drawable.img_preview_work,
                findViewById<ImageView>(R.id.iv_img)
            )
        } else {
            findViewById<View>(R.id.rl_top).visibility = View.VISIBLE

            GlideAppUtil.loadCircle(
                mLayoutView.context,
                NetConfig.getAvatarUrl(mCUid),
                findViewById(R.id.iv_head),
                null,
                R.drawable.ic_head_small
            )

            val tvTime = findViewById<AppCompatTextView>(R.id.tv_time)
            tvTime.text = getDisplayTime(mLayoutView.context, mCreateAt)

            val commentContent = SpannableStringBuilder()
            // The name and its colon lead the text, so the spans below index from 0; for example
            // "Ann:" takes indices 0 to 3.
            val headContent = "$mCName:"
            commentContent.append(headContent)
            var replyContent: String? = null
            if (mReplyName != null) {
                replyContent = mLayoutView.context.getString(R.string.cc_reply_symbol, mReplyName)
                commentContent.append(replyContent)
            }
            commentContent.append(mContent)
            // Only the name is bold and black, because the span ends at mCName.length and the
            // colon keeps the default style.
            if (mCName.isNotEmpty()) {
                // 设置前景色为不同颜色
                val nameSpan: ClickableSpan = object : ClickableSpan() {
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isFakeBoldText = true
                        ds.color = Color.BLACK
                        ds.isUnderlineText = false
                    }

                    override fun onClick(widget: View) {}
                }
                commentContent.setSpan(
                    nameSpan,
                    0,
                    mCName.length,
                    0
                )
            }
            // The second test is true exactly when replyContent is non-empty. With a head "Ann:"
            // (length 4) and a 6-character reply, the span covers 4 to 10, just the reply prefix
            // before mContent.
            if (replyContent != null && headContent.length != headContent.length + replyContent.length) {
                // 设置前景色为不同颜色
                val replySpan: ClickableSpan = object : ClickableSpan() {
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.textSize = ScreenUtils.dip2px(14f)
                        ds.color =
                            ContextCompat.getColor(mLayoutView.context, R.color.color_FFA900)
                        ds.isUnderlineText = false
                    }

                    override fun onClick(widget: View) {}
                }
                commentContent.setSpan(
                    replySpan,
                    headContent.length,
                    headContent.length + replyContent.length,
                    0
                )
            }
            val tvContent = findViewById<AppCompatTextView>(R.id.tv_content)
            // LinkMovementMethod lets the ClickableSpans receive taps, but their onClick bodies
            // are empty, so only their drawing style has an effect.
            tvContent.movementMethod = LinkMovementMethod.getInstance()
            tvContent.setText(commentContent, TextView.BufferType.SPANNABLE)
        }
    }

    /**
     * These fields are used only for comments and stay unset for type 1. For type 2 they must be
     * assigned before initView reads them, which the secondary constructor does.
     */
    private lateinit var mCid: String
    private lateinit var mCName: String
    private lateinit var mCUid: String
    private lateinit var mContent: String
    private var mReplyName: String? = null
    private var mCreateAt: Long = 0

    /**
     * Entry point for the comment case. The primary constructor and its init run first and skip
     * setup unless mType is 1; then these fields are set and the views are built.
     */
    constructor(layoutView: View, listener: OnReportListener, type: Int, pid: String, imageId: String?,
        cid: String, cUid: String, cName: String, content: String, replyName: String?, createAt: Long
    ): this(layoutView, type, pid, imageId, listener) {
        
        mCid = cid
        mCName = cName
        mCUid = cUid
        mContent = content
        mReplyName = replyName
        mCreateAt = createAt
        initView()
        initListener()
    }
    
    /**
     * Only type 1 is set up here, because type 2 needs fields that are filled later, in the
     * secondary constructor's body.
     */
    init {
        if (mType == 1) {
            initView()
            initListener()
        }
    }

    private fun insertReportItemLayout(viewRoot: ViewGroup, reasonBean: ReasonBean) {
        val view = LayoutInflater.from(mLayoutView.context)
            .inflate(R.layout.item_report_reason, viewRoot, false)
        val ivOption = view.findViewById<AppCompatImageView>(R.id.iv_option)
        val tvReason = view.findViewById<AppCompatTextView>(R.id.tv_content)
        tvReason.text = viewRoot.context.getString(reasonBean.reason)

        mReasonViewMap[reasonBean.key] = ivOption

        // Single-choice toggle: tapping the chosen row clears the selection and tapping another
        // row replaces it. Then every icon and the report button's background are redrawn from the
        // map.
        view.setOnClickListener {
            if (mReasonMap.containsKey(reasonBean.key)) {
                mReasonMap.remove(reasonBean.key)
            } else {
                mReasonMap.clear()
                mReasonMap[reasonBean.key] = reasonBean
            }

            mReasonViewMap.entries.forEach { m ->
                m.value.setImageResource(
                    if (mReasonMap.containsKey(m.key)) {
                        R.drawable.ic_tag_complete
                    } else R.drawable.ic_option_default
                )
            }

            findViewById<View>(R.id.tv_report).setBackgroundResource(
                if (mReasonMap.isEmpty()) {
                    R.drawable.bg_circle_cacaca
                } else R.drawable.bg_circle_24212a
            )
        }

        viewRoot.addView(view)
    }


    private fun reportData() {
        val params = HashMap<String, Any>()
        // With at most one selected key this is just that key; the separator would only matter if
        // the map held more.
        val reason = mReasonMap.keys.joinToString("/")
        val uid = userUid
        // The uid is sent only when it is non-empty, and cid is added only for comment reports
        // (type 2).
        if (!TextUtils.isEmpty(uid)) {
            params["uid"] = uid
        }
        params["reason"] = reason
        params["pid"] = mPid
        if (mType == 2) {
            params["cid"] = mCid
        }
        cloudApi.reportWork(params)
             .compose(RxHelper.transformer())
             .safeSubscribe(object: ObserverImp<ResponseBean<Boolean>>() {
                 override fun onNext(t: ResponseBean<Boolean>) {
                     super.onNext(t)
                     // Only status 200 counts as success. Any other status, or onError, finishes
                     // the dialog as failed, and its dismissal then passes the result to
                     // OnReportListener.
                     if (t.status == 200) {
                         mOnCompleteControl?.finishComplete()
                     } else {
                         mOnCompleteControl?.finishFail()
                     }
                 }

                 override fun onError(e: Throwable) {
                     super.onError(e)
                     mOnCompleteControl?.finishFail()
                 }

                 override fun onSubscribe(d: Disposable) {
                     super.onSubscribe(d)
                     mDisposable = d
                 }
             })
    }

    private fun showWaitingDialog() {
        // Stores the dialog's control so reportData's callbacks can finish it. The three strings
        // are the waiting, finished and failed messages.
        mOnCompleteControl = CompleteDialog.open(
            mLayoutView.context, true,
            intArrayOf(R.string.cc_report_ing, R.string.cc_report_finish, R.string.cc_report_fail), true,
            object : CompleteDialog.OnCompleteDialogListener {
                override fun onDismiss(result: Boolean) {
                    mListener.onReportResult(result)
                }
            }
        )
    }


    /**
     * Empties both selection maps and cancels any pending report; the inflated rows stay in the
     * layout.
     */
    fun destroy() {
        mReasonMap.clear()
        mReasonViewMap.clear()
        mDisposable?.dispose()
    }

}
