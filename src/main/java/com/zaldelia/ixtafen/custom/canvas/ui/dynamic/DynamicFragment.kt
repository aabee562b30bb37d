/*
 * Shows a feed of works posted by the users the signed-in user follows, with a horizontal row of
 * those followed users as the first list item, and tapping a user in that row filters the feed to
 * that one user. DynamicPresenter loads the data and calls back into the requestXxx methods, which
 * redraw the RootAdapter and the tip panel (ll_tip with tv_tip, iv_tip, tv_btn and c_loading).
 * RxBus events for login, logout and subscription changes lead to the same presenter requests or
 * to view updates. mSelectUid is shared: the presenter filters by it and UserAdapter highlights by
 * it. mRv is set in onFindView and dereferenced with !! elsewhere, so onFindView has to run before
 * onInitListener, onInitView or initRecycler.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.dynamic

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.adapter.BaseAdapter
import com.zaldelia.ixtafen.custom.canvas.common.adapter.DiffUtilCallBack
import com.zaldelia.ixtafen.custom.canvas.config.AdConfig
import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.ixtafen.custom.canvas.config.NetConfig
import com.zaldelia.ixtafen.custom.canvas.model.FollowingBean
import com.zaldelia.ixtafen.custom.canvas.model.UserDynamicsBean
import com.zaldelia.ixtafen.custom.canvas.presenter.LoginControl
import com.zaldelia.ixtafen.custom.canvas.ui.comment.Comment
import com.zaldelia.ixtafen.custom.canvas.ui.follow.FollowingActivity
import com.zaldelia.ixtafen.custom.canvas.ui.login.LoginDialog
import com.zaldelia.ixtafen.custom.canvas.ui.personal.HomePageActivity
import com.zaldelia.ixtafen.custom.canvas.ui.sub.SubActivity
import com.zaldelia.ixtafen.custom.canvas.ui.util.CompleteDialog
import com.zaldelia.ixtafen.custom.canvas.ui.video.VideoControl
import com.zaldelia.ixtafen.custom.canvas.ui.video.VideoShow
import com.zaldelia.ixtafen.custom.canvas.util.GlideAppUtil
import com.zaldelia.ixtafen.custom.canvas.util.getDisplayTime
import com.zaldelia.ixtafen.custom.canvas.util.userUid
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import com.zaldelia.rxlife.ui.RxBaseFragment
import com.zaldelia.utils.AssertUtil
import com.zaldelia.utils.ScreenUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.Collections
import kotlin.math.abs

/**
 * Acts as the presenter-backed fragment, as the view that receives DynamicPresenter's callbacks,
 * and as the OnDynamicItemListener for the followed-users row.
 */
class DynamicFragment : RxBaseFragment<DynamicPresenter>(), DynamicViewImpl, OnDynamicItemListener {

    /**
     * The cast to a nullable type lets a missing srl view give null instead of throwing, and every
     * use below goes through ?.
     */
    private val mSrl: SmartRefreshLayout? by lazy { findViewById(R.id.srl) as SmartRefreshLayout? }
    /**
     * Lazy, so requireContext() is only called on first use, once the fragment is attached.
     */
    private val mLoginControl by lazy { LoginControl(requireContext()) }
    private var mRv: RecyclerView? = null

    private var mRootAdapter: RootAdapter? = null
    /**
     * Chooses what tv_btn does. While true it shows the loading state and reloads everything. When
     * false it opens the selected user's page, or posts MSG_GO_DISCOVER if none is selected.
     * requestDynamicSuccess sets it to !result, so it is false after a successful load and true
     * after a failed one.
     */
    private var isRequest = true
    /**
     * The last orientation the list was laid out for. onInitView seeds it, and fixConfiguration
     * rebuilds the list only when a new value differs from it.
     */
    private var mOrientation = 0
    private var mAdapterUsers: UserAdapter? = null
    /**
     * Holds at most one entry, keyed and valued by the same uid, because onItemClick clears the
     * map before adding. The presenter's getDynamicList filters by it and UserAdapter reads it for
     * highlighting.
     */
    private val mSelectUid = HashMap<String, String>()

