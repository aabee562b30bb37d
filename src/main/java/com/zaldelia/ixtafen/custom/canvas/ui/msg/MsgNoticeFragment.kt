/*
 * Shows the user's message notices in a pull-to-refresh list, with a tip view that appears when
 * the list is empty. The list lives in the presenter's msgList, which the adapter wraps directly.
 * The presenter fills it through requestCacheMsg and reports back through requestMsgNoticeSuccess
 * or onUpMsgState, and the view then updates the tip and the adapter. A reload is started by the
 * lazy first load, by pull-to-refresh, by a successful login-end event or by a "sys_report"
 * notification, each only while logged in. A logout event clears the list.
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
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.adapter.BaseAdapter2
import com.zaldelia.ixtafen.custom.canvas.common.adapter.OnItemClickListener
import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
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

class MsgNoticeFragment : RxBaseFragment<MsgNoticePresenter>(), MsgNoticeViewImpl {
    /**
     * The cast is nullable, but onInitListener dereferences this with !!, so the layout must
     * contain srl.
     */
    private val mSrl : SmartRefreshLayout? by lazy { findViewById(R.id.srl) as SmartRefreshLayout? }

    private val mLoginControl by lazy {
        LoginControl(requireContext())
    }
    
    private var mAdapter: BaseAdapter2<MsgBean>? = null

    private var rv : RecyclerView? = null

    // 当前方向
    private var mOrientation : Int = 0

    override fun getLayoutId(): Int = R.layout.fgm_msg_notice

    override fun createPresenter(): MsgNoticePresenter = MsgNoticePresenter()

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (mOrientation != newConfig.orientation) {
            mOrientation = newConfig.orientation
            mPresenter?.let {
                fixTipLocation()
            }
        }
    }


    @SuppressLint("CheckResult")
    override fun onInitListener() {
        super.onInitListener()
        // When logged out, the refresh is finished at once so the spinner does not hang. When
        // logged in, requestMsgNoticeSuccess finishes it.
        mSrl!!.setOnRefreshListener {
            if (mLoginControl.isLogin) {
                mPresenter.requestCacheMsg()
            } else {
                it.finishRefresh()
            }
        }
        bindRxBusEvent()
    }

    override fun onInitView() {
        super.onInitView()
        // Seeds the stored orientation so that the first configuration change reacts only if the
        // orientation actually differs.
        mOrientation = resources.configuration.orientation
        fixTipLocation()
        // initDataView uses mAdapter with !!, so presenter callbacks must not arrive before this
        // setup runs.
        rv = findViewById(R.id.rv) as RecyclerView
        // The adapter is given the presenter's own list, so presenter changes show up as soon as a
        // notify call is made.
        mAdapter = MsgNoticeAdapter(this, mPresenter.msgList)
        rv!!.adapter = mAdapter
        rv!!.layoutManager = LinearLayoutManager(context)
    }

    override fun onLazyData() {
        super.onLazyData()
        if (mLoginControl.isLogin) {
            mPresenter.requestCacheMsg()
        }
    }

    /**
     * A hide can empty the list, so it goes through initDataView to update the tip. Otherwise a
     * position of -1 redraws every row, and any other value redraws just that row.
     */
    override fun onUpMsgState(isHide: Boolean, position: Int) {
        if (isHide) {
            initDataView()
        } else {
            if (position == -1)
                mAdapter?.notifyDataSetChanged()
            else
                mAdapter?.notifyItemChanged(position)
        }
    }

    override fun requestMsgNoticeSuccess() {
        mSrl?.finishRefresh()
        initDataView()
    }

    @SuppressLint("CheckResult")
    private fun bindRxBusEvent() {
        RxBus.create().tObservable2(RxBusEvent::class.java).filter(MsgEventFilter).compose(bindLifecycle()).subscribe(
            {
                // MsgEventFilter lets through only these three keys, so the when needs no else
                // branch.
                when (it.event) {
                    EventConstant.MSG_LOGIN_END -> {
                        // The payload is cast without a check, so a non-Boolean value here throws
                        // inside the subscriber.
                        onEndRequestUserInfo(it.data as Boolean)
                    }
                    EventConstant.MSG_LOGIN_LOGOUT -> {
                        onLogOut()
                    }
                    EventConstant.MSG_NOTIFICATION -> {
                        val data = it.data as String
                        // Only a "sys_report" notification reloads the list, and only while logged
                        // in.
                        if (data == "sys_report" && mLoginControl.isLogin) {
                            mPresenter.requestCacheMsg()
                        }
                    }
                }
            },
            ErrorPrinter
        )
    }

    // 适配布局，取消过多的留白
    private fun fixTipLocation() {
        findViewById<View>(R.id.ll_tip).let {
            // The post delays the change until the view has been laid out, so the tip is placed
            // after layout.
            it.post {
                (it.layoutParams as ViewGroup.MarginLayoutParams).let { lp ->
                    val od = if (ScreenUtils.isPad()) 5 else 9
                    // The margin is a fraction of the screen height. For a 1920 px screen, a phone
                    // gets 1920 / 9 = 213 px and a pad gets 1920 / 5 = 384 px.
                    lp.topMargin = ScreenUtils.getScreenHeight() / od
                    it.layoutParams = lp
                }
            }
        }
    }

    private fun initDataView() {
        // The tip is shown only when the list is empty, and hidden otherwise.
        val isNoData = mPresenter.msgList.isEmpty()
        findViewById<View>(R.id.ll_tip).visibility = if (isNoData) View.VISIBLE else View.GONE
        mAdapter!!.notifyDataSetChanged()
    }

    private fun onEndRequestUserInfo(result: Boolean) {
        // The event can arrive after the host activity is gone, and then it is ignored.
        if (AssertUtil.activityDestroy(context))
            return
        if (result) {
            mPresenter.requestCacheMsg()
        }
    }

    private fun onLogOut() {
        if (AssertUtil.activityDestroy(context))
            return
        mPresenter.clearAllMsg()
    }

    /**
     * Binds one MsgBean row, sending row taps and more-button taps to the listeners the adapter
     * supplies.
     */
    inner class NoticeHolder(
        private val onItemClickListener: OnItemClickListener<MsgBean>,
        private val onMoreClickListener: OnClickViewListener<MsgBean>,
        group: ViewGroup, i: Int
    ) : BaseAdapter2.VHolder<MsgBean>(group, i) {
        private val tv_time: AppCompatTextView = itemView.findViewById(R.id.tv_time)
        private val tv_content: AppCompatTextView = itemView.findViewById(R.id.tv_content)
        private val iv_more: View = itemView.findViewById(R.id.iv_more)
        private val iv_msg: View = itemView.findViewById(R.id.iv_msg)
        private val fl_img: View = itemView.findViewById(R.id.fl_img)
        private val iv_img: AppCompatImageView = itemView.findViewById(R.id.iv_img)

        override fun dispatchData(t: MsgBean) {
            // Only "posts" messages show a thumbnail, and their imageId must be non-null or the !!
            // throws.
            if (t.info == "posts") {
                fl_img.visibility = View.VISIBLE
                GlideAppUtil.loadPidImage(
                    iv_img.context,
                    t.imageId!!, R.drawable.img_preview_work, iv_img,
                    12f
                )
            } else {
                fl_img.visibility = View.GONE
            }
            tv_time.text = getDisplayTime(iv_img.context, t.receiveTime)
            // The same "posts" test picks the deletion text for work items or for comments.
            val ci = if (t.info == "posts") {
                R.string.cc_msg_work_delete_tip
            } else {
                R.string.cc_msg_comment_delete_tip
            }
            tv_content.setText(tv_content.context.getString(ci))
            // The unread dot is shown only while isRead is false.
            iv_msg.visibility = if (t.isRead) View.GONE else View.VISIBLE
            itemView.setOnClickListener {
                // adapterPosition is read when the click happens, so it gives the row's current
                // position even after rows above it shift.
                onItemClickListener.onClick(t, adapterPosition)
            }

            iv_more.setOnClickListener {
                onMoreClickListener.onClick(t, adapterPosition, it)
            }
        }
    }
}
