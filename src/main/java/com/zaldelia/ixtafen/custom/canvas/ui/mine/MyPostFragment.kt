/*
 * Shows the user's posted works in a grid with pull-to-refresh, load-more and per-item delete. The
 * list lives in the presenter's myPostWorks; the adapter is built over it, and the presenter
 * reports back through requestMyPostWorkSuccess, requestCacheFail and deleteMyPostWorkSuccess,
 * which update the grid and the empty/error tip. The column count and card width come from the
 * screen width, and the grid is rebuilt whenever the orientation differs from the last one
 * recorded. RxBus events reload the list after a post or login and clear it on logout.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.mine

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.adapter.BaseAdapter2
import com.zaldelia.ixtafen.custom.canvas.common.adapter.OnItemClickListener
import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.ixtafen.custom.canvas.config.ResConstant
import com.zaldelia.ixtafen.custom.canvas.model.UserPostBean
import com.zaldelia.ixtafen.custom.canvas.presenter.LoginControl
import com.zaldelia.ixtafen.custom.canvas.ui.util.CompleteDialog
import com.zaldelia.ixtafen.custom.canvas.ui.util.DefaultTipDialog
import com.zaldelia.ixtafen.custom.canvas.ui.util.OnCompleteControl
import com.zaldelia.ixtafen.custom.canvas.ui.video.VideoControl
import com.zaldelia.ixtafen.custom.canvas.ui.video.VideoShow
import com.zaldelia.ixtafen.custom.canvas.util.GlideAppUtil
import com.zaldelia.ixtafen.custom.canvas.util.getDisplayTime
import com.zaldelia.ixtafen.custom.canvas.util.getMaxCardCount
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import com.zaldelia.rxlife.ui.RxBaseFragment
import com.zaldelia.utils.AssertUtil
import com.zaldelia.utils.ScreenUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class MyPostFragment : RxBaseFragment<MyPostWorkPresenter>(), MyPostWorkViewImpl {
    private var mRv: RecyclerView? = null
    /**
     * Last orientation the grid was built for; set in onInitView and compared in fixConfiguration
     * so the grid is rebuilt only on a real change.
     */
    private var mOrientation = 0
    private var mAdapter: BaseAdapter2<UserPostBean>? = null

    /**
     * Resolved on first access, which must come after the layout is inflated; every use goes
     * through ?. so a missing view is skipped.
     */
    private val mSrl: SmartRefreshLayout? by lazy { findViewById(R.id.srl) as SmartRefreshLayout? }

    /**
     * Set when the deleting dialog opens; stays null until then, so a delete result with no dialog
     * is dropped by the ?. calls.
     */
    private var mOnCompleteControl: OnCompleteControl? = null

    @SuppressLint("CheckResult")
    private fun bindRxBusEvent() {
        // The filter narrows the stream to the three handled events, and bindLifecycle ends the
        // subscription with the fragment's lifecycle; errors are only printed.
        RxBus.RxBusHelper.create().tObservable2(RxBusEvent::class.java)
            .filter { eventFilter(it) }
            .compose(bindLifecycle())
            .subscribe({
                when (it.event) {
                    // A new post reloads the list with the same no-argument call the
                    // pull-to-refresh uses.
                    EventConstant.MSG_POST_UP -> mPresenter.requestMyPostWork()

                    // 处理 登录/注销 登录成功 或 注销成功
                    EventConstant.MSG_LOGIN_LOGOUT -> onLogOut()
                    // The payload is expected to be a Boolean login result; only true triggers a
                    // reload.
                    EventConstant.MSG_LOGIN_END -> onEndRequestUserInfo(it.data as Boolean)
                }
            }, { it.printStackTrace() })
    }

    /**
     * Passes only the events bindRxBusEvent handles.
     */
    private fun eventFilter(event: RxBusEvent<*>): Boolean {
        return event.event == EventConstant.MSG_POST_UP || event.event == EventConstant.MSG_LOGIN_END || event.event == EventConstant.MSG_LOGIN_LOGOUT
    }

    private fun onEndRequestUserInfo(result: Boolean) {
        // Returns early once the hosting activity is destroyed, so no request starts for a dead
        // screen.
        if (AssertUtil.activityDestroy(context)) return
        if (result) {
            mPresenter.requestMyPostWork()
        }
    }

    private fun onLogOut() {
        if (AssertUtil.activityDestroy(context)) return
        // Empties the presenter's list on logout.
        mPresenter.clearMyPostWorks()
    }

    private val mLoginControl by lazy { LoginControl(requireContext()) }

    private fun fixConfiguration(curOrientation: Int) {
        if (mOrientation != curOrientation) {
            mOrientation = curOrientation
            // mOrientation is already updated here, so a later call with the same orientation does
            // not retry the rebuild.
            if (mPresenter == null) return
            val spanCount = getSpanCount()
            val itemWidth = getItemWidth(spanCount)
            // A new adapter is needed because each holder captures itemWidth when it is created.
            initRecycler(spanCount, itemWidth)
            mAdapter!!.notifyDataSetChanged()
            fixTipLocation()
        }
    }

    private fun fixTipLocation() {
        val view: View = findViewById(R.id.ll_tip)
        // Deferred with post so the margin is applied after the current layout pass. The top
        // margin is screen height / 5 on pads and / 9 otherwise, e.g. 1920 px on a phone gives 213
        // px.
        view.post {
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin =
                ScreenUtils.getScreenHeight() / if (ScreenUtils.isPad()) 5 else 9
            view.layoutParams = params
        }
    }

    private fun getItemWidth(spanCount: Int): Int {
        // Width minus the left and right padding, split evenly: a 1080 px screen with 16 px
        // spacing and 3 columns gives (1080 - 32) / 3 = 349 px.
        return (ScreenUtils.getScreenWidth() - resources.getDimensionPixelOffset(
            R.dimen.cc_card_item_space
        ) * 2) / spanCount
    }

    /**
     * Divides the padded width by the minimum card width and clamps the result: above maxCount
     * gives maxCount, below 2 gives 2, otherwise it is truncated. With 1048 px available and a 300
     * px minimum, 3.49 becomes 3 when maxCount is at least 3.
     */
    private fun getSpanCount(): Int {
        val screenWidth: Int = ScreenUtils.getScreenWidth()
        val space: Int = resources.getDimensionPixelOffset(R.dimen.cc_card_item_space)
        val itemMinWidth = ResConstant.ITEM_CARD_MIN_WIDTH
        // 最大列数
        val maxCount: Int = getMaxCardCount(resources.configuration.orientation)
        // 左右 Padding 各为 space.
        val availableWidth = screenWidth - space * 2
        // 理论上可以填充的总数 ( 可能带小数 )
        val denominator = availableWidth / itemMinWidth
        val count: Int
        count = if (denominator > maxCount) {
            maxCount
        } else if (denominator < 2f) {
            2
        } else {
            denominator.toInt()
        }
        return count
    }

    private fun initRecycler(spanCount: Int, itemWidth: Int) {
        val myPostWorks = mPresenter.myPostWorks
        // The adapter is built over the presenter's list, so notifyDataSetChanged after a
        // presenter update redraws the new contents.
        mAdapter = object : BaseAdapter2<UserPostBean>(myPostWorks) {
            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): BaseAdapter2.VHolder<UserPostBean> {
                // A card tap opens the video by pid and imageId, but only while the fragment is
                // attached to an activity; the more button opens the delete toolbar anchored at
                // that button.
                return PubHolder(itemWidth, OnItemClickListener { t, position ->
                    activity?.let { VideoShow.openVideo(it, t.pid, t.imageId) }
                }, OnClickMoreListener { t, position, view ->
                    showControl(t, position, view)
                }, parent, R.layout.item_pub)
            }
        }
        // Needs mRv, which is assigned in onFindView.
        mRv!!.adapter = mAdapter
        mRv!!.layoutManager = GridLayoutManager(context, spanCount, GridLayoutManager.VERTICAL, false)
    }

    /**
     * 显示工具条
     */
    private fun showControl(t: UserPostBean, position: Int, view: View) {
        // A popup anchored at the tapped more button; choosing delete leads to a confirmation
        // dialog rather than deleting at once.
        VideoControl.showDelete(
            requireContext(), view,
            object : VideoControl.OnVideoControlListener {
                override fun onDeleteWork() {
                    super.onDeleteWork()
                    showDeleteWarn(t, position)
                }
            })
    }

    private fun showDeleteWarn(t: UserPostBean, position: Int) {
        // The top button deletes and the bottom one cancels. hasClose returns false, so the dialog
        // shows no close control.
        DefaultTipDialog.open(
            requireContext(),
            object : DefaultTipDialog.OnDefaultTipDialogListener {
                override fun hasClose(): Boolean = false
                override val icon: Int get() = R.drawable.img_delete_warning
                override val title: String get() = requireContext().getString(R.string.cc_delete_work)
                override val content: String get() = requireContext().getString(R.string.cc_delete_net_work_tip)
                override val topButtonContent: String get() = requireContext().getString(R.string.cc_delete)
                override fun onClickTopButton() {
                    // The waiting dialog must open before the request, so that
                    // deleteMyPostWorkSuccess can find mOnCompleteControl.
                    showWaitingDialog()
                    mPresenter.deleteWork(t.pid, position)
                }

                override val bottomButtonContent: String
                    get() = requireContext().getString(R.string.cc_cancel)
            })
    }

    private fun showWaitingDialog() {
        // The three strings are shown in order for in progress, done and failed;
        // deleteMyPostWorkSuccess picks the end state.
        mOnCompleteControl = CompleteDialog.open(
            requireContext(), true,
            intArrayOf(
                R.string.cc_delete_ing,
                R.string.cc_deleted,
                R.string.cc_delete_fail
            ), true
        )
    }

    /**
     * Turns the presenter's delete result into the dialog's success or failure state.
     */
    override fun deleteMyPostWorkSuccess(result: Boolean) {
        if (result) {
            mOnCompleteControl?.finishComplete()
        } else {
            mOnCompleteControl?.finishFail()
        }
    }

    override fun getLayoutId() = R.layout.fgm_pub

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        fixConfiguration(newConfig.orientation)
    }

    override fun onFindView() {
        super.onFindView()
        mRv = findViewById(R.id.rv) as RecyclerView
    }

    @SuppressLint("CheckResult")
    override fun onInitListener() {
        super.onInitListener()
        // 监听刷新
        mSrl?.setOnRefreshListener {
            // Load-more is turned off during a refresh, and refresh during a load-more, so only
            // one of them runs at a time; requestMyPostWorkSuccess turns refresh back on and turns
            // load-more on again if the list is not empty.
            mSrl?.setEnableLoadMore(false)
            mPresenter.requestMyPostWork()
        }
        mSrl?.setOnLoadMoreListener {
            // Passes false, unlike the refresh call, to continue the list instead of reloading it.
            mPresenter.requestMyPostWork(false)
            mSrl?.setEnableRefresh(false)
        }
        mRv?.addOnScrollListener(object : RecyclerView.OnScrollListener() {})

        // 重试按钮
        findViewById<View>(R.id.tv_btn).setOnClickListener {
            it.visibility = View.GONE
            findViewById<View>(R.id.iv_tip).visibility = View.GONE
            findViewById<View>(R.id.c_loading).visibility = View.VISIBLE
            (findViewById(R.id.tv_tip) as AppCompatTextView).let {
                it.text = it.context.getString(R.string.cc_loading)
                it.visibility = View.VISIBLE
            }
            mPresenter.requestMyPostWork()
        }
        bindRxBusEvent()
    }

    override fun onInitView() {
        super.onInitView()
        mOrientation = resources.configuration.orientation
        val spanCount = getSpanCount()
        val itemWidth = getItemWidth(spanCount)
        initRecycler(spanCount, itemWidth)
        fixTipLocation()
    }

    override fun onLazyData() {
        super.onLazyData()
        // A logged-in user first gets cached data, and requestCacheFail falls back to the network.
        // Otherwise success is reported with no request, so the empty state shows when the list is
        // empty.
        if (mLoginControl.isLogin) {
            mPresenter.requestCache()
        } else {
            requestMyPostWorkSuccess(true, true, 0)
        }
    }

    override fun onResume() {
        super.onResume()
        // Checks the orientation again, since it may have changed while the fragment was not in
        // the foreground.
        fixConfiguration(resources.configuration.orientation)
    }

    override fun requestCacheFail() {
        // Shows the tip area while the network request runs.
        findViewById<View>(R.id.ll_tip).visibility = View.VISIBLE
        mPresenter.requestMyPostWork()
    }

    override fun requestMyPostWorkSuccess(result: Boolean, refresh: Boolean, repCode: Int) {
        // Ends both indicators, since this callback serves both refresh and load-more.
        mSrl?.finishRefresh()
        mSrl?.finishLoadMore()
        val isEmpty = mPresenter.myPostWorks.isEmpty()
        mSrl?.setEnableRefresh(true)
        mSrl?.setEnableLoadMore(!isEmpty)

        findViewById<View>(R.id.c_loading).visibility = View.GONE
        findViewById<View>(R.id.ll_tip).visibility =
            if (isEmpty) View.VISIBLE else View.GONE

        // On success the grid is redrawn, and the no-post text and image appear only for an empty
        // list.
        if (result) { // 请求成功
            mAdapter!!.notifyDataSetChanged()
            findViewById<View>(R.id.tv_btn).visibility = View.GONE
            (findViewById(R.id.tv_tip) as AppCompatTextView).let {
                it.visibility = if (isEmpty) View.VISIBLE else View.GONE
                if (isEmpty) {
                    it.text = getString(R.string.cc_no_post)
                }
            }
            if (isEmpty) {
                (findViewById(R.id.iv_tip) as AppCompatImageView).let {
                    it.visibility = View.VISIBLE
                    it.setImageResource(R.drawable.img_no_post)
                }
            }
        } else {
            // On failure the error UI shows only for an empty list; existing items stay visible. A
            // repCode of -2 selects the no-network text, and any other code selects the generic
            // failure text.
            if (isEmpty) { // 说明没有存储没有加载成功
                findViewById<View>(R.id.tv_btn).visibility = View.VISIBLE
                (findViewById(R.id.tv_tip) as AppCompatTextView).let {
                    it.visibility = View.VISIBLE
                    it.text = it.context.getString(
                        if (repCode == -2) R.string.cc_not_net else R.string.cc_request_data_fail
                    )
                }
                (findViewById(R.id.iv_tip) as AppCompatImageView).let {
                    it.visibility = View.VISIBLE
                    it.setImageResource(R.drawable.ic_request_fail)
                }
            }
        }
    }

    override fun createPresenter() = MyPostWorkPresenter()

    /**
     * Unlike OnItemClickListener, this also passes the tapped view so the popup can anchor to it.
     */
    fun interface OnClickMoreListener {
        fun onClick(t: UserPostBean, position: Int, view: View)
    }

    /**
     * Sizes each card once, at creation, from the itemWidth passed in by initRecycler.
     */
    inner class PubHolder(
        itemWidth: Int,
        private val clickWork: OnItemClickListener<UserPostBean>,
        private val clickMore: OnClickMoreListener,
        group: ViewGroup,
        layoutId: Int
    ) : BaseAdapter2.VHolder<UserPostBean>(group, layoutId) {
        private val cardView: CardView = itemView.findViewById(R.id.cardView)
        private val iv_img: AppCompatImageView = itemView.findViewById(R.id.iv_img)
        private val tv_time: AppCompatTextView = itemView.findViewById(R.id.tv_time)
        private val iv_more: AppCompatImageView = itemView.findViewById(R.id.iv_more)

        init {
            val params = cardView.layoutParams as RelativeLayout.LayoutParams
            val layoutParams = iv_img.layoutParams
            // The image fills the item minus the card's side margins, and its height is 1.223 ×
            // its width. For example, 349 px with 8 px margins gives 333 px wide and 407 px tall.
            layoutParams.width = itemWidth - params.leftMargin - params.rightMargin
            layoutParams.height = (layoutParams.width * 1.223F).toInt()
            iv_img.layoutParams = layoutParams
        }

        /**
         * Listeners are replaced on every bind. Clicks read adapterPosition when tapped, so they
         * report the holder's position at click time rather than at bind time.
         */
        override fun dispatchData(t: UserPostBean) {
            tv_time.text = getDisplayTime(iv_img.context, t.createdAt)
            GlideAppUtil.loadPidImage(iv_img.context, t.imageId, R.drawable.img_preview_work, iv_img, 0f)
            itemView.setOnClickListener {
                clickWork.onClick(t, adapterPosition)
            }
            iv_more.setOnClickListener {
                clickMore.onClick(t, adapterPosition, it)
            }
        }
    }
}
