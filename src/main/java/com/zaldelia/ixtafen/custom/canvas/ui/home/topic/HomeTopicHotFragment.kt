/*
 * Shows a refreshable list of topic cards and opens a topic's details when a card is tapped.
 * Phones get one column; pads get a computed number of grid columns. The fragment drives its
 * presenter: the lazy-load step asks for cached data, and a failed cache read falls back to a
 * network request. Pull-to-refresh, load-more and the retry button each call requestHomeTopicHot.
 * Results return through requestHomeTopicHotSuccess, which reads the presenter's shared topicList
 * to choose between the list, an empty notice or an error notice with retry.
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

class HomeTopicHotFragment : RxBaseFragment<HomeTopicHotPresenter>(), HomeTopicHotViewImpl {

    private val mSrl by lazy { findViewById<SmartRefreshLayout>(R.id.srl) }
    private var mRv: RecyclerView? = null
    private var mAdapterHot: BaseAdapter2<TopicInfoBean>? = null

    /**
     * Orientation the current adapter and layout manager were built for; fixConfiguration compares
     * against it so a rebuild happens only when the orientation actually changes.
     */
    private var mOrientation = 0

    override fun getLayoutId(): Int {
        return R.layout.fgm_home_topic_hot
    }

    override fun createPresenter(): HomeTopicHotPresenter {
        return HomeTopicHotPresenter()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        fixConfiguration(newConfig.orientation)
    }

    override fun onFindView() {
        super.onFindView()
        mRv = findViewById(R.id.rv_hot)
    }

    override fun onInitListener() {
        super.onInitListener()

        mSrl?.setOnRefreshListener {
            mPresenter.requestHomeTopicHot()
        }
        // Load-more passes false, while refresh relies on the presenter's default argument.
        mSrl?.setOnLoadMoreListener {
            mPresenter.requestHomeTopicHot(false)
        }

        // The retry button hides itself and the error image and shows the loading state before
        // requesting again; requestHomeTopicHotSuccess hides c_loading once a result arrives.
        findViewById<View>(R.id.tv_btn).setOnClickListener {
            it.visibility = View.GONE
            findViewById<View>(R.id.iv_tip).visibility = View.GONE

            findViewById<View>(R.id.c_loading).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_tip).apply {
                text = getString(R.string.cc_loading)
                visibility = View.VISIBLE
            }
            mPresenter.requestHomeTopicHot()
        }

        // The shadow appears whenever the list is scrolled away from its top and disappears when
        // the offset returns to zero.
        mRv!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                findViewById<View>(R.id.iv_shadow).visibility =
                        if (recyclerView.computeVerticalScrollOffset() > 0) View.VISIBLE else View.GONE
            }
        })
    }

    override fun onInitView() {
        super.onInitView()
        // Recording the orientation before building means the first onResume sees no change and
        // does not rebuild the list a second time.
        mOrientation = resources.configuration.orientation

        val spanCount = getSpanCount()
        initRecycler(spanCount, getItemWidth(spanCount))

        fixTipLocation()
    }

    override fun onLazyData() {
        super.onLazyData()
        mPresenter.requestCache()
    }

    override fun onResume() {
        super.onResume()
        val currentOrientation = resources.configuration.orientation
        fixConfiguration(currentOrientation)
    }

    /**
     * Called from both onConfigurationChanged and onResume, so a rotation that happened while the
     * fragment was paused is still caught on return.
     */
    private fun fixConfiguration(curOrientation: Int) {
        if (mOrientation != curOrientation) {
            mOrientation = curOrientation
            // The new orientation is stored even when there is no presenter yet, so that case
            // skips the rebuild rather than retrying it later.
            mPresenter ?: return

            val spanCount = getSpanCount()
            initRecycler(spanCount, getItemWidth(spanCount))
            mAdapterHot!!.notifyDataSetChanged()

            fixTipLocation()
        }
    }

    private fun fixTipLocation() {
        val view = findViewById<View>(R.id.ll_tip)
        // Deferred with post so the view's layout params are in place. The top margin is screen
        // height / 5 on pads and / 9 on phones, e.g. 1800 px / 9 = 200 px.
        view.post {
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = ScreenUtils.getScreenHeight() / if (ScreenUtils.isPad()) 5 else 9
            view.layoutParams = params
        }
    }

    /**
     * Screen width minus the side space on both edges, split evenly across spans. For example,
     * 1080 px with a 16 px space and one span gives 1048 px.
     */
    private fun getItemWidth(spanCount: Int): Int {
        val contentWidth = ScreenUtils.getScreenWidth() -
                requireContext().resources.getDimensionPixelSize(R.dimen.cc_card_item_space) * 2
        return contentWidth / spanCount
    }

    /**
     * On pads the count is how many minimum-width items fit, capped by getMaxTopicCount for the
     * orientation. For example, a content width of 2000 with a minimum of 600 gives 3, reduced to
     * 2 if the cap is 2.
     */
    private fun getSpanCount(): Int {
        if (!ScreenUtils.isPad()) {
            return 1
        }
        val contentWidth = ScreenUtils.getScreenWidth() - resources.
                getDimensionPixelOffset(R.dimen.cc_card_item_space) * 2
        val minWidth = ResConstant.ITEM_TOPIC_MIN_WIDTH
        if (contentWidth <= minWidth) {
            return 1
        }

        val maxCount = getMaxTopicCount(resources.configuration.orientation)
        val rawCount = contentWidth / minWidth

        return if (rawCount > maxCount) maxCount else rawCount.toInt()
    }

    private fun initRecycler(spanCount: Int, itemWidth: Int) {
        // A fresh adapter is built on each call because itemWidth is captured into every holder.
        // It wraps the presenter's topicList directly, so presenter updates appear after
        // notifyDataSetChanged.
        mAdapterHot = object : BaseAdapter2<TopicInfoBean>(mPresenter.topicList) {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VHolder<TopicInfoBean> {
                return Holder(itemWidth, OnItemClickListener { bean, _ ->
                    TopicDetailsActivity.open(context!!, bean!!)
                }, parent, R.layout.item_home_topic_hot)
            }
        }
        mRv!!.adapter = mAdapterHot
        mRv!!.layoutManager = if (spanCount == 1) {
            LinearLayoutManager(context)
        } else {
            GridLayoutManager(context, spanCount, RecyclerView.VERTICAL, false)
        }
    }

    override fun requestHomeTopicHotSuccess(result: Boolean, refresh: Boolean, repCode: Int) {
        // The refresh and load-more indicators are stopped on every outcome, success or failure.
        mSrl?.finishRefresh()
        mSrl?.finishLoadMore()

        // Emptiness is read from the presenter's list after its update, so the notice also
        // reflects data loaded by earlier requests.
        val empty = mPresenter.topicList.isEmpty()
        findViewById<View>(R.id.c_loading).visibility = View.GONE
        findViewById<View>(R.id.ll_tip).visibility = if (empty) View.VISIBLE else View.GONE

        // On success the retry button is hidden; an empty result shows the no-topic text and image
        // instead of the list.
        if (result) {
            mAdapterHot!!.notifyDataSetChanged()

            findViewById<View>(R.id.tv_btn).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.tv_tip).apply {
                visibility = if (empty) View.VISIBLE else View.GONE
                if (empty) {
                    text = getString(R.string.cc_no_topic)
                }
            }

            if (empty) {
                findViewById<AppCompatImageView>(R.id.iv_tip).apply {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.img_nowork)
                }
            }

        } else if (empty) {
            // A failure shows the error notice only when nothing is loaded; a failed load with
            // existing items leaves the list as it is. A repCode of -2 selects the no-network
            // message.
            findViewById<View>(R.id.tv_btn).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_tip).apply {
                visibility = View.VISIBLE
                text = getString(
                    when (repCode) {
                        -2 -> R.string.cc_not_net
                        else -> R.string.cc_request_data_fail
                    }
                )
            }
            findViewById<AppCompatImageView>(R.id.iv_tip).apply {
                visibility = View.VISIBLE
                setImageResource(R.drawable.ic_request_fail)
            }
        }
    }

    override fun requestCacheFail() {
        // When no cached data is available, the tip area stays visible as a placeholder while the
        // network request runs.
        findViewById<View>(R.id.ll_tip).visibility = View.VISIBLE
        mPresenter.requestHomeTopicHot()
    }

    inner class Holder(itemWidth: Int, private val onItemClickListener: OnItemClickListener<TopicInfoBean>, parent: ViewGroup, layoutId: Int)
        : BaseAdapter2.VHolder<TopicInfoBean>(parent, layoutId) {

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

            // params and cardLp are the same object; the card's horizontal margins are taken from
            // the item width before sizing.
            val params = cardView.layoutParams as RelativeLayout.LayoutParams
            val cardLp: ViewGroup.LayoutParams = cardView.layoutParams
            val contentWidth = itemWidth - params.leftMargin - params.rightMargin
            // Fixed height on pads; on phones keep a 328:135 ratio with a minimum height
            cardLp.height = if (ScreenUtils.isPad()) {
                ScreenUtils.dip2px(200f).toInt()
            } else {
                // For example, a content width of 1000 px gives 1000 * 135 / 328 = 411 px; if 160
                // dp converts to more than that, the minimum is used instead.
                val minHeight = ScreenUtils.dip2px(160f).toInt()
                val fixHeight = (contentWidth * 135f / 328f).toInt()
                if (fixHeight < minHeight) minHeight else fixHeight
            }
            cardView.layoutParams = cardLp
        }

        override fun dispatchData(t: TopicInfoBean) {
            // Without a color string the text falls back to -0x1, which is opaque white as an ARGB
            // int.
            val textColor = if (!TextUtils.isEmpty(t.color)) Color.parseColor(t.color) else -0x1

            GlideAppUtil.load(iv_img.context, NetConfig.getBackgroundUrl(t.tid), iv_img)
            tv_sub_title.text = getLanguage(tv_sub_title.context, t.subTitle)
            tv_sub_title.setTextColor(textColor)
            // Title and subtitle pass through getLanguage with the view's context; the title is
            // then uppercased using the default locale.
            tv_title.text = getLanguage(tv_title.context, t.title).uppercase(Locale.getDefault())
            tv_title.setTextColor(textColor)
            // The post count is inserted into the localized cc_topic_hot format string.
            tv_hot.text = String.format(tv_hot.context.getString(R.string.cc_topic_hot), t.posts)
            tv_hot.setTextColor(textColor)

            // The listener is set on each bind so it captures the bean currently shown; the
            // position passed is ignored by the fragment's click handler.
            itemView.setOnClickListener {
                onItemClickListener.onClick(t, adapterPosition)
            }
        }
    }


}
