/*
 * Shows the user's saved drafts in a vertical grid whose adapter reads the presenter's `drafts`
 * list directly, so every refresh is just a `notifyDataSetChanged`. Drafts load lazily on first
 * display and reload whenever the bus carries a draft-updated, draft-deleted or post-updated
 * event. Scrolling posts the scroll direction back onto the bus. Orientation changes rebuild the
 * adapter and grid with a new column count. A card's more button opens a control dialog whose
 * post, share, download and delete actions lead to sharing, media export or a confirmed delete
 * through the presenter.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.mine

import android.annotation.SuppressLint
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
import com.zaldelia.ixtafen.custom.canvas.config.AdConfig
import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.ixtafen.custom.canvas.config.ResConstant
import com.zaldelia.ixtafen.custom.canvas.database.model.WorkInfoBean
import com.zaldelia.ixtafen.custom.canvas.ui.play.CanvasActivity
import com.zaldelia.ixtafen.custom.canvas.ui.shared.Shared
import com.zaldelia.ixtafen.custom.canvas.ui.util.CompleteDialog
import com.zaldelia.ixtafen.custom.canvas.ui.util.DefaultTipDialog
import com.zaldelia.ixtafen.custom.canvas.ui.util.ShareSelect
import com.zaldelia.ixtafen.custom.canvas.util.GlideAppUtil
import com.zaldelia.ixtafen.custom.canvas.util.getDisplayTime
import com.zaldelia.ixtafen.custom.canvas.util.getMaxCardCount
import com.zaldelia.ixtafen.custom.canvas.util.getUserName
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import com.zaldelia.rxlife.ui.RxBaseFragment
import com.zaldelia.utils.ScreenUtils
import kotlin.math.abs

class DraftFragment : RxBaseFragment<DraftPresenter>(), DraftViewImpl {

    /**
     * Last orientation the grid was built for; `fixConfiguration` compares against it so the grid
     * is rebuilt only when the orientation really changes.
     */
    private var mOrientation: Int = 0
    private var mRv: RecyclerView? = null
    /**
     * Created by `initRecycler`; the `!!` uses in `dataViewStateChange` and `fixConfiguration`
     * assume `onInitView` has already run.
     */
    private var mAdapter: BaseAdapter2<WorkInfoBean>? = null

    override fun createPresenter(): DraftPresenter {
        return DraftPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.fgm_draft
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        fixConfiguration(newConfig.orientation)
    }

    /**
     * The index is not used here; the tip and list refresh whether or not the delete worked, and
     * the confirmation dialog appears only on success.
     */
    override fun onDeleteDraftsResult(result: Boolean, index: Int) {
        dataViewStateChange()
        if (result) {
            CompleteDialog.open(requireContext(), result, R.string.cc_deleted)
        }
    }

    override fun onFindView() {
        super.onFindView()
        mRv = findViewById(R.id.rv) as RecyclerView
    }

    @SuppressLint("CheckResult")
    override fun onInitListener() {
        super.onInitListener()
        // The subscription is tied to the fragment lifecycle via `bindLifecycle`; the inner check
        // repeats the filter's three events, so every event that passes triggers a reload.
        RxBus.create().tObservable2(RxBusEvent::class.java)
            .filter { rxBusEvent ->
                rxBusEvent.event == EventConstant.MSG_DRAFT_UP ||
                        rxBusEvent.event == EventConstant.MSG_DRAFT_DELETE ||
                        rxBusEvent.event == EventConstant.MSG_POST_UP
            }
            .compose(this@DraftFragment.bindLifecycle())
            .subscribe({
                if (it.event == EventConstant.MSG_DRAFT_UP ||
                    it.event == EventConstant.MSG_DRAFT_DELETE ||
                    it.event == EventConstant.MSG_POST_UP
                ) {
                    mPresenter.requestDraft()
                }
            }, {
                it.printStackTrace()
            })
        mRv?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Calls with no vertical movement, such as layout passes, post nothing.
                if (abs(dy) == 0) return
                // Broadcast the scroll direction (true when scrolling up)
                RxBus.create().post(RxBusEvent(EventConstant.MSG_DRAFT_SCROLL_CHANGE, dy < 0))
                // The same direction flag is also sent as the main menu state, so the menu can
                // react to scrolling in the draft list.
                RxBus.create().post(RxBusEvent(EventConstant.MSG_MAIN_MENU_STATE, dy < 0))
            }
        })
    }

    override fun onInitView() {
        super.onInitView()
        // Recording the orientation before building means the `onResume` check rebuilds nothing
        // unless the orientation has since changed.
        mOrientation = resources.configuration.orientation
        val spanCount = getSpanCount()
        initRecycler(spanCount, getItemWidth(spanCount))
        fixTipLocation()
    }

    /**
     * The result returns through `requestDraftSuccess`, which refreshes the tip and list.
     */
    override fun onLazyData() {
        super.onLazyData()
        mPresenter.requestDraft()
    }

    override fun onResume() {
        super.onResume()
        // Picks up orientation changes that happened while the fragment was not receiving
        // `onConfigurationChanged`, e.g. while paused.
        fixConfiguration(resources.configuration.orientation)
    }

    override fun requestDraftSuccess() {
        dataViewStateChange()
    }

    private fun clickMakeMedia(workInfoBean: WorkInfoBean) {
        // The watermark-exit option is offered only to non-subscribers; the cast fails if the
        // config value is not a `Boolean`.
        val isVIP = AdConfig.IS_SUBSCRIBE.value as Boolean
        val showExitWatermark = !isVIP
        ShareSelect.show(
            requireContext(),
            null,
            true,
            showExitWatermark,
            getUserName(),
            false,
            workInfoBean.workKey,
            if (workInfoBean.paper) workInfoBean.tid else null,
            workInfoBean.preImagePath,
            workInfoBean.dataPath
        )
    }

    private fun dataViewStateChange() {
        // An empty draft list shows the empty-state tip and hides it otherwise.
        val dataNothing = mPresenter.drafts.isEmpty()
        findViewById<View>(R.id.ll_tip)
            .visibility = if (dataNothing) View.VISIBLE
        else View.GONE
        // Tell listeners whether to show the unposted-drafts tip: 1 when there are drafts, else 0
        RxBus.create().post(RxBusEvent(EventConstant.MSG_DRAFT_CHANGE, if (dataNothing) 0 else 1))
        mAdapter!!.notifyDataSetChanged()
    }

    private fun fixConfiguration(curOrientation: Int) {
        if (mOrientation != curOrientation) {
            mOrientation = curOrientation
            // `mOrientation` is already updated at this point, so a later call with the same
            // orientation will not rebuild even though this one returned early.
            if (mPresenter == null) return
            val columnCount = getSpanCount()
            // A new adapter and layout manager are built because the column count and card width
            // both depend on orientation.
            initRecycler(columnCount, getItemWidth(columnCount))
            mAdapter!!.notifyDataSetChanged()
            fixTipLocation()
        }
    }

    private fun fixTipLocation() {
        val v = findViewById<View>(R.id.ll_tip)
        // Posting defers the change until the view has been laid out and its layout params exist.
        v.post {
            val params = v.layoutParams as ViewGroup.MarginLayoutParams
            // A taller screen gets a larger top margin, e.g. a 1920 px high phone gets 1920 / 9 =
            // 213 px, and a pad of the same height gets 384 px.
            params.topMargin = ScreenUtils.getScreenHeight() / if (ScreenUtils.isPad()) 5 else 9
            v.layoutParams = params
        }
    }

    private fun getItemWidth(spanCount: Int): Int {
        // Usable width is the screen width minus the side spacing on both edges, split evenly,
        // e.g. (1080 − 2·16) / 3 = 349 px per column.
        return (ScreenUtils.getScreenWidth() - resources.getDimensionPixelOffset(R.dimen.cc_card_item_space) * 2) / spanCount
    }

    private fun getSpanCount(): Int {
        val width = ScreenUtils.getScreenWidth()
        val space = resources.getDimensionPixelOffset(R.dimen.cc_card_item_space)
        val itemWidth: Float = ResConstant.ITEM_CARD_MIN_WIDTH
        // The orientation is read fresh from resources rather than from `mOrientation`, so the cap
        // matches the current configuration.
        val orientation = resources.configuration.orientation
        val maxCardCount: Int = getMaxCardCount(orientation)
        // Clamps the fitting column count between 2 and the orientation's maximum, e.g. 1048 px
        // usable width and a 300 px minimum card width give 3.49, so 3 columns unless the maximum
        // is lower.
        return when {
            (width - space * 2) / itemWidth > maxCardCount -> {
                maxCardCount
            }
            (width - space * 2) / itemWidth < 2f -> {
                2
            }
            else -> {
                ((width - space * 2) / itemWidth).toInt()
            }
        }
    }

    private fun initRecycler(spanCount: Int, itemWidth: Int) {
        val drafts = mPresenter.drafts
        // Each call makes a new adapter over the same presenter list, so data changes only need a
        // notify, not a rebuild.
        mAdapter = object : BaseAdapter2<WorkInfoBean>(drafts) {
            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): VHolder<WorkInfoBean> {
                val listener =
                    OnItemClickListener<WorkInfoBean> { bean, _ ->
                        CanvasActivity.open(
                            this@DraftFragment.context!!,
                            bean.workKey, bean.tid,
                            bean.paper, bean.isSingleColor, bean.colors?.toTypedArray()
                        )
                    }
                return DraftHolder(
                    itemWidth, listener, object : OnClickMoreListener<WorkInfoBean> {
                        override fun onClick(it: WorkInfoBean, position: Int, clickView: View) {
                            showWorkControlDialog(it, position, clickView)
                        }

                    }, parent, R.layout.item_draft
                )
            }
        }
        mRv!!.adapter = mAdapter
        mRv!!.layoutManager =
            GridLayoutManager(context, spanCount, GridLayoutManager.VERTICAL, false)
    }

    /**
     * `deleteIndex` is the adapter position captured when the more button was tapped; the
     * presenter removes that entry and reports back through `onDeleteDraftsResult`.
     */
    private fun showDeleteWarnDialog(deleteIndex: Int) {
        DefaultTipDialog.open(
            requireContext(),
            object : DefaultTipDialog.OnDefaultTipDialogListener {
                override val icon: Int
                    get() = R.drawable.img_delete_warning
                override val title: String?
                    get() = getString(R.string.cc_delete_work)
                override val content: String?
                    get() = getString(R.string.cc_delete_work_tip)

                override fun hasClose(): Boolean {
                    return false
                }

                override val bottomButtonContent: String?
                    get() = getString(R.string.cc_cancel)
                override val topButtonContent: String?
                    get() = getString(R.string.cc_delete)

                // Only the top (delete) button triggers an action here.
                override fun onClickTopButton() {
                    mPresenter.deleteDrafts(deleteIndex)
                }
            }
        )
    }

    /**
     * Share and download both route to `clickMakeMedia`, so they open the same share-selection
     * sheet.
     */
    internal fun showWorkControlDialog(it: WorkInfoBean, position: Int, clickView: View) {
        WorkControl.open(
            requireContext(),
            object : WorkControlDialog.OnWorkControlListener {
                override fun onWorkPost() {
                    Shared.post(context!!, it.workKey)
                }

                override fun onWorkShare() {
                    clickMakeMedia(it)
                }

                override fun onWorkDelete() {
                    showDeleteWarnDialog(position)
                }

                override fun onWorkDownload() {
                    clickMakeMedia(it)
                }

            },
            clickView
        )
    }

    /**
     * Callback for a card's more button, carrying the item, its position and the tapped view,
     * which the control dialog is opened against.
     */
    interface OnClickMoreListener<T> {
        fun onClick(it: T, position: Int, clickView: View)
    }

    /**
     * Holds one draft card, sized once at creation from the column width passed in by
     * `initRecycler`.
     */
    inner class DraftHolder
    constructor(
        itemWidth: Int,
        private val clickWork: OnItemClickListener<WorkInfoBean>,
        private val clickMore: OnClickMoreListener<WorkInfoBean>,
        group: ViewGroup,
        layoutId: Int
    ) :
        BaseAdapter2.VHolder<WorkInfoBean>(group, layoutId) {

        private val cardView: CardView = itemView.findViewById(R.id.cardView)
        private val iv_img: AppCompatImageView = itemView.findViewById(R.id.iv_img)
        private val tv_time: AppCompatTextView = itemView.findViewById(R.id.tv_time)
        private val iv_more: AppCompatImageView = itemView.findViewById(R.id.iv_more)

        init {
            val params = cardView.layoutParams as RelativeLayout.LayoutParams
            val itemParams = iv_img.layoutParams
            // The image fills the column minus the card's side margins, and its height follows
            // `ITEM_SCALE`, e.g. 349 − 8 − 8 = 333 px wide, and 499 px high at a scale of 1.5.
            itemParams.width = itemWidth - params.leftMargin - params.rightMargin
            itemParams.height =
                (itemParams.width * ResConstant.ITEM_SCALE).toInt()
            iv_img.layoutParams = itemParams
        }

        override fun dispatchData(t: WorkInfoBean) {
            tv_time.text = getDisplayTime(iv_img.context, t.createAt)
            // The preview loads only when a preview path exists.
            if (t.preImagePath != null) GlideAppUtil.load(
                iv_img.context,
                t.preImagePath,
                iv_img,
                0f
            )
            itemView.setOnClickListener {
                // `adapterPosition` is read at click time, so it reflects the card's current
                // position after the list has changed.
                clickWork.onClick(t, adapterPosition)
            }
            iv_more.setOnClickListener {
                clickMore.onClick(t, adapterPosition, it)
            }
        }

    }
}
