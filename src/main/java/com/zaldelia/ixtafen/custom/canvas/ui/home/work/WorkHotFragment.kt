/*
 * Shows a refreshable grid with a title row, a horizontal strip of users, a second title row, and
 * then a mix of work cards and native ads. Data flows from WorkHotPresenter: onLazyData asks for
 * an ad and cached data, and then requestWorkHotSuccess or requestCacheFail switch between the
 * list, a loading state and a tip. Pull-to-refresh and the retry button also call requestWorkHot.
 * Layout depends on orientation, so the grid and HotAdapter are rebuilt through initRecycler
 * whenever fixConfiguration sees a new orientation. Scrolling drives the shadow, an animated
 * back-to-top button and a menu-state event on RxBus.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.work

import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtafen.nativead.NativeAd
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.sdkX
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.adapter.BaseAdapter2
import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.ixtafen.custom.canvas.config.ResConstant
import com.zaldelia.ixtafen.custom.canvas.model.HotUserBean
import com.zaldelia.ixtafen.custom.canvas.model.HotWorkBean
import com.zaldelia.ixtafen.custom.canvas.ui.mine.HideTipOnEndListener
import com.zaldelia.ixtafen.custom.canvas.ui.personal.HomePageActivity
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlin.math.abs

/**
 * Fragment that implements the view callbacks WorkHotPresenter calls once a cache or network
 * request ends.
 */
class WorkHotFragment : RxBaseFragment<WorkHotPresenter>(), WorkHotViewImpl {
    /**
     * Replaced on every initRecycler call, so it must be read again after a rebuild rather than
     * held elsewhere.
     */
    private var mAdapterHot: HotAdapter? = null