    @SuppressLint("CheckResult")
    private fun bindRxBusEvent() {
        RxBus.RxBusHelper.create().tObservable2(RxBusEvent::class.java).filter {
            it is RxBusEvent<*>
        }.compose(bindLifecycle()).subscribe({
            when (it.event) {
                EventConstant.MSG_SUB_UP -> {
                    upSubState()
                }
                EventConstant.MSG_LOGIN_END -> {
                    // MSG_LOGIN_END carries the login outcome as a Boolean payload.
                    onEndRequestUserInfo(it.data as Boolean)
                }
                EventConstant.MSG_LOGIN_LOGOUT -> {
                    onLogOut()
                }
            }
        }, { t ->
            t.printStackTrace()
        })
    }

    /**
     * Gate for actions that need an account. When logged out it opens the login dialog and returns
     * false, so callers just skip the action.
     */
    private fun checkWithLogin(): Boolean {
        if (mLoginControl.isLogin()) {
            return true
        }
        LoginDialog.show(requireContext())
        return false
    }

    /**
     * 横竖屏处理
     */
    private fun fixConfiguration(curOrientation: Int) {
        // mOrientation is stored before the presenter check. If the presenter is null, the new
        // orientation is recorded without a relayout, and a later call with the same orientation
        // changes nothing.
        if (mOrientation != curOrientation) {
            mOrientation = curOrientation
            if (null == mPresenter) {
                return
            }
            fixTipLocation()
            // Span count and item width both come from the screen width, which changes on
            // rotation, so the adapter and layout manager are rebuilt with the new values.
            val spanCount = getSpanCount()
            initRecycler(spanCount, getItemWidth(spanCount))
        }
    }

    private fun fixTipLocation() {
        val ll_tip = findViewById<View>(R.id.ll_tip)
        // Posted so the layout params are changed after the view has been laid out.
        ll_tip.post {
            ll_tip.let {
                val params = it.layoutParams as ViewGroup.MarginLayoutParams
                // Integer division on the screen height: at 2000 px the tip sits 500 px down on a
                // phone and 666 px down on a tablet.
                params.topMargin = ScreenUtils.getScreenHeight() / if (ScreenUtils.isPad()) 3 else 4
                it.layoutParams = params
            }
        }
    }

    /**
     * dip2px gives a float, which is truncated before being doubled for the two side gutters. At
     * width 1080 px and density 3: (1080 - 72 * 2) / 1 = 936 px per item.
     */
    private fun getItemWidth(spanCount: Int) = (ScreenUtils.getScreenWidth() - ScreenUtils.dip2px(24f).toInt() * 2) / spanCount

    private fun getSpanCount(): Int {
        // dx and itemMinWidth are floats, so the division below is truncated by toInt().
        val dx = ScreenUtils.getScreenWidth() - ScreenUtils.dip2px(24f) * 2
        val itemMinWidth = ScreenUtils.dip2px(300f)
        // only tablets show more than one column
        if (ScreenUtils.isPad()) {
            // At density 2, a 2560 px tablet gives dx 2464 and a minimum of 600, so 4.1 becomes 4
            // and is capped to 3. A width below one minimum gives 0, which becomes 1.
            val spanCount = (dx / itemMinWidth).toInt()
            return when {
                spanCount > 3 -> 3
                spanCount == 0 -> 1
                else -> spanCount
            }
        }
        return 1
    }

