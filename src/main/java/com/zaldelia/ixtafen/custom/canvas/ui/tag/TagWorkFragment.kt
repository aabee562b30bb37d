/*
 * Shows a scrolling grid of works for one tag, in either "new" or "hot" mode, and leaves data
 * loading to TagWorkPresenter, whose list the adapter shows directly. onInitView reads the
 * arguments, sets up the presenter and builds the grid. onLazyData then asks for cached data, and
 * if the cache fails a network request follows. Every result comes back through
 * requestTagWorkSuccess, which settles the refresh layout and the empty or error tip. The column
 * count and card width are rebuilt from the screen width when the orientation changes, and a
 * scroll listener drives a shadow and an animated back-to-top button.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.tag

import android.content.res.Configuration
import android.os.Bundle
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.adapter.BaseAdapter2
import com.zaldelia.ixtafen.custom.canvas.common.adapter.OnItemClickListener
import com.zaldelia.ixtafen.custom.canvas.config.ResConstant
import com.zaldelia.ixtafen.custom.canvas.model.TagWorkBean
import com.zaldelia.ixtafen.custom.canvas.ui.video.VideoShow
import com.zaldelia.ixtafen.custom.canvas.util.GlideAppUtil
import com.zaldelia.ixtafen.custom.canvas.util.animationRunning
import com.zaldelia.ixtafen.custom.canvas.util.getMaxCardCount
import com.zaldelia.ixtafen.custom.canvas.util.getUserHeadGlideUrl
import com.zaldelia.rxlife.ui.RxBaseFragment
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.imp.AnimationListenerImp
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import kotlin.math.abs

class TagWorkFragment : RxBaseFragment<TagWorkPresenter>(), TagWorkViewImpl {

    companion object {
        const val TAG_TYPE_NEW = "new"
        const val TAG_TYPE_HOT = "hot"

        /**
         * Stores both values under the keys "type" and "tagId", which onInitView reads back. Any
         * type other than TAG_TYPE_NEW acts like hot mode there.
         */
        fun getTagWorkFragment(tagId: String, type: String): TagWorkFragment {
            val fragment = TagWorkFragment()
            val bundle = Bundle()
            bundle.putString("type", type)
            bundle.putString("tagId", tagId)
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * Set in onInitView, and true only for TAG_TYPE_NEW. It decides whether a load-more listener
     * is attached and whether load-more state is updated after each result.
     */
    private var hasMore = false
    private val mSrl by lazy {
        findViewById<SmartRefreshLayout>(R.id.srl)
    }
    private val mRv by lazy {
        findViewById<RecyclerView>(R.id.rv)
    }

    private var mAdapter: BaseAdapter2<TagWorkBean>? = null
    /**
     * Last orientation seen. fixConfiguration compares against it so the grid is rebuilt only on a
     * real change.
     */
    private var mOrientation = 0


    override fun getLayoutId() = R.layout.fgm_tag_work


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        fixConfiguration(newConfig.orientation)
    }

    /**
     * The adapter and layout manager are rebuilt here, not just refreshed, because each Holder
     * fixes its image size from itemWidth when it is created.
     */
    private fun fixConfiguration(curOrientation: Int) {
        if (mOrientation != curOrientation) {
            mOrientation = curOrientation
            // The new orientation is already stored, so a change that arrives before the presenter
            // exists is recorded but no grid is built for it.
            if (mPresenter == null) return
            val spanCount = getSpanCount()
            initRecycler(spanCount, getItemWidth(spanCount))
            mAdapter!!.notifyDataSetChanged()
            fixTipLocation()
        }
    }

    /**
     * Runs in post so the view's layout params exist. The top margin is the screen height divided
     * by 5 on a pad or by 9 otherwise, e.g. a 1800 px tall phone gets 200.
     */
    private fun fixTipLocation() {
        val view =  findViewById<View>(R.id.ll_tip)
        view.post {
            val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = ScreenUtils.getScreenHeight() / if (ScreenUtils.isPad()) 5 else 9
            view.layoutParams = layoutParams
        }

    }

    override fun onInitListener() {
        super.onInitListener()
        // Load-more is switched off while a refresh runs. requestTagWorkSuccess switches it back
        // on only if the list is not empty.
        mSrl.setOnRefreshListener {
            mSrl.setEnableLoadMore(false)
            mPresenter?.requestTagWork()
        }

        // hasMore is read once, at this point. The listener therefore exists only if hasMore was
        // already true when this ran.
        if (hasMore) {
            mSrl.setOnLoadMoreListener {
                mSrl.setEnableRefresh(false)
                mPresenter?.requestTagWork(false)
            }
        }
        // The button is hidden with its animation first, then the list jumps to the top without
        // scrolling through the items.
        findViewById<View>(R.id.iv_to_top).setOnClickListener {
            fixToTopState(false)
            mRv.scrollToPosition(0)
        }
        // The retry button swaps the error UI for a loading state before it asks for the first
        // page again.
        findViewById<View>(R.id.tv_btn).setOnClickListener {
            it.visibility = View.GONE
            findViewById<View>(R.id.iv_tip).visibility = View.GONE
            findViewById<View>(R.id.c_loading).visibility = View.VISIBLE
            (findViewById<View>(R.id.tv_tip) as AppCompatTextView).apply {
                text = getString(R.string.cc_loading)
                visibility = View.VISIBLE
            }
            mPresenter?.requestTagWork()
        }
        // The shadow shows whenever the list is scrolled away from the top. For moves of 10 px or
        // more, the button is shown only when scrolling up past one screen height of offset. With
        // a 1920 px screen and an offset of 2500, dy of -15 shows it and dy of +15 hides it.
        mRv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val shadowView = findViewById<View>(R.id.iv_shadow)
                shadowView.visibility = if (recyclerView.computeVerticalScrollOffset() > 0) View.VISIBLE else View.GONE
                if (abs(dy) < 10) return
                fixToTopState(dy < 0 && recyclerView.computeVerticalScrollOffset() > ScreenUtils.getScreenHeight())
            }
        })
    }

    /**
     * The view's tag holds the last state asked for, with null counting as false, so repeated
     * calls with the same value return at once. Showing scales from 0 to 1 and rotates from -180
     * to 0 over 250 ms. Hiding does the reverse and sets GONE when the animation ends.
     */
    private fun fixToTopState(isShow: Boolean) {
        val btnToTop = findViewById<View>(R.id.iv_to_top)
        if (isShow == (btnToTop.tag as? Boolean ?: false)) {
            return
        }
        val isInAnim = btnToTop.animationRunning()
        btnToTop.tag = isShow
        // A running animation lets the opposite state start at once, even if visibility has not
        // yet changed, so a hide in progress can be turned into a show.
        if (isShow && (isInAnim || btnToTop.visibility == View.GONE)) {
            btnToTop.visibility = View.VISIBLE
            val animSet = AnimationSet(true)
            animSet.interpolator = DecelerateInterpolator()
            animSet.duration = 250L
            val scaleAnim = ScaleAnimation(
                0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            )
            animSet.addAnimation(scaleAnim)
            val rotateAnim = RotateAnimation(
                -180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
            animSet.addAnimation(rotateAnim)
            btnToTop.startAnimation(animSet)
        } else if (!isShow && (isInAnim || btnToTop.visibility == View.VISIBLE)) {
            val animSet = AnimationSet(true)
            animSet.interpolator = AccelerateDecelerateInterpolator()
            animSet.duration = 250L
            animSet.setAnimationListener(object : AnimationListenerImp {
                override fun onAnimationEnd(animation: Animation?) {
                    btnToTop.visibility = View.GONE
                }
            })
            val scaleAnim = ScaleAnimation(
                1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f
            )
            animSet.addAnimation(scaleAnim)
            val rotateAnim = RotateAnimation(
                0f, -180f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
            animSet.addAnimation(rotateAnim)
            btnToTop.startAnimation(animSet)
        }
    }

    

    /**
     * The usable width (screen width minus twice the item spacing) is divided by
     * ITEM_CARD_MIN_WIDTH, then clamped between 2 and getMaxCardCount for the orientation. If
     * about 3.4 minimum widths fit and the maximum is 4, the result is 3. If fewer than two fit,
     * the result is still 2.
     */
    private fun getSpanCount(): Int {
        val screenWidth = ScreenUtils.getScreenWidth()
        val padding = resources.getDimensionPixelOffset(R.dimen.cc_card_item_space) * 2
        val minWidth = ResConstant.ITEM_CARD_MIN_WIDTH
        val maxCount = getMaxCardCount(resources.configuration.orientation)
        val width = (screenWidth - padding) / minWidth
        val spanCount = when {
            width > maxCount -> {
                // 超过最大卡片个数
                maxCount
            }

            width < 2f -> {
                // 至少有2个卡片预览
                2
            }

            else -> {
                width.toInt()
            }
        }
        return spanCount
    }

    /**
     * The same usable width is split evenly across the spans with integer division, so any
     * leftover pixels go unused.
     */
    private fun getItemWidth(spanCount: Int) = (ScreenUtils.getScreenWidth() - resources.getDimensionPixelOffset(R.dimen.cc_card_item_space) * 2) / spanCount


    /**
     * The adapter wraps the presenter's list itself, so notifyDataSetChanged shows whatever the
     * presenter has put in it. If there is no list yet, nothing is built. A click opens the video
     * for the bean's pid and imageId only while the fragment still has an activity.
     */
    private fun initRecycler(spanCount: Int, itemWidth: Int) {

        val list = mPresenter?.list ?: return
        mAdapter = object : BaseAdapter2<TagWorkBean>(list) {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VHolder<TagWorkBean> {
                return Holder(itemWidth, OnItemClickListener<TagWorkBean> { bean, _ ->
                    activity?.let {
                        VideoShow.openVideo(it, bean.pid, bean.imageId, true)
                    }
                }, parent, R.layout.item_tag_work)
            }

        }
        mRv.adapter = mAdapter
        mRv.layoutManager = GridLayoutManager(requireContext(), spanCount, RecyclerView.VERTICAL, false)
    }

    /**
     * A missing type falls back to hot mode. The presenter is set up before initRecycler, because
     * the adapter takes its list from the presenter.
     */
    override fun onInitView() {
        super.onInitView()
        mOrientation = resources.configuration.orientation
        val type = arguments?.getString("type") ?: TAG_TYPE_HOT
        val tagId = arguments?.getString("tagId") ?: ""
        hasMore = type == TAG_TYPE_NEW
        mPresenter!!.setTagId(type, tagId)

        val spanCount = getSpanCount()
        initRecycler(spanCount, getItemWidth(spanCount))
        fixTipLocation()
    }

    /**
     * The first data load tries the cache, and requestCacheFail follows with a network request if
     * the cache fails.
     */
    override fun onLazyData() {
        super.onLazyData()
        mPresenter!!.requestCache()
    }

    /**
     * On a cache failure the tip area is shown, then a network request for the first page starts.
     */
    override fun requestCacheFail() {
        findViewById<View>(R.id.ll_tip).visibility = View.VISIBLE
        mPresenter?.requestTagWork()
    }

    /**
     * Called after each request. It always ends refresh and turns refresh back on, since load-more
     * turns it off. On success the grid is updated, and an empty list shows the no-topic text and
     * image. On failure the retry UI appears only if nothing is on screen: repCode -2 picks
     * cc_not_net, and anything else picks the generic failure text.
     */
    override fun requestTagWorkSuccess(result: Boolean, refresh: Boolean, repCode: Int) {
        mSrl.finishRefresh()
        val isEmpty = mPresenter?.list?.isEmpty() ?: true
        if (hasMore) {
            mSrl.finishLoadMore()
            mSrl.setEnableLoadMore(!isEmpty)
        }
        mSrl.setEnableRefresh(true)
        findViewById<View>(R.id.c_loading).visibility = View.GONE
        findViewById<View>(R.id.ll_tip).visibility = if (isEmpty) View.VISIBLE else View.GONE
        if (result) {
            mAdapter!!.notifyDataSetChanged()
            findViewById<View>(R.id.tv_btn).visibility = View.GONE
            (findViewById<View>(R.id.tv_tip) as AppCompatTextView).apply {
                visibility = if (isEmpty) View.VISIBLE else View.GONE
                if (isEmpty) {
                    text = getString(R.string.cc_no_topic)
                }
            }

            if (isEmpty) {
                (findViewById<View>(R.id.iv_tip) as AppCompatImageView).apply {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.img_nowork)
                }
            }
        } else {
            if (isEmpty) {
                findViewById<View>(R.id.tv_btn).visibility = View.VISIBLE
                (findViewById<View>(R.id.tv_tip) as AppCompatTextView).apply {
                    visibility = View.VISIBLE
                    text = getString(if (repCode == -2) R.string.cc_not_net else R.string.cc_request_data_fail)
                }

                (findViewById<View>(R.id.iv_tip) as AppCompatImageView).apply {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.ic_request_fail)
                }
            }
        }
    }


    override fun createPresenter(): TagWorkPresenter {
        return TagWorkPresenter()
    }

    /**
     * The image width is itemWidth minus the card's left and right margins, and its height is that
     * width times ITEM_SCALE. For example, 360 with margins of 8 and 8 gives 344. The avatar is
     * square, 28 dp on a pad and 24 dp otherwise.
     */
    inner class Holder(itemWidth: Int, private val onItemClickListener: OnItemClickListener<TagWorkBean>, group: ViewGroup, i: Int) : BaseAdapter2.VHolder<TagWorkBean>(group, i) {
        private val cardView = itemView.findViewById<CardView>(R.id.cardView)
        private val iv_img = itemView.findViewById<AppCompatImageView>(R.id.iv_img)
        private val iv_head = itemView.findViewById<AppCompatImageView>(R.id.iv_head)
        private val tv_name = itemView.findViewById<AppCompatTextView>(R.id.tv_name)

        init {
            val cardParams = cardView.layoutParams as RelativeLayout.LayoutParams
            val imgParams = iv_img.layoutParams
            imgParams.width = itemWidth - cardParams.leftMargin - cardParams.rightMargin
            imgParams.height = (imgParams.width * ResConstant.ITEM_SCALE).toInt()
            iv_img.layoutParams = imgParams

            val headParams = iv_head.layoutParams
            headParams.width = ScreenUtils.dip2px(if (ScreenUtils.isPad()) 28f else 24f).toInt()
            headParams.height = headParams.width
            iv_head.layoutParams = headParams
        }

        /**
         * The click listener is set again on every bind, so a recycled view reports its current
         * bean and adapter position rather than older ones.
         */
        override fun dispatchData(t: TagWorkBean) {
            GlideAppUtil.loadPidImage(iv_img.context, t.imageId, R.drawable.img_preview_work, iv_img, 0f)
            GlideAppUtil.loadCircle(iv_head.context, getUserHeadGlideUrl(t.uid), iv_head, preload = R.drawable.ic_head_small)
            tv_name.text = t.name
            itemView.setOnClickListener {
                onItemClickListener.onClick(t, adapterPosition)
            }
        }
    }
}
