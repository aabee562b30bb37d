/*
 * Shows a grid of random works held by the presenter and lets the user reload them through
 * pull-to-refresh, a retry button or a spinning change button. Each request ends in
 * requestWorkRandomSuccess, which stops the refresh and spin, switches between the loading, empty,
 * error and list views, and fades the list out and in around notifyDataSetChanged. Column count
 * and item width come from the screen width; fixConfiguration rebuilds the adapter and layout
 * manager whenever the orientation differs from mOrientation. A scroll listener drives the
 * back-to-top button, whose shown state is kept in its view tag, and posts a menu-state event.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.work

import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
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
import com.zaldelia.ixtafen.custom.canvas.model.RandomWorkBean
import com.zaldelia.ixtafen.custom.canvas.ui.video.VideoShow
import com.zaldelia.ixtafen.custom.canvas.util.GlideAppUtil
import com.zaldelia.ixtafen.custom.canvas.util.animationRunning
import com.zaldelia.ixtafen.custom.canvas.util.getActionBarHeight
import com.zaldelia.ixtafen.custom.canvas.util.getMaxCardCount
import com.zaldelia.ixtafen.custom.canvas.util.getUserHeadGlideUrl
import com.zaldelia.ixtafen.custom.canvas.util.ViewUtil
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import com.zaldelia.rxlife.ui.RxBaseFragment
import com.zaldelia.utils.LogUtils
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.imp.AnimationListenerImp
import com.google.android.material.appbar.AppBarLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlin.math.abs

class WorkRandomFragment : RxBaseFragment<WorkRandomPresenter>(), WorkRandomViewImpl {

    private val mSrl by lazy { findViewById<SmartRefreshLayout>(R.id.srl) }
    /**
     * Assigned in onFindView; later code dereferences it with !!, so onFindView must run before
     * onInitListener and initRecycler.
     */
    private var mRv: RecyclerView? = null
    /**
     * Replaced by initRecycler on every span change; it is built on mPresenter.randomWorks, the
     * same list requestWorkRandomSuccess checks for emptiness.
     */
    private var mAdapterNew: BaseAdapter2<RandomWorkBean>? = null
    /**
     * Last orientation applied to the grid; it stays 0 until onInitView records the real value.
     */
    private var mOrientation = 0

    override fun getLayoutId(): Int {
        return R.layout.fgm_work_random
    }

    override fun createPresenter(): WorkRandomPresenter {
        return WorkRandomPresenter()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        fixConfiguration(newConfig.orientation)
    }

    /**
     * 适配横竖屏和屏幕大小变化
     */
    private fun fixConfiguration(curOrientation: Int) {
        // Repeated calls with the same orientation, such as from onResume, do nothing; a
        // portrait-to-landscape change passes once and updates mOrientation.
        if (mOrientation == curOrientation) return
        mOrientation = curOrientation
        mPresenter ?: return
        val spanCount = getSpanCount()
        // Item width is fixed into each holder when it is created, so the whole adapter is rebuilt
        // rather than only the span count changed.
        initRecycler(spanCount, getItemWidth(spanCount))
        mAdapterNew!!.notifyDataSetChanged()
        fixTipLocation()
    }

    override fun onFindView() {
        super.onFindView()
        mRv = findViewById(R.id.rv)
    }

    override fun onInitListener() {
        super.onInitListener()
        // finishRefresh is called in requestWorkRandomSuccess, whatever the result.
        mSrl?.setOnRefreshListener {
            mPresenter.requestWorkRandom()
        }
        // The retry button is shown only after a failed request that left the list empty; it swaps
        // the error image and button for the loading state before asking again.
        findViewById<View>(R.id.tv_btn).setOnClickListener {
            it.visibility = View.GONE
            findViewById<View>(R.id.iv_tip).visibility = View.GONE
            findViewById<View>(R.id.c_loading).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_tip).apply {
                text = getString(R.string.cc_loading)
                visibility = View.VISIBLE
            }
            mPresenter.requestWorkRandom()
        }
        findViewById<View>(R.id.iv_to_top).setOnClickListener {
            // Expands the app bar and hides the button before jumping to the first item.
            findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)
            fixToTopState(false)
            mRv!!.scrollToPosition(0)
        }
        // iv_refresh spins until requestWorkRandomSuccess cancels its animation; while it spins,
        // further taps return early, so no second request starts.
        findViewById<View>(R.id.ll_change).setOnClickListener {
            val view = findViewById<View>(R.id.iv_refresh)
            if (view.animationRunning()) return@setOnClickListener
            // Stops just short of a full turn, so the repeating cycle does not show the same angle
            // twice at the seam.
            val rotate = RotateAnimation(0f, 359.9f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                .apply {
                    duration = 800
                    repeatCount = Animation.INFINITE
                }
            view.startAnimation(rotate)
            mPresenter.requestWorkRandom()
        }

        ViewUtil.setShadowState(findViewById(R.id.appBar), findViewById(R.id.iv_shadow))
        mRv!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Scroll events with no vertical movement change nothing.
                if (abs(dy) == 0) return
                // Shown only when scrolling up past one screen height: with a 2000 px screen,
                // offset 2500 and dy -10 it shows, and any downward scroll hides it.
                val isShow =
                    dy < 0 && recyclerView.computeVerticalScrollOffset() > ScreenUtils.getScreenHeight()
                fixToTopState(isShow)
                // Posted on every vertical scroll; the payload is true when scrolling up.
                RxBus.RxBusHelper.create()
                    .post(RxBusEvent(EventConstant.MSG_MAIN_MENU_STATE, dy < 0))
            }
        })
    }

    override fun onInitView() {
        super.onInitView()
        // Recording the orientation here makes the first onResume call to fixConfiguration a
        // no-op.
        mOrientation = resources.configuration.orientation
        val spanCount = getSpanCount()
        initRecycler(spanCount, getItemWidth(spanCount))
        fixTipLocation()
        fixToTopButton()
    }

    /**
     * 修正提示位置居中偏上位置
     */
    private fun fixTipLocation() {
        val llTip = findViewById<View>(R.id.ll_tip)
        // Deferred with post so the change runs after the view has been laid out.
        llTip.post {
            (llTip.layoutParams as ViewGroup.MarginLayoutParams).apply {
                // For example, a 1800 px screen gives a 200 px top margin on a phone and 360 px on
                // a pad.
                topMargin = ScreenUtils.getScreenHeight() / if (ScreenUtils.isPad()) 5 else 9
                llTip.layoutParams = this
            }
        }
    }

    /**
     * 修正回到顶部按钮位置
     */
    private fun fixToTopButton() {
        val view = findViewById<View>(R.id.iv_to_top)
        (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // Keeps the button an action-bar height plus 20 dp above the bottom.
            bottomMargin =
                getActionBarHeight(view.context) + ScreenUtils.dip2px(20f).toInt()
            view.layoutParams = this
        }
    }

    private fun getItemWidth(spanCount: Int): Int {
        val cardLayoutConfig = resources
        val outSidePadding =
            cardLayoutConfig.getDimensionPixelOffset(R.dimen.cc_card_item_space) * 2
        // Screen width less the spacing on both sides, shared evenly: (1080 - 2 × 16) / 3 = 349
        // px.
        return (ScreenUtils.getScreenWidth() - outSidePadding) / spanCount
    }

    private fun getSpanCount(): Int {
        val width = ScreenUtils.getScreenWidth()
        val cardLayoutConfig = resources
        val outSidePadding =
            cardLayoutConfig.getDimensionPixelOffset(R.dimen.cc_card_item_space)
        val minItemWidth = ResConstant.ITEM_CARD_MIN_WIDTH
        val maxCardCount = getMaxCardCount(resources.configuration.orientation)
        // The float ratio is clamped: (1080 - 32) / 300 = 3.49 gives 3 columns. Above maxCardCount
        // it becomes maxCardCount, and below 2 it becomes 2. The maximum is checked first, so a
        // maxCardCount under 2 wins.
        val spanCount =
            (width - outSidePadding * 2) / minItemWidth.toFloat()
        return when {
            spanCount > maxCardCount -> {
                maxCardCount
            }
            spanCount < 2 -> {
                2
            }
            else -> {
                spanCount.toInt()
            }
        }
    }

    override fun onLazyData() {
        super.onLazyData()
        // The tip area is visible before the first response arrives.
        findViewById<View>(R.id.ll_tip).visibility = View.VISIBLE
        mPresenter.requestWorkRandom()
    }

    override fun requestWorkRandomSuccess(result: Boolean, refresh: Boolean, repCode: Int) {
        // Runs after every request, success or failure, so it always ends the pull-to-refresh and
        // the change-button spin.
        mSrl?.finishRefresh()
        findViewById<View>(R.id.iv_refresh)?.let { it.animation?.cancel() }
        val isDataEmpty = mPresenter.randomWorks.isEmpty()
        findViewById<View>(R.id.c_loading).visibility = View.GONE
        // Exactly one of the tip area and the content card is visible, chosen by whether the list
        // is empty.
        findViewById<View>(R.id.ll_tip).visibility = if (isDataEmpty) View.VISIBLE else View.GONE
        findViewById<View>(R.id.cd_layout).visibility =
            if (!isDataEmpty) View.VISIBLE else View.GONE
        if (result) {
            // The list fades out, the adapter is notified when the fade ends, and it then fades
            // back in.
            recyclerAlphaAnimation {
                mAdapterNew!!.notifyDataSetChanged()
            }
            findViewById<View>(R.id.tv_btn).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tv_tip).apply {
                visibility = if (isDataEmpty) View.VISIBLE else View.GONE
                if (isDataEmpty) {
                    text = getString(R.string.cc_no_post)
                }
            }
            if (isDataEmpty) {
                findViewById<AppCompatImageView>(R.id.iv_tip).apply {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.img_no_post)
                }
            }
        } else {
            // A failure with items already present changes nothing more, so the old items stay on
            // screen. Code -2 selects the no-network text instead of the generic failure text.
            if (isDataEmpty) {
                findViewById<View>(R.id.tv_btn).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_tip).apply {
                    visibility = View.VISIBLE
                    text = getString(
                        if (repCode == -2)
                            R.string.cc_not_net
                        else
                            R.string.cc_request_data_fail
                    )
                }
                findViewById<AppCompatImageView>(R.id.iv_tip).apply {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.ic_request_fail)
                }
            }
        }
    }

    /**
     * Fades the list out over 180 ms, runs exitEnd when the fade ends, then plays the enter
     * animation. Without a RecyclerView, exitEnd is never called.
     */
    private fun recyclerAlphaAnimation(exitEnd: () -> Unit) {
        val recyclerView = mRv ?: return
        val loadAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.alpha_exit_anim)
            .apply {
                duration = 180
                setAnimationListener(object : AnimationListenerImp {
                    override fun onAnimationEnd(animation: Animation?) {
                        super.onAnimationEnd(animation)
                        exitEnd()
                        recyclerView.startAnimation(
                            AnimationUtils.loadAnimation(
                                context!!,
                                R.anim.alpha_enter_anim
                            )
                        )
                    }
                })
            }
        recyclerView.startAnimation(loadAnimation)
    }

    override fun onResume() {
        super.onResume()
        // Rechecks the orientation on every resume; the guard in fixConfiguration skips the
        // rebuild when it has not changed.
        fixConfiguration(resources.configuration.orientation)
    }

    private fun initRecycler(spanCount: Int, itemWidth: Int) {
        // Each holder created by this adapter keeps the itemWidth passed here.
        mAdapterNew =
            object : BaseAdapter2<RandomWorkBean>(mPresenter.randomWorks) {
                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): VHolder<RandomWorkBean> {
                    return RandomHolder(
                        itemWidth, OnItemClickListener { t, position ->
                            activity?.let { it -> VideoShow.openVideo(it, t.pid, t.imageId) }
                        }, parent, R.layout.item_work_random
                    )
                }
            }
        mRv!!.adapter = mAdapterNew
        mRv!!.layoutManager = GridLayoutManager(context, spanCount, RecyclerView.VERTICAL, false)
    }

    /**
     * Sizes each card once, when the holder is created, and binds one work per dispatchData call.
     */
    inner class RandomHolder(
        itemWidth: Int,
        private val onItemClickListener: OnItemClickListener<RandomWorkBean>,
        group: ViewGroup, layoutId: Int
    ) : BaseAdapter2.VHolder<RandomWorkBean>(
        group,
        layoutId
    ) {
        private val cardView: CardView = itemView.findViewById(R.id.cardView)
        private val iv_img: AppCompatImageView = itemView.findViewById(R.id.iv_img)
        private val iv_head: AppCompatImageView = itemView.findViewById(R.id.iv_head)
        private val tv_name: AppCompatTextView = itemView.findViewById(R.id.tv_name)

        init {
            val cardLayoutParams =
                cardView.layoutParams as RelativeLayout.LayoutParams
            val ivLayoutParams =
                iv_img.layoutParams
            // The image fills the card less its side margins: itemWidth 349 with 8 px margins
            // gives 333 px wide and 333 × ITEM_SCALE high.
            ivLayoutParams.width = itemWidth - cardLayoutParams.leftMargin -
                cardLayoutParams.rightMargin
            ivLayoutParams.height = (ivLayoutParams.width * ResConstant.ITEM_SCALE).toInt()
            iv_img.layoutParams = ivLayoutParams

            val ivHeadLayoutParams = iv_head.layoutParams
            // A square avatar of 28 dp on a pad and 24 dp otherwise.
            ivHeadLayoutParams.width =
                ScreenUtils.dip2px(if (ScreenUtils.isPad()) 28f else 24f).toInt()
            ivHeadLayoutParams.height = ivHeadLayoutParams.width
            iv_head.layoutParams = ivHeadLayoutParams
        }

        /**
         * Loads the work image by imageId with a preview placeholder and a round avatar from uid.
         * The click listener is reset on each bind and reads adapterPosition at click time.
         */
        override fun dispatchData(t: RandomWorkBean) {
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
                R.drawable.ic_head_small
            )
            tv_name.text = t.name
            itemView.setOnClickListener {
                onItemClickListener.onClick(t, adapterPosition)
            }
        }
    }

    /**
     * Animates the back-to-top button in or out. The view tag holds the last requested state, with
     * no tag read as hidden, so repeated requests for the same state return at once.
     */
    private fun fixToTopState(isShow: Boolean) {
        val view = findViewById<View>(R.id.iv_to_top)
        val isShown = view.tag as? Boolean ?: false
        LogUtils.err("fixToTopState", isShow, isShown)
        if (isShow == isShown) return
        val isRun = view.animationRunning()
        view.tag = isShow
        // A running animation also qualifies, so a hide in progress can be reversed into a show.
        // Both animations last 250 ms, scaling from the centre while rotating through 180 degrees.
        if (isShow && (isRun || view.visibility == View.GONE)) {
            view.visibility = View.VISIBLE
            AnimationSet(true).apply {
                interpolator = DecelerateInterpolator()
                duration = 250
                addAnimation(
                    ScaleAnimation(
                        0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f
                    )
                )
                addAnimation(
                    RotateAnimation(
                        -180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f
                    )
                )
            }.also {
                view.startAnimation(it)
            }
        } else if (!isShow && (isRun || view.visibility == View.VISIBLE)) {
            AnimationSet(true).apply {
                interpolator = AccelerateDecelerateInterpolator()
                duration = 250
                setAnimationListener(object : AnimationListenerImp {
                    override fun onAnimationEnd(animation: Animation?) {
                        super.onAnimationEnd(animation)
                        // Hidden only after the shrink finishes, so the button stays visible while
                        // it animates.
                        view.visibility = View.GONE
                    }
                })
                addAnimation(
                    ScaleAnimation(
                        1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f
                    )
                )
                addAnimation(
                    RotateAnimation(
                        0f, -180f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f
                    )
                )
            }.also {
                view.startAnimation(it)
            }
        }
    }
}
