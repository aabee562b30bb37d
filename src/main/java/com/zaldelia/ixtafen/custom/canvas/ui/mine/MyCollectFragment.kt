/*
 * Shows the user's collected items as a grid with pull-to-refresh and load-more, backed by
 * MyCollectPresenter, which owns the list and reports back through requestCacheFail and
 * requestMyCollectSuccess. onLazyData starts with a cache read when logged in; otherwise it
 * renders the empty result directly. RxBus events for collect changes, login end and logout
 * re-request or clear the list while the lifecycle binding lasts. The grid's span count and item
 * width come from the screen width. They are rebuilt, along with the tip block's top margin,
 * whenever the orientation actually changes.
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
import com.zaldelia.ixtafen.custom.canvas.model.StarBean
import com.zaldelia.ixtafen.custom.canvas.presenter.LoginControl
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

/**
 * description: 我的收藏
 */
class MyCollectFragment : RxBaseFragment<MyCollectPresenter>(), MyCollectViewImpl {

    private val mSrl: SmartRefreshLayout? by lazy { findViewById(R.id.srl) } //刷新

    private var mRv: RecyclerView? = null
    private var mAdapter: BaseAdapter2<StarBean>? = null

    /**
     * Last orientation applied to the grid; fixConfiguration compares against it to skip rebuilds
     * that are not needed.
     */
    private var mOrientation = 0

    private val mLoginControl by lazy { LoginControl(requireContext()) }

    override fun getLayoutId(): Int = R.layout.fgm_collect

    override fun createPresenter(): MyCollectPresenter = MyCollectPresenter()

    override fun onFindView() {
        super.onFindView()

        mRv = findViewById(R.id.rv)
    }

    @SuppressLint("CheckResult")
    override fun onInitListener() {
        super.onInitListener()

        mSrl?.run {
            setOnRefreshListener {
                // Refresh and load-more lock each other out while one is running;
                // requestMyCollectSuccess turns refresh back on and sets load-more from whether
                // the list is empty.
                mSrl?.setEnableLoadMore(false)
                mPresenter.requestMyCollect()
            }
            setOnLoadMoreListener {
                mSrl?.setEnableRefresh(false)
                mPresenter.requestMyCollect(false)
            }
        }

        // Retry button: hides itself and the error image, then shows the loading indicator and
        // text before requesting again.
        findViewById<View>(R.id.tv_btn).setOnClickListener {
            it.visibility = View.GONE

            findViewById<View>(R.id.iv_tip).visibility = View.GONE
            findViewById<View>(R.id.c_loading).visibility = View.VISIBLE

            findViewById<AppCompatTextView>(R.id.tv_tip).apply {
                text = getString(R.string.cc_loading)
                visibility = View.VISIBLE
            }

            mPresenter.requestMyCollect()
        }

        mRv?.addOnScrollListener(object : RecyclerView.OnScrollListener() {})

        bindRxBusEvent()
    }

    @SuppressLint("CheckResult")
    private fun bindRxBusEvent() {
        // Only these three events pass the filter; bindLifecycle ends the subscription with the
        // fragment, and errors are just printed.
        RxBus.create().tObservable2(RxBusEvent::class.java)
                .filter {
                    it.event == EventConstant.MSG_COLLECT_CHANGE
                            || it.event == EventConstant.MSG_LOGIN_END
                            || it.event == EventConstant.MSG_LOGIN_LOGOUT
                }
                .compose(bindLifecycle())
                .subscribe({
                    when (it.event) {
                        EventConstant.MSG_COLLECT_CHANGE -> {
                            mPresenter.requestMyCollect()
                        }
                        EventConstant.MSG_LOGIN_END -> onEndRequestUserInfo(it.data as Boolean)
                        EventConstant.MSG_LOGIN_LOGOUT -> onLogOut()
                    }
                }, {
                    it.printStackTrace()
                })
    }

