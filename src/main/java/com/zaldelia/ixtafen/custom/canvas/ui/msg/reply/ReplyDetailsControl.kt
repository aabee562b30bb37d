/*
 * Drives a reply screen for one stored message. On construction it focuses the input, wires the
 * buttons, then loads the message by key from the local database and fills the avatar, time,
 * preview and styled content. The loaded message's target pid is then used to fetch the work's
 * text from the cloud API, and pull-to-refresh serves as a retry until that succeeds. Sending a
 * reply passes a 60-second throttle, a content check, a waiting dialog and a network post whose
 * result ends the dialog. Every Rx subscription goes into one list that destroy() disposes, so the
 * owner must call it.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.msg.reply

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.config.NetConfig
import com.zaldelia.ixtafen.custom.canvas.database.dao.MsgSQLHelper
import com.zaldelia.ixtafen.custom.canvas.imp.ObserverImp
import com.zaldelia.ixtafen.custom.canvas.model.MsgBean
import com.zaldelia.ixtafen.custom.canvas.model.ResponseBean
import com.zaldelia.ixtafen.custom.canvas.model.WorkDetailsBean
import com.zaldelia.ixtafen.custom.canvas.net.service.getCloudApi
import com.zaldelia.ixtafen.custom.canvas.ui.util.CompleteDialog
import com.zaldelia.ixtafen.custom.canvas.ui.util.OnCompleteControl
import com.zaldelia.ixtafen.custom.canvas.ui.util.Tip
import com.zaldelia.ixtafen.custom.canvas.ui.video.VideoShow
import com.zaldelia.ixtafen.custom.canvas.util.ContentUtil
import com.zaldelia.ixtafen.custom.canvas.util.GlideAppUtil
import com.zaldelia.ixtafen.custom.canvas.util.NetControl
import com.zaldelia.ixtafen.custom.canvas.util.ViewUtil
import com.zaldelia.ixtafen.custom.canvas.util.getDisplayTime
import com.zaldelia.ixtafen.custom.canvas.util.getUserName
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.utils.ScreenUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlin.math.abs

/**
 * 消息回复详情控制器
 */