    /**
     * Each call makes a new RootAdapter and GridLayoutManager, so the item holders are recreated
     * at the new width. The item decoration is added once in onInitView instead of here, so
     * rebuilds do not stack spacing.
     */
    private fun initRecycler(spanCount: Int, itemWidth: Int) {
        val listener: OnWorkItemListener = object : OnWorkItemListener {
            override fun onClick(t: UserDynamicsBean, layoutPos: Int, dataPos: Int) {
                // Opens the player only while the fragment is attached to an activity.
                if (activity != null) VideoShow.openVideo(activity!!, t.pid, t.imageId)
            }

            override fun onClickLike(t: UserDynamicsBean, layoutPos: Int, dataPos: Int) {
                if (checkWithLogin()) {
                    // Asks for the opposite of the current liked flag. layoutPos and dataPos come
                    // back through requestPostLikeResult, so only that card is redrawn.
                    mPresenter?.postLikeState(t.pid, !t.liked, layoutPos, dataPos)
                }
            }

            override fun onClickCollect(t: UserDynamicsBean, layoutPos: Int, dataPos: Int) {
                if (checkWithLogin()) {

                    // A user cannot collect their own work, so a dialog is shown instead of a
                    // request.
                    if (userUid == t.uid) {
                        CompleteDialog.open(context!!, false, R.string.cc_not_support_collect_me)
                        return
                    }
                    mPresenter?.postStarState(t.pid, !t.starred, layoutPos, dataPos)
                }
            }

            override fun onClickReply(t: UserDynamicsBean, layoutPos: Int, dataPos: Int) {
                Comment.openFromBottom(context!!, ScreenUtils.isPad(), t.pid)
            }

            override fun onClickHead(t: UserDynamicsBean, layoutPos: Int, dataPos: Int) {
                // Tapping your own avatar or name does nothing.
                if (userUid == t.uid) {
                    return
                }
                HomePageActivity.open(context!!, t.uid)
            }

            override fun onClickMore(t: UserDynamicsBean, view: View) {
                // Your own posts get no report menu.
                if (userUid == t.uid) {
                    return
                }
                val v = view
                // The popup is anchored to the tapped more-icon. Its onUnblock callback asks the
                // presenter to post block state true for the author, and requestPostBlockResult
                // confirms success.
                VideoControl.showReport(context!!, v, object : VideoControl.OnVideoControlListener {
                    override fun onUnblock() {
                        mPresenter?.postBlockState(t.uid, true)
                    }
                })
            }

        }
        // notifyData with add = false replaces the contents with the current filtered list before
        // the adapter is attached.
        mRootAdapter = RootAdapter(itemWidth, listener).also {
            it.notifyData(mPresenter.getDynamicList(mSelectUid), false)
            mRv!!.adapter = it
        }

        val gm = GridLayoutManager(context, spanCount, RecyclerView.VERTICAL, false).also {
            // the followed-users row takes the whole width
            it.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // With spanCount 3, position 0 takes all three spans and each card takes one, so
                // cards flow three per row below the users row.
                override fun getSpanSize(position: Int): Int = if (position == 0) spanCount else 1
            }
        }
        mRv!!.layoutManager = gm
    }


    /**
     * Runs when login finishes. Only a true result turns pull-to-refresh on and reloads, and
     * nothing happens if AssertUtil.activityDestroy reports the context as destroyed.
     */
    private fun onEndRequestUserInfo(result: Boolean) {
        if (AssertUtil.activityDestroy(context)) return
        if (result) {
            mSrl?.setEnableRefresh(true)
            mPresenter.requestAllData()
        }
    }

    private fun onLogOut() {
        if (AssertUtil.activityDestroy(context)) return
        // Pull-to-refresh stays off while logged out. onLazyData and onEndRequestUserInfo turn it
        // back on.
        mSrl?.setEnableRefresh(false)
        mPresenter.clearData()
    }

    /**
     * Re-filters the feed after the selection changes. With no matching works, the list shrinks to
     * the users row and the tip panel shows the no-dynamic text, image and take-a-look button.
     */
    private fun selectChange() {
        val list = mPresenter.getDynamicList(mSelectUid)
        val empty = list.isEmpty()
        findViewById<View>(R.id.ll_tip).visibility = if (empty) View.VISIBLE else View.GONE
        if (!empty) {
            mRootAdapter?.notifyData(list, false)
        } else {
            // Clearing the adapter keeps only the users row, because RootAdapter always adds that
            // row.
            mRootAdapter?.notifyData(emptyList(), false)
        }
        if (empty) {
            findViewById<View>(R.id.tv_btn).visibility = View.GONE
            (findViewById(R.id.tv_tip) as AppCompatTextView).let {
                it.visibility = View.VISIBLE
                it.text = getString(R.string.cc_no_dynamic_info)
            }
            (findViewById(R.id.iv_tip) as AppCompatImageView).let {
                it.visibility = View.VISIBLE
                it.setImageResource(R.drawable.ic_no_follow)
            }
            (findViewById(R.id.tv_btn) as AppCompatTextView).let {
                it.visibility = View.VISIBLE
                it.text = getString(R.string.cc_take_a_look)
            }
        }
    }

    private fun upSubState() {
        // The cast expects AdConfig.IS_SUBSCRIBE to hold a Boolean. The subscribe entry is hidden
        // once subscribed. This runs at init and on MSG_SUB_UP.
        val subscribed = AdConfig.IS_SUBSCRIBE.value as Boolean
        findViewById<View>(R.id.tv_sub).visibility = if (subscribed) View.GONE else View.VISIBLE
    }

    override fun getLayoutId(): Int = R.layout.fgm_dy

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reached when the activity handles configuration changes itself. onResume repeats the
        // check for orientation changes made while paused.
        fixConfiguration(newConfig.orientation)
    }

    override fun onFindView() {
        super.onFindView()
        // Every later mRv!! depends on this assignment.
        mRv = findViewById(R.id.rv) as RecyclerView
    }

    override fun onInitListener() {
        super.onInitListener()
        // Asks the host to open the main menu. The Any() payload carries nothing.
        findViewById<View>(R.id.iv_left_menu).setOnClickListener { RxBus.RxBusHelper.create().post(RxBusEvent(EventConstant.MSG_SHOW_MAIN_MENU, Any())) }
        findViewById<View>(R.id.tv_sub).setOnClickListener { v -> SubActivity.open(v.context) }

        // Both requests end in requestDynamicSuccess, which stops the refresh and load-more
        // animations. requestFollowDataSuccess also stops the refresh.
        mSrl?.setOnRefreshListener { mPresenter.requestAllData() }
        mSrl?.setOnLoadMoreListener { mPresenter.requestDynamicData() }

        bindRxBusEvent()

        // Needs a login first. After that, isRequest decides between reloading with a loading
        // state and navigating.
        findViewById<View>(R.id.tv_btn).setOnClickListener { v ->
            if (checkWithLogin()) {
                if (isRequest) {
                    v.visibility = View.GONE
                    findViewById<View>(R.id.iv_tip).visibility = View.GONE
                    findViewById<View>(R.id.c_loading).visibility = View.VISIBLE
                    (findViewById(R.id.tv_tip) as AppCompatTextView).let {
                        it.text = getString(R.string.cc_loading)
                        it.visibility = View.VISIBLE
                    }
                    mPresenter.requestAllData()
                } else {
                    if (mSelectUid.isNotEmpty()) {
                        // The loop takes the only entry and breaks, since mSelectUid holds at most
                        // one uid.
                        for ((_, uid) in mSelectUid) {
                            HomePageActivity.open(requireContext(), uid)
                            break
                        }
                    } else {
                        RxBus.RxBusHelper.create().post(RxBusEvent(EventConstant.MSG_GO_DISCOVER, Any()))
                    }
                }
            }
        }

        mRv!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The shadow shows whenever the list is scrolled away from its top.
                findViewById<View>(R.id.iv_shadow).visibility =
                    if (recyclerView.computeVerticalScrollOffset() > 0) View.VISIBLE else View.GONE
                // A purely horizontal or zero scroll posts nothing. Otherwise the event carries
                // true while scrolling toward the top (dy < 0) and false while scrolling down.
                if (abs(dy) == 0) return
                RxBus.RxBusHelper.create().post(RxBusEvent(EventConstant.MSG_MAIN_MENU_STATE, dy < 0))
            }
        })
    }

    override fun onInitView() {
        super.onInitView()
        // Seeding the orientation here means onResume's check does not rebuild the list again
        // unless the orientation has changed.
        mOrientation = resources.configuration.orientation
        upSubState()
        fixTipLocation()
        // Created before initRecycler so the users row has an adapter to attach on its first bind.
        mAdapterUsers = UserAdapter(this)
        val spanCount = getSpanCount()
        initRecycler(spanCount, getItemWidth(spanCount))
        mRv!!.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // spacing below each dynamic card, none below the followed-users row
                if (parent.getChildAdapterPosition(view) > 0) {
                    outRect.bottom = ScreenUtils.dip2px(12f).toInt()
                }
            }
        })
    }

    /**
     * Toggles selection: tapping the selected user clears it, and tapping another replaces it. An
     * empty selection ends select mode through clearSelectState. Otherwise the row is redrawn to
     * move the highlight. In both cases the feed is re-filtered. UserAdapter always passes true
     * for isSelectState.
     */
    override fun onItemClick(isSelectState: Boolean, bean: FollowingBean, position: Int) {
        if (isSelectState) {
            if (mSelectUid.containsKey(bean.uid)) {
                mSelectUid.remove(bean.uid)
            } else {
                mSelectUid.clear()
                mSelectUid[bean.uid] = bean.uid
            }

            if (mSelectUid.isEmpty()) {
                mAdapterUsers?.clearSelectState()
            } else {
                mAdapterUsers?.notifyDataSetChanged()
            }
            selectChange()
        }
    }

    override fun onItemClickMore() {

        // Opens the full following list for the current user, reached from the More cell after the
        // first 15 users.
        FollowingActivity.open(requireContext(), userUid)
    }

    override fun onLazyData() {
        super.onLazyData()
        // Logged in: show cached data first, and if no cache exists, requestCacheFail falls back
        // to a full request. Logged out: refresh is off and a successful empty render is
        // simulated, which shows the login tip and, if the presenter holds no works, a login
        // button.
        if (mLoginControl.isLogin()) {
            mPresenter.requestCache()
            mSrl?.setEnableRefresh(true)
        } else {
            mSrl?.setEnableRefresh(false)
            findViewById<View>(R.id.ll_tip).visibility = View.VISIBLE
            requestDynamicSuccess(true, true, 0)
        }
    }

    override fun onResume() {
        super.onResume()
        fixConfiguration(resources.configuration.orientation)
    }

    override fun requestCacheFail() {
        findViewById<View>(R.id.ll_tip).visibility = View.VISIBLE
        mPresenter.requestAllData()
    }

    /**
     * listEmpty looks at the filtered list and listAllEmpty at all works. For example, five works
     * with a selected user who posted none gives the no-dynamic text with the button hidden. No
     * works at all gives the no-followed text, image and a take-a-look button. On failure with
     * works already shown, the list and tip text stay as they were.
     */
    override fun requestDynamicSuccess(result: Boolean, refresh: Boolean, repCode: Int) {
        mSrl?.finishRefresh()
        mSrl?.finishLoadMore()
        val list = mPresenter.getDynamicList(mSelectUid)
        val listEmpty = list.isEmpty()
        val listAllEmpty = mPresenter.getDynamicAll().isEmpty()

        findViewById<View>(R.id.c_loading).visibility = View.GONE
        findViewById<View>(R.id.ll_tip).visibility = if (listAllEmpty || listEmpty) View.VISIBLE else View.GONE
        isRequest = !result
        if (result) {
            // Because add is false, the adapter always shows exactly what getDynamicList returns,
            // also after a load-more.
            mRootAdapter!!.notifyData(list, false)
            findViewById<View>(R.id.tv_btn).visibility = if (listAllEmpty) View.VISIBLE else View.GONE
            (findViewById(R.id.tv_tip) as AppCompatTextView).let {
                it.visibility = if (listAllEmpty || listEmpty) View.VISIBLE else View.GONE
                if (mLoginControl.isLogin()) {
                    if (listAllEmpty || listEmpty) {
                        // While logged in, the text is "no followed" when the whole list is empty
                        // and "no dynamic info" otherwise. A logged-out user always gets the
                        // login tip.
                        it.text = getString(if (listAllEmpty) R.string.cc_my_no_followed else R.string.cc_no_dynamic_info)
                    }
                } else {
                    it.text = getString(R.string.cc_dy_no_login_tip)
                }
            }
            if (listAllEmpty) {
                (findViewById(R.id.iv_tip) as AppCompatImageView).let {
                    it.visibility = View.VISIBLE
                    it.setImageResource(R.drawable.ic_no_follow)
                }
                (findViewById(R.id.tv_btn) as AppCompatTextView).let {
                    it.visibility = View.VISIBLE
                    it.text = getString(if (mLoginControl.isLogin()) R.string.cc_take_a_look else R.string.cc_login)
                }
            }
        } else {
            if (listAllEmpty) {
                val btn_retry = findViewById(R.id.tv_btn) as AppCompatTextView
                btn_retry.visibility = View.VISIBLE
                btn_retry.text = getString(R.string.cc_retry)
                val tv_tip = findViewById(R.id.tv_tip) as AppCompatTextView
                tv_tip.visibility = View.VISIBLE
                // A repCode of -2 picks cc_not_net. Any other failure code shows
                // cc_request_data_fail.
                tv_tip.text = getString(if (repCode == -2) R.string.cc_not_net else R.string.cc_request_data_fail)
                (findViewById(R.id.iv_tip) as AppCompatImageView).let {
                    it.visibility = View.VISIBLE
                    it.setImageResource(R.drawable.ic_request_fail)
                }
            }
        }
    }

    /**
     * Reloading the followed users drops any selection, since the selected user may no longer be
     * in the list.
     */
    override fun requestFollowDataSuccess(result: Boolean, refresh: Boolean, repCode: Int) {
        mSrl?.finishRefresh()
        mSelectUid.clear()
        mAdapterUsers!!.clearSelectState()
        mAdapterUsers!!.notifyData(mPresenter.getFollowUserList(), false)
    }

    override fun requestPostBlockResult(result: Boolean, curBlockState: Boolean) {
        // Failures are silent. Only a successful block shows the confirmation.
        if (!result) return
        CompleteDialog.open(
            requireContext(), true, R.string.cc_finish_block
        )
    }

    override fun requestPostLikeResult(result: Boolean, curLikeState: Boolean, layoutPos: Int, dataPos: Int) {
        if (!result) return
        // Redraws only the like count and icon of the one card, not the whole list.
        mRootAdapter?.notifyListState(layoutPos, dataPos)
    }

    override fun requestPostStarResult(result: Boolean, curStarState: Boolean, layoutPos: Int, dataPos: Int) {
        if (!result) return
        mRootAdapter?.notifyStarState(layoutPos, dataPos)
    }

    override fun createPresenter(): DynamicPresenter = DynamicPresenter()

    /**
     * Position 0 is always the followed-users row, and works sit at position - 1. Three works give
     * four items, and position 2 shows data[1].
     */
    inner class RootAdapter(private val itemWidth: Int, private val onItemClickListener: OnWorkItemListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var ITEM_TYPE_USER = 0
        private val ITEM_TYPE_LIST = 1
        private val data = ArrayList<UserDynamicsBean>()

        override fun getItemCount() = data.size + 1

        override fun getItemViewType(position: Int): Int {
            return when (position) {
                0 -> ITEM_TYPE_USER
                else -> ITEM_TYPE_LIST
            }
        }

        fun notifyData(t: List<UserDynamicsBean>, add: Boolean) {
            if (!add) data.clear()
            data.addAll(t)
            notifyDataSetChanged()
        }

        fun notifyListState(layoutPos: Int, dataPos: Int) {
            // If the card has scrolled off, it has no holder and the update is skipped. The next
            // bind redraws it from data anyway. The size check drops stale data positions.
            val holder = mRv?.findViewHolderForLayoutPosition(layoutPos)
            if (dataPos >= data.size || holder !is DyHolder) {
                return
            }
            holder.notifyListState(data[dataPos])
        }

        fun notifyStarState(layoutPos: Int, dataPos: Int) {
            val holder = mRv?.findViewHolderForLayoutPosition(layoutPos)
            if (dataPos >= data.size || holder !is DyHolder) {
                return
            }
            holder.notifyStarState(data[dataPos])
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is UserRecyclerHolder -> {
                    // The same row is not rebound, which keeps its scroll position. Since
                    // initRecycler creates new holders, a rebuilt list attaches the adapter again.
                    if (mAdapterUsers == holder.recyclerView.adapter) return
                    holder.recyclerView.adapter = mAdapterUsers
                    holder.recyclerView.layoutManager = LinearLayoutManager(
                        this@DynamicFragment.context, RecyclerView.HORIZONTAL, false
                    )
                }
                is DyHolder -> {
                    holder.dispatchData(data[position - 1])
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                ITEM_TYPE_USER -> {
                    UserRecyclerHolder(parent)
                }
                else -> {
                    DyHolder(
                        itemWidth, onItemClickListener, parent, R.layout.item_dynamic_work
                    )
                }
            }
        }

        // Hosts the horizontal followed-users list. Its decoration is added in init, so it is
        // added once per holder.
        inner class UserRecyclerHolder(
            group: ViewGroup
        ) : RecyclerView.ViewHolder(
            LayoutInflater.from(group.context).inflate(R.layout.item_dy_user_recyclerview, group, false)
        ) {
            val recyclerView = itemView.findViewById<RecyclerView>(R.id.rv_user)

            init {
                recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        super.getItemOffsets(outRect, view, parent, state)
                        // spacing between followed users in the horizontal row
                        outRect.right = ScreenUtils.dip2px(8f).toInt()
                    }
                })
            }
        }
    }

    /**
     * The image is sized in init, once per holder, from the width passed to RootAdapter.
     */
    inner class DyHolder(
        itemWidth: Int, private val onItemClickListener: OnWorkItemListener, group: ViewGroup, i: Int
    ) : BaseAdapter.VHolder<UserDynamicsBean>(group, i) {
        private val cardView: CardView = itemView.findViewById(R.id.cardView)
        private val iv_img: AppCompatImageView = itemView.findViewById(R.id.iv_img)
        private val iv_head: AppCompatImageView = itemView.findViewById(R.id.iv_head)
        private val tv_name: AppCompatTextView = itemView.findViewById(R.id.tv_name)
        private val iv_more: View = itemView.findViewById(R.id.iv_more)
        private val tv_time: AppCompatTextView = itemView.findViewById(R.id.tv_time)
        private val tv_content: AppCompatTextView = itemView.findViewById(R.id.tv_content)
        private val tv_like: AppCompatTextView = itemView.findViewById(R.id.tv_like)
        private val tv_reply: AppCompatTextView = itemView.findViewById(R.id.tv_reply)
        private val tv_collect: AppCompatTextView = itemView.findViewById(R.id.tv_collect)
        private val iv_like: AppCompatImageView = itemView.findViewById(R.id.iv_like)
        private val iv_collect: AppCompatImageView = itemView.findViewById(R.id.iv_collect)
        private val ll_like: View = itemView.findViewById(R.id.ll_like)
        private val ll_reply: View = itemView.findViewById(R.id.ll_reply)
        private val ll_collect: View = itemView.findViewById(R.id.ll_collect)

        init {
            val ll_box: View = itemView.findViewById(R.id.ll_box)
            // The card is expected to sit in a RelativeLayout, because its margins are read
            // through that params type.
            val cardLp = cardView.layoutParams as RelativeLayout.LayoutParams
            iv_img.let {
                val lp = it.layoutParams
                // Example: itemWidth 936 with 12 px card margins and 12 px box padding on each
                // side gives 888 px wide and (1.2 * 888).toInt() = 1065 px high.
                lp.width = itemWidth - cardLp.leftMargin - cardLp.rightMargin - ll_box.paddingLeft - ll_box.paddingRight
                lp.height = (1.2f * lp.width).toInt()
                it.layoutParams = lp
            }
        }

        /**
         * Touches only the like views, so a like result does not reload the images.
         */
        fun notifyListState(t: UserDynamicsBean) {
            tv_like.text = t.likeCount.toString()
            iv_like.setImageResource(if (t.liked) R.drawable.ic_active_like_selected else R.drawable.ic_active_like_b)
        }

        fun notifyStarState(t: UserDynamicsBean) {
            tv_collect.text = t.starCount.toString()
            iv_collect.setImageResource(if (t.starred) R.drawable.ic_active_collect_selected else R.drawable.ic_active_collect_b)
        }

        /**
         * Fills every field and re-registers the listeners on each bind, so they capture the bean
         * now shown. An empty text falls back to cc_no_description.
         */
        override fun dispatchData(t: UserDynamicsBean) {
            GlideAppUtil.loadPidImage(iv_img.context, t.imageId, R.drawable.img_preview_work, iv_img)
            GlideAppUtil.loadCircle(iv_head.context, NetConfig.getAvatarUrl(t.uid), iv_head, null, R.drawable.ic_head_small)
            tv_name.text = t.name
            tv_time.text = getDisplayTime(tv_time.context, t.createdAt)
            tv_content.text = if (TextUtils.isEmpty(t.text)) tv_content.context.getString(R.string.cc_no_description) else t.text
            tv_like.text = t.likeCount.toString()
            tv_reply.text = t.commentCount.toString()
            tv_collect.text = t.starCount.toString()

            iv_like.setImageResource(if (t.liked) R.drawable.ic_active_like_selected else R.drawable.ic_active_like_b)
            iv_collect.setImageResource(if (t.starred) R.drawable.ic_active_collect_selected else R.drawable.ic_active_collect_b)

            // The data index is fixed at bind time by removing the users row. layoutPos is read
            // again from adapterPosition when the click happens.
            val dataPosition = adapterPosition - 1

            itemView.setOnClickListener {
                onItemClickListener.onClick(t, adapterPosition, dataPosition)
            }
            ll_like.setOnClickListener {
                onItemClickListener.onClickLike(t, adapterPosition, dataPosition)
            }
            ll_reply.setOnClickListener {
                onItemClickListener.onClickReply(t, adapterPosition, dataPosition)
            }
            ll_collect.setOnClickListener {
                onItemClickListener.onClickCollect(t, adapterPosition, dataPosition)
            }
            iv_head.setOnClickListener {
                onItemClickListener.onClickHead(t, adapterPosition, dataPosition)
            }
            tv_name.setOnClickListener {
                onItemClickListener.onClickHead(t, adapterPosition, dataPosition)
            }
            iv_more.setOnClickListener {
                // The clicked view is the more-icon itself, passed on as the popup anchor.
                onItemClickListener.onClickMore(t, it!!)
            }
        }

    }

    /**
     * Lists at most 16 cells: the first 15 followed users, then a More cell. With 20 users,
     * positions 0 to 14 are users and 15 is More. With 15 users all cells are users. With 16 users
     * the 16th is replaced by More.
     */
    inner class UserAdapter(private val mListener: OnDynamicItemListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var isSelectState = false
        /**
         * Dimmed name color for users not selected in select mode, and the card background used
         * for the selected user.
         */
        private val TEXT_COLOR = Color.parseColor("#88000000")
        private val BG_COLOR = Color.parseColor("#4dFF9400")
        private var followingList: List<FollowingBean> = emptyList()

        fun clearSelectState() {
            // Leaves select mode so every cell goes back to full opacity, black text and a white
            // card.
            isSelectState = false
            notifyDataSetChanged()
        }

        override fun getItemCount() = if (followingList.size > 15) 16 else followingList.size

        fun notifyData(t: List<FollowingBean>, add: Boolean) {
            val newData = ArrayList<FollowingBean>()
            if (add) {
                newData.addAll(followingList)
            }
            newData.addAll(t)
            // The diff runs against the old list before followingList is replaced, then the
            // updates are dispatched. add = true appends to the current users, and false replaces
            // them.
            val diffResult = DiffUtil.calculateDiff(DiffUtilCallBack(followingList, newData), false)
            this.followingList = Collections.unmodifiableList(newData)
            diffResult.dispatchUpdatesTo(this)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is MoreHolder -> {
                    holder.itemView.setOnClickListener { mListener.onItemClickMore() }
                }
                is FollowUserHolder -> {
                    val bean = followingList[position]
                    val ctx = holder.cardView.context
                    GlideAppUtil.loadCircle(
                        ctx, NetConfig.getAvatarUrl(bean.uid), holder.iv_head, null, R.drawable.ic_head_small
                    )
                    holder.tv_name.text = bean.name
                    // The name is dimmed only in select mode and only for users who are not
                    // selected.
                    holder.tv_name.setTextColor(if (isSelectState && !mSelectUid.containsKey(bean.uid)) TEXT_COLOR else Color.BLACK)
                    // In select mode the selected user is at 255/255 = 1.0 and the others at
                    // 137/255 ≈ 0.54. Outside select mode every cell is fully opaque.
                    val alpha = if (isSelectState) (if (mSelectUid.containsKey(bean.uid)) 255f else 137f) / 255f else 1f
                    holder.tv_name.alpha = alpha
                    holder.iv_head.alpha = alpha

                    holder.cardView.setCardBackgroundColor(
                        if (isSelectState && mSelectUid.containsKey(bean.uid)) BG_COLOR else Color.WHITE
                    )

                    // A long press and a tap both enter select mode and hand the bean to
                    // onItemClick, which decides whether to select or clear. Returning true
                    // consumes the long press.
                    holder.itemView.setOnLongClickListener {
                        isSelectState = true
                        mListener.onItemClick(true, bean, position)
                        true
                    }

                    holder.itemView.setOnClickListener {
                        isSelectState = true
                        mListener.onItemClick(true, bean, position)
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // View type 1 is the More cell, and every other type is a followed user.
            return if (viewType == 1) MoreHolder(parent.context, parent)
            else FollowUserHolder(parent.context, parent)
        }

        /**
         * Only position 15 can get type 1, because getItemCount never goes above 16.
         */
        override fun getItemViewType(position: Int) = if (position > 14) 1 else 0

        inner class FollowUserHolder(
            context: Context, viewGroup: ViewGroup
        ) : RecyclerView.ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_dynamic_follow_user, viewGroup, false)
        ) {
            val cardView: CardView = itemView.findViewById(R.id.cardView)
            val iv_head: AppCompatImageView = itemView.findViewById(R.id.iv_head)
            val tv_name: AppCompatTextView = itemView.findViewById(R.id.tv_name)
        }

        inner class MoreHolder(
            context: Context, viewGroup: ViewGroup
        ) : RecyclerView.ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_dy_more_user, viewGroup, false)
        )
    }
}
