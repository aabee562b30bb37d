/*
 * Shows a topic's hot works in a grid with pull-to-refresh, load-more, a retry button and tip
 * views for empty or failed results. onInitView sizes the grid from screen width and orientation
 * and builds an adapter over the presenter's topics list. onLazyData starts the first request, and
 * requestDetailsTopicHotSuccess settles the refresh state and picks which tip to show.
 * mOrientation records the orientation the grid was last laid out for, so onConfigurationChanged
 * and onResume rebuild the grid only when it differs, and a rebuild issues no request.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.topic.details

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.view.View
import android.widget.RelativeLayout
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.OnScrollListener
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.adapter.BaseAdapter2
import com.zaldelia.ixtafen.custom.canvas.common.adapter.BaseAdapter2.VHolder
import com.zaldelia.ixtafen.custom.canvas.common.adapter.OnItemClickListener
import com.zaldelia.ixtafen.custom.canvas.config.ResConstant
import com.zaldelia.ixtafen.custom.canvas.model.TopicWorkBean
import com.zaldelia.ixtafen.custom.canvas.ui.video.VideoShow
import com.zaldelia.ixtafen.custom.canvas.util.GlideAppUtil
import com.zaldelia.ixtafen.custom.canvas.util.getMaxCardCount
import com.zaldelia.ixtafen.custom.canvas.util.getUserHeadGlideUrl
import com.zaldelia.rxlife.ui.RxBaseFragment
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.ScreenUtils.dip2px
import com.zaldelia.utils.ScreenUtils.getScreenHeight
import com.zaldelia.utils.ScreenUtils.getScreenWidth
import com.zaldelia.utils.ScreenUtils.isPad
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlin.math.abs

class DetailsTopicHotFragment : RxBaseFragment<DetailsTopicHotPresenter>(), DetailsTopicHotViewImpl {

    /**
     * Replaced by initRecycler on each rebuild; the !! uses in fixConfiguration and
     * requestDetailsTopicHotSuccess rely on onInitView having created it first.
     */
    private var mAdapterHot: BaseAdapter2<TopicWorkBean>? = null
    private val mSrl: SmartRefreshLayout? by lazy {
        findViewById<SmartRefreshLayout>(R.id.srl)
    }
    private var mRv: RecyclerView? = null
    /**
     * Compared in fixConfiguration, so repeated onResume or configuration callbacks with an
     * unchanged orientation do nothing.
     */
    private var mOrientation = 0

    private fun fixConfiguration(curOrientation: Int) {
        if (mOrientation != curOrientation) {
            mOrientation = curOrientation
            // mOrientation is already updated when this returns, so a later call with the same
            // orientation will not rebuild either.
            if (mPresenter == null) return
            val spanCount = getSpanCount()
            initRecycler(spanCount, getItemWidth(spanCount))
            // The adapter is new at this point; the tip is then moved to suit the new screen
            // height.
            mAdapterHot!!.notifyDataSetChanged()
            fixTipLocation()
        }
    }

    private fun fixTipLocation() {
        val llTip = findViewById<View>(R.id.ll_tip)
        // Posting defers the margin change until the view's pending layout has run.
        llTip.post {
            val params = llTip.layoutParams as MarginLayoutParams
            // For example, a 1920 px tall phone screen gives a top margin of 213 px, and the same
            // height on a pad gives 384 px.
            params.topMargin = getScreenHeight() / if (isPad()) 5 else 9
            llTip.layoutParams = params
        }
    }

    private fun getItemWidth(spanCount: Int): Int {
        // Screen width minus the card spacing on both sides, shared evenly: 1080 px wide, 16 px
        // spacing and 3 spans give (1080 - 32) / 3 = 349 px.
        return (getScreenWidth() - resources.getDimensionPixelOffset(R.dimen.cc_card_item_space) * 2) / spanCount
    }

    /**
     * Sizes its views once when created, then binds a TopicWorkBean on each dispatchData call.
     */
    inner class HotHolder(
        itemWidth: Int,
        private val onItemClickListener: OnItemClickListener<TopicWorkBean>,
        group: ViewGroup,
        i: Int
    ) : VHolder<TopicWorkBean>(group, i) {

        private val cardView = itemView.findViewById<CardView>(R.id.cardView)
        private val iv_img = itemView.findViewById<AppCompatImageView>(R.id.iv_img)
        private val iv_head = itemView.findViewById<AppCompatImageView>(R.id.iv_head)
        private val tv_name = itemView.findViewById<AppCompatTextView>(R.id.tv_name)

        init {
            val lpCard = cardView.layoutParams as RelativeLayout.LayoutParams
            val lpImg = iv_img.layoutParams
            // Image width is the item width minus the card's horizontal margins, and height
            // follows ITEM_SCALE, so every card keeps one aspect ratio.
            lpImg.width = itemWidth - lpCard.leftMargin - lpCard.rightMargin
            lpImg.height = (lpImg.width * ResConstant.ITEM_SCALE).toInt()
            iv_img.layoutParams = lpImg

            val lp = iv_head.layoutParams
            // Avatar size depends only on whether the device is a pad, not on the span count.
            val headSize = dip2px(if (ScreenUtils.isPad()) 28F else 24F).toInt()
            lp.height = headSize
            lp.width = headSize
            iv_head.layoutParams = lp
        }

        override fun dispatchData(t: TopicWorkBean) {
            GlideAppUtil.loadPidImage(
                iv_img.context,
                t.imageId,
                R.drawable.img_preview_work,
                iv_img,
                0f
            )
            GlideAppUtil.loadCircle(
                iv_head.context,
                getUserHeadGlideUrl(t.uid),
                iv_head,
                null,
                R.drawable.ic_head_small,
                0
            )
            tv_name.text = t.name
            // Re-set on every bind so a click reports the bean and position currently shown.
            itemView.setOnClickListener {
                onItemClickListener.onClick(t, adapterPosition)
            }
        }
    }

    /**
     * itemWidth is captured by the anonymous adapter, so every holder it creates uses the width
     * for this span count; a new span count needs a new adapter, as fixConfiguration does.
     */
    private fun initRecycler(spanCount: Int, itemWidth: Int) {
        val topics = mPresenter.topics
        mAdapterHot = object : BaseAdapter2<TopicWorkBean>(topics) {
            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): VHolder<TopicWorkBean> {
                // A click opens the video screen for the work's pid and imageId, only while the
                // fragment is attached to an activity.
                return HotHolder(itemWidth, { topic, position ->
                    activity?.let {
                        VideoShow.openVideo(
                            it,
                            topic.pid,
                            topic.imageId,
                            false
                        )
                    }
                }, parent, R.layout.item_deails_topic_hot)
            }
        }
        mRv!!.adapter = mAdapterHot
        mRv!!.layoutManager = GridLayoutManager(context, spanCount, RecyclerView.VERTICAL, false)
    }

    override fun getLayoutId(): Int = R.layout.fgm_details_topic_hot

    @SuppressLint("NotifyDataSetChanged")
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        fixConfiguration(newConfig.orientation)
    }

    override fun onFindView() {
        super.onFindView()
        mRv = findViewById<RecyclerView>(R.id.rv_hot)
    }

    override fun onInitData() {
        super.onInitData()
        // A fragment without arguments throws in requireArguments, and one without a tid throws at
        // the !!.
        val tid = requireArguments().getString("tid")
        mPresenter.setTid(tid!!)
    }

    override fun onInitListener() {
        super.onInitListener()

        // Refresh and load-more each disable the other while running;
        // requestDetailsTopicHotSuccess re-enables refresh and turns load-more back on only when
        // topics is not empty.
        mSrl?.setOnRefreshListener {
            mSrl?.setEnableLoadMore(false)
            mPresenter.requestDetailsTopicHot()
        }

        mSrl?.setOnLoadMoreListener {
            mSrl?.setEnableRefresh(false)
            mPresenter.requestDetailsTopicHot(false)
        }

        // The retry button swaps the failure tip for the loading view before asking for data
        // again.
        findViewById<View>(R.id.tv_btn).setOnClickListener {
            it.visibility = View.GONE
            findViewById<View>(R.id.iv_tip).visibility = View.GONE
            findViewById<View>(R.id.c_loading).visibility = View.VISIBLE
            val tvTip = findViewById<AppCompatTextView>(R.id.tv_tip)
            tvTip.text = getString(R.string.cc_loading)
            tvTip.visibility = View.VISIBLE
            mPresenter.requestDetailsTopicHot()
        }

        mRv?.addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Scrolls under 10 px either way are ignored; a negative dy, moving back toward
                // the top, reports true to the host activity when it implements
                // OnTopicDetailsView.
                if (dy != 0 && abs(dy) >= 10) {
                    if (activity is OnTopicDetailsView) {
                        (activity as OnTopicDetailsView).onRecyclerScroll(dy < 0)
                    }
                }
            }
        })
    }

    override fun onInitView() {
        super.onInitView()
        // Recording the orientation here means the first onResume finds no change and does not
        // build the grid twice.
        mOrientation = resources.configuration.orientation
        val spanCount = getSpanCount()
        initRecycler(spanCount, getItemWidth(spanCount))
        fixTipLocation()
    }

    private fun getSpanCount(): Int {
        // Kept as a float so the division below yields a fractional count that can be clamped
        // before truncating.
        val screenW = getScreenWidth() - resources.getDimensionPixelOffset(R.dimen.cc_card_item_space) * 2.toFloat()
        val spanCount: Int
        val min = ResConstant.ITEM_CARD_MIN_WIDTH
        val maxCardCount: Int = getMaxCardCount(resources.configuration.orientation)
        val maxSpanCount = screenW / min
        // A ratio above the orientation's maximum is capped at that maximum, below 2 becomes 2,
        // and otherwise truncates: with a maximum of 4, a ratio of 4.6 gives 4, 1.5 gives 2 and
        // 3.7 gives 3.
        spanCount = if (maxSpanCount > maxCardCount) maxCardCount
        else if (maxSpanCount < 2) 2 else maxSpanCount.toInt()
        return spanCount
    }

    override fun onLazyData() {
        super.onLazyData()
        // The first load happens here, not in onInitView.
        mPresenter.requestDetailsTopicHot()
    }

    override fun onResume() {
        super.onResume()
        fixConfiguration(resources.configuration.orientation)
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun requestDetailsTopicHotSuccess(result: Boolean, refresh: Boolean, repCode: Int) {
        mSrl?.finishRefresh()
        mSrl?.finishLoadMore()
        val topics = mPresenter.topics
        val isEmpty = topics.isEmpty()
        mSrl?.setEnableLoadMore(!isEmpty)
        mSrl?.setEnableRefresh(true)
        findViewById<View>(R.id.c_loading).visibility = View.GONE
        findViewById<View>(R.id.ll_tip).visibility = if (isEmpty) View.VISIBLE else View.GONE
        // On success the grid redraws and the retry button hides; an empty result shows the
        // no-post text and image.
        if (result) {
            mAdapterHot!!.notifyDataSetChanged()
            findViewById<View>(R.id.tv_btn).visibility = View.GONE
            val tvTip = findViewById<AppCompatTextView>(R.id.tv_tip)
            tvTip.visibility = if (isEmpty) View.VISIBLE else View.GONE
            if (isEmpty) {
                tvTip.text = getString(R.string.cc_no_post)
            }
            if (isEmpty) {
                val ivTip = findViewById<AppCompatImageView>(R.id.iv_tip)
                ivTip.visibility = View.VISIBLE
                ivTip.setImageResource(R.drawable.img_no_post)
            }
        } else if (isEmpty) {
            findViewById<View>(R.id.tv_btn).visibility = View.VISIBLE
            val tvTip = findViewById<AppCompatTextView>(R.id.tv_tip)
            tvTip.visibility = View.VISIBLE
            // -2: no network connection
            tvTip.text =
                if (repCode == -2) getString(R.string.cc_not_net) else getString(
                    R.string.cc_request_data_fail
                )
            val ivTip = findViewById<AppCompatImageView>(R.id.iv_tip)
            ivTip.visibility = View.VISIBLE
            ivTip.setImageResource(R.drawable.ic_request_fail)
        }
    }

    override fun createPresenter(): DetailsTopicHotPresenter = DetailsTopicHotPresenter()
}