class ReplyDetailsControl(
    private val context: Activity,
    private val mView: View,
    private val mMsgKey: String,
    private val mListener: OnControlListener
) {
    /**
     * Collects the disposables of every subscription this controller starts, including the content
     * check and the comment post, so destroy() can cancel them all.
     */
    private val mDisposables = mutableListOf<Disposable>()
    private val mEtMsg by lazy { findViewById<AppCompatEditText>(R.id.et) }
    /**
     * Null until initData's query delivers. Sending and refreshing do nothing useful before then.
     */
    private var mMsgBean: MsgBean? = null
    /**
     * Time in milliseconds of the last successful send. It is set only in postCommentResult, and
     * its initial 0 lets the first send through.
     */
    private var mLastSendTime = 0L
    /**
     * Set each time showWaitingDialog opens a dialog, and read when the post result arrives.
     */
    private var mOnCompleteControl: OnCompleteControl? = null

    /**
     * Order matters: the input is focused first, then listeners are attached, and the data load
     * runs last because its callbacks write into the views wired above.
     */
    init {
        initView()
        initListener()
        initData()
    }

    /**
     * Its only callback fires from both the close and the back icons. The owner decides how to
     * dismiss the screen.
     */
    interface OnControlListener {
        fun onClose()
    }

    private fun clickSend(context: Context) {
        val comment = mEtMsg.text?.toString() ?: ""
        // Spaces are stripped only for this emptiness check; the text sent keeps them. If the
        // message has not loaded yet, clicking does nothing and gives no tip.
        if (comment.replace(" ", "").isNotEmpty() && mMsgBean != null) {
            // abs keeps a backwards clock change from unblocking sends. Example: a success at time
            // t and a click at t+30000 ms gives 30000 < 60000, so only the frequency tip is shown.
            if (abs(System.currentTimeMillis() - mLastSendTime) < 60 * 1000) {
                Tip.showCommentFrequent(context)
                return
            }

            // The first lambda receives the check's disposable for tracking. The second receives a
            // flag: true opens the waiting dialog and posts, false shows the dirty-content tip.
            ContentUtil.checkDirty(listOf(comment), {
                mDisposables.add(it)
            }) {
                if (it) {
                    showWaitingDialog()
                    // The target uid and cid come from the message, so the comment is posted as a
                    // reply to that comment.
                    postComment(getUserName(), comment, mMsgBean?.targetUid, mMsgBean?.targetCid)
                } else {
                    Tip.showDirtyTip(context)
                }
            }
        }
    }

    /**
     * The view type is not checked here; it comes from the call site, so asking for the wrong type
     * fails at the cast.
     */
    private fun <T : View> findViewById(id: Int): T {
        return mView.findViewById(id)
    }

    private fun initData() {
        Observable.create<MsgBean> {
            // Requires a message stored under mMsgKey; a null lookup throws at the non-null
            // assertion.
            it.onNext(MsgSQLHelper.getInstance().getMsg(mMsgKey)!!)
            it.onComplete()
        }.compose(RxHelper.transformer())
            .subscribe(object : ObserverImp<MsgBean>() {
                override fun onSubscribe(disposable: Disposable) {
                    super.onSubscribe(disposable)
                    mDisposables.add(disposable)
                }

                override fun onNext(t: MsgBean) {
                    super.onNext(t)
                    mMsgBean = t
                    readMsgBeanResult(t)
                    // The work request can start only here, because its pid comes from the loaded
                    // message.
                    requestWorkDetails(t.targetPid!!)
                }
            })
    }

    private fun initListener() {
        findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            mMsgBean?.run {
                requestWorkDetails(this.targetPid!!)
            } ?: findViewById<SmartRefreshLayout>(R.id.srl).finishRefresh()
        }

        findViewById<View>(R.id.iv_more).setOnClickListener {
        }

        findViewById<View>(R.id.iv_close).setOnClickListener {
            mListener.onClose()
        }

        findViewById<View>(R.id.iv_break).setOnClickListener {
            mListener.onClose()
        }

        findViewById<View>(R.id.rl_work).setOnClickListener {
            mMsgBean?.run {
                VideoShow.openVideo(context, this.targetPid!!, this.imageId!!)
            }
        }

        findViewById<View>(R.id.iv_send).setOnClickListener {
            clickSend(it.context)
        }

        ViewUtil.setEditTextMaxLine(mEtMsg)
        mEtMsg.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val comment = s?.toString() ?: ""
                // Only spaces are removed, matching clickSend's check, so the send button looks
                // enabled exactly when a click would get past that check.
                val isEmpty = comment.replace(" ", "").isEmpty()
                findViewById<AppCompatImageView>(R.id.iv_send)
                    .setBackgroundResource(if (isEmpty) R.drawable.bg_radius_b4b4b4 else R.drawable.bg_radius_ff9400)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    private fun initView() {
        // Posting defers the focus request and keyboard until the view has been queued for layout,
        // rather than running during construction.
        mEtMsg.post {
            mEtMsg.requestFocus()
            ViewUtil.showSoftInput(mEtMsg.context)
        }
    }

    private fun postComment(name: String, comment: String, replyUid: String?, replyCid: String?) {
        NetControl.postComment(
            mMsgBean!!.targetPid!!,
            name,
            comment,
            replyUid,
            replyCid,
            end = { result, _, _ -> postCommentResult(result) },
            onSubscribe = { mDisposables.add(it) }
        )
    }

    private fun postCommentResult(result: Boolean) {
        if (result) {
            mLastSendTime = System.currentTimeMillis()
            // The input is cleared and the throttle restarted only on success, so a failed send
            // keeps the text for another try.
            mEtMsg.setText("")
        }
        // Null-safe calls, because the dialog control exists only after showWaitingDialog has run.
        if (result) {
            mOnCompleteControl?.finishComplete()
        } else {
            mOnCompleteControl?.finishFail()
        }
    }

    private fun readMsgBeanResult(msgBean: MsgBean) {
        // Loads the work preview with a placeholder, using 12 dp corners converted to pixels.
        GlideAppUtil.loadPidImage(findViewById<AppCompatImageView>(R.id.iv_img).context, msgBean.imageId!!, R.drawable.img_preview_work, findViewById<AppCompatImageView>(R.id.iv_img), ScreenUtils.dip2px(12f))
        mEtMsg.hint = mView.context.getString(R.string.cc_reply_symbol, msgBean.name)

        GlideAppUtil.loadCircle(
            mView.context,
            NetConfig.getAvatarUrl(msgBean.targetUid!!),
            findViewById<ImageView>(R.id.iv_head),
            preload = R.drawable.ic_head_small
        )
        findViewById<AppCompatTextView>(R.id.tv_time).text =
            getDisplayTime(mView.context, msgBean.receiveTime)

        // For a "user_reply" message, the reply target shown is the "me" string. For other types,
        // no reply part is added.
        val replyName =
            if (msgBean.type == "user_reply") mView.context.getString(R.string.cc_me) else null
        setContent(msgBean.name!!, replyName, msgBean.comment!!)
    }

    private fun requestWorkDetails(pid: String) {
        getCloudApi().getWorkDetails(pid).compose(RxHelper.transformer())
            .safeSubscribe(object : ObserverImp<ResponseBean<WorkDetailsBean>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    requestWorkDetailsResult(false, null)
                }

                override fun onSubscribe(disposable: Disposable) {
                    super.onSubscribe(disposable)
                    mDisposables.add(disposable)
                }

                override fun onNext(t: ResponseBean<WorkDetailsBean>) {
                    super.onNext(t)
                    // Success means a status of exactly 200. The text from the result may still be
                    // null or empty.
                    requestWorkDetailsResult(t.status == 200, t.result?.text)
                }
            })
    }

    private fun requestWorkDetailsResult(result: Boolean, bio: String?) {
        // The refresh indicator is stopped on both success and failure.
        findViewById<SmartRefreshLayout>(R.id.srl).finishRefresh()
        if (result) {
            findViewById<AppCompatTextView>(R.id.tv_head_title).text =
                if (TextUtils.isEmpty(bio)) mView.context.getString(R.string.cc_no_description) else bio
            // After a successful load, refreshing is turned off, so pull-to-refresh works only as
            // a retry after a failure.
            findViewById<SmartRefreshLayout>(R.id.srl).setEnableRefresh(false)
        }
    }

    private fun setContent(name: String, replyName: String?, comment: String) {
        val builder = SpannableStringBuilder()
        // Builds the text as name, colon, an optional reply part, then the comment. Example: for
        // name "Ann", the text starts "Ann:", and the bold black span covers characters 0 to 3,
        // leaving the colon unstyled.
        val nameText = "${name}:"
        builder.append(nameText)
        var replyNameText: String? = null
        if (replyName != null) {
            replyNameText = mView.context.getString(R.string.cc_reply_symbol, replyName)
            builder.append(replyNameText)
        }
        builder.append(comment)
        if (name.isNotEmpty()) {
            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {

                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isFakeBoldText = true
                    ds.color = Color.BLACK
                    ds.isUnderlineText = false
                }
            }, 0, name.length, 0)
        }
        // This test is true only when the reply text is non-empty. That span starts just after the
        // colon and covers the reply text.
        if (replyNameText != null && nameText.length != nameText.length + replyNameText.length) {
            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {

                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(mView.context, R.color.color_FFA900)
                    ds.isUnderlineText = false
                }
            }, nameText.length, nameText.length + replyNameText.length, 0)
        }

        val textView = findViewById<AppCompatTextView>(R.id.tv_content)
        // Without a link movement method, touches are not routed to the ClickableSpans.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.setText(builder, TextView.BufferType.SPANNABLE)
    }

    private fun showWaitingDialog() {
        // Three string ids in the order sending, comment finished, comment failed.
        val textArray = intArrayOf(
            R.string.cc_sending,
            R.string.cc_comment_finish,
            R.string.cc_comment_fail
        )
        // The returned control is kept so that postCommentResult can end this dialog.
        mOnCompleteControl = CompleteDialog.open(mView.context, true, textArray, true)
    }

    /**
     * Disposes only the subscriptions not already disposed, then clears the list. A second call
     * finds the list empty and does nothing.
     */
    fun destroy() {
        mDisposables.forEach {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        mDisposables.clear()
    }
}
