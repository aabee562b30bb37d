/*
 * Shows the signed-in user's "like" messages in a pull-to-refresh RecyclerView whose adapter is
 * built over the presenter's own msgList, so the presenter changes the data and the view only has
 * to be told to redraw. Loading goes through requestCacheMsg, which is started from the lazy first
 * load, a pull to refresh, or RxBus events, and only when LoginControl reports a login. The
 * presenter answers through requestMsgLikeSuccess and onUpMsgState. onInitView has to run before
 * either of those callbacks, because they dereference mAdapter with !!.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.msg

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.zaldelia.ixtafen.custom.canvas.R

class MsgLikeFragment : RxBaseFragment<MsgLikePresenter>(), MsgLikeViewImpl {
    private val mSrl by lazy { findViewById(R.id.srl) as SmartRefreshLayout? }
    private val mLoginControl by lazy { LoginControl(requireContext()) }

    private var mOrientation = 0

    override fun getLayoutId(): Int = R.layout.fgm_msg_like

    /**
     * Only a real orientation change moves the empty-list tip. The presenter null check skips the
     * work when the callback arrives before a presenter exists.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (mOrientation != newConfig.orientation) {
            mOrientation = newConfig.orientation
            if (mPresenter == null) return
            fixTipLocation()
        }
    }

    @SuppressLint("CheckResult")
    override fun onInitListener() {
        super.onInitListener()
        // When the user is logged out the spinner is stopped at once. Otherwise it keeps spinning
        // until requestMsgLikeSuccess calls finishRefresh.
        mSrl!!.setOnRefreshListener {
            if (mLoginControl.isLogin()) {
                val presenter = mPresenter
                presenter.requestCacheMsg()
            } else {
                it.finishRefresh()
            }
        }

        bindRxBusEvent()
    }

    /**
     * Records the starting orientation so that onConfigurationChanged can tell a real rotation
     * from a repeat, then creates the adapter over the live msgList.
     */
    override fun onInitView() {
        super.onInitView()
        mOrientation = resources.configuration.orientation
        fixTipLocation()

        rv = findViewById(R.id.rv) as RecyclerView
        val msgList = mPresenter.msgList
        mAdapter = MsgLikeAdapter(this, msgList)
        rv!!.adapter = mAdapter
        rv!!.layoutManager = LinearLayoutManager(context)
    }

    /**
     * The first visible load is skipped entirely for a logged-out user, which leaves the list
     * empty.
     */
    override fun onLazyData() {
        super.onLazyData()
        if (mLoginControl.isLogin()) {
            mPresenter.requestCacheMsg()
        }
    }

    /**
     * A hide redraws everything, including the empty tip, because the list may now be empty. A
     * position of -1 redraws the whole list, and any other position redraws only that row.
     */
    override fun onUpMsgState(isHide: Boolean, position: Int) {
        if (isHide) {
            initDataView()
        } else if (position == -1) {
            mAdapter?.notifyDataSetChanged()
        } else {
            mAdapter?.notifyItemChanged(position)
        }
    }

    /**
     * Stops the refresh spinner, then updates the tip visibility and redraws the list.
     */
    override fun requestMsgLikeSuccess() {
        mSrl?.finishRefresh()
        initDataView()
    }

    // "1011": a message list was requested, "1019": user info request ended, "1020": logged out
    @SuppressLint("CheckResult")
    private fun bindRxBusEvent() {
        // The subscription is tied to the fragment lifecycle through bindLifecycle, and any error
        // is passed to ErrorPrinter.
        RxBus.RxBusHelper.create()
                .tObservable2(RxBusEvent::class.java)
                .filter(RxEventFilter)
                .compose(bindLifecycle())
                .subscribe({
                    when(it.event) {
                        EventConstant.MSG_NOTIFICATION -> {
                            // Of the notifications, only those whose data is "user_like" reload
                            // this list.
                            if (it.data as String == "user_like"
                                    && mLoginControl.isLogin()) {
                                val presenter = mPresenter
                                presenter.requestCacheMsg()
                            }
                        }

                        EventConstant.MSG_LOGIN_END ->  {
                            onEndRequestUserInfo(it.data as Boolean)
                        }

                        EventConstant.MSG_LOGIN_LOGOUT -> {
                            onLogOut()
                        }
                    }
                }, ErrorPrinter)
    }

    private fun onLogOut() {
        if (AssertUtil.activityDestroy(context)) {
            return
        }

        mPresenter.clearAllMsg()
    }

    private fun onEndRequestUserInfo(result: Boolean) {
        if (AssertUtil.activityDestroy(context)) {
            return
        }

        if (result) {
            mPresenter.requestCacheMsg()
        }
    }

    /**
     * The tip's top margin is set to a fraction of the screen height: a fifth on a pad and a ninth
     * otherwise, using integer division. For example, a height of 1920 on a phone gives 213, and
     * 2048 on a pad gives 409. The update is posted so that the view already has layout params
     * when it runs.
     */
    private fun fixTipLocation() {
        val view = findViewById<View>(R.id.ll_tip)
        view.post {
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = ScreenUtils.getScreenHeight() /
                    (if (ScreenUtils.isPad()) 5 else 9)

            view.layoutParams = params
        }
    }

    /**
     * The tip is shown only when msgList is empty.
     */
    private fun initDataView() {
        findViewById<View>(R.id.ll_tip)
                .visibility = if (mPresenter.msgList.isEmpty()) View.VISIBLE else View.GONE
        mAdapter!!.notifyDataSetChanged()
    }

    private var rv: RecyclerView? = null
    /**
     * Set in onInitView. Any earlier call that goes through initDataView would throw.
     */
    private var mAdapter: BaseAdapter2<MsgBean>? = null

    override fun createPresenter(): MsgLikePresenter = MsgLikePresenter()

    /**
     * Captures a fixed row position when it is created and asks the presenter to hide the message
     * at that position.
     */
    class MsgLikeControlListener(
        private val fragment: MsgLikeFragment,
        private val position: Int
    ) : MsgControl.OnMsgControlListener {

        override fun onHideTheMsg() {
            fragment.mPresenter.hideMsg(position)
        }
    }

    /**
     * Binds one like message per row and forwards head, row and more clicks to the supplied
     * listeners.
     */
    inner class LikeHolder(
            private val onHeadClickListener: OnItemClickListener<MsgBean>,
            private val onItemClickListener: OnItemClickListener<MsgBean>,
            private val onMoreClickListener: OnClickViewListener<MsgBean>,
            group: ViewGroup,
            viewType: Int
    ) : BaseAdapter2.VHolder<MsgBean>(group, viewType) {

        private val iv_head: AppCompatImageView = itemView.findViewById(R.id.iv_head)
        private val iv_msg: View = itemView.findViewById(R.id.iv_msg)
        private val tv_time: AppCompatTextView = itemView.findViewById(R.id.tv_time)
        private val tv_name: AppCompatTextView = itemView.findViewById(R.id.tv_name)
        private val tv_content: AppCompatTextView = itemView.findViewById(R.id.tv_content)
        private val iv_more: View = itemView.findViewById(R.id.iv_more)
        private val iv_img: AppCompatImageView = itemView.findViewById(R.id.iv_img)

        /**
         * Throws if targetUid or imageId is null. The head and preview images load through Glide
         * helpers with placeholder drawables. The unread dot is visible only while the message is
         * not read.
         */
        override fun dispatchData(t: MsgBean) {
            iv_head.context.let {
                GlideAppUtil.loadCircle(
                        it,
                        NetConfig.getAvatarUrl(t.targetUid!!),
                        iv_head,
                        preload = R.drawable.ic_head_small
                )
            }

            iv_img.context.let {
                GlideAppUtil.loadPidImage(
                        it,
                        t.imageId!!, R.drawable.img_preview_work,
                        iv_img, 12f
                )
            }

            tv_time.text = getDisplayTime(iv_head.context, t.receiveTime)
            tv_name.text = t.name
            tv_content.text = tv_content.context.getString(R.string.cc_msg_content_like, "  ")
            iv_msg.visibility = if (t.isRead()) View.GONE else View.VISIBLE
            // The listeners are reassigned on every bind because holders are recycled.
            // adapterPosition is read when the click happens, not at bind time.
            itemView.setOnClickListener { onItemClickListener.onClick(t, adapterPosition) }

            iv_more.setOnClickListener { onMoreClickListener.onClick(t, adapterPosition, it) }

            iv_head.setOnClickListener { onHeadClickListener.onClick(t, adapterPosition) }
        }
    }
}
