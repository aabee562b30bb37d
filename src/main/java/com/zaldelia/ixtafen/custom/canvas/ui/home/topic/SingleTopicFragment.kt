/*
 * Shows a vertical list of topics, each row holding a horizontal strip of work cards that ends in
 * a "more" card. The presenter owns the topic list, and the outer adapter reads that same list.
 * The fragment first asks for cached topics when its data is lazily loaded; if the cache fails, it
 * requests from the network, and each result arrives in requestSingleTopicSuccess, which redraws
 * the list and the empty or error tip. Each row saves its horizontal scroll position in
 * mRecordMap, keyed by the row's adapter position, and restores it when the row is bound again.
 * RxBus events carry subscription changes in and menu-visibility hints out.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.topic

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.adapter.BaseAdapter2
import com.zaldelia.ixtafen.custom.canvas.common.adapter.DiffUtilCallBack
import com.zaldelia.ixtafen.custom.canvas.common.adapter.OnItemClickListener
import com.zaldelia.ixtafen.custom.canvas.config.AdConfig
import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.interpolator.springInterpolator
import com.zaldelia.ixtafen.custom.canvas.model.BaseWorkBean
import com.zaldelia.ixtafen.custom.canvas.model.SingleTopicInfoBean
import com.zaldelia.ixtafen.custom.canvas.ui.home.topic.details.TopicDetailsActivity
import com.zaldelia.ixtafen.custom.canvas.ui.msg.ThrowablePrinter
import com.zaldelia.ixtafen.custom.canvas.ui.sub.SubActivity
import com.zaldelia.ixtafen.custom.canvas.ui.util.SubscribeEventFilter
import com.zaldelia.ixtafen.custom.canvas.ui.video.VideoShow
import com.zaldelia.ixtafen.custom.canvas.util.GlideAppUtil
import com.zaldelia.ixtafen.custom.canvas.util.animationRunning
import com.zaldelia.ixtafen.custom.canvas.util.getFormatNumber
import com.zaldelia.ixtafen.custom.canvas.util.getLanguage
import com.zaldelia.ixtafen.custom.canvas.util.translateBean
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import com.zaldelia.rxlife.ui.RxBaseFragment
import com.zaldelia.utils.ScreenUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.Collections
import java.util.Locale
import kotlin.math.abs

class SingleTopicFragment : RxBaseFragment<SingleTopicPresenter>(), SingleTopicViewImpl {

    /**
     * Nullable because the cast is to SmartRefreshLayout?, so every use goes through ?. and does
     * nothing when the layout lacks R.id.srl.
     */
    private val mSrl by lazy { findViewById(R.id.srl) as SmartRefreshLayout? }
    private var mRv: RecyclerView? = null
    private var mAdapter: BaseAdapter2<SingleTopicInfoBean>? = null
    /**
     * Last orientation seen, so onConfigurationChanged only reacts to a real rotation and not to
     * other configuration changes.
     */
    private var mOrientation = 0
    /**
     * Row adapter position mapped to that row's saved horizontal scroll position. It is written by
     * each row's scroll listener, read in TopicHolder.dispatchData, and cleared whenever new topic
     * data arrives, because positions may then point at different topics.
     */
    private val mRecordMap = HashMap<Int, TopicHolder.RecordBean>()

    @SuppressLint("CheckResult")
    private fun bindRxBusEvent() {
        // The subscription is tied to the fragment lifecycle through bindLifecycle, so it ends
        // with the fragment; errors go to ThrowablePrinter instead of breaking the stream.
        RxBus.RxBusHelper.create().tObservable2(RxBusEvent::class.java)
            .filter { event -> SubscribeEventFilter.invoke(event) }
            .compose(bindLifecycle())
            .subscribe({event ->
                when (event.event) {
                    // A subscription change re-checks whether the subscribe button should show.
                    EventConstant.MSG_SUB_UP -> {
                        upSubState()
                    }
                }
            }, {error ->
                ThrowablePrinter.invoke(error)
            })
    }

    /**
     * 修正提示的位置
     */
    private fun fixTipLocation() {
        val llTip = findViewById<View>(R.id.ll_tip)
        // Posted so the change runs after the current layout pass and works on the view's settled
        // layout params.
        llTip.post {
            val lp1 = llTip.layoutParams as ViewGroup.MarginLayoutParams
            // Pushes the tip down by a fraction of screen height: one fifth on a pad, one ninth
            // otherwise. For example, a 1800 px phone screen gives a 200 px top margin.
            lp1.topMargin = ScreenUtils.getScreenHeight() / (if (ScreenUtils.isPad()) 5 else 9)
            llTip.layoutParams = lp1
        }
    }

    /**
     * 初始化RecyclerView
     */
    private fun initRecycler() {
        // Card width: a fixed 211dp on a pad; on a phone, a third of the screen width but never
        // under 100dp. For example, a 1080 px wide screen gives 360 px; if 100dp is 300 px, 360 is
        // kept.
        val itemWidth = if (ScreenUtils.isPad()) {
            ScreenUtils.dip2px(211f)
        } else {
            val itemWidth = ScreenUtils.getScreenWidth() / 3f
            val min = ScreenUtils.dip2px(100f)
            if (itemWidth < min) {
                min.toFloat()
            } else {
                itemWidth
            }
        }

        // The adapter is handed the presenter's own list, so the presenter fills it and the
        // fragment only has to call notifyDataSetChanged.
        mAdapter = object : BaseAdapter2<SingleTopicInfoBean>(mPresenter.getTopicList()) {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseAdapter2.VHolder<SingleTopicInfoBean> {
                return TopicHolder(
                    itemWidth.toInt(),
                    onClickMoreListener = OnItemClickListener { bean, _ ->
                        if (SPConfig.IS_SHOW_TOPIC_HOME_TUTORIAL.value) {
                            // The first "more" click turns the tutorial off for good and hides the
                            // tip on the first row. findViewHolderForLayoutPosition gives null
                            // when that row is not laid out, and the safe call then skips the
                            // hide.
                            SPConfig.IS_SHOW_TOPIC_HOME_TUTORIAL.value = false

                            val topicHolder =
                                mRv!!.findViewHolderForLayoutPosition(0) as? TopicHolder

                            topicHolder?.fixTopicTutorialState(false)
                        }
                        // Both the header views and the trailing "more" card in a row lead here,
                        // opening the topic's details screen.
                        TopicDetailsActivity.open(
                            context!!,
                            translateBean(bean!!)
                        )
                    },
                    onItemClickListener = OnItemClickListener { bean, _ ->
                        activity?.run {
                            // A card click opens the video for that work, but only while the
                            // fragment is still attached to an activity.
                            VideoShow.openVideo(
                                this,
                                bean.pid,
                                bean.imageId,
                            )
                        }
                    },
                    group = parent,
                    itemLayout = R.layout.item_single_topic
                )
            }

        }
        // The layout manager is set right after the adapter, and this runs from onFindView, so
        // both exist before onInitListener adds the scroll listener.
        mRv!!.adapter = mAdapter
        mRv!!.layoutManager = LinearLayoutManager(context)
    }

    override fun getLayoutId() = R.layout.fgm_single_topic

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only a real orientation change moves the tip; the check on mPresenter skips this until
        // the presenter exists.
        if(mOrientation != newConfig.orientation) {
            mOrientation = newConfig.orientation

            if (mPresenter == null) return

            fixTipLocation()
        }

    }

    override fun onFindView() {
        super.onFindView()
        // Records the starting orientation so the first onConfigurationChanged can compare against
        // it.
        mOrientation = resources.configuration.orientation
        mRv = findViewById(R.id.rv_topic) as RecyclerView
        initRecycler()
    }

    override fun onInitListener() {
        super.onInitListener()
        bindRxBusEvent()
        findViewById<View>(R.id.iv_left_menu)
            .setOnClickListener {
                // The menu button does not open the menu itself; it posts an event for whoever
                // listens on RxBus.
                RxBus.RxBusHelper.create().post(
                    RxBusEvent(EventConstant.MSG_SHOW_MAIN_MENU, Any())
                )
            }
        findViewById<View>(R.id.tv_sub)
            .setOnClickListener {
                SubActivity.open(it.context)
            }

        mSrl?.setOnRefreshListener {
            // Pull-to-refresh goes straight to the network; the result comes back through
            // requestSingleTopicSuccess, which also ends the refresh animation.
            mPresenter.requestTopic()
        }
        // The retry button swaps the error state for the loading state before asking again, so the
        // user sees progress instead of the old failure.
        findViewById<View>(R.id.tv_btn).setOnClickListener {
            it.visibility = View.GONE
            findViewById<View>(R.id.iv_tip).visibility = View.GONE
            findViewById<View>(R.id.c_loading).visibility = View.VISIBLE
            (findViewById(R.id.tv_tip) as AppCompatTextView).apply {
                text = getString(R.string.cc_loading)
                visibility = View.VISIBLE
            }
            mPresenter.requestTopic()
        }

        mRv!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // The shadow shows whenever the list is scrolled away from its very top. A scroll step
            // of zero (such as from a layout pass) posts nothing; otherwise the event carries true
            // when scrolling toward the top (dy < 0).
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // 显示影子
                findViewById<View>( R.id.iv_shadow).visibility =
                    if (recyclerView.computeVerticalScrollOffset() > 0) View.VISIBLE else View.GONE

                if (abs(dy) == 0) return
                RxBus.RxBusHelper.create().post(
                    RxBusEvent(
                        EventConstant.MSG_MAIN_MENU_STATE,
                        dy < 0
                    )
                )
            }
        })
        mRv!!.addItemDecoration(object : RecyclerView.ItemDecoration() {})
    }

    override fun onInitView() {
        super.onInitView()
        // Sets the subscribe button's first visibility; later changes come through the MSG_SUB_UP
        // event.
        upSubState()
    }

    override fun onLazyData() {
        super.onLazyData()
        // The tip is positioned before any request, so it already sits right if an empty or failed
        // state shows it.
        fixTipLocation()
        //先发起缓存请求
        mPresenter.requestCache()
    }

    override fun requestCacheFail() {
        // An empty cache shows the tip area at once so it is not blank while the network request
        // runs.
        findViewById<View>(R.id.ll_tip).visibility = View.VISIBLE

        //如果没有任何数据，也就是缓存没有数据，直接发起请求
        mPresenter.requestTopic()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun requestSingleTopicSuccess(result: Boolean, refresh: Boolean, repCode: Int) {
        // Refresh is stopped and re-enabled on every result, success or not, so pull-to-refresh
        // never stays stuck.
        mSrl?.finishRefresh()

        val isEmptyTopic = mPresenter.getTopicList().isEmpty()

        mSrl?.setEnableRefresh(true)
        findViewById<View>(R.id.c_loading).visibility = View.GONE
        findViewById<View>(R.id.ll_tip).visibility =
            if (isEmptyTopic) View.VISIBLE else View.GONE

        // result true means the list changed: saved scroll positions are dropped and all rows
        // rebind. An empty list then gets the "no topic" text and image in place of the retry
        // button.
        if (result) {
            // 数据已更新，清除记录的横向滚动位置
            mRecordMap.clear()
            mAdapter!!.notifyDataSetChanged()

            findViewById<View>(R.id.tv_btn).visibility = View.GONE
            (findViewById(R.id.tv_tip) as AppCompatTextView).apply {
                visibility = if (isEmptyTopic) View.VISIBLE else View.GONE
                if (isEmptyTopic) {
                    text = getString(R.string.cc_no_topic)
                }
            }
            if (isEmptyTopic) {
                (findViewById(R.id.iv_tip) as AppCompatImageView).apply {
                    visibility = View.VISIBLE
                    setImageResource(R.drawable.img_nowork)
                }
            }
        } else if (isEmptyTopic) {
            findViewById<View>(R.id.tv_btn).visibility = View.VISIBLE

            (findViewById(R.id.tv_tip) as AppCompatTextView).apply {
                visibility = View.VISIBLE
                text = getString(
                    if (repCode == -2) R.string.cc_not_net else R.string.cc_request_data_fail
                )
            }

            (findViewById(R.id.iv_tip) as AppCompatImageView).apply {
                visibility = View.VISIBLE
                setImageResource(R.drawable.ic_request_fail)
            }
        }
    }

    override fun createPresenter() = SingleTopicPresenter()


    /**
     * One topic row: a header (icon, title, subtitle, post count, more) above a horizontal
     * RecyclerView of that topic's works. Being an inner class, it reads and writes the fragment's
     * mRecordMap.
     */
    inner class TopicHolder(
        val itemWidth: Int,
        private val onClickMoreListener: OnItemClickListener<SingleTopicInfoBean>,
        onItemClickListener: OnItemClickListener<BaseWorkBean>,
        group: ViewGroup,
        itemLayout: Int
    ) : BaseAdapter2.VHolder<SingleTopicInfoBean>(group, itemLayout) {

        private val rv: RecyclerView = itemView.findViewById(R.id.rv)
        private val iv_img: AppCompatImageView = itemView.findViewById(R.id.iv_icon)
        private val tv_title: AppCompatTextView = itemView.findViewById(R.id.tv_title)
        private val tv_sub_title: AppCompatTextView = itemView.findViewById(R.id.tv_subtitle)
        private val tv_view: AppCompatTextView = itemView.findViewById(R.id.tv_view)
        private val tv_more: AppCompatTextView = itemView.findViewById(R.id.tv_more)
        private val tv_tutorial_tip: AppCompatTextView =
            itemView.findViewById(R.id.tv_tutorial_tip)

        // Each row owns its own card adapter, which is reused with new data whenever the row is
        // rebound.
        private val adapter = CardAdapter(itemWidth, onItemClickListener, onClickMoreListener)

        // Shows or hides the first-row tutorial tip with a scale animation. The requested state is
        // kept in the view's tag, and a tag that is not a Boolean counts as hidden. A request that
        // matches the current state does nothing.
        fun fixTopicTutorialState(isShow: Boolean) {
            val isShowing =
                if (tv_tutorial_tip.tag is Boolean) tv_tutorial_tip.tag as Boolean else false
            if (isShow == isShowing) return

            // Stops a running animation and drops its listener, so an earlier hide cannot set the
            // tip to GONE after a new show.
            if (tv_tutorial_tip.animationRunning()) {
                tv_tutorial_tip.animation?.cancel()
                tv_tutorial_tip.animation?.setAnimationListener(null)
            }
            tv_tutorial_tip.tag = isShow

            if (isShow && tv_tutorial_tip.visibility != View.VISIBLE) {
                tv_tutorial_tip.visibility = View.VISIBLE
                // Grows from nothing to full size, pivoting on the top-right corner (x at 100%, y
                // at 0%), over 180 ms with a spring curve.
                val animation = ScaleAnimation(
                    0f, 1f, 0f, 1f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f
                )
                animation.duration = 180
                animation.interpolator = springInterpolator
                tv_tutorial_tip.startAnimation(animation)
            } else if (!isShow && tv_tutorial_tip.visibility == View.VISIBLE) {
                // Shrinks toward the same top-right corner; visibility turns GONE only when the
                // animation ends, so the shrink stays visible while it plays.
                val animation = ScaleAnimation(
                    1f, 0f, 1f, 0f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f
                )
                animation.duration = 180
                animation.interpolator = AccelerateDecelerateInterpolator()
                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {}
                    override fun onAnimationEnd(animation: Animation?) {
                        tv_tutorial_tip.visibility = View.GONE
                    }

                    override fun onAnimationRepeat(animation: Animation?) {}

                })
                tv_tutorial_tip.startAnimation(animation)
            }
        }

        init {
            rv.adapter = adapter
            rv.layoutManager = LinearLayoutManager(rv.context, RecyclerView.HORIZONTAL, false)
            rv.addItemDecoration(object : RecyclerView.ItemDecoration() {})
            // Each time the strip's scroll state changes, the first visible card's position and
            // its left edge in pixels are saved under this row's position. dispatchData later
            // restores them with scrollToPositionWithOffset. With no child laid out, nothing is
            // saved.
            rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // 记录横向列表的滚动位置，复用时恢复
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val firstView = layoutManager.getChildAt(0) ?: return
                    mRecordMap[adapterPosition] =
                        RecordBean(layoutManager.getPosition(firstView), firstView.left)
                }
            })
        }

        // Every row gets the same logo and app name as its icon and subtitle; only the title
        // (localized, then uppercased) and the post count come from the topic.
        override fun dispatchData(t: SingleTopicInfoBean) {
            GlideAppUtil.load(
                iv_img.context,
                R.drawable.img_icon_logo,
                iv_img
            )
            tv_sub_title.text = iv_img.context.getString(R.string.app_name)
            tv_title.text = getLanguage(tv_title.context, t.title)
                .uppercase(Locale.getDefault())
            tv_view.text = getFormatNumber(tv_title.context, t.posts)

            // The header views call the same callback with the current position, so they behave
            // like the "more" card.
            tv_more.setOnClickListener {
                onClickMoreListener.onClick(t, adapterPosition)
            }

            iv_img.setOnClickListener {
                onClickMoreListener.onClick(t, adapterPosition)
            }

            tv_title.setOnClickListener {
                onClickMoreListener.onClick(t, adapterPosition)
            }

            tv_sub_title.setOnClickListener {
                onClickMoreListener.onClick(t, adapterPosition)
            }

            // The cards are updated before the scroll is restored, so the target position exists
            // in the strip.
            adapter.notifyData(adapterPosition, t, t.data)

            // With no saved entry, the strip scrolls back to its first card at offset 0. This
            // stops a recycled row from keeping another topic's scroll position.
            mRecordMap[adapterPosition]
                .let { bean ->
                    (rv.layoutManager as LinearLayoutManager)
                        .scrollToPositionWithOffset(
                            bean?.position ?: 0,
                            bean?.lastOffset ?: 0
                        )
                }

            // Only the first row shows the tutorial, and only while the setting is still on. Every
            // other bind resets the tag and hides the tip, so recycled rows never carry it.
            if (adapterPosition == 0 && SPConfig.IS_SHOW_TOPIC_HOME_TUTORIAL.value) {
                fixTopicTutorialState(true)
            } else {
                tv_tutorial_tip.tag = false
                tv_tutorial_tip.visibility = View.GONE
            }
        }

        // Saved horizontal scroll state: the adapter position of the first visible card and that
        // card's left edge in pixels.
        inner class RecordBean(
            /**
             * 记录位置
             */
            var position: Int = 0,

            /**
             * 记录坐标
             */
            var lastOffset: Int = 0
        )
    }

    /**
     * Cards for one topic, followed by one trailing "more" card. The adapter is its own click
     * listener for that card and uses the topic and row position stored by notifyData.
     */
    inner class CardAdapter(
        private val itemWidth: Int,
        private val onItemClickListener: OnItemClickListener<BaseWorkBean>,
        private val onClickMoreListener: OnItemClickListener<SingleTopicInfoBean>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

        /**
         * Set only in notifyData, so notifyData must run before the "more" card can be clicked.
         */
        private lateinit var mTopicInfoBean: SingleTopicInfoBean
        private var position = 0
        private var workList: List<BaseWorkBean> = emptyList()

        override fun getItemCount(): Int {
            // One extra slot for the "more" card; for example, 5 works give 6 items, with position
            // 5 being the "more" card.
            return workList.size + 1
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == workList.size) 1 else 0
        }

        fun notifyData(
            index: Int,
            topicInfoBean: SingleTopicInfoBean,
            t: List<BaseWorkBean>
        ) {
            // The row position and topic are stored for the "more" card's click, which reports
            // this topic at this row position.
            this.position = index
            mTopicInfoBean = topicInfoBean

            val list = ArrayList<BaseWorkBean>()
            list.addAll(t)
            // The diff runs between the old list and a fresh copy, without move detection;
            // workList is swapped before dispatching so the adapter's counts already match the new
            // data when the updates are applied.
            val diff = DiffUtil.calculateDiff(
                DiffUtilCallBack(workList, list),
                false
            )
            workList = Collections.unmodifiableList(list)
            diff.dispatchUpdatesTo(this)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Only work cards are bound here; the "more" card has no per-item data and takes its
            // click from the adapter.
            if (holder is Holder) {
                holder.dispatchData(workList[position])
            }
        }

        inner class Holder(
            itemWidth: Int,
            private val onItemClickListener: OnItemClickListener<BaseWorkBean>,
            group: ViewGroup,
            itemLayout: Int
        ) : BaseAdapter2.VHolder<BaseWorkBean>(group, itemLayout) {

            private val cardView: CardView = itemView.findViewById(R.id.cardView)
            private val iv_img: AppCompatImageView = itemView.findViewById(R.id.iv_img)

            init {
                // lp1 and lp are the same params object; lp1 is just cast to reach the margins.
                // The card's inner width keeps a 156:196 (width to height) ratio, and its vertical
                // margins are then added. For example, a 360 px width with 12 px side margins
                // gives 336 × 196 / 156 = 422 px, plus the top and bottom margins.
                val lp1 = cardView.layoutParams as RelativeLayout.LayoutParams
                val lp = cardView.layoutParams
                val height =
                    ((itemWidth - lp1.leftMargin - lp1.rightMargin) * 196f / 156f).toInt()
                lp.width = itemWidth
                lp.height = height + lp1.topMargin + lp1.bottomMargin
                cardView.layoutParams = lp
            }

            override fun dispatchData(t: BaseWorkBean) {
                // The work's preview image is loaded by its id, with a placeholder drawable.
                GlideAppUtil.loadPidImage(iv_img.context, t.imageId, R.drawable.img_preview_work, iv_img)

                itemView.setOnClickListener {
                    onItemClickListener.onClick(t, adapterPosition)
                }
            }
        }

        inner class MoreHolder(
            itemWidth: Int,
            onClick: View.OnClickListener,
            context: Context, viewGroup: ViewGroup
        ) : RecyclerView.ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_single_topic_more, viewGroup, false)
        ) {

            private val cardView: CardView = itemView.findViewById(R.id.cardView)

            /**
             * Uses the same sizing as the work cards, so the "more" card lines up with them.
             */
            init {
                val lp1 = cardView.layoutParams as RelativeLayout.LayoutParams
                val lp = cardView.layoutParams
                val height =
                    ((itemWidth - lp1.leftMargin - lp1.rightMargin) * 196f / 156f).toInt()
                lp.width = itemWidth
                lp.height = height + lp1.topMargin + lp1.bottomMargin
                cardView.layoutParams = lp

                itemView.setOnClickListener(onClick)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // View type 1 is the trailing slot chosen in getItemViewType; every other position is
            // a work card.
            return if (viewType == 1) {
                return MoreHolder(this.itemWidth, this, parent.context, parent)
            } else {
                return Holder(
                    itemWidth = this.itemWidth,
                    onItemClickListener = onItemClickListener,
                    group = parent,
                    itemLayout = R.layout.item_single_topic_card
                )
            }
        }

        override fun onClick(v: View?) {
            // Sends the stored topic and row position to the same callback the row header uses.
            onClickMoreListener.onClick(mTopicInfoBean, position)
        }
    }

    private fun upSubState() {
        // Subscribed users do not see the subscribe button; everyone else does.
        val isVip = AdConfig.IS_SUBSCRIBE.value
        findViewById<View>( R.id.tv_sub)
            .visibility =
            if (isVip) View.GONE else View.VISIBLE
    }
}
