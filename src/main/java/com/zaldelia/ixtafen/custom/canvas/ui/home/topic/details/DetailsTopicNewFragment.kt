/*
 * Shows a topic's works as a grid of cards that can be pulled to refresh and loaded in pages, with
 * a tip area for empty or failed loads. onInitData gives the presenter the "tid" argument and
 * onLazyData starts the first load. The presenter keeps the loaded works in its topics list, which
 * every adapter built here reads directly, and it reports each load back through
 * requestDetailsTopicNewSuccess. When the screen orientation changes, the column count and card
 * width are worked out again and the adapter and layout manager are rebuilt.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.topic.details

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
import com.zaldelia.ixtafen.custom.canvas.config.ResConstant
import com.zaldelia.ixtafen.custom.canvas.model.TopicWorkBean
import com.zaldelia.ixtafen.custom.canvas.ui.video.VideoShow
import com.zaldelia.ixtafen.custom.canvas.util.GlideAppUtil
import com.zaldelia.ixtafen.custom.canvas.util.getMaxCardCount
import com.zaldelia.ixtafen.custom.canvas.util.getUserHeadGlideUrl
import com.zaldelia.rxlife.ui.RxBaseFragment
import com.zaldelia.utils.ScreenUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlin.math.abs

class DetailsTopicNewFragment : RxBaseFragment<DetailsTopicNewPresenter>(), DetailsTopicNewViewImpl {

    /**
     * Orientation the grid was last built for, so the layout is rebuilt only when the orientation
     * really changes.
     */
    private var mOrientation = 0
    private var mRv: RecyclerView? = null
    /**
     * Replaced by each initRecycler call; each new adapter wraps the same presenter.topics list.
     */
    private var mAdapterNew: BaseAdapter2<TopicWorkBean>? = null
    private val mSrl by lazy { findViewById<SmartRefreshLayout>(R.id.srl) }

    override fun getLayoutId(): Int = R.layout.fgm_details_topic_new

    override fun createPresenter(): DetailsTopicNewPresenter = DetailsTopicNewPresenter()

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        fixConfiguration(newConfig.orientation)
    }

    /**
     * Called from both onConfigurationChanged and onResume, so a rotation that happens while
     * paused is still applied. If mPresenter is null, the new orientation is stored but nothing is
     * rebuilt, and a later call with the same orientation does nothing.
     */
    private fun fixConfiguration(curOrientation: Int) {
        if (mOrientation != curOrientation) {
            mOrientation = curOrientation
            if (mPresenter == null) return

            // A new adapter is needed because each holder fixes its item width when it is created.
            val spanCount = getSpanCount()
            initRecycler(spanCount, getItemWidth(spanCount))
            mAdapterNew!!.notifyDataSetChanged()
            fixTipLocation()
        }
    }

    private fun fixTipLocation() {
        val viewLl = findViewById<View>(R.id.ll_tip)
        // Posted to the view's queue, so the margin is set on a later pass through the main
        // thread.
        viewLl.post(Runnable {
            val lp = viewLl.layoutParams as ViewGroup.MarginLayoutParams
            //布局垂直偏移量，调高一点
            lp.topMargin = ScreenUtils.getScreenHeight() / if (ScreenUtils.isPad()) 5 else 9
            viewLl.layoutParams = lp
        })
    }

    override fun onInitListener() {
        super.onInitListener()
        // Refresh and load-more block each other while running; requestDetailsTopicNewSuccess
        // turns refresh back on, and turns load-more back on only if the list is not empty.
        mSrl?.setOnRefreshListener {
            mSrl?.setEnableLoadMore(false)
            mPresenter.requestDetailsTopicNew()
        }
        mSrl?.setOnLoadMoreListener {
            mSrl?.setEnableRefresh(false)
            mPresenter.requestDetailsTopicNew(false)
        }
        // Retry button: swaps the error image for the loading spinner and loading text, then asks
        // for the first page again.
        findViewById<View>(R.id.tv_btn).setOnClickListener { v: View ->
            v.visibility = View.GONE
            findViewById<View>(R.id.iv_tip).visibility = View.GONE
            findViewById<View>(R.id.c_loading).visibility = View.VISIBLE
            val tip = findViewById<AppCompatTextView>(R.id.tv_tip)
            tip.text = getString(R.string.cc_loading)
            tip.visibility = View.VISIBLE
            mPresenter.requestDetailsTopicNew()
        }
        mRv?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Scrolls of under 10 px are ignored; otherwise the host activity, if it is an
                // OnTopicDetailsView, is told whether the list is scrolling toward the top (dy <
                // 0).
                if (dy == 0 || abs(dy) < 10) return
                (activity as? OnTopicDetailsView)?.onRecyclerScroll(dy < 0)
            }
        })
    }

    override fun onInitView() {
        super.onInitView()
        // Recorded here so the fixConfiguration call in onResume does not rebuild a grid that was
        // just built.
        mOrientation = resources.configuration.orientation
        val spanCount = getSpanCount()
        initRecycler(spanCount, getItemWidth(spanCount))
        fixTipLocation()
    }

    override fun onFindView() {
        super.onFindView()
        mRv = findViewById(R.id.rv_new)
    }

    override fun onInitData() {
        super.onInitData()
        // The !! throws if the fragment was created without a "tid" argument.
        val tid = requireArguments().getString("tid")!!
        mPresenter.setTid(tid)
    }

    override fun onLazyData() {
        super.onLazyData()
        mPresenter.requestDetailsTopicNew()
    }

    override fun onResume() {
        super.onResume()
        fixConfiguration(resources.configuration.orientation)
    }

    /**
     * Screen width minus the outer spacing on both sides, split evenly between columns; for
     * example (1080 - 2 * 16) / 3 = 349 px.
     */
    private fun getItemWidth(spanCount: Int): Int {
        return (ScreenUtils.getScreenWidth() -
                2 * resources.getDimensionPixelOffset(R.dimen.cc_card_item_space)) / spanCount
    }

    /**
     * Column count is the usable width divided by ITEM_CARD_MIN_WIDTH, capped at the maximum for
     * the orientation and raised to at least 2. For example, if the usable width is 1048 and the
     * minimum is 300, that gives 3 columns. Because the cap is checked first, a maximum below 2
     * wins.
     */
    private fun getSpanCount(): Int = (ScreenUtils.getScreenWidth() - 2 *
            resources.getDimensionPixelOffset(R.dimen.cc_card_item_space)).div(ResConstant.ITEM_CARD_MIN_WIDTH).run {
        val max = getMaxCardCount(resources.configuration.orientation)
        when {
            this > max -> max
            this<2 -> 2
            else -> this.toInt()
        }
    }

    private fun initRecycler(spanCount: Int,itemWidth: Int) {
        val list = mPresenter.topics
        mAdapterNew = object : BaseAdapter2<TopicWorkBean>(list) {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseAdapter2.VHolder<TopicWorkBean> {
                // Tapping a card opens its video using the work's pid and imageId, but only while
                // the fragment is attached to an activity.
                return NewHolder(itemWidth, OnItemClickListener<TopicWorkBean> { data: TopicWorkBean, position: Int ->
                    activity?.run { VideoShow.openVideo(this, data.pid, data.imageId, false) }
                },
                    parent,R.layout.item_deails_topic_new
                )
            }
        }
        mRv!!.adapter = mAdapterNew
        mRv!!.layoutManager = GridLayoutManager(context, spanCount, GridLayoutManager.VERTICAL, false)
    }

    override fun requestDetailsTopicNewSuccess(result: Boolean, refresh: Boolean,repCode: Int) {
        // Both indicators are finished because the callback does not tell which kind of request
        // ended.
        mSrl?.finishRefresh()
        mSrl?.finishLoadMore()

        val isEmptyData = mPresenter.topics.isEmpty()
        mSrl?.setEnableLoadMore(!isEmptyData)
        mSrl?.setEnableRefresh(true)

        findViewById<View>(R.id.c_loading).visibility = View.GONE
        findViewById<View>(R.id.ll_tip).visibility = if (isEmptyData) View.VISIBLE else View.GONE
        // On failure, the tip and retry button are shown only when there is nothing to display, so
        // items already loaded stay on screen.
        if (result) {
            mAdapterNew!!.notifyDataSetChanged()
            findViewById<View>(R.id.tv_btn).visibility = View.GONE

            val tip = findViewById<AppCompatTextView>(R.id.tv_tip)
            tip.visibility = if (isEmptyData) View.VISIBLE else View.GONE
            if (isEmptyData) tip.text = getString(R.string.cc_no_post)

            if (isEmptyData) {
                val img = findViewById<AppCompatImageView>(R.id.iv_tip)
                img.visibility = View.VISIBLE
                img.setImageResource(R.drawable.img_no_post)
            }
        } else {
            if (isEmptyData) {
                findViewById<View>(R.id.tv_btn).visibility = View.VISIBLE
                val tip = findViewById<AppCompatTextView>(R.id.tv_tip)
                tip.visibility = View.VISIBLE
                // A repCode of -2 selects the no-network text; any other code selects the generic
                // failure text.
                tip.text = getString( if (repCode == -2) R.string.cc_not_net else R.string.cc_request_data_fail)

                val img = findViewById<AppCompatImageView>(R.id.iv_tip)
                img.visibility = View.VISIBLE
                img.setImageResource(R.drawable.ic_request_fail)
            }
        }
    }

    /**
     * Sizes each card when the holder is created: the image width is the column width minus the
     * card margins, its height is scaled by ITEM_SCALE, and the avatar is made square at 28 dp on
     * pads or 24 dp otherwise.
     */
    inner class NewHolder(
        itemWidth: Int,
        private val onItemClickListener: OnItemClickListener<TopicWorkBean>,
        group: ViewGroup,
        i: Int
    ) : BaseAdapter2.VHolder<TopicWorkBean>(group, i) {
        private val cardView: CardView = itemView.findViewById(R.id.cardView)
        private val iv_img: AppCompatImageView = itemView.findViewById(R.id.iv_img)
        private val iv_head: AppCompatImageView = itemView.findViewById(R.id.iv_head)
        private val tv_name: AppCompatTextView = itemView.findViewById(R.id.tv_name)

        init {
            val rp = cardView.layoutParams as RelativeLayout.LayoutParams
            val lp1 = iv_img.layoutParams
            // For example, an itemWidth of 349 with 8 px side margins gives a 333 px wide image,
            // and its height is 333 * ITEM_SCALE, truncated.
            lp1.width = itemWidth - rp.leftMargin - rp.rightMargin
            lp1.height = (lp1.width * ResConstant.ITEM_SCALE).toInt()
            iv_img.layoutParams = lp1

            //适配平板一下
            val lp2 = iv_head.layoutParams
            val headSize = ScreenUtils.dip2px(if (ScreenUtils.isPad()) 28f else 24f).toInt()
            lp2.height = headSize
            lp2.width = headSize
            iv_head.layoutParams = lp2
        }

        override fun dispatchData(t: TopicWorkBean) {
            GlideAppUtil.loadPidImage(iv_img.context, t.imageId, R.drawable.img_preview_work, iv_img, 0f)
            GlideAppUtil.loadCircle(
                iv_head.context, getUserHeadGlideUrl(t.uid), iv_head,
                preload = R.drawable.ic_head_small
            )
            tv_name.text = t.name
            // Set again on every bind, so a click reports this item together with its adapter
            // position at the time of the click.
            itemView.setOnClickListener { onItemClickListener.onClick(t, adapterPosition) }
        }
    }
}