    /**
     * Resolved lazily on first use, once the view hierarchy exists.
     */
    private val mSrl by lazy {
        findViewById<SmartRefreshLayout>(R.id.srl)
    }
    /**
     * Set in onFindView; the listener and recycler setup dereference it with !!, so they must run
     * after onFindView.
     */
    private var mRv: RecyclerView? = null
    /**
     * Orientation the grid was last built for; fixConfiguration compares against it to avoid
     * rebuilding when nothing changed.
     */
    private var mOrientation: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.fgm_work_hot
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        fixConfiguration(newConfig.orientation)
    }

    override fun onFindView() {
        super.onFindView()
        mRv = findViewById<View>(R.id.rv_hot) as RecyclerView
    }

    override fun onInitListener() {
        super.onInitListener()
        mSrl?.setOnRefreshListener {
            mPresenter.requestWorkHot()
        }

        // Hides the button through its animation and jumps straight to the top without a smooth
        // scroll.
        findViewById<View>(R.id.iv_to_top).setOnClickListener {
            fixToTopState(false)
            mRv!!.scrollToPosition(0)
        }
        // Retry button: swaps the error tip for a loading indicator and text before starting a new
        // request.
        findViewById<View>(R.id.tv_btn).setOnClickListener {
            it.visibility = View.GONE
            findViewById<View>(R.id.iv_tip).visibility = View.GONE
            findViewById<View>(R.id.c_loading).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_tip).apply {
                text = getString(R.string.cc_loading)
                visibility = View.VISIBLE
            }
            mPresenter.requestWorkHot()
        }
        mRv!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // The shadow shows whenever the list is scrolled at all from the top, on every
                // scroll event.
                findViewById<View>(R.id.iv_shadow).visibility =
                    if (recyclerView.computeVerticalScrollOffset() > 0) View.VISIBLE else View.GONE


                // Calls with no vertical movement leave the button and menu state unchanged.
                if (abs(dy) == 0) {
                    return
                }
                // The button appears only while scrolling up after passing one screen height. For
                // example, with a 2000 px screen and a 2500 px offset, dy = -30 shows it and dy =
                // 30 hides it.
                val visible = dy < 0 && recyclerView.computeVerticalScrollOffset() > ScreenUtils.getScreenHeight()

                fixToTopState(visible)
                // Broadcasts true while scrolling up and false while scrolling down.
                RxBus.RxBusHelper.create().post(RxBusEvent(EventConstant.MSG_MAIN_MENU_STATE, dy < 0))
            }
        })
        // Added in onInitListener and not in initRecycler, so rebuilding the grid does not stack
        // more decorations.
        mRv!!.addItemDecoration(HotItemDecoration())
    }

    override fun onInitView() {
        super.onInitView()

        // Stored before initRecycler so that a later fixConfiguration call only rebuilds on a real
        // orientation change.
        mOrientation = resources.configuration.orientation
        val spanCount = getSpanCount()
        initRecycler(spanCount, getItemWidth(spanCount))
        fixTipLocation()
        fixToTopButton()
    }

    override fun onLazyData() {
        super.onLazyData()
        // The ad request is made before the cached list is loaded.
        mPresenter.requestAd(requireContext())
        mPresenter.requestCache()
    }

    override fun onResume() {
        super.onResume()
        // Catches an orientation change that onConfigurationChanged did not report while the
        // fragment was away.
        fixConfiguration(resources.configuration.orientation)
    }

    private fun fixConfiguration(curOrientation: Int) {
        if (mOrientation != curOrientation) {
            mOrientation = curOrientation
            // Without a presenter, the new orientation is recorded but the grid is not rebuilt,
            // because initRecycler reads the presenter's lists.
            if (mPresenter == null) {
                return
            }
            val spanCount = getSpanCount()
            initRecycler(spanCount, getItemWidth(spanCount))
            // Notifies the adapter that initRecycler just created and attached.
            mAdapterHot!!.notifyDataSetChanged()
            fixTipLocation()
        }
    }

    private fun fixTipLocation() {
        val view = findViewById<View>(R.id.ll_tip)
        // Posted so that the layout params exist and the change is applied after the current
        // layout pass.
        view.post {
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            // Places the tip a fraction of the screen height from the top: one fifth on a pad, one
            // ninth otherwise. For example, 2000 px / 9 gives 222 px.
            params.topMargin = ScreenUtils.getScreenHeight() / if (ScreenUtils.isPad()) 5 else 9
            view.layoutParams = params
        }
    }

    private fun fixToTopButton() {
        val view = findViewById<View>(R.id.iv_to_top)
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        // Lifts the button above an action-bar-sized area plus a 20 dp gap.
        params.bottomMargin =
            getActionBarHeight(view.context) + ScreenUtils.dip2px(20f).toInt()
        view.layoutParams = params
    }

    /**
     * The view tag holds the last requested state, with a missing tag counting as hidden. This
     * turns repeated calls from every scroll event into no-ops.
     */
    private fun fixToTopState(visible: Boolean) {
        val view = findViewById<View>(R.id.iv_to_top)
        if (visible == view.tag as? Boolean ?: false) {
            return
        }
        // Read before the tag changes, so that a show or hide animation still running can be
        // reversed right away.
        val animationRunning = view.animationRunning()
        view.tag = visible
        // Shows with a grow from zero size plus a half turn back to upright over 250 ms. A view
        // that is already fully visible with no animation running is left alone.
        if (visible && (animationRunning || view.visibility == View.GONE)) {
            view.visibility = View.VISIBLE

            val set = AnimationSet(true)
            set.interpolator = DecelerateInterpolator()
            set.duration = 250L
            set.addAnimation(
                ScaleAnimation(
                    0f, 1f,
                    0f, 1f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f
                )
            )
            set.addAnimation(
                RotateAnimation(
                    -180f,
                    0f,
                    RotateAnimation.RELATIVE_TO_SELF,
                    0.5f,
                    RotateAnimation.RELATIVE_TO_SELF,
                    0.5f
                )
            )
            view.startAnimation(set)
        } else if (!visible && (animationRunning || view.visibility == View.VISIBLE)) {
            val hideSet = AnimationSet(true)
            hideSet.interpolator = AccelerateDecelerateInterpolator()
            hideSet.duration = 250L
            hideSet.setAnimationListener(HideTipOnEndListener(view))
            hideSet.addAnimation(
                ScaleAnimation(
                    1f, 0f,
                    1f, 0f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f
                )
            )
            hideSet.addAnimation(
                RotateAnimation(
                    0f,
                    -180f,
                    RotateAnimation.RELATIVE_TO_SELF,
                    0.5f,
                    RotateAnimation.RELATIVE_TO_SELF,
                    0.5f
                )
            )
            view.startAnimation(hideSet)
        }
    }

    /**
     * Splits the width left after two side spaces evenly over the columns, using integer division.
     * For example, (1080 - 2 × 20) / 3 = 346 px.
     */
    private fun getItemWidth(spanCount: Int): Int {
        return (ScreenUtils.getScreenWidth() - resources.getDimensionPixelOffset(R.dimen.cc_card_item_space) * 2) / spanCount
    }

    /**
     * Divides the usable width by the minimum card width, then clamps the result. The maximum is
     * checked first, so a maximum below 2 wins over the floor of 2. For example, 1040 px / 300
     * gives 3.47, which becomes 3 when the orientation's maximum is at least 3.
     */
    private fun getSpanCount(): Int {
        val screenWidth = ScreenUtils.getScreenWidth()
        val space = resources.getDimensionPixelOffset(R.dimen.cc_card_item_space)
        val itemCardMinWidth = ResConstant.ITEM_CARD_MIN_WIDTH
        val maxCount = getMaxCardCount(resources.configuration.orientation)
        val value = (screenWidth - space * 2) / itemCardMinWidth
        return when {
            value > maxCount -> {
                maxCount
            }
            value < 2f -> {
                2
            }
            else -> {
                value.toInt()
            }
        }
    }

    private fun initRecycler(spanCount: Int, itemWidth: Int) {
        // Width for each item in the user strip: a fixed 156 dp on a pad. On other devices it is a
        // third of the screen width, but never less than 100 dp.
        val dp: Int = if (ScreenUtils.isPad()) {
            ScreenUtils.dip2px(156f).toInt()
        } else {
            var value = (ScreenUtils.getScreenWidth() / 3f)
            val min = ScreenUtils.dip2px(100f)
            if (value < min) {
                value = min
            }
            value.toInt()
        }

        // The adapter is given the presenter's user and list collections directly, so a
        // notifyDataSetChanged after the presenter updates them redraws the new data.
        mAdapterHot = HotAdapter(mPresenter.hotUsers, mPresenter.listData, dp, itemWidth, object : OnHotItemListener {
            override fun onClickUser(t: HotUserBean) {
                HomePageActivity.open(context!!, t.uid)
            }

            override fun onClickWork(t: HotWorkBean) {
                activity?.run {
                    VideoShow.openVideo(this, t.pid, t.imageId)
                }
            }

            override fun onClickAd(bean: NativeAd): NativeAd {
                // The tracking event is sent before the presenter handles the click, and whatever
                // ad object the presenter returns replaces the one that was bound.
                sdkX.trackEvent(EventEndPoint.ADJUST, "80ji4f", null)
                return mPresenter.clickAd(context!!, bean)
            }
        })

        val manager = GridLayoutManager(context, spanCount, GridLayoutManager.VERTICAL, false)
        // A new layout manager is built each time, so the column count and span lookup always
        // match the given spanCount.
        manager.spanSizeLookup = HotSpanSizeLookup(spanCount)
        mRv!!.layoutManager = manager
        mRv!!.adapter = mAdapterHot
    }

    override fun requestWorkHotSuccess(result: Boolean, refresh: Boolean, repCode: Int) {
        // Called for both refresh and first load; it ends the pull-to-refresh animation in either
        // case.
        mSrl?.finishRefresh()

        // Empty only when there are neither works nor users; the tip container and the list are
        // shown in exact opposition based on this.
        val empty = mPresenter.hotWorks.isEmpty() && mPresenter.hotUsers.isEmpty()

        findViewById<View>(R.id.c_loading).visibility = View.GONE
        findViewById<View>(R.id.ll_tip).visibility = if (empty) View.VISIBLE else View.GONE
        mRv?.visibility = if (empty) View.GONE else View.VISIBLE

        // On success, the "no post" text and image appear only for an empty result, and the retry
        // button is hidden either way.
        if (result) {
            mAdapterHot!!.notifyDataSetChanged()

            findViewById<View>(R.id.tv_btn).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tv_tip).apply {
                visibility = if (empty) View.VISIBLE else View.GONE
                if (empty) {
                    text = getString(R.string.cc_no_post)
                }
            }

            if (empty) {
                findViewById<AppCompatImageView>(R.id.iv_tip).apply {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.img_no_post)
                }
            }
        } else if (empty) {
            findViewById<View>(R.id.tv_btn).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_tip).apply {
                visibility = View.VISIBLE
                text =
                    getString(if (repCode == -2) R.string.cc_not_net else R.string.cc_request_data_fail)
            }

            findViewById<AppCompatImageView>(R.id.iv_tip).apply {
                visibility = View.VISIBLE
                setImageResource(R.drawable.ic_request_fail)
            }
        }
    }

    /**
     * With no cache, the tip area stays visible while the network request runs.
     */
    override fun requestCacheFail() {
        findViewById<View>(R.id.ll_tip).visibility = View.VISIBLE
        mPresenter.requestWorkHot()
    }

    override fun createPresenter() = WorkHotPresenter()

    /**
     * Click callbacks for the adapter's rows; onClickAd returns the ad object the row should show
     * from then on.
     */
    interface OnHotItemListener {
        fun onClickUser(t: HotUserBean)

        fun onClickWork(t: HotWorkBean)

        fun onClickAd(bean: NativeAd): NativeAd
    }

    /**
     * Row layout: positions 0 and 2 are titles, 1 is the user strip, and position n ≥ 3 shows
     * works[n - 3].
     */
    inner class HotAdapter(
        private val users: List<HotUserBean>,
        private val works: List<HotBean>,
        private val userItemWidth: Int,
        private val workItemWidth: Int,
        private val mListener: OnHotItemListener
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var TYPE_USER_RECYCLER = 0//用户,横向列表
        private val TYPE_WORK_TITLE = 1//作品列表标题
        private val TYPE_WORK_LIST = 2//作品列表
        private val TYPE_AD_LIST = 3//广告
        override fun getItemCount(): Int {
            // The three fixed rows exist only when there are works, so users alone produce an
            // empty list. For example, 5 works give 8 rows.
            return if (works.isNotEmpty()) works.size + 3 else 0
        }

        override fun getItemViewType(position: Int): Int {
            return when (position) {
                0, 2 -> {
                    TYPE_WORK_TITLE
                }
                1 -> {
                    TYPE_USER_RECYCLER
                }
                else -> {
                    // A work row is used when the entry's type is 1; any other type is rendered as
                    // a native ad.
                    if (works[position - 3].type == 1) TYPE_WORK_LIST else TYPE_AD_LIST
                }
            }
        }

        /**
         * A whole grid row that hosts its own horizontal RecyclerView of users. The user list and
         * width are fixed when the holder is created.
         */
        inner class UserRecyclerHolder(itemWidth: Int, users: List<HotUserBean>, val mListener: OnHotItemListener, context: Context, viewGroup: ViewGroup) :
            RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_hot_user_recyclerview, viewGroup, false)) {
            private var mAdapterHotUser: BaseAdapter2<HotUserBean>? = null
            val rv: RecyclerView = itemView.findViewById(R.id.rv_user)

            init {
                mAdapterHotUser = UserHotAdapter(users, this, itemWidth)
                rv.adapter = mAdapterHotUser
                rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                rv.addItemDecoration(UserItemDecoration(context))
            }

            inner class UserHolder(
                    itemWidth: Int,
                    private val onItemClickListener: OnHotItemListener,
                    group: ViewGroup,
                    i: Int
            ) : BaseAdapter2.VHolder<HotUserBean>(group, i) {
                private val iv_head: AppCompatImageView = itemView.findViewById(R.id.iv_head)
                private val tv_name: AppCompatTextView = itemView.findViewById(R.id.tv_name)

                /**
                 * Rebinding also replaces the click listener, so a recycled row always opens the
                 * user it currently shows.
                 */
                override fun dispatchData(t: HotUserBean) {
                    GlideAppUtil.loadCircle(iv_head.context, getUserHeadGlideUrl(t.uid), iv_head, null, R.drawable.ic_head_small)
                    tv_name.text = t.name
                    itemView.setOnClickListener {
                        onItemClickListener.onClickUser(t)
                    }
                }
            }

        }

        inner class HotHolder(
                itemWidth: Int,
                private val onItemClickListener: OnHotItemListener,
                group: ViewGroup,
                i: Int
        ) : BaseAdapter2.VHolder<HotWorkBean>(group, i) {
            private val cardView: CardView = itemView.findViewById(R.id.cardView)
            private val iv_img: AppCompatImageView = itemView.findViewById(R.id.iv_img)
            private val iv_head: AppCompatImageView = itemView.findViewById(R.id.iv_head)
            private val tv_name: AppCompatTextView = itemView.findViewById(R.id.tv_name)

            /**
             * Sized once per holder: the image fills the column width minus the card's side
             * margins, and its height follows ITEM_SCALE. The avatar is a 28 dp square on a pad
             * and 24 dp elsewhere.
             */
            init {
                val params = cardView.layoutParams as RelativeLayout.LayoutParams
                val imgParams = iv_img.layoutParams
                imgParams.width = itemWidth - params.leftMargin - params.rightMargin
                imgParams.height = (imgParams.width * ResConstant.ITEM_SCALE).toInt()
                iv_img.layoutParams = imgParams
                val headParams = iv_head.layoutParams
                headParams.width = ScreenUtils.dip2px(if (ScreenUtils.isPad()) 28f else 24f).toInt()
                headParams.height = headParams.width
                iv_head.layoutParams = headParams
            }

            override fun dispatchData(t: HotWorkBean) {
                GlideAppUtil.loadPidImage(iv_img.context, t.imageId, R.drawable.img_preview_work, iv_img, 0F)
                GlideAppUtil.loadCircle(iv_head.context, getUserHeadGlideUrl(t.uid), iv_head, null, R.drawable.ic_head_small)
                tv_name.text = t.name
                itemView.setOnClickListener {
                    onItemClickListener.onClickWork(t)
                }
            }
        }

        inner class HolderNativeAd(
                itemWidth: Int,
                private val onItemAdListener: OnHotItemListener,
                group: ViewGroup,
                i: Int
        ) : BaseAdapter2.VHolder<HotBean>(group, i) {
            private val cardView: CardView = itemView.findViewById(R.id.cardView)
            private val iv_img: AppCompatImageView = itemView.findViewById(R.id.iv_img)
            private val iv_head: AppCompatImageView = itemView.findViewById(R.id.iv_head)
            private val tv_name: AppCompatTextView = itemView.findViewById(R.id.tv_name)

            /**
             * Uses the same sizing as HotHolder, so ads line up with work cards in the grid.
             */
            init {
                val params = cardView.layoutParams as RelativeLayout.LayoutParams
                val imgParams = iv_img.layoutParams
                imgParams.width = itemWidth - params.leftMargin - params.rightMargin
                imgParams.height = (imgParams.width * ResConstant.ITEM_SCALE).toInt()
                iv_img.layoutParams = imgParams
                val headParams = iv_head.layoutParams
                headParams.width = ScreenUtils.dip2px(if (ScreenUtils.isPad()) 28f else 24f).toInt()
                headParams.height = headParams.width
                iv_head.layoutParams = headParams
            }

            /**
             * Expects the entry's bean to be a NativeAd. Only the image and name are bound, and
             * the avatar view keeps its layout default.
             */
            override fun dispatchData(t: HotBean) {
                val ad = t.bean as NativeAd
                GlideAppUtil.load(
                        iv_img.context,
                        ad.imageUrl,
                        R.drawable.img_preview_work,
                        iv_img,
                        0F
                )
                tv_name.text = ad.name
                itemView.setOnClickListener {

                    // Stores the ad returned by the listener back into the list entry, then
                    // rebinds this position so the row shows it.
                    t.bean = onItemAdListener.onClickAd(ad)
                    notifyItemChanged(adapterPosition)
                }

            }

        }

        inner class TitleHolder(context: Context, viewGroup: ViewGroup) :
            RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_title, viewGroup, false)) {
            val tvTitle: AppCompatTextView = itemView.findViewById(R.id.tv_title)

            /**
             * The top and bottom margins vary by caller, while the left margin is always 22 dp.
             */
            fun setMargin(top: Int, bottom: Int) {
                val params = tvTitle.layoutParams as ViewGroup.MarginLayoutParams
                params.topMargin = top
                params.bottomMargin = bottom
                params.leftMargin = ScreenUtils.dip2px(22f).toInt()
                tvTitle.layoutParams = params
            }

        }

        /**
         * Position 1 keeps the user list it got when UserRecyclerHolder was created, and is told
         * that the users may have changed.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is UserRecyclerHolder -> holder.rv.adapter?.notifyDataSetChanged()
                is HotHolder -> {
                    // Subtracts the three fixed rows to get the index into works.
                    holder.dispatchData(works[position - 3].bean as HotWorkBean)
                }
                is HolderNativeAd -> {
                    holder.dispatchData(works[position - 3])
                }
                is TitleHolder -> {
                    // Position 0 gets the hot-user title and a 20 dp top gap; position 2 gets the
                    // hot-work title and 10 dp. Both get a 15 dp bottom gap.
                    holder.tvTitle.text = context?.getString(if (position == 0) R.string.cc_discover_hot_user else R.string.cc_discover_hot_work)
                    holder.setMargin(
                        ScreenUtils.dip2px(if (position == 0) 20f else 10f).toInt(),
                        ScreenUtils.dip2px(15f).toInt()
                    )
                }
            }
        }

        /**
         * TYPE_WORK_LIST falls into the else branch together with any unknown type.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            when (viewType) {
                TYPE_USER_RECYCLER -> {
                    UserRecyclerHolder(userItemWidth,users, mListener, parent.context, parent)
                }
                TYPE_WORK_TITLE -> {
                    TitleHolder(parent.context, parent)
                }
                TYPE_AD_LIST -> HolderNativeAd(workItemWidth, mListener, parent, R.layout.ad_home_hot)
                else -> {
                    HotHolder(workItemWidth, mListener, parent, R.layout.item_work_hot)
                }
            }
    }
}
