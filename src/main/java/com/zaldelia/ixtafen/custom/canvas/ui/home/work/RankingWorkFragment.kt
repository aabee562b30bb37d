/*
 * Shows a grid of ranked works from the presenter's `works`, with one title header row spanning
 * the full width above the cards. Data loading starts in onLazyData with a cache request; if that
 * fails, requestCacheFail falls back to the network, and requestRankingWorkSuccess switches
 * between the loading, empty, error and list views and refreshes the adapter. The adapter reads
 * the presenter's list directly, so every change to that list needs a notifyDataSetChanged here to
 * be drawn. Orientation changes rebuild the adapter and grid with a new span count and item width.
 * A scroll listener drives a top shadow and an animated back-to-top button, and posts the scroll
 * direction on RxBus.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.work

import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.widget.RelativeLayout

import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.adapter.BaseAdapter2
import com.zaldelia.ixtafen.custom.canvas.common.adapter.OnItemClickListener
import com.zaldelia.ixtafen.custom.canvas.config.AdjustConstant
import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.ixtafen.custom.canvas.config.ResConstant
import com.zaldelia.ixtafen.custom.canvas.model.RankingBean
import com.zaldelia.ixtafen.custom.canvas.ui.video.VideoShow
import com.zaldelia.ixtafen.custom.canvas.util.GlideAppUtil
import com.zaldelia.ixtafen.custom.canvas.util.animationRunning
import com.zaldelia.ixtafen.custom.canvas.util.getActionBarHeight
import com.zaldelia.ixtafen.custom.canvas.util.getMaxCardCount
import com.zaldelia.ixtafen.custom.canvas.util.getUserHeadGlideUrl
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import com.zaldelia.rxlife.ui.RxBaseFragment
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.imp.AnimationListenerImp
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import kotlin.math.abs

class RankingWorkFragment : RxBaseFragment<RankingWorkPresenter>(), RankingWorkViewImpl {

    /**
     * Set in onFindView; the `!!` uses in onInitListener and initRecycler assume onFindView has
     * already run.
     */
    private var mRv: RecyclerView? = null
    /**
     * Replaced with a new instance on every initRecycler call, so nothing should keep a reference
     * to an older adapter.
     */
    private var mAdapterWork: WorkAdapter? = null
    /**
     * Orientation the grid was last built for; fixConfiguration compares against it to skip
     * rebuilding when nothing changed.
     */
    private var mOrientation = 0

    private val mSrl by lazy { findViewById<SmartRefreshLayout>(R.id.srl) }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // initRecycler casts mPresenter to build the adapter, so a rebuild is skipped until the
        // presenter exists.
        if (mPresenter == null) {
            return
        }
        fixConfiguration(newConfig.orientation)
    }

    /**
     * Called from both onConfigurationChanged and onResume, so a rotation that happened while the
     * fragment was not resumed is still applied when it returns; e.g. portrait to landscape
     * recomputes spans, rebuilds the grid and re-places the tip.
     */
    private fun fixConfiguration(curOrientation: Int) {
        if (mOrientation != curOrientation) {
            mOrientation = curOrientation
            val spanCount = getSpanCount()
            initRecycler(spanCount, getItemWidth(spanCount))
            mAdapterWork!!.notifyDataSetChanged()
            fixTipLocation()
        }
    }

    private fun fixTipLocation() {
        val view: View = findViewById(R.id.ll_tip)
        // Posting defers the change until the view has been laid out; the top margin is screen
        // height / 5 on a pad and / 9 otherwise, e.g. 1920 px on a phone gives 213 px.
        view.post {
            val lp = view.layoutParams as MarginLayoutParams
            lp.topMargin = ScreenUtils.getScreenHeight() / if (ScreenUtils.isPad()) 5 else 9
            view.layoutParams = lp
        }
    }

    override fun getLayoutId() = R.layout.fgm_work_ranking

    override fun onFindView() {
        super.onFindView()
        mRv = findViewById(R.id.rv)
    }

    override fun onInitListener() {
        super.onInitListener()
        // Pull-to-refresh skips the cache and goes straight to the network; finishRefresh is
        // called in requestRankingWorkSuccess.
        mSrl?.setOnRefreshListener { (mPresenter as RankingWorkPresenter).requestRankingWork() }
        findViewById<View>(R.id.iv_to_top).setOnClickListener { v ->
            fixToTopState(false)
            mRv!!.scrollToPosition(0)
        }
        // Retry button: hides itself and the error image, shows the loading indicator and loading
        // text, then repeats the network request.
        findViewById<View>(R.id.tv_btn).setOnClickListener { v ->
            v.visibility = View.GONE
            findViewById<View>(R.id.iv_tip).visibility = View.GONE
            findViewById<View>(R.id.c_loading).visibility = View.VISIBLE
            (findViewById<View>(R.id.tv_tip) as AppCompatTextView).apply {
                text = getString(R.string.cc_loading)
                visibility = View.VISIBLE
            }
            (mPresenter as RankingWorkPresenter).requestRankingWork()
        }
        mRv!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val iv_shadow = findViewById<View>(R.id.iv_shadow)
                // Checked before the dy guard so the shadow follows every scroll callback,
                // including zero-delta ones after layout.
                iv_shadow.visibility = if (recyclerView.computeVerticalScrollOffset() > 0) View.VISIBLE else View.GONE
                // RecyclerView reports zero deltas after layout changes; returning here leaves the
                // button and menu state untouched for those.
                if (abs( dy) == 0) {
                    return
                }
                // The back-to-top button only shows while scrolling up after more than one screen
                // height; any downward scroll hides it.
                val isToTop = dy < 0 && recyclerView.computeVerticalScrollOffset() > ScreenUtils.getScreenHeight()
                fixToTopState(isToTop)
                // The event payload is true when scrolling up and false when scrolling down.
                RxBus.RxBusHelper.create().post(RxBusEvent(EventConstant.MSG_MAIN_MENU_STATE, dy < 0))
            }
        })
    }

    override fun onInitView() {
        super.onInitView()
        // Recording the orientation here lets the first onResume call to fixConfiguration see no
        // change and avoid building the grid twice.
        mOrientation = resources.configuration.orientation
        val spanCount = getSpanCount()
        initRecycler(spanCount, getItemWidth(spanCount))
        fixTipLocation()
        fixToTopButton()
    }

    private fun fixToTopButton() {
        val view: View = findViewById(R.id.iv_to_top)
        val lp = view.layoutParams as MarginLayoutParams
        // Lifts the button above the action-bar height plus 20dp.
        lp.bottomMargin = getActionBarHeight(view.context) + ScreenUtils.dip2px(20f).toInt()
        view.layoutParams = lp
    }

    override fun onLazyData() {
        super.onLazyData()
        // Cache first; a failed cache read continues in requestCacheFail.
        mPresenter.requestCache()
    }

    private fun fixToTopState(isShow: Boolean) {
        val view = findViewById<View>(R.id.iv_to_top)
        // The view tag stores the last requested state; a missing or non-Boolean tag counts as
        // hidden.
        val tag = if (view.tag is Boolean) view.tag as Boolean else false
        // Scroll callbacks arrive many times per gesture; returning on an unchanged state keeps
        // the 250 ms animation from restarting each time.
        if (isShow == tag) {
            return
        }
        val animationRunning = animationRunning(view)
        view.tag = isShow
        // Shows when hidden, or when an animation is running so an in-progress hide is replaced;
        // the icon scales from 0 to 1 about its center while rotating from -180 degrees.
        if (isShow && (animationRunning || view.visibility == View.GONE)) { //显示
            view.visibility = View.VISIBLE
            val set = AnimationSet(true).apply {
                interpolator = DecelerateInterpolator()
                duration = 250L
            }
            set.addAnimation(ScaleAnimation(0f, 1f, 0f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f))
            set.addAnimation(RotateAnimation(-180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f))
            view.startAnimation(set)
        } else if (!isShow && (animationRunning || view.visibility == View.VISIBLE)) { //隐藏
            val set = AnimationSet(true).apply {
                interpolator = AccelerateDecelerateInterpolator()
                duration = 250L
                setAnimationListener(object : AnimationListenerImp {
                    override fun onAnimationEnd(animation: Animation?) {
                        super.onAnimationEnd(animation)
                        view.visibility = View.GONE
                    }
                })
            }
            set.addAnimation(ScaleAnimation(1f, 0f, 1f, 0f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f))
            set.addAnimation(RotateAnimation(0f, -180f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f))
            view.startAnimation(set)
        }
    }

    private fun getItemWidth(spanCount: Int): Int {
        // Screen width minus the outer spacing on both sides, split evenly; e.g. 1080 px, spacing
        // 16 px and 3 spans give (1080 - 32) / 3 = 349 px.
        return (ScreenUtils.getScreenWidth() - resources.getDimensionPixelOffset(R.dimen.cc_card_item_space) * 2) / spanCount
    }

    /**
     * Despite its name, itemWidth below is the number of minimum-width cards that fit. That count
     * is clamped to at least 2 and at most getMaxCardCount for the current orientation; e.g. 1048
     * usable px and a 300 px minimum give 3 if the maximum allows it.
     */
    private fun getSpanCount(): Int {
        val screenWidth = ScreenUtils.getScreenWidth()
        val itemPadding = resources.getDimensionPixelOffset(R.dimen.cc_card_item_space)
        val minItemWidth = ResConstant.ITEM_CARD_MIN_WIDTH
        val maxCount = getMaxCardCount(resources.configuration.orientation)
        val itemWidth = (screenWidth - itemPadding * 2) / minItemWidth
        return when {
            itemWidth > maxCount -> maxCount
            itemWidth < 2f -> 2
            else -> itemWidth.toInt()
        }
    }

    /**
     * Builds a fresh adapter and GridLayoutManager on each call, which is how rotation applies a
     * new span count and card width. A click opens the video only while the fragment is attached
     * to an activity.
     */
    private fun initRecycler(spanCount: Int, itemWidth: Int) {
        mAdapterWork = WorkAdapter((mPresenter as RankingWorkPresenter).works, itemWidth, { bean, index ->
            val fragmentActivity = activity
            if (fragmentActivity != null) {
                VideoShow.openVideo(fragmentActivity, bean.pid, bean.imageId)
            }
        })
        mRv!!.adapter = mAdapterWork
        val manager = GridLayoutManager(context, spanCount)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Position 0 is the title header and takes the whole row; every work card takes
                // one span.
                return if (position < 1) { //头
                    spanCount
                } else 1
            }
        }
        mRv!!.layoutManager = manager

    }

    /**
     * Position 0 is the header and works are shifted by one.
     */
    inner class WorkAdapter(private val works: List<RankingBean>, private val workItemWidth: Int, private val onItemClickListener: OnItemClickListener<RankingBean>)
        : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val TYPE_WORK_TITLE = 0
        private val TYPE_WORK_LIST = 1

        override fun getItemCount(): Int {
            // An empty list shows nothing, not even the header; e.g. 5 works give 6 items.
            return if (works.isNotEmpty()) works.size + 1 else 0
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == 0) TYPE_WORK_TITLE else TYPE_WORK_LIST
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is TitleHolder -> {
                    // Text and margins are reapplied on every bind rather than only at creation.
                    holder.tvTitle.text = holder.tvTitle.context.getString(R.string.cc_ranking_month)
                    holder.setMargin(ScreenUtils.dip2px(20f).toInt(), ScreenUtils.dip2px(15f).toInt())
                }
                is WorkHolder -> {
                    // Subtracting one undoes the header offset.
                    val item = works[position - 1] //头坐标是0
                    holder.dispatchData(item)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == TYPE_WORK_TITLE) {
                TitleHolder(parent.context, parent)
            } else {
                WorkHolder(workItemWidth,onItemClickListener, parent, R.layout.item_work_month_ranking)
            }
        }


        inner class TitleHolder(context: Context, viewGroup: ViewGroup)
            : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_title, viewGroup, false)) {

            val tvTitle: AppCompatTextView = itemView.findViewById(R.id.tv_title)

            fun setMargin(top: Int, bottom: Int) {
                val lp = tvTitle.layoutParams as MarginLayoutParams
                lp.topMargin = top
                lp.bottomMargin = bottom
                lp.leftMargin = ScreenUtils.dip2px(8f).toInt()
                tvTitle.layoutParams = lp
            }
        }


        inner class WorkHolder(itemWidth: Int,private val onItemClickListener: OnItemClickListener<RankingBean>, group: ViewGroup, @LayoutRes i: Int) : BaseAdapter2.VHolder<RankingBean>(group, i) {

            private val cardView : CardView = itemView.findViewById(R.id.cardView)
            private val iv_img = itemView.findViewById<AppCompatImageView>(R.id.iv_img)
            private val iv_head = itemView.findViewById<AppCompatImageView>(R.id.iv_head)
            private val tv_name = itemView.findViewById<AppCompatTextView>(R.id.tv_name)

            /**
             * The image width is the item width minus the card's side margins, and its height
             * follows ResConstant.ITEM_SCALE; the avatar is square, 28dp on a pad and 24dp
             * otherwise. This sizing runs once per holder, which fits because a rotation creates a
             * new adapter and new holders.
             */
            init {
                //重设宽高
                val cardLp = cardView.layoutParams as RelativeLayout.LayoutParams
                var lp = iv_img.layoutParams
                lp.width = itemWidth - cardLp.leftMargin - cardLp.rightMargin
                lp.height = (lp.width * ResConstant.ITEM_SCALE).toInt()
                iv_img.layoutParams = lp

                lp = iv_head.layoutParams
                lp.width = ScreenUtils.dip2px(if (ScreenUtils.isPad()) 28f else 24f).toInt()
                lp.height = lp.width
                iv_head.layoutParams = lp

            }

            /**
             * Loads the preview and a circular avatar with placeholders and binds the name. The
             * click listener is set again on each bind and reads adapterPosition at click time.
             */
            override fun dispatchData(t: RankingBean) {
                GlideAppUtil.loadPidImage(iv_img.context, t.imageId, R.drawable.img_preview_work, iv_img, 0f)
                GlideAppUtil.loadCircle(iv_head.context, getUserHeadGlideUrl(t.uid), iv_head, null, R.drawable.ic_head_small)
                tv_name.text = t.name
                itemView.setOnClickListener({
                    onItemClickListener.onClick(t, adapterPosition)
                })
            }
        }
    }

    /**
     * Shows the tip area and falls back to a network request.
     */
    override fun requestCacheFail() {
        findViewById<View>(R.id.ll_tip).visibility = View.VISIBLE
        (mPresenter as RankingWorkPresenter).requestRankingWork()
    }

    override fun createPresenter(): RankingWorkPresenter {
        return RankingWorkPresenter()
    }

    /**
     * Handles both outcomes: result is true when the network request succeeded. In every case the
     * loading view is hidden, the tip shows only for an empty list, the list shows only when it
     * has data, and the item count is reported to AdjustConstant.
     */
    override fun requestRankingWorkSuccess(result: Boolean, refresh: Boolean, repCode: Int) {
        mSrl?.finishRefresh()
        val isEmptyData: Boolean = (mPresenter as RankingWorkPresenter).works.isEmpty()
        findViewById<View>(R.id.c_loading).visibility = View.GONE

        findViewById<View>(R.id.ll_tip).visibility = if (isEmptyData) View.VISIBLE else View.GONE

        mRv?.visibility = if (!isEmptyData) View.VISIBLE else View.GONE

        AdjustConstant.adjustScrollNewCount((mPresenter as RankingWorkPresenter).works.size)
        // On success an empty list shows the no-post text and image, while data hides the tip text
        // and the retry button.
        if (result) { // 请求网络成功
            mAdapterWork!!.notifyDataSetChanged()

            findViewById<View>(R.id.tv_btn).visibility = View.GONE
            val tv: AppCompatTextView = findViewById(R.id.tv_tip)
            tv.visibility = if (isEmptyData) View.VISIBLE else View.GONE
            if (isEmptyData) {
                tv.text = tv.context.getString(R.string.cc_no_post)
            }
            if (isEmptyData) {
                findViewById<AppCompatImageView>(R.id.iv_tip).apply {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.img_nowork)
                }
            }
        } else {
            // A failure changes the UI only when there is nothing to show, so cached data stays
            // visible without an error. repCode -2 selects the no-network message; any other code
            // selects the generic failure text.
            if (isEmptyData) { //请求数据失败
                findViewById<View>(R.id.tv_btn).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_tip).apply {
                    visibility = View.VISIBLE
                    text = context.getString(if (repCode == -2) R.string.cc_not_net else R.string.cc_request_data_fail)
                }
                findViewById<AppCompatImageView>(R.id.iv_tip).apply {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.ic_request_fail)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Applies any rotation that happened while the fragment was paused.
        fixConfiguration(resources.configuration.orientation)
    }
}
