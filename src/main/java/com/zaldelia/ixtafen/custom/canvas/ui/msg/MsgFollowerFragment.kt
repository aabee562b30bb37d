/*
 * Shows a pull-to-refresh list of follow messages that live in MsgFollowerPresenter's list. The
 * adapter is built on that same list, so the presenter changes the data and then calls
 * onUpMsgState or requestMsgFollowerSuccess, and the fragment redraws the rows and the empty tip.
 * Cached messages are requested on lazy load, on pull-to-refresh, on a "user_follow" notification
 * while logged in, and after a successful user info request. Logout clears the list through the
 * presenter. The tip's top margin is recalculated whenever the orientation actually changes.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.msg

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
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
import com.zaldelia.ixtafen.custom.canvas.util.GlideAppUtil
import com.zaldelia.ixtafen.custom.canvas.util.getDisplayTime
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import com.zaldelia.rxlife.ui.RxBaseFragment
import com.zaldelia.utils.AssertUtil
import com.zaldelia.utils.ScreenUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class MsgFollowerFragment : RxBaseFragment<MsgFollowerPresenter>(), MsgFollowerViewImpl {

    /**
     * Assigned in onInitView and read with !! there, so it is only usable after view creation.
     */
    private var rv: RecyclerView? = null
    /**
     * Resolved on first use, which is in onInitListener.
     */
    private val mSrl by lazy { findViewById(R.id.srl) as SmartRefreshLayout? }
    /**
     * Wraps the presenter's list itself, so notify calls show whatever the presenter has changed;
     * initDataView's !! needs onInitView to have run first.
     */
    private var mAdapter: BaseAdapter2<MsgBean>? = null
    /**
     * requireContext throws if the fragment is not attached when this is first read.
     */
    private val mLoginControl by lazy {
        LoginControl(requireContext())
    }

    // 1011: message of a given type arrived, 1019: user info request finished, 1020: logged out
    @SuppressLint("CheckResult")
    private fun bindRxBusEvent() {
        // Only the three event codes handled below pass the filter; the subscription is bound to
        // the fragment through bindLifecycle.
        RxBus.RxBusHelper.create().tObservable2(RxBusEvent::class.java).filter {
            return@filter it.event == EventConstant.MSG_NOTIFICATION
                    || it.event == EventConstant.MSG_LOGIN_END
                    || it.event == EventConstant.MSG_LOGIN_LOGOUT
        }.compose(bindLifecycle<RxBusEvent<*>>())
                .subscribe({ t ->
                    when (t.event) {
                        EventConstant.MSG_NOTIFICATION -> {
                            // The payload is cast to the message type string; only follow messages
                            // trigger a reload, and only while logged in.
                            if (t.data as String == "user_follow" && mLoginControl.isLogin)
                                mPresenter.requestCacheMsg()
                        }
                        EventConstant.MSG_LOGIN_END -> {
                            // For this event the payload is read as the success flag of the user
                            // info request.
                            onEndRequestUserInfo(t.data as Boolean)
                        }
                        EventConstant.MSG_LOGIN_LOGOUT -> {
                            onLogOut()
                        }
                    }
                }, {
                    // Errors are only printed; no state is changed.
                    it.printStackTrace()
                })
    }

    private fun fixTipLocation() {
        val llTip = findViewById<View>(R.id.ll_tip)
        // Posted so that the params are read and set after the view has been laid out.
        llTip.post {
            val layoutParams: ViewGroup.MarginLayoutParams = llTip.layoutParams as ViewGroup.MarginLayoutParams
            // Integer division, for example a height of 1920 gives a margin of 213 on a phone (/9)
            // and 384 on a pad (/5).
            layoutParams.topMargin = ScreenUtils.getScreenHeight() / (if (ScreenUtils.isPad()) {
                5
            } else {
                9
            })
            llTip.layoutParams = layoutParams
        }
    }

    private fun initDataView() {
        // The tip shows only when the presenter's list is empty.
        val isEmpty = mPresenter.getMsgList().isEmpty()
        findViewById<View>(R.id.ll_tip).visibility = if (isEmpty) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // Full redraw, because a hide or reload can change any number of rows.
        mAdapter!!.notifyDataSetChanged()
    }

    override fun getLayoutId(): Int {
        return R.layout.fgm_msg_follower
    }

    private var mOrientation: Int = 0
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Config changes that keep the same orientation are ignored; mOrientation is seeded in
        // onInitView.
        if (mOrientation != newConfig.orientation) {
            mOrientation = newConfig.orientation
        } else {
            return
        }
        if (mPresenter == null) {
            return
        }
        fixTipLocation()
    }

    private fun onEndRequestUserInfo(result: Boolean) {
        // No work is done once the hosting activity is gone.
        if (AssertUtil.activityDestroy(context)) {
            return
        }
        // Messages reload only after a successful user info request; a failure leaves the list as
        // it is.
        if (result) {
            mPresenter.requestCacheMsg()
        }
    }

    private fun onLogOut() {
        if (AssertUtil.activityDestroy(context)) {
            return
        }
        // Clearing happens in the presenter, which then reports back through the view callbacks.
        mPresenter.clearAllMsg()
    }

    @SuppressLint("CheckResult")
    override fun onInitListener() {
        super.onInitListener()
        // When logged out, the indicator is stopped at once because no request will run; otherwise
        // requestMsgFollowerSuccess stops it.
        mSrl!!.setOnRefreshListener {
            if (mLoginControl.isLogin)
                mPresenter.requestCacheMsg()
            else
                it.finishRefresh()
        }
        // The RxBus subscription is created once, here.
        bindRxBusEvent()
    }

    override fun onLazyData() {
        super.onLazyData()
        if (mLoginControl.isLogin)
            mPresenter.requestCacheMsg()
    }

    override fun onInitView() {
        super.onInitView()
        // Baseline for onConfigurationChanged's comparison.
        mOrientation = resources.configuration.orientation
        fixTipLocation()
        rv = findViewById(R.id.rv) as RecyclerView
        // The adapter receives this fragment and the presenter's live list.
        mAdapter = MsgFollowerAdapter(this, mPresenter.getMsgList())
        rv!!.adapter = mAdapter
        rv!!.layoutManager = LinearLayoutManager(context)
    }

    override fun createPresenter(): MsgFollowerPresenter {
        return MsgFollowerPresenter()
    }

    /**
     * A hidden message can empty the list, so the tip is re-evaluated; otherwise a position of -1
     * means every row changed and any other value refreshes that single row.
     */
    override fun onUpMsgState(isHide: Boolean, position: Int) {
        if (isHide) {
            initDataView()
        } else {
            if (position == -1) {
                mAdapter?.notifyDataSetChanged()
            } else {
                mAdapter?.notifyItemChanged(position)
            }
        }
    }

    override fun requestMsgFollowerSuccess() {
        // Stops the refresh indicator before redrawing with the new data.
        mSrl?.finishRefresh()
        initDataView()
    }

    /**
     * Binds one MsgBean to a row and sends head, row and more-button clicks to the three given
     * listeners.
     */
    inner class FollowerHolder(private val onHeadClickListener: OnItemClickListener<MsgBean>,
                               private val onItemClickListener: OnItemClickListener<MsgBean>,
                               private val onMoreClickListener: OnClickViewListener<MsgBean>,
                               group: ViewGroup,
                               viewType: Int) : BaseAdapter2.VHolder<MsgBean>(group, viewType) {
        private val iv_head: AppCompatImageView = itemView.findViewById(R.id.iv_head)
        private val tv_time: AppCompatTextView = itemView.findViewById(R.id.tv_time)
        private val tv_content: AppCompatTextView = itemView.findViewById(R.id.tv_content)
        private val tv_name: AppCompatTextView = itemView.findViewById(R.id.tv_name)
        private val iv_more: View = itemView.findViewById(R.id.iv_more)
        private val iv_msg: View = itemView.findViewById(R.id.iv_msg)
        private val iv_img: AppCompatImageView = itemView.findViewById(R.id.iv_img)

        /**
         * Maps the message type to a formatted string resource; unknown types use the same text as
         * "sys_report".
         */
        private fun getTypeContent(context: Context, type: String, arg: String): String {
            return when (type) {
                "user_comment" -> {
                    context.getString(R.string.cc_msg_content_comment, arg)
                }
                "sys_report" -> {
                    context.getString(R.string.cc_msg_content_system, arg)
                }
                "user_like" -> {
                    context.getString(R.string.cc_msg_content_like, arg)
                }
                "user_follow" -> {
                    context.getString(R.string.cc_msg_content_follow, arg)
                }
                "user_reply" -> {
                    context.getString(R.string.cc_msg_content_reply, arg)
                }
                "user_star" -> {
                    context.getString(R.string.cc_msg_content_star, arg)
                }
                else -> {
                    context.getString(R.string.cc_msg_content_system, arg)
                }
            }
        }

        override fun dispatchData(t: MsgBean) {
            // targetUid must be non-null here, because !! throws otherwise.
            GlideAppUtil.loadCircle(iv_head.context, NetConfig.getAvatarUrl(t.targetUid!!), iv_head, null, R.drawable.ic_head_small)
            // Recycled rows may have shown an image before, so visibility is set in both branches.
            if (!TextUtils.isEmpty(t.imageId)) {
                iv_img.visibility = View.VISIBLE
                GlideAppUtil.loadPidImage(iv_img.context, t.imageId!!, R.drawable.img_preview_work, iv_img, 12f)
            } else {
                iv_img.visibility = View.GONE
            }
            tv_time.text = getDisplayTime(iv_head.context, t.receiveTime)
            tv_name.text = t.name
            // A two-space string is passed as the format argument instead of any message field.
            tv_content.text = getTypeContent(tv_content.context, t.type, "  ")
            // The unread marker shows only for messages not yet read.
            iv_msg.visibility = if (t.isRead) {
                View.GONE
            } else {
                View.VISIBLE
            }
            // Listeners are reset on every bind and read adapterPosition at click time, so they
            // report the row's current position.
            itemView.setOnClickListener { onItemClickListener.onClick(t, adapterPosition) }
            iv_more.setOnClickListener { view -> onMoreClickListener.onClick(t, adapterPosition, view) }
            iv_head.setOnClickListener { onHeadClickListener.onClick(t, adapterPosition) }
        }

    }

    /**
     * Keeps the position given at construction and asks the fragment's presenter to hide that
     * message.
     */
    class FollowerMsgControlListener(private val fragment: MsgFollowerFragment, private val position: Int) : MsgControl.OnMsgControlListener {
        override fun onHideTheMsg() {
            fragment.mPresenter.hideMsg(position)
        }
    }

}
