/*
 * Shows the user's message list (comments, replies, follows, likes and so on) in a pull-to-refresh
 * list that reads from the presenter. The adapter is built once over the list returned by
 * mPresenter.getMsgList(). Later presenter callbacks (requestMsgCommentSuccess, onUpMsgState)
 * never rebuild it; they only toggle the empty tip and notify the adapter. Loads start from lazy
 * data, from pull to refresh, or from bus events for new messages and finished logins, and every
 * one of these paths checks the login state first. Logout clears the messages, and the empty tip
 * is moved again whenever the orientation changes.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.msg

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.adapter.BaseAdapter2
import com.zaldelia.ixtafen.custom.canvas.common.adapter.OnItemClickListener
import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.ixtafen.custom.canvas.config.NetConfig
import com.zaldelia.ixtafen.custom.canvas.listener.OnClickViewListener
import com.zaldelia.ixtafen.custom.canvas.model.MsgBean
import com.zaldelia.ixtafen.custom.canvas.presenter.LoginControl
import com.zaldelia.ixtafen.custom.canvas.ui.msg.reply.ReplyDetails
import com.zaldelia.ixtafen.custom.canvas.ui.report.Report
import com.zaldelia.ixtafen.custom.canvas.util.GlideAppUtil
import com.zaldelia.ixtafen.custom.canvas.util.getDisplayTime
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import com.zaldelia.rxlife.ui.RxBaseFragment
import com.zaldelia.utils.AssertUtil
import com.zaldelia.utils.ScreenUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class MsgCommentFragment : RxBaseFragment<MsgCommentPresenter>(), MsgCommentViewImpl {

    private val mSrl by lazy { findViewById<SmartRefreshLayout>(R.id.srl) }
    private var rv: RecyclerView? = null
    private var mAdapter: BaseAdapter2<MsgBean>? = null
    /**
     * Last orientation seen. It stays 0 until onInitView records the real value, so
     * onConfigurationChanged only moves the tip on a real change of orientation.
     */
    private var mOrientation = 0
    private val mLoginControl by lazy { LoginControl(requireContext()) }

    override fun getLayoutId(): Int {
        return R.layout.fgm_msg_comment
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Configuration changes that keep the same orientation leave the tip where it is.
        if (mOrientation != newConfig.orientation){
            mOrientation = newConfig.orientation
            // Returns early while no presenter exists, before fixTipLocation runs.
            if (mPresenter == null) return
            fixTipLocation()
        }
    }

    @SuppressLint("CheckResult")
    override fun onInitListener() {
        super.onInitListener()
        // Reloads only when logged in. Otherwise the refresh is finished at once so the header
        // does not stay spinning, because requestMsgCommentSuccess would never be called to finish
        // it.
        mSrl.setOnRefreshListener {
            if (mLoginControl.isLogin){
                mPresenter.requestCacheMsg()
            } else {
                it.finishRefresh()
            }
        }
        bindRxBusEvent()
    }

    override fun onInitView() {
        super.onInitView()
        // fixTipLocation posts its work, so the margin is applied after the tip view has been laid
        // out.
        fixTipLocation()
        mOrientation = resources.configuration.orientation
        rv = findViewById<View>(R.id.rv) as RecyclerView
        // The adapter keeps the presenter's own list, so updates only need the notify calls made
        // in initDataView and onUpMsgState.
        mAdapter = CommentAdapter(this, mPresenter.getMsgList())
        rv!!.adapter = mAdapter
        rv!!.layoutManager = LinearLayoutManager(context)
    }

    @SuppressLint("CheckResult")
    private fun bindRxBusEvent() {
        // The subscription is bound to the fragment lifecycle. RxEventFilter lets only three event
        // kinds reach the when below, and any stream error is only printed.
        RxBus.RxBusHelper.create()
            .tObservable2(RxBusEvent::class.java)
            .filter { RxEventFilter(it as RxBusEvent<*>) }
            .compose(bindLifecycle())
            .subscribe(
                { rxBusEvent ->
                    when (rxBusEvent.event) {
                        // a new message arrived; the data is its type
                        EventConstant.MSG_NOTIFICATION -> {
                            val loginResult = rxBusEvent.data as String
                            // Only comment and reply notifications trigger a reload, and only
                            // while logged in; other message types are ignored here.
                            if ((loginResult == "user_comment" || loginResult == "user_reply") && mLoginControl.isLogin) {
                                mPresenter.requestCacheMsg()
                            }
                        }
                        EventConstant.MSG_LOGIN_END -> {
                            // The event data is cast to Boolean, so an event carrying any other
                            // type throws here.
                            onEndRequestUserInfo(rxBusEvent.data as Boolean)
                        }

                        EventConstant.MSG_LOGIN_LOGOUT -> {
                            onLogOut()
                        }
                    }
                }
            ) { ThrowablePrinter(it) }
    }

    private fun fixTipLocation() {
        val view = findViewById<View>(R.id.ll_tip)
        view.post {
            val marginLayoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            // The top margin is a share of the screen height: a 1920-pixel screen gets 1920 / 9 =
            // 213 on a phone and 1920 / 5 = 384 on a pad, using integer division.
            marginLayoutParams.topMargin = (ScreenUtils.getScreenHeight() / if (ScreenUtils.isPad()) 5 else 9)
            view.layoutParams = marginLayoutParams
        }
    }

    override fun onLazyData() {
        super.onLazyData()
        if (mLoginControl.isLogin) {
            mPresenter.requestCacheMsg()
        }
    }

    override fun requestMsgCommentSuccess() {
        // Ends the pull-to-refresh spinner started in onInitListener before the list is redrawn.
        mSrl?.finishRefresh()
        initDataView()
    }

    override fun createPresenter(): MsgCommentPresenter {
        return MsgCommentPresenter()
    }

    private fun initDataView() {
        // The empty tip is shown exactly when the presenter's list has no items, then every row is
        // redrawn.
        val isEmpty = mPresenter.getMsgList().isEmpty()
        findViewById<View>(R.id.ll_tip).visibility = if (isEmpty) View.VISIBLE else View.GONE
        mAdapter!!.notifyDataSetChanged()
    }

    override fun onUpMsgState(isHide: Boolean, position: Int) {
        // When isHide is true, the empty tip is checked again along with a full redraw. Otherwise
        // a position of -1 redraws all rows and any other value redraws just that row.
        if (isHide){
            initDataView()
        } else {
            if (position == -1) {
                mAdapter?.notifyDataSetChanged()
            } else {
                mAdapter?.notifyItemChanged(position)
            }
        }
    }

    /**
     * Binds one MsgBean row. The three listeners get the bean plus adapterPosition, read when the
     * click happens, so the position matches the list after later inserts or removals.
     */
    inner class CommentHolder(
        private val onHeadClickListener: OnItemClickListener<MsgBean>,
        private val onItemClickListener: OnItemClickListener<MsgBean>,
        private val onMoreClickListener: OnClickViewListener<MsgBean>,
        group: ViewGroup, layoutId: Int
    ) : BaseAdapter2.VHolder<MsgBean>(group, layoutId) {
        private val iv_head: AppCompatImageView = itemView.findViewById(R.id.iv_head)
        private val tv_time: AppCompatTextView = itemView.findViewById(R.id.tv_time)
        private val iv_more: View = itemView.findViewById(R.id.iv_more)
        private val tv_content: AppCompatTextView = itemView.findViewById(R.id.tv_content)
        private val iv_msg: View = itemView.findViewById(R.id.iv_msg)
        private val iv_img: AppCompatImageView = itemView.findViewById(R.id.iv_img)
        override fun dispatchData(t: MsgBean) {
            val nnData = t
            GlideAppUtil.loadCircle(
                iv_head.context,
                NetConfig.getAvatarUrl(nnData.targetUid!!),
                iv_head,
                preload = R.drawable.ic_head_small
            )
            // The preview image is shown only for a non-empty imageId. Otherwise it is set to GONE
            // so a recycled row does not keep the previous row's image.
            val isEmpty = TextUtils.isEmpty(nnData.imageId)
            if (!isEmpty){
                iv_img.visibility = View.VISIBLE
                GlideAppUtil.loadPidImage(iv_img.context, nnData.imageId!!, R.drawable.img_preview_work, iv_img, 12f)
            } else {
                iv_img.visibility = View.GONE
            }
            tv_time.text = getDisplayTime(iv_head.context, nnData.receiveTime)
            // comments and replies show their text, other types a fixed description
            tv_content.text = if (nnData.type == "user_comment" || nnData.type == "user_reply") {
                nnData.comment
            } else {
                getTypeContent(tv_content.context, nnData.type)
            }
            // The unread dot stays visible until isRead is true.
            iv_msg.visibility = if (nnData.isRead) View.GONE else View.VISIBLE
            itemView.setOnClickListener { onItemClickListener.onClick(nnData, adapterPosition) }
            iv_more.setOnClickListener {
                onMoreClickListener.onClick(nnData, adapterPosition, it)
            }
            iv_head.setOnClickListener {
                onHeadClickListener.onClick(nnData, adapterPosition)
            }
        }

        private fun getTypeContent(context: Context, resKey: String): String {
            // Maps a message type to its fixed text. Unknown types fall back to the system text,
            // and an empty string fills the resource's format argument.
            @StringRes val resMsgContent = when (resKey) {
                "user_comment" -> R.string.cc_msg_content_comment
                "user_follow" -> R.string.cc_msg_content_follow
                "sys_report" -> R.string.cc_msg_content_system
                "user_like" -> R.string.cc_msg_content_like
                "user_star" -> R.string.cc_msg_content_star
                "user_reply" -> R.string.cc_msg_content_reply
                else -> R.string.cc_msg_content_system
            }
            return context.getString(resMsgContent, "")
        }
    }

    /**
     * Handles actions on one message whose position and bean are fixed when the listener is
     * created. Report asserts that the target pid, cid, uid, name and comment are non-null and
     * throws if any is missing.
     */
    internal class CommentMsgControlListener(
        private val fragment: MsgCommentFragment,
        private val position: Int,
        private val bean: MsgBean
    ) : MsgControl.OnMsgControlListener {
        override fun onHideTheMsg() {
            // Hiding goes through the presenter, which later reports back through onUpMsgState.
            fragment.mPresenter.hideMsg(position)
        }

        override fun onReply() {
            super.onReply()
            // Does nothing when the fragment is no longer attached to an activity.
            fragment.activity?.let { ReplyDetails.open(it, bean.key) }
        }

        override fun onReport() {
            super.onReport()
            Report.comment(
                fragment.context!!,
                bean.targetPid!!, bean.targetCid!!,
                bean.targetUid!!, bean.name!!, bean.comment!!, null, bean.receiveTime
            )
        }

    }

    private fun onEndRequestUserInfo(pullResult: Boolean){
        // Skipped once the host activity is destroyed. Otherwise messages reload only when the
        // user-info request succeeded.
        if (AssertUtil.activityDestroy(context)) return
        if (pullResult){
            mPresenter.requestCacheMsg()
        }
    }

    private fun onLogOut(){
        // Clears every message on logout unless the host activity is already destroyed.
        if (AssertUtil.activityDestroy(context)) return
        mPresenter.clearAllMsg()
    }
}
