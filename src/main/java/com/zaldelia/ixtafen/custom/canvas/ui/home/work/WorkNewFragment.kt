/*
 * Shows the presenter's list of new works as a grid with a full-width title row on top, plus
 * pull-to-refresh, load-more, an empty or error tip area and an animated back-to-top button. On
 * start, onInitView builds the grid from the screen width. onLazyData asks the presenter for
 * cached data, and requestCacheFail falls back to a network request. Each request ends in
 * requestWorkNewSuccess, which resets the refresh layout, the tip views and the adapter. The grid
 * is rebuilt only when the stored orientation differs from the current one.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.work

import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.adapter.BaseAdapter2
import com.zaldelia.ixtafen.custom.canvas.common.adapter.OnItemClickListener
import com.zaldelia.ixtafen.custom.canvas.config.AdjustConstant
import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.ixtafen.custom.canvas.config.ResConstant
import com.zaldelia.ixtafen.custom.canvas.model.NewWorkBean
import com.zaldelia.ixtafen.custom.canvas.ui.video.VideoShow
import com.zaldelia.ixtafen.custom.canvas.util.GlideAppUtil
import com.zaldelia.ixtafen.custom.canvas.util.animationRunning
import com.zaldelia.ixtafen.custom.canvas.util.getActionBarHeight
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import com.zaldelia.rxlife.ui.RxBaseFragment
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.imp.AnimationListenerImp
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlin.math.abs

class WorkNewFragment : RxBaseFragment<WorkNewPresenter>(), WorkNewViewImpl {

    /**
     * Nullable and lazy, so every use goes through a safe call.
     */
    private val mSrl by lazy { findViewById<SmartRefreshLayout?>(R.id.srl) }
    private var mRv: RecyclerView? = null
    private var mAdapterNew: NewAdapter? = null
    /**
     * Last orientation the grid was built for; it starts at 0 and is set in onInitView, then
     * compared in fixConfiguration.
     */
    private var mOrientation = 0

    /**
     * Span count and item width are fixed inside the adapter and the SpanSizeLookup, so an
     * orientation change needs a new adapter and layout manager rather than a plain refresh.
     */
    private fun fixConfiguration(curOrientation: Int) {
        if (mOrientation != curOrientation) {
            mOrientation = curOrientation
            val spanCount = getSpanCount()
            initRecycler(spanCount, getItemWidth(spanCount))
            mAdapterNew!!.notifyDataSetChanged()
            fixTipLocation()
        }
    }

    /**
     * 修复提示位置
     */
    private fun fixTipLocation() {
        val llTip = findViewById<View>(R.id.ll_tip)
        // The margin is set from a posted runnable on the tip view's message queue rather than
        // synchronously.
        llTip.post {
            val marginLayoutParams = llTip.layoutParams as ViewGroup.MarginLayoutParams
            // The top margin is a fraction of screen height, e.g. 1920 px gives 1920 / 9 = 213 px
            // on a phone and 1920 / 5 = 384 px on a pad.
            marginLayoutParams.topMargin =
                ScreenUtils.getScreenHeight() / (if (ScreenUtils.isPad()) 5 else 9)
            llTip.layoutParams = marginLayoutParams
        }
    }

    override fun getLayoutId(): Int = R.layout.fgm_work_new

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Returns early while no presenter is set, because rebuilding the grid reads the
        // presenter's list.
        mPresenter ?: return
        val curOrientation = newConfig.orientation
        // 只有不一致的时候才需要刷新
        fixConfiguration(curOrientation)
    }

    override fun onFindView() {
        super.onFindView()
        mRv = findViewById<View>(R.id.rv_new) as RecyclerView
    }

    override fun onInitListener() {
        super.onInitListener()

        // Starting a refresh disables load-more, and starting a load-more disables refresh, so the
        // two never overlap. requestWorkNewSuccess turns both back on, with load-more on only when
        // the list is not empty.
        mSrl?.setOnRefreshListener {
            mSrl?.setEnableLoadMore(false)
            mPresenter.requestWorkNew()
        }
        mSrl?.setOnLoadMoreListener {
            mSrl?.setEnableRefresh(false)
            // Passes false where refresh uses the call's default argument.
            mPresenter.requestWorkNew(false)
        }

        val ivToTop = findViewById<View>(R.id.iv_to_top)
        ivToTop.setOnClickListener {
            // Hides the button before jumping to the top so it does not stay on screen at offset
            // 0.
            fixToTopState(false)
            mRv!!.scrollToPosition(0)
        }

        // The retry button switches the tip area to a loading state before requesting again.
        // requestWorkNewSuccess later hides c_loading and sets the final tip.
        findViewById<View>(R.id.tv_btn).setOnClickListener {
            it.visibility = View.GONE
            findViewById<View>(R.id.iv_tip).visibility = View.GONE
            findViewById<View>(R.id.c_loading).visibility = View.VISIBLE
            val tvTip = findViewById<AppCompatTextView>(R.id.tv_tip)
            tvTip.text = getString(R.string.cc_loading)
            tvTip.visibility = View.VISIBLE
            mPresenter.requestWorkNew()
        }

        mRv!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The shadow depends only on the scroll offset, so it is updated even on callbacks
                // with dy of 0, before the early return below.
                val ivShadow = findViewById<View>(R.id.iv_shadow)
                ivShadow.visibility =
                    if (recyclerView.computeVerticalScrollOffset() > 0) View.VISIBLE else View.GONE

                if (abs(dy) == 0) return

                // The button shows only while scrolling up and more than one screen height away
                // from the top. Any downward scroll hides it.
                val state = dy < 0
                        && recyclerView.computeVerticalScrollOffset() > ScreenUtils.getScreenHeight()

                fixToTopState(state)

                // Broadcasts true on an upward scroll and false on a downward one.
                RxBus.RxBusHelper.create().post(RxBusEvent(EventConstant.MSG_MAIN_MENU_STATE, dy < 0))
            }
        })
    }

    override fun onInitView() {
        super.onInitView()
        // Recording the orientation before building the grid keeps onResume's fixConfiguration
        // from rebuilding it a second time.
        mOrientation =  resources.configuration.orientation

        val spanCount = getSpanCount()
        initRecycler(spanCount, getItemWidth(spanCount))

        fixTipLocation()
        fixToTopButton()
    }

    private fun fixToTopButton() {
        val ivToTop = findViewById<View>(R.id.iv_to_top)
        ivToTop.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            val layoutParams = this
            // Bottom margin is the action bar height plus 20 dp.
            layoutParams.bottomMargin =
                getActionBarHeight(ivToTop.context) + ScreenUtils.dip2px(20f).toInt()
        }
    }

    private fun fixToTopState(isShow: Boolean) {
        val ivToTop = findViewById<View>(R.id.iv_to_top)
        // The tag holds the last requested state. A missing or non-Boolean tag counts as hidden,
        // so the first call with false does nothing.
        val tag = ivToTop.tag

        val prevShow = if (tag is Boolean) tag else false
        if (isShow == prevShow) return
        // Read before the tag changes, so a show request that arrives during a hide animation
        // still plays the show animation even though the view is not yet GONE.
        val animationRunning = ivToTop.animationRunning()
        ivToTop.tag = isShow
        if (isShow && (animationRunning || ivToTop.visibility == View.GONE)) {
            ivToTop.visibility = View.VISIBLE
            // Grows from size 0 while rotating from -180 to 0 degrees around the view's centre
            // over 250 ms.
            val animationSet = AnimationSet(true)
            animationSet.interpolator = DecelerateInterpolator()
            animationSet.duration = 250
            val scaleAnimation =
                ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            animationSet.addAnimation(scaleAnimation)
            val rotateAnimation =
                RotateAnimation(-180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            animationSet.addAnimation(rotateAnimation)
            ivToTop.startAnimation(animationSet)
        } else if (!isShow && (animationRunning || ivToTop.visibility == View.VISIBLE)) {
            val animationSet = AnimationSet(true)
            animationSet.interpolator = AccelerateDecelerateInterpolator()
            animationSet.duration = 250
            animationSet.setAnimationListener(object : AnimationListenerImp {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    // GONE is set only when the shrink animation ends, so the view stays visible
                    // while it plays.
                    ivToTop.visibility = View.GONE

                }
            })
            val scaleAnimation =
                ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            animationSet.addAnimation(scaleAnimation)
            val rotateAnimation =
                RotateAnimation(0f, -180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            animationSet.addAnimation(rotateAnimation)
            ivToTop.startAnimation(animationSet)
        }
    }

    override fun onLazyData() {
        super.onLazyData()
        // Cached data is tried first. A failed read comes back through requestCacheFail, which
        // then asks the network.
        mPresenter.requestCache()
    }

    override fun onResume() {
        super.onResume()
        // Catches orientation changes that happened while the fragment was not resumed.
        // fixConfiguration does nothing if the orientation is unchanged.
        fixConfiguration(resources.configuration.orientation)
    }

    /**
     * 通过屏幕宽度获得列数
     *
     * @return GridLayoutManager的span数
     */
    private fun getSpanCount(): Int {
        // Available width is the screen width minus two item spaces. It is divided by the minimum
        // card width and clamped between a minimum (4 on pads, 3 otherwise) and a maximum (6 in
        // landscape, 5 in portrait). E.g. 1048 px available and a minimum width of 300 gives 3
        // columns.
        val avgCardWidth = ScreenUtils.getScreenWidth() -
                resources.getDimensionPixelOffset(R.dimen.cc_card_item_space).times(2)
        val itemCardMinWidth = ResConstant.ITEM_CARD_MIN_WIDTH
        var maxSpanCount = if (ScreenUtils.getScreenWidth() > ScreenUtils.getScreenHeight()) 6 else 5
        val minSpanCount = if (ScreenUtils.isPad()) 4 else 3
        val tempSpanCount = avgCardWidth / itemCardMinWidth
        maxSpanCount = if (tempSpanCount > maxSpanCount) {
            maxSpanCount
        } else if (tempSpanCount < minSpanCount) {
            minSpanCount
        } else {
            tempSpanCount.toInt()
        }
        return maxSpanCount
    }

    private fun getItemWidth(spanCount: Int): Int =
        (ScreenUtils.getScreenWidth() - resources.getDimensionPixelOffset(R.dimen.cc_card_item_space).times(2)) / spanCount

    private fun initRecycler(spanCount: Int, itemWidth: Int) {
        mAdapterNew = NewAdapter(mPresenter.newWorks, itemWidth, OnItemClickListener { t, position ->
            activity?.let { VideoShow.openVideo(it, t.pid, t.imageId) }
        }).also {
            mRv!!.adapter = it
        }

        mRv!!.layoutManager = androidx.recyclerview.widget.GridLayoutManager(
            context,
            spanCount,
            RecyclerView.VERTICAL,
            false
        ).apply {
            // Position 0 is the adapter's title row and takes the whole row. Every work takes one
            // cell.
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (position < 1) spanCount else 1
                }
            }
        }
    }

    override fun createPresenter(): WorkNewPresenter = WorkNewPresenter()

    override fun requestCacheFail() {
        // Shows the tip area, then falls back to a network request.
        findViewById<View>(R.id.ll_tip).visibility = View.VISIBLE
        mPresenter.requestWorkNew()
    }

    /**
     * Called for both outcomes, with result telling them apart. Both refresh and load-more
     * animations are finished first, whichever one was running.
     */
    override fun requestWorkNewSuccess(result: Boolean, refresh: Boolean, repCode: Int) {

        mSrl?.finishRefresh()
        mSrl?.finishLoadMore()
        val emptyData = mPresenter.newWorks.isEmpty()
        mSrl?.setEnableLoadMore(!emptyData)
        mSrl?.setEnableRefresh(true)
        findViewById<View>(R.id.c_loading).visibility =
            View.GONE
        findViewById<View>(R.id.ll_tip).visibility = if (emptyData) View.VISIBLE else View.GONE
        mRv?.visibility = if (emptyData) View.GONE else View.VISIBLE
        // 调整滚动加载的次数
        AdjustConstant.adjustScrollNewCount(mPresenter.newWorks.size)

        if (result) {
            // The adapter is notified only on success. A failed request leaves the visible list as
            // it was.
            mAdapterNew!!.notifyDataSetChanged()

            findViewById<View>(R.id.tv_btn).visibility = View.GONE

            findViewById<AppCompatTextView>(R.id.tv_tip).let {
                it.visibility = if (emptyData) View.VISIBLE else View.GONE
                if (emptyData) {
                    it.text = it.context.getString(R.string.cc_no_post)
                }
            }

            if (emptyData) {
                findViewById<AppCompatImageView>(R.id.iv_tip).let {
                    it.visibility = View.VISIBLE
                    it.setImageResource(R.drawable.img_no_post)
                }
            }

        } else {
            // Error views appear only when there is nothing to show. A repCode of -2 selects the
            // no-network text; any other code gets the generic failure text.
            if (emptyData) {
                findViewById<View>(R.id.tv_btn).visibility = View.VISIBLE

                findViewById<AppCompatTextView>(R.id.tv_tip).let {
                    it.visibility = View.VISIBLE
                    it.text = it.context.getString(if (repCode == -2) R.string.cc_not_net else R.string.cc_request_data_fail)
                }

                findViewById<AppCompatImageView>(R.id.iv_tip).let {
                    it.visibility = View.VISIBLE
                    it.setImageResource(R.drawable.ic_request_fail)
                }
            }
        }
    }

    inner class NewAdapter(
        private val works: List<NewWorkBean>,
        private val workItemWidth: Int,
        private val onItemClickListener: OnItemClickListener<NewWorkBean>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * View type 0 is the title row and 1 is a work card.
         */
        private var TYPE_WORK_TITLE = 0
        private val TYPE_WORK_LIST = 1

        /**
         * One extra slot holds the title. An empty list yields 0 items, so the title never appears
         * on its own.
         */
        override fun getItemCount(): Int = if (works.isNotEmpty()) works.size + 1 else 0

        override fun getItemViewType(position: Int): Int {
            return if (position == 0) TYPE_WORK_TITLE else TYPE_WORK_LIST
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is TitleHolder) {
                holder.tvTitle.text =
                    holder.tvTitle.context.getString(R.string.cc_discover_new_work)
                holder.setMargin(
                    ScreenUtils.dip2px(20f).toInt(), ScreenUtils.dip2px(15f).toInt()
                )
            } else if (holder is NewHolder) {
                // Positions are offset by one for the title, so position 1 binds works[0].
                holder.dispatchData(works[position - 1])
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            return if (viewType == TYPE_WORK_TITLE) {
                TitleHolder(parent.context, parent)
            } else {
                NewHolder(
                    workItemWidth,
                    onItemClickListener,
                    parent, R.layout.item_work_new
                )
            }
        }

        inner class NewHolder(
            itemWidth: Int,
            private val onItemClickListener: OnItemClickListener<NewWorkBean>,
            group: ViewGroup,
            i: Int
        ) : BaseAdapter2.VHolder<NewWorkBean>(group, i) {
            private val cardView = itemView.findViewById<CardView>(R.id.cardView)
            private val iv_img = itemView.findViewById<AppCompatImageView>(R.id.iv_img)

            init {
                // The card's layout params must be RelativeLayout.LayoutParams, or this cast
                // throws when the holder is created.
                val marginLp = cardView.layoutParams as RelativeLayout.LayoutParams
                itemWidth.let {
                    val ivParams = iv_img.layoutParams
                    // Image width is the column width minus the card's left and right margins.
                    // Height is that width times ITEM_SCALE, truncated to an int.
                    ivParams.width = it - marginLp.leftMargin - marginLp.rightMargin
                    ivParams.height = (ivParams.width * ResConstant.ITEM_SCALE).toInt()
                    iv_img.layoutParams = ivParams
                }
            }

            override fun dispatchData(t: NewWorkBean) {
                GlideAppUtil.loadPidImage(
                    iv_img.context,
                    t.imageId,
                    R.drawable.img_preview_work,
                    iv_img,
                    0f
                )

                // The listener is replaced on every bind so a recycled view reports its current
                // item. adapterPosition counts the title, so it is one more than the item's index
                // in works.
                itemView.setOnClickListener {
                    onItemClickListener.onClick(t, adapterPosition)
                }
            }
        }

        inner class TitleHolder(context: Context, viewGroup: ViewGroup) :
            RecyclerView.ViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_title, viewGroup, false)
            ) {

            val tvTitle: AppCompatTextView = itemView.findViewById(R.id.tv_title)

            fun setMargin(top: Int, bottom: Int) {
                // Top and bottom margins come from the caller. The left margin is always 8 dp.
                tvTitle.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    topMargin = top
                    bottomMargin = bottom
                    leftMargin = ScreenUtils.dip2px(8f).toInt()
                }
            }
        }
    }
}
