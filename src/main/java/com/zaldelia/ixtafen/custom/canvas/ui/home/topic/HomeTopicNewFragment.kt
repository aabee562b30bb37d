/*
 * Displays topic cards in a pull-to-refresh list and shows a tip area with an image, text and
 * retry button when there is nothing to show. onInitView builds an adapter over the presenter's
 * topicList and picks a linear or grid layout from the screen width. onConfigurationChanged and
 * onResume rebuild that layout only when the orientation differs from the one stored in
 * mOrientation. Data starts with a cache request in onLazyData; a cache failure triggers a network
 * request. requestHomeTopicNewSuccess ends the refresh state and either redraws the list or shows
 * the empty or failure tip.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.topic

import android.content.res.Configuration
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.adapter.BaseAdapter2
import com.zaldelia.ixtafen.custom.canvas.common.adapter.OnItemClickListener
import com.zaldelia.ixtafen.custom.canvas.config.NetConfig
import com.zaldelia.ixtafen.custom.canvas.config.ResConstant
import com.zaldelia.ixtafen.custom.canvas.model.TopicInfoBean
import com.zaldelia.ixtafen.custom.canvas.ui.home.topic.details.TopicDetailsActivity
import com.zaldelia.ixtafen.custom.canvas.util.GlideAppUtil
import com.zaldelia.ixtafen.custom.canvas.util.getLanguage
import com.zaldelia.ixtafen.custom.canvas.util.getMaxTopicCount
import com.zaldelia.rxlife.ui.RxBaseFragment
import com.zaldelia.utils.ScreenUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.Locale

class HomeTopicNewFragment : RxBaseFragment<HomeTopicNewPresenter>(), HomeTopicNewViewImpl {

    private val mSrl: SmartRefreshLayout? by lazy { findViewById(R.id.srl) as SmartRefreshLayout? }

    private var mRv: RecyclerView? = null

    /**
     * Holds the orientation the layout was last built for; onInitView sets it, so fixConfiguration
     * can tell a real change from a repeat call.
     */
    private var mOrientation = 0
    private var mAdapterNew: BaseAdapter2<TopicInfoBean>? = null

    private fun fixConfiguration(curOrientation: Int) {
        if (mOrientation != curOrientation) {
            mOrientation = curOrientation
            // With no presenter there is no topic list to bind, so the rebuild is skipped, though
            // mOrientation has already taken the new value.
            if (mPresenter == null) {
                return
            }
            val spanCount = getSpanCount()

            initRecycler(spanCount, getItemWidth(spanCount))
            mAdapterNew!!.notifyDataSetChanged()

            fixTipLocation()
        }
    }

    private fun fixTipLocation() {
        val view = findViewById<View>(R.id.ll_tip)
        // Posted so the margin is set once the view is attached and its layout params exist.
        view.post {
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            var divider = 5
            if (!ScreenUtils.isPad()) {
                divider = 9
            }
            // Example: a phone 1920 px tall gets a top margin of 1920 / 9 = 213 px; a pad 1600 px
            // tall gets 1600 / 5 = 320 px.
            params.topMargin = ScreenUtils.getScreenHeight() / divider
            view.layoutParams = params
        }
    }

    private fun getItemWidth(spanCount: Int): Int {
        val space = requireContext().resources.getDimensionPixelSize(R.dimen.cc_card_item_space)
        // Example: a 1080 px wide screen with a 16 px space and one column gives (1080 - 32) / 1 =
        // 1048 px per item.
        return (ScreenUtils.getScreenWidth() - space * 2) / spanCount
    }

    /**
     * Phones always get one column. Pads get as many whole minimum-width items as fit in the
     * usable width, capped by the per-orientation maximum. For example, a usable width 2.5 times
     * the minimum gives calcCount 2.5, which becomes 2 columns unless the cap is lower.
     */
    private fun getSpanCount(): Int {
        if (!ScreenUtils.isPad()) {
            return 1
        }
        val space = resources.getDimensionPixelOffset(R.dimen.cc_card_item_space)
        val mWidth = (ScreenUtils.getScreenWidth() - space * 2).toFloat()
        if (mWidth <= ResConstant.ITEM_TOPIC_MIN_WIDTH) {
            return 1
        }

        val maxTopicCount = getMaxTopicCount(resources.configuration.orientation)
        val calcCount = mWidth / ResConstant.ITEM_TOPIC_MIN_WIDTH
        return if (calcCount > maxTopicCount) {
            maxTopicCount
        } else {
            calcCount.toInt()
        }
    }

    private fun initRecycler(spanCount: Int, itemWidth: Int) {
        // The adapter reads the presenter's list directly, so the presenter changes that list and
        // the fragment only has to notify the adapter.
        mAdapterNew = object : BaseAdapter2<TopicInfoBean>(mPresenter.topicList) {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseAdapter2.VHolder<TopicInfoBean> {
                // A tap opens the detail screen for the tapped topic.
                val lis = OnItemClickListener<TopicInfoBean> { t, position ->
                    TopicDetailsActivity.open(context!!, t!!)
                }
                return Holder(itemWidth, lis, parent, R.layout.item_home_topic_new)
            }
        }
        mRv!!.adapter = mAdapterNew
        // A single column uses a LinearLayoutManager; any larger count uses a vertical grid with
        // that many spans.
        mRv!!.layoutManager = if (spanCount == 1) LinearLayoutManager(context) else GridLayoutManager(context, spanCount, RecyclerView.VERTICAL, false)
    }

    override fun getLayoutId(): Int {
        return R.layout.fgm_home_topic_new
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        fixConfiguration(newConfig.orientation)
    }

    override fun onFindView() {
        super.onFindView()

        // onInitView and onInitListener dereference mRv with !!, so they rely on this running
        // before them.
        mRv = findViewById(R.id.rv_new) as RecyclerView
    }

    override fun onInitListener() {
        super.onInitListener()
        // A pull-down reloads through the default argument, as the retry button and a cache
        // failure do.
        mSrl?.setOnRefreshListener {
            mPresenter.requestHomeTopicNew()
        }
        mSrl?.setOnLoadMoreListener {
            // Passing false marks a load-more; the list is not paged, so it comes whole again.
            mPresenter.requestHomeTopicNew(false)
        }

        // The retry button hides itself and the tip image, then shows the loader and loading text
        // until requestHomeTopicNewSuccess reports back.
        findViewById<View>(R.id.tv_btn).setOnClickListener { v ->
            v.visibility = View.GONE
            findViewById<View>(R.id.iv_tip).visibility = View.GONE
            findViewById<View>(R.id.c_loading).visibility = View.VISIBLE
            val tv_tip = findViewById(R.id.tv_tip) as AppCompatTextView
            tv_tip.text = getString(R.string.cc_loading)
            tv_tip.visibility = View.VISIBLE

            mPresenter.requestHomeTopicNew()
        }

        mRv!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The top shadow is visible only while the list is scrolled away from its start.
                findViewById<View>(R.id.iv_shadow).visibility = if (recyclerView.computeVerticalScrollOffset() > 0) View.VISIBLE else View.GONE
            }
        })
    }

    override fun onInitView() {
        super.onInitView()
        // Records the starting orientation so the first onResume does not rebuild the layout
        // again.
        mOrientation = resources.configuration.orientation

        val spanCount = getSpanCount()

        initRecycler(spanCount, getItemWidth(spanCount))

        fixTipLocation()
    }

    override fun onLazyData() {
        super.onLazyData()
        // Cached data is tried first; requestCacheFail handles the network fallback.
        mPresenter.requestCache()
    }

    override fun onResume() {
        super.onResume()
        fixConfiguration(resources.configuration.orientation)
    }

    override fun requestCacheFail() {
        // The tip area is shown while the network request runs, since there is no cached data to
        // display yet.
        findViewById<View>(R.id.ll_tip).visibility = View.VISIBLE

        mPresenter.requestHomeTopicNew()
    }

    override fun requestHomeTopicNewSuccess(result: Boolean, refresh: Boolean, repCode: Int) {
        // The same callback ends both a refresh and a load-more, so both indicators are stopped.
        mSrl?.finishRefresh()
        mSrl?.finishLoadMore()
        val isEmpty = mPresenter.topicList.isEmpty()
        findViewById<View>(R.id.c_loading).visibility = View.GONE
        // The tip area follows list emptiness, whether the request succeeded or failed.
        findViewById<View>(R.id.ll_tip).visibility = if (isEmpty) View.VISIBLE else View.GONE
        if (result) {
            mAdapterNew!!.notifyDataSetChanged()

            findViewById<View>(R.id.tv_btn).visibility = View.GONE
            val textView = findViewById(R.id.tv_tip) as AppCompatTextView
            textView.visibility = if (isEmpty) View.VISIBLE else View.GONE
            if (isEmpty) {
                textView.text = getString(R.string.cc_no_topic)
            }
            if (isEmpty) {
                val imageView = findViewById(R.id.iv_tip) as AppCompatImageView
                imageView.visibility = View.VISIBLE
                imageView.setImageResource(R.drawable.img_nowork)
            }
        } else {
            // A failure with topics already shown leaves the list and tip untouched; only an empty
            // list gets the retry button and error message.
            if (isEmpty) {
                findViewById<View>(R.id.tv_btn).visibility = View.VISIBLE
                val textView = findViewById(R.id.tv_tip) as AppCompatTextView
                textView.visibility = View.VISIBLE
                // A repCode of -2 selects the no-network message; any other code selects the
                // generic failure message.
                textView.text = if (repCode == -2) getString(R.string.cc_not_net) else getString(R.string.cc_request_data_fail)
                val imageView = findViewById(R.id.iv_tip) as AppCompatImageView
                imageView.visibility = View.VISIBLE
                imageView.setImageResource(R.drawable.ic_request_fail)
            }
        }
    }

    override fun createPresenter(): HomeTopicNewPresenter {
        return HomeTopicNewPresenter()
    }

    /**
     * Sizes each card from the width computed for the column count and binds one topic's image,
     * texts and colour.
     */
    inner class Holder(itemWidth: Int, private val onItemClickListener: OnItemClickListener<TopicInfoBean>, group: ViewGroup, layId: Int) : BaseAdapter2.VHolder<TopicInfoBean>(group, layId) {

        private val cardView: CardView

        private val iv_img: AppCompatImageView
        private val tv_sub_title: AppCompatTextView
        private val tv_title: AppCompatTextView
        private val tv_hot: AppCompatTextView

        init {
            cardView = itemView.findViewById(R.id.cardView)

            iv_img = itemView.findViewById(R.id.iv_img)
            tv_sub_title = itemView.findViewById(R.id.tv_sub_title)
            tv_title = itemView.findViewById(R.id.tv_title)
            tv_hot = itemView.findViewById(R.id.tv_hot)

            // item 本身的宽度，减去 leftMargin 和 rightMargin
            val params = cardView.layoutParams as RelativeLayout.LayoutParams
            val layoutParams = cardView.layoutParams
            // The card's own left and right margins are removed from the column width to get the
            // visible card width.
            val targetWidth = itemWidth - params.leftMargin - params.rightMargin
            layoutParams.height =  if (ScreenUtils.isPad()) {
                ScreenUtils.dip2px(200f).toInt()
            } else {
                // 保证高度不要过低
                val itemTopicHeightPX = ScreenUtils.dip2px(160f).toInt()
                // Phone cards keep a 328:135 width-to-height ratio. Example: a 1000 px card gives
                // 1000 * 135 / 328 = 411 px, and 160 dp is the floor when that is shorter.
                val targetHeight = (targetWidth * 135f / 328f).toInt()
                if (targetHeight < itemTopicHeightPX) {
                    itemTopicHeightPX
                } else {
                    targetHeight
                }
            }
            cardView.layoutParams = layoutParams
        }

        override fun dispatchData(t: TopicInfoBean) {
            // An empty colour string falls back to white, which is then used for all three text
            // views.
            val color = if (!TextUtils.isEmpty(t.color)) Color.parseColor(t.color) else Color.WHITE

            GlideAppUtil.load(iv_img.context, NetConfig.getBackgroundUrl(t.tid), iv_img)
            tv_sub_title.text = getLanguage(tv_sub_title.context, t.subTitle)
            tv_sub_title.setTextColor(color)
            // The localized title is upper-cased with the device's default locale.
            tv_title.text = getLanguage(tv_title.context, t.title).uppercase(Locale.getDefault())
            tv_title.setTextColor(color)
            tv_hot.text = String.format(tv_hot.context.getString(R.string.cc_topic_hot), t.posts)
            tv_hot.setTextColor(color)
            
            // The listener is reset on every bind, and adapterPosition is read at tap time, so a
            // recycled holder reports its current position.
            itemView.setOnClickListener {
                onItemClickListener.onClick(t, adapterPosition)
            }
        }
    }

}