    override fun onInitView() {
        super.onInitView()

        // Recording the orientation here means the first onResume finds no change and does not
        // rebuild the grid that was just built.
        mOrientation = resources.configuration.orientation
        val spanCount = getSpanCount()
        initRecycler(spanCount, getItemWidth(spanCount))

        fixTipLocation()
    }

    override fun onLazyData() {
        super.onLazyData()

        if (mLoginControl.isLogin()) {
            mPresenter.requestCache()
        } else {
            // Logged out: a fake success with repCode 0 skips the presenter, so the empty "no
            // collected" state is shown.
            requestMyCollectSuccess(result = true, refresh = true, repCode = 0)
        }
    }

    /**
     * Cache read failed: make the tip block visible and fall back to a network request.
     */
    override fun requestCacheFail() {
        findViewById<View>(R.id.ll_tip).visibility = View.VISIBLE
        mPresenter.requestMyCollect()
    }

    override fun requestMyCollectSuccess(result: Boolean, refresh: Boolean, repCode: Int) {
        mSrl?.run {
            finishRefresh()
            finishLoadMore()
        }

        // Emptiness drives the rest: load-more is allowed only with items, and the tip block shows
        // only when there are none.
        val isEmpty = mPresenter.getMyCollects().isEmpty()
        mSrl?.setEnableLoadMore(!isEmpty)
        mSrl?.setEnableRefresh(true)

        findViewById<View>(R.id.c_loading).visibility = View.GONE
        findViewById<View>(R.id.ll_tip).visibility = if (isEmpty) View.VISIBLE else View.GONE

        // On failure with items already present, the grid is left as it was and no error is shown;
        // only an empty list gets the retry button and message.
        if (!result) {
            if (isEmpty) {
                findViewById<View>(R.id.tv_btn).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_tip).run {
                    visibility = View.VISIBLE
                    // repCode -2 selects the no-network text; any other code gets the generic
                    // failure text.
                    val textId = if (repCode == -2) R.string.cc_not_net else R.string.cc_request_data_fail
                    text = getString(textId)
                }

                findViewById<AppCompatImageView>(R.id.iv_tip).run {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.ic_request_fail)
                }
            }
        } else {
            mAdapter!!.notifyDataSetChanged()
            findViewById<View>(R.id.tv_btn).visibility = View.GONE

            findViewById<AppCompatTextView>(R.id.tv_tip).run {
                visibility = if (isEmpty) View.VISIBLE else View.GONE
                if (isEmpty)
                    text = getString(R.string.cc_no_collected)
            }

            if (isEmpty) {
                findViewById<AppCompatImageView>(R.id.iv_tip).run {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.img_nowork)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        val orientation = resources.configuration.orientation
        fixConfiguration(orientation)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        fixConfiguration(newConfig.orientation)
    }

    private fun fixConfiguration(curOrientation: Int) {
        // onResume calls this every time, so only a real orientation change rebuilds anything.
        if (mOrientation == curOrientation) return
        mOrientation = curOrientation

        if (null == mPresenter) return

        val spanCount = getSpanCount()
        initRecycler(spanCount, getItemWidth(spanCount))
        // initRecycler has just made a fresh adapter and GridLayoutManager with the new span
        // count.
        mAdapter!!.notifyDataSetChanged()

        fixTipLocation()
    }

    private fun fixTipLocation() {
        val rl = findViewById<View>(R.id.ll_tip)
        // Posted so the change applies after the view is laid out and its layout params are in
        // place.
        rl.post {
            rl.let {
                val params = it.layoutParams as ViewGroup.MarginLayoutParams
                // Top margin is screen height / 5 on a pad and / 9 otherwise; for example, a 1800
                // px phone gets 200.
                val topSpace = ScreenUtils.getScreenHeight() / if (ScreenUtils.isPad()) 5 else 9
                params.topMargin = topSpace
                it.layoutParams = params
            }
        }
    }

    /**
     * Splits the width left after the two side spaces evenly across the columns; for example, 1080
     * px wide with 16 px spacing and 3 columns gives (1080 - 32) / 3 = 349.
     */
    private fun getItemWidth(spanCount: Int): Int {
        val itemSpace = resources.getDimensionPixelOffset(R.dimen.cc_card_item_space)
        val screenWidth = ScreenUtils.getScreenWidth()
        return (screenWidth - 2 * itemSpace) / spanCount
    }

    private fun getSpanCount(): Int {
        val screenWidth = ScreenUtils.getScreenWidth()
        val itemSpace = resources.getDimensionPixelOffset(R.dimen.cc_card_item_space)

        val maxCardCount = getMaxCardCount(resources.configuration.orientation)
        val itemMinWidth = ResConstant.ITEM_CARD_MIN_WIDTH

        // Number of minimum-width cards that fit. The result is clamped to at most maxCardCount
        // and at least 2: with a max of 4, a ratio of 5 gives 4, 3 gives 3 and 1 gives 2.
        val res = (screenWidth - 2 * itemSpace) / itemMinWidth
        return when {
            res > maxCardCount -> maxCardCount
            res >= 2 -> res.toInt()
            else -> 2
        }
    }

    /**
     * Each call replaces both the adapter and the layout manager. Item clicks open the video for
     * the item's pid and imageId.
     */
    private fun initRecycler(spanCount: Int, itemWidth: Int) {
        mAdapter = object : BaseAdapter2<StarBean>(mPresenter.getMyCollects()) {

            override fun onCreateViewHolder(root: ViewGroup, viewType: Int): VHolder<StarBean> = CollectHolder(itemWidth, OnItemClickListener { t, position ->
                activity?.run {
                    VideoShow.openVideo(this, t.pid, t.imageId)
                }
            }, root, R.layout.item_collect)

        }
        mRv!!.adapter = mAdapter
        mRv!!.layoutManager = GridLayoutManager(context, spanCount)
    }

    private fun onEndRequestUserInfo(result: Boolean) {
        // Ignores login results that arrive after the activity is destroyed.
        if (AssertUtil.activityDestroy(context)) return

        if (result) mPresenter.requestMyCollect()
    }

    private fun onLogOut() {
        if (AssertUtil.activityDestroy(context)) return

        mPresenter.clearMyCollects()
    }

    /**
     * Sizes the image once, when the holder is created. Its width is the item width minus the
     * card's side margins, and its height is that width times ITEM_SCALE.
     */
    inner class CollectHolder(itemWidth: Int, private val clickWork: OnItemClickListener<StarBean>, parent: ViewGroup, itemLayoutId: Int) : BaseAdapter2.VHolder<StarBean>(parent, itemLayoutId) {

        private val cardView: CardView
        private val iv_img: AppCompatImageView
        private val tv_time: AppCompatTextView

        init {
            cardView = itemView.findViewById(R.id.cardView)
            iv_img = itemView.findViewById(R.id.iv_img)
            tv_time = itemView.findViewById(R.id.tv_time)

            //计算宽高
            val cardViewParams = cardView.layoutParams as RelativeLayout.LayoutParams
            val imgParams = iv_img.layoutParams
            // For example, itemWidth 349 with 8 px left and right margins gives an image 333 px
            // wide.
            imgParams.width = itemWidth - cardViewParams.leftMargin - cardViewParams.rightMargin
            imgParams.height = (imgParams.width * ResConstant.ITEM_SCALE).toInt()
            iv_img.layoutParams = imgParams
        }

        override fun dispatchData(t: StarBean) {
            tv_time.text = getDisplayTime(iv_img.context, t.createdAt)

            GlideAppUtil.loadPidImage(iv_img.context, t.imageId, R.drawable.img_preview_work, iv_img, 0f)
            // The listener is rebound on every bind so a recycled view reports its current item;
            // adapterPosition is read when the click happens.
            itemView.setOnClickListener { clickWork.onClick(t, adapterPosition) }
        }

    }
}
