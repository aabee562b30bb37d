/*
 * Fills a message-report screen, shown either in a dialog or as a full page, with a stored message
 * looked up by mMsgKey. Construction runs initView and then initData: initView wires the close,
 * feedback and rules controls and picks the texts from infoType, while initData reads the message
 * through an Observable and hands it to readMsgBeanResult. Each subscription is kept in
 * mDisposable, and the owner must call destroy when the view goes away so that a pending lookup is
 * cancelled.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.msg.report

import android.text.TextUtils
import android.view.View
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.database.dao.MsgSQLHelper
import com.zaldelia.ixtafen.custom.canvas.imp.ObserverImp
import com.zaldelia.ixtafen.custom.canvas.model.MsgBean
import com.zaldelia.ixtafen.custom.canvas.util.GlideAppUtil
import com.zaldelia.ixtafen.custom.canvas.util.getDisplayTime
import com.zaldelia.ixtafen.custom.canvas.util.showFeedback
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.utils.ScreenUtils
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.Disposable

/**
 * isDialog only decides which close icon is used; an infoType of "comment" selects the comment
 * texts and hides the image, and any other value selects the post texts.
 */
class MsgSysReportViewControl(
    private val isDialog: Boolean,
    private val mView: View,
    private val infoType: String,
    private val mMsgKey: String,
    private val mListener: OnControlListener
) {

    /**
     * Lets the owner close the dialog or page when the visible close icon is tapped.
     */
    interface OnControlListener {
        fun onClickClose()
    }

    /**
     * Holds the subscription made by initData so that destroy can dispose it.
     */
    private val mDisposable = arrayListOf<Disposable>()

    init {
        initView()
        initData()
    }

    /**
     * Searches only inside mView, so the same lookups work for both the dialog layout and the page
     * layout.
     */
    private fun <T : View> findViewById(@IdRes id: Int): T {
        return mView.findViewById(id)
    }

    private fun initData() {
        // The database read runs inside the subscribe block, so it follows the scheduling that
        // RxHelper.transformer() applies; a null message throws at !! and ends the stream as an
        // error instead of reaching onNext.
        Observable.create(ObservableOnSubscribe<MsgBean> {
            val msgBean = MsgSQLHelper.getInstance().getMsg(mMsgKey)
            it.onNext(msgBean!!)
            it.onComplete()
        }).compose(RxHelper.transformer()).safeSubscribe(object :
            ObserverImp<MsgBean>() {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                // Stored so that destroy can cancel the read if the view is torn down first.
                mDisposable.add(d)
            }

            override fun onNext(t: MsgBean) {
                super.onNext(t)
                readMsgBeanResult(t)
            }
        })
    }

    private fun initView() {
        // Only the chosen icon gets the click listener and is set to visible; the other icon keeps
        // its state from the layout.
        val imvClose = if (isDialog) {
            findViewById<View>(R.id.iv_close)
        } else {
            findViewById<View>(R.id.iv_break)
        }
        imvClose.setOnClickListener {
            mListener.onClickClose()
        }
        imvClose.visibility = View.VISIBLE

        // The clicked view's context must be a FragmentActivity, or the cast throws.
        findViewById<View>(R.id.tv_fb).setOnClickListener { v ->
            showFeedback(v.context as FragmentActivity)
        }

        findViewById<View>(R.id.tv_regulations).setOnClickListener {
        }

        // Any type other than "comment" shows the image slot, but only "posts" loads an image into
        // it in readMsgBeanResult.
        findViewById<View>(R.id.iv_img).visibility =
            if (TextUtils.equals("comment", infoType)) View.GONE else View.VISIBLE

        findViewById<AppCompatTextView>(R.id.tv_title).text =
            mView.context.getString(if (TextUtils.equals("comment", infoType)) R.string.cc_msg_report_comment_title else R.string.cc_msg_report_post_title)

        findViewById<AppCompatTextView>(R.id.tv_content).text =
            mView.context.getString(if (TextUtils.equals("comment", infoType)) R.string.cc_msg_report_comment_content else R.string.cc_msg_report_post_content)

    }

    /**
     * Sets the receive time and heading from the loaded message, and an empty comment falls back
     * to a placeholder string. For "posts", imageId must be non-null; it is loaded with a 12-dip
     * value converted to pixels.
     */
    private fun readMsgBeanResult(msgBean: MsgBean) {
        findViewById<AppCompatTextView>(R.id.tv_time).text =
            getDisplayTime(mView.context, msgBean.receiveTime)

        findViewById<AppCompatTextView>(R.id.tv_head_title).text =
            if (TextUtils.isEmpty(msgBean.comment)) mView.context.getString(R.string.cc_user_description_empty) else msgBean.comment
        if (TextUtils.equals("posts", infoType)){
            findViewById<AppCompatImageView>(R.id.iv_img).let {
                GlideAppUtil.loadPidImage(
                    it.context, msgBean.imageId!!, R.drawable.img_preview_work, it, ScreenUtils.dip2px(12f)
                )
            }
        }
    }

    /**
     * Disposes only subscriptions that are still active, then clears the list, so repeated calls
     * do nothing.
     */
    fun  destroy(){
        mDisposable.forEach {
            if (!it.isDisposed){
                it.dispose()
            }
        }
        mDisposable.clear()
    }

}
