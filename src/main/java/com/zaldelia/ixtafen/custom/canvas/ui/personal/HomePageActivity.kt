/*
 * Shows one user's profile page: an avatar, name, counts, bio, social links, follow and unblock
 * controls, and a grid of that user's posts. HomePagePresenter holds the uid, the profile, the
 * follow flags and the post list the grid reads. The activity starts requests on it, and the
 * presenter answers through the HomePageExtend callbacks below, which redraw the views inside
 * fl_root. loadLayout must run before initRecycler, because the grid view is only found there, and
 * uid must be set before the first requestUserAllInfo. Follow changes animate before the request
 * returns and are settled again when the result comes back.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.personal

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.adapter.BaseAdapter2
import com.zaldelia.ixtafen.custom.canvas.common.adapter.OnItemClickListener
import com.zaldelia.ixtafen.custom.canvas.common.tool.create
import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.ixtafen.custom.canvas.config.NetConfig
import com.zaldelia.ixtafen.custom.canvas.config.ResConstant
import com.zaldelia.ixtafen.custom.canvas.model.UserPostBean
import com.zaldelia.ixtafen.custom.canvas.presenter.LoginControl
import com.zaldelia.ixtafen.custom.canvas.ui.follow.FollowerActivity
import com.zaldelia.ixtafen.custom.canvas.ui.follow.FollowingActivity
import com.zaldelia.ixtafen.custom.canvas.ui.login.LoginDialog
import com.zaldelia.ixtafen.custom.canvas.ui.util.CompleteDialog
import com.zaldelia.ixtafen.custom.canvas.ui.util.DefaultTipDialog
import com.zaldelia.ixtafen.custom.canvas.ui.util.Tip
import com.zaldelia.ixtafen.custom.canvas.ui.video.VideoControl
import com.zaldelia.ixtafen.custom.canvas.ui.video.VideoShow
import com.zaldelia.ixtafen.custom.canvas.util.GlideAppUtil
import com.zaldelia.ixtafen.custom.canvas.util.ViewUtil
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.ixtafen.custom.canvas.util.animationRunning
import com.zaldelia.ixtafen.custom.canvas.util.getDisplayTime
import com.zaldelia.ixtafen.custom.canvas.util.getFormatNumber
import com.zaldelia.ixtafen.custom.canvas.util.getMaxCardCount
import com.zaldelia.ixtafen.custom.canvas.util.jumpLink
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import com.zaldelia.rxlife.ui.RxBaseActivity
import com.zaldelia.utils.AssertUtil
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.imp.AnimationListenerImp
import com.google.android.material.appbar.AppBarLayout
import com.safedk.android.utils.Logger
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class HomePageActivity : RxBaseActivity<HomePagePresenter>(), HomePageExtend {


    /**
     * The grid of posts, found in loadLayout. initRecycler dereferences it with !!, so it must be
     * set before the grid is built.
     */
    private var mRv: RecyclerView? = null
    /**
     * The last orientation applied to the grid. onConfigurationChanged rebuilds the grid only when
     * a new orientation differs from this value.
     */
    private var mOrientation = 0
    /**
     * Rebuilt by each initRecycler call; callbacks use it to refresh rows after the presenter's
     * post list changes.
     */
    private var mAdapter: BaseAdapter2<UserPostBean>? = null

    /**
     * Created on first use; it is only read for isLogin before follow or unblock actions.
     */
    private val mLoginControl by lazy { LoginControl(this) }

    /**
     * Ties a login-finished bus event to a refresh of the user data, bound to this activity's
     * lifecycle through bindLifecycle.
     */
    @SuppressLint("CheckResult")
    private fun bindRxBusEvent() {
        RxBus.RxBusHelper.create().tObservable2(RxBusEvent::class.java)
            .filter { it.event == EventConstant.MSG_LOGIN_END }
            .compose(bindLifecycle())
            .subscribe({
                if (it.event == EventConstant.MSG_LOGIN_END) {
                    // The event data is cast to Boolean, so a MSG_LOGIN_END event must carry a
                    // Boolean payload.
                    onEndRequestUserInfo(it.data as Boolean)
                }
            }, { it.printStackTrace() })
    }

    /**
     * Cross-fades between the followed and not-followed button layers and returns false without
     * changing anything if the active background is still animating. requestFollowerStateSuccess
     * uses that false result to know it must stop the running animation itself. The final
     * visibilities are only set when the active-state animation ends.
     */
    private fun clickFollow(rootView: View, isFollow: Boolean): Boolean {
        val view_active_bg = rootView.findViewById<View>(R.id.view_active_bg)
        if (view_active_bg.animationRunning()) return false

        val view_no_active_bg = rootView.findViewById<View>(R.id.view_no_active_bg)
        val ll_no_active_state = rootView.findViewById<View>(R.id.ll_no_active_state)
        val ll_active_state = rootView.findViewById<View>(R.id.ll_active_state)

        // All four layers are made visible first, so both the outgoing and the incoming layer can
        // be seen during the animations.
        view_no_active_bg.visibility = View.VISIBLE
        ll_no_active_state.visibility = View.VISIBLE
        view_active_bg.visibility = View.VISIBLE
        ll_active_state.visibility = View.VISIBLE

        //背景淡入淡出动画
        view_active_bg.startAnimation(
            AnimationUtils.loadAnimation(
                mContext,
                if (isFollow) R.anim.alpha_enter_anim else R.anim.alpha_exit_anim
            )
        )
        view_no_active_bg.startAnimation(
            AnimationUtils.loadAnimation(
                mContext,
                if (isFollow) R.anim.alpha_exit_anim else R.anim.alpha_enter_anim,
            )
        )

        //未关注状态 退出动画
        ll_no_active_state.startAnimation(
            AnimationUtils.loadAnimation(
                mContext,
                if (isFollow) R.anim.exit_from_bottom else R.anim.enter_from_bottom,
            )
        )

        //关注状态 入场动画
        val animation: Animation = AnimationUtils.loadAnimation(
            mContext,
            if (isFollow) R.anim.enter_from_top else R.anim.exit_to_top,
        )
        // Only this animation carries an end listener. When it ends, fixFollowState hides
        // whichever layer faded out.
        animation.setAnimationListener(object : AnimationListenerImp {
            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                fixFollowState(rootView, isFollow)
            }
        })
        ll_active_state.startAnimation(animation)

        return true
    }

    /**
     * Sets the resting visibilities for a follow state. For example, true shows the active
     * background and label and makes the other two INVISIBLE, which keeps their space in the
     * layout, unlike GONE.
     */
    private fun fixFollowState(rootView: View, isFollower: Boolean) {
        rootView.findViewById<View>(R.id.view_no_active_bg)
            .visibility = if (isFollower) View.INVISIBLE else View.VISIBLE
        rootView.findViewById<View>(R.id.ll_no_active_state)
            .visibility = if (isFollower) View.INVISIBLE else View.VISIBLE
        rootView.findViewById<View>(R.id.view_active_bg)
            .visibility = if (isFollower) View.VISIBLE else View.INVISIBLE
        rootView.findViewById<View>(R.id.ll_active_state)
            .visibility = if (isFollower) View.VISIBLE else View.INVISIBLE

    }

    @SuppressLint("CheckResult")
    private fun getItemWidth(spanCount: Int): Int {
        // Divides the screen width, minus the card spacing on both sides, among the columns. For
        // example, a width of 1080 with spacing 16 and 3 columns gives (1080 - 32) / 3 = 349, and
        // integer division drops the remainder.
        return (ScreenUtils.getScreenWidth() - resources.getDimensionPixelOffset(R.dimen.cc_card_item_space) * 2) / spanCount
    }

    // Columns that fit the screen, at least 2 and at most the orientation's maximum
    private fun getSpanCount(): Int {
        val minWidth = ResConstant.ITEM_CARD_MIN_WIDTH
        val maxCount = getMaxCardCount(
            resources.configuration.orientation
        )
        val width = ScreenUtils.getScreenWidth()
        val space = resources.getDimensionPixelOffset(R.dimen.cc_card_item_space) * 2
        // Counts how many minimum-width cards fit. For example, if the minimum width were 300,
        // then (1080 - 32) / 300 = 3 columns.
        val result = (width - space) / minWidth
        // The cap is checked first, so a maxCount below 2 would be returned as it is.
        if (result > maxCount) {
            return maxCount
        } else if (result < 2) {
            return 2
        }
        return result.toInt()
    }

    /**
     * Wires every control in a freshly inflated root; loadLayout calls it each time it inflates a
     * new root.
     */
    private fun initListener(rootView: View) {

        rootView.findViewById<View>(R.id.iv_break).setOnClickListener { finish() }

        rootView.findViewById<View>(R.id.iv_unblock).setOnClickListener {
            // The unblock menu does nothing until a profile has loaded, which is also what makes
            // the later userProfile!! hold.
            if ((mPresenter as HomePagePresenter?)?.userProfile == null) return@setOnClickListener
            VideoControl.showUnBlock(mContext, it, object : VideoControl.OnVideoControlListener {
                override fun onUnblock() {
                    super.onUnblock()
                    // Unblocking needs a signed-in user; otherwise the login dialog opens instead.
                    if (!mLoginControl.isLogin) {
                        LoginDialog.show(mContext)
                        return
                    }
                    val context = mContext
                    Tip.showUnBlock(context, (mPresenter as HomePagePresenter).userProfile!!.name) {
                        (mPresenter as HomePagePresenter?)?.postBlockState(true)
                    }
                }
            })
        }

        // Both list screens open for the uid of the profile shown here, not for the signed-in
        // user.
        rootView.findViewById<View>(R.id.ll_follower).setOnClickListener {
            FollowerActivity.open(mContext, (mPresenter as HomePagePresenter).uid)
        }
        rootView.findViewById<View>(R.id.ll_focus).setOnClickListener {
            FollowingActivity.open(mContext, (mPresenter as HomePagePresenter).uid)
        }

        // Checks login first, then handles three cases. On the user's own page it shows a
        // not-supported dialog. If the page's user is already followed, it asks for confirmation
        // before unfollowing. Otherwise it animates to followed at once and then posts the change.
        rootView.findViewById<View>(R.id.rl_follow).setOnClickListener {

            if (!mLoginControl.isLogin) {
                LoginDialog.show(mContext)
                return@setOnClickListener
            }

            if (!(mPresenter as HomePagePresenter).isMe) {

                if ((mPresenter as HomePagePresenter).isFollowing) {
                    showCancelWarnDialog(rootView)
                } else {
                    clickFollow(rootView, true)
                    (mPresenter as HomePagePresenter).postFollowState(true)
                }

            } else {
                CompleteDialog.open(mContext, false, R.string.cc_not_support_follow_me)
            }
        }


        // Retry button: swaps the error image and button for the spinner and loading text, then
        // reloads everything. requestMyPostWorkSuccess later restores the tip area.
        rootView.findViewById<View>(R.id.tv_btn).setOnClickListener {

            it.visibility = View.GONE
            rootView.findViewById<View>(R.id.iv_tip).visibility = View.GONE
            rootView.findViewById<View>(R.id.c_loading).visibility = View.VISIBLE
            val tv_tip = findViewById<AppCompatTextView>(R.id.tv_tip)
            tv_tip.text = getString(R.string.cc_loading)
            tv_tip.visibility = View.VISIBLE

            (mPresenter as HomePagePresenter).requestUserAllInfo()
        }

        val srl = rootView.findViewById<SmartRefreshLayout>(R.id.srl)
        // Refresh and load-more block each other while one runs; requestMyPostWorkSuccess turns
        // refresh back on and sets load-more from whether any posts exist.
        srl.setOnRefreshListener {
            srl.setEnableLoadMore(false)
            (mPresenter as HomePagePresenter).requestUserAllInfo()
        }
        srl.setOnLoadMoreListener {
            srl.setEnableRefresh(false)
            (mPresenter as HomePagePresenter).requestMyPostWork(false)
        }

        val appBar = rootView.findViewById<AppBarLayout>(R.id.appBar)
        val iv_shadow = rootView.findViewById<View>(R.id.iv_shadow)
        ViewUtil.setShadowState(appBar, iv_shadow)

        val ll_tip = rootView.findViewById<View>(R.id.ll_tip)
        // Deferred with post until the view is laid out. It pushes the empty-state tip down a
        // fifth of the screen height on pads and a ninth on phones, for example 1920 / 9 = 213.
        ll_tip.post {
            val params = ll_tip.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin =
                ScreenUtils.getScreenHeight() / (if (ScreenUtils.isPad()) 5 else 9)
            ll_tip.layoutParams = params
        }
    }

    /**
     * Builds the adapter over the presenter's myPostWorks list and a vertical grid with the given
     * column count. Tapping a card opens the video for that post's pid and imageId. Because this
     * runs again on rotation, the adapter and the layout manager are both replaced.
     */
    @SuppressLint("CheckResult")
    private fun initRecycler(spanCount: Int, itemWidth: Int) {
        val myPostWorks = (mPresenter as HomePagePresenter).myPostWorks
        mAdapter =
            object : BaseAdapter2<UserPostBean>(myPostWorks) {
                override fun onCreateViewHolder(
                    parent: ViewGroup,
                    viewType: Int
                ): VHolder<UserPostBean> {
                    return PubHolder(
                        itemWidth,
                        { bean, position ->
                            VideoShow.openVideo(
                                this@HomePageActivity,
                                bean.pid,
                                bean.imageId,
                            )
                        }, parent, R.layout.item_home_page_pub
                    )
                }
            }
        mRv!!.adapter = mAdapter
        mRv!!.layoutManager = GridLayoutManager(mContext, spanCount, RecyclerView.VERTICAL, false)
    }

    @SuppressLint("CheckResult")
    private fun initUserInfo(rootView: View) {

        //头像
        val id = (mPresenter as HomePagePresenter?)?.uid
        // The avatar URL comes from the uid alone. The unblock menu is hidden on the user's own
        // page.
        if (id != null) {
            val url = NetConfig.getAvatarUrl(id)
            GlideAppUtil.loadCircle(
                mContext,
                url,
                rootView.findViewById(R.id.iv_head),
                null,
                R.drawable.ic_head_small
            )

            rootView.findViewById<View>(R.id.iv_unblock).visibility =
                if ((mPresenter as HomePagePresenter).isMe) View.GONE else View.VISIBLE
        }

        // Resets the follow button to the presenter's state with no animation.
        fixFollowState(rootView, (mPresenter as HomePagePresenter).isFollowing)

        //名字
        rootView.findViewById<TextView>(R.id.tv_name)
            .text = (mPresenter as HomePagePresenter?)?.userProfile?.name ?: ""

        //作品数
        val posts = (mPresenter as HomePagePresenter?)?.userProfile?.posts ?: 0
        rootView.findViewById<TextView>(R.id.tv_issue).text = getFormatNumber(mContext, posts)

        //粉丝数
        rootView.findViewById<TextView>(R.id.tv_follower)
            .text = getFormatNumber(
            mContext,
            (mPresenter as HomePagePresenter?)?.userProfile?.followers ?: 0
        )

        //关注数
        rootView.findViewById<TextView>(R.id.tv_focus)
            .text = getFormatNumber(
            mContext,
            (mPresenter as HomePagePresenter?)?.userProfile?.following ?: 0
        )

        //简介
        rootView.findViewById<TextView>(R.id.tv_user_des)
            .text =
            (mPresenter as HomePagePresenter?)?.userProfile?.bio
                ?: getString(R.string.cc_user_description_empty)

        //Facebook
        val iv_fb = rootView.findViewById<AppCompatImageView>(R.id.iv_fb)
        // Hidden when the handle is null or empty, since TextUtils.isEmpty is true for both. The
        // link is the site host followed by the stored handle.
        iv_fb.visibility =
            if ((mPresenter as HomePagePresenter?)?.userProfile?.facebook.let { TextUtils.isEmpty(it) })
                View.GONE else View.VISIBLE
        iv_fb.setOnClickListener {
            jumpLink(
                it!!.context,
                "www.facebook.com/${(mPresenter as HomePagePresenter?)?.userProfile?.facebook}"
            )
        }

        //Instagram
        val iv_ins = rootView.findViewById<AppCompatImageView>(R.id.iv_ins)
        // Same rule as the Facebook icon: hidden when the handle is null or empty, and linked as
        // the host plus the handle.
        iv_ins.visibility =
            if ((mPresenter as HomePagePresenter?)?.userProfile?.instagram.let {
                    TextUtils.isEmpty(
                        it
                    )
                })
                View.GONE else View.VISIBLE
        iv_ins.setOnClickListener {
            jumpLink(
                it!!.context,
                "www.instagram.com/${(mPresenter as HomePagePresenter?)?.userProfile?.instagram}"
            )
        }

        //其它链接
        val iv_other = rootView.findViewById<AppCompatImageView>(R.id.iv_other)
        // Shown only when a value exists, and that value is passed to jumpLink unchanged, so the
        // !! in the click handler holds as long as the icon is visible.
        iv_other.visibility =
            if ((mPresenter as HomePagePresenter?)?.userProfile?.otherSns.let { !TextUtils.isEmpty(it) })
                View.VISIBLE else View.GONE
        iv_other.setOnClickListener {
            jumpLink(
                it!!.context,
                (mPresenter as HomePagePresenter?)?.userProfile?.otherSns!!
            )
        }
    }

    /**
     * Replaces whatever is in fl_root with the pad or phone layout, wires its listeners and keeps
     * its grid view. Every later lookup goes through fl_root, so only this inflated tree is ever
     * touched.
     */
    private fun loadLayout() {
        val fl_root = findViewById<ViewGroup>(R.id.fl_root)
        fl_root.removeAllViews()
        val rootView = layoutInflater.inflate(
            if (ScreenUtils.isPad()) R.layout.layout_home_page_pad else R.layout.layout_home_page_phone,
            null
        )
        fl_root.addView(rootView)

        initListener(rootView)
        mRv = fl_root.findViewById(R.id.rv)
    }

    @SuppressLint("CheckResult")
    private fun onEndRequestUserInfo(result: Boolean) {
        // The bus event can arrive after the activity is gone, so a destroyed activity ignores it.
        if (AssertUtil.activityDestroy(mContext)) return
        if (result) {
            // After a login the viewer may now be the page's owner, so unblock visibility is
            // recomputed before the info reload. The safe call allows the view to be missing.
            findViewById<View>(R.id.fl_root).findViewById<View>(R.id.iv_unblock)
                ?.visibility =
                if ((mPresenter as HomePagePresenter).isMe) View.GONE else View.VISIBLE
            (mPresenter as HomePagePresenter).requestUserInfo()
        }
    }

    /**
     * Asks before unfollowing. Only the confirm button acts, animating to the not-followed state
     * and posting false; the dialog has no close icon.
     */
    private fun showCancelWarnDialog(rootView:View) {
        DefaultTipDialog.open(mContext, object:DefaultTipDialog.OnDefaultTipDialogListener {
            override val icon: Int get() {
                return R.drawable.img_log_out_warning
            }

            override val title: String? get() {
                return mContext.getString(R.string.cc_cancel_follow)
            }

            override val content: String? get() {
                return mContext.getString(R.string.cc_cancel_follow_tip)
            }

            override val bottomButtonContent: String? get() {
                return mContext.getString(R.string.cc_cancel)
            }

            override val topButtonContent: String? get() {
                return mContext.getString(R.string.cc_really)
            }

            override fun hasClose(): Boolean {
                return false
            }

            override fun onClickTopButton() {
                clickFollow(rootView, false)
                (mPresenter as HomePagePresenter).postFollowState(false)
            }

        })
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun getLayoutId(): Int {
        // Besides returning the layout, this makes the system bars transparent and locks phones to
        // portrait.
        WindowUtil.setSystemMenuTransparent(window, 0, false)
        if (!ScreenUtils.isPad()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        return R.layout.activity_home_page
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Acts only when the orientation really changed and a presenter exists. It then rebuilds
        // the grid so the column count and card width follow the new orientation's maximum.
        if (mOrientation != newConfig.orientation) {
            mOrientation = newConfig.orientation
            if (mPresenter == null) return
            val spanCount = getSpanCount()
            initRecycler(spanCount, getItemWidth(spanCount))
            mAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onFindView() {
        super.onFindView()
        loadLayout()
    }

    override fun onInitData(savedState: Bundle?) {
        super.onInitData(savedState)
        // The uid extra is required: !! throws if it is missing. open always supplies it.
        val uid = intent.getStringExtra("uid")
        (mPresenter as HomePagePresenter).uid = uid!!

        (mPresenter as HomePagePresenter).requestUserAllInfo()
    }

    override fun onInitListener() {
        super.onInitListener()
        bindRxBusEvent()
    }

    override fun onInitView() {
        super.onInitView()
        // Phones record portrait because getLayoutId locks them there; pads record their current
        // orientation.
        mOrientation =
            if (ScreenUtils.isPad()) resources.configuration.orientation else Configuration.ORIENTATION_PORTRAIT
        val spanCount = getSpanCount()
        initRecycler(spanCount, getItemWidth(spanCount))
    }

    /**
     * On failure the button is moved to the isFollower state. If an animation is still running,
     * clickFollow refuses, so the four views have their listeners removed and their animations
     * cleared, and the state is set directly. Removing the listener first stops a pending end
     * callback from applying the older state afterwards. On success, a refresh event is posted for
     * other bus subscribers.
     */
    override fun requestFollowerStateSuccess(result: Boolean, isFollower: Boolean) {
        if (!result) {
            findViewById<View>(R.id.fl_root)?.let {
                if (!clickFollow(it, isFollower)) {
                    listOf(R.id.view_active_bg, R.id.view_no_active_bg, R.id.ll_no_active_state, R.id.ll_active_state)
                        .map { id -> it.findViewById<View>(id) }
                        .forEach { v -> v.animation?.setAnimationListener(null); v.clearAnimation() }
                    fixFollowState(it, isFollower)
                }
            }
        } else {
            RxBus.RxBusHelper.create().post(RxBusEvent(EventConstant.MSG_REFRESH_USER_UP, Any()))
        }
    }

    /**
     * A failed info request leaves the header as it was.
     */
    override fun requestInfoSuccess(result: Boolean) {
        if (!result) return
        val rootView = findViewById<View>(R.id.fl_root)
        initUserInfo(rootView)
    }

    /**
     * Closes both the refresh and load-more indicators and re-enables refresh. Load-more stays on
     * only while posts exist, the spinner is hidden, and the tip block shows only when the list is
     * empty.
     */
    override fun requestMyPostWorkSuccess(result: Boolean, refresh: Boolean, repCode: Int) {

        val rootView = findViewById<View>(R.id.fl_root)

        val srl = rootView.findViewById<SmartRefreshLayout>(R.id.srl)
        srl.finishRefresh()
        srl.finishLoadMore()

        val noData = (mPresenter as HomePagePresenter).myPostWorks.isEmpty()

        srl.setEnableLoadMore(!noData)
        srl.setEnableRefresh(true)

        rootView.findViewById<View>(R.id.c_loading).visibility = View.GONE
        rootView.findViewById<View>(R.id.ll_tip).visibility =
            if (noData) View.VISIBLE else View.GONE

        // On success with no posts, the no-post text and image appear. With posts, the grid is
        // refreshed and the tip block stays hidden.
        if (result) {

            mAdapter!!.notifyDataSetChanged()

            rootView.findViewById<View>(R.id.tv_btn).visibility = View.GONE

            val tv_tip = rootView.findViewById<AppCompatTextView>(R.id.tv_tip)
            tv_tip.visibility = if (noData) View.VISIBLE else View.GONE
            if (noData) {
                tv_tip.setText(R.string.cc_no_post)
            }

            val iv_tip = rootView.findViewById<AppCompatImageView>(R.id.iv_tip)
            if (noData) {
                iv_tip.visibility = View.VISIBLE
                iv_tip.setImageResource(R.drawable.img_no_post)
            }

        } else {

            // A failure only changes the screen when nothing is loaded. It shows the retry button,
            // the no-network text when repCode is -2 and a generic failure text otherwise.
            // Existing posts stay on screen.
            if (noData) {

                rootView.findViewById<View>(R.id.tv_btn).visibility = View.VISIBLE

                val tv_tip = rootView.findViewById<AppCompatTextView>(R.id.tv_tip)
                tv_tip.visibility = View.VISIBLE
                tv_tip.setText(if (repCode == -2) R.string.cc_not_net else R.string.cc_request_data_fail)

                val iv_tip = rootView.findViewById<AppCompatImageView>(R.id.iv_tip)
                iv_tip.visibility = View.VISIBLE
                iv_tip.setImageResource(R.drawable.ic_request_fail)
            }
        }
    }

    override fun requestPostBlockResult(result: Boolean, curBlockState: Boolean) {
        // Only a successful block request shows the confirmation dialog.
        if (!result) return
        CompleteDialog.open(mContext, true, R.string.cc_finish_block)
    }

    override fun createPresenter(): HomePagePresenter {
        return HomePagePresenter()
    }

    /**
     * One grid cell. Its image is sized once at creation from the column width, so new holders are
     * needed when the width changes, which initRecycler provides by building a new adapter.
     */
    inner class PubHolder(
        itemWidth: Int,
        private val onItemClickListener: OnItemClickListener<UserPostBean>,
        group: ViewGroup,
        layoutId: Int
    ) : BaseAdapter2.VHolder<UserPostBean>(group, layoutId) {
        private val cardView: CardView
        private val iv_img: AppCompatImageView
        private val tv_title: AppCompatTextView

        init {
            cardView = itemView.findViewById(R.id.cardView)
            iv_img = itemView.findViewById(R.id.iv_img)
            tv_title = itemView.findViewById(R.id.tv_title)

            // image fills the card's inner width with a fixed aspect ratio
            val params = cardView.layoutParams as RelativeLayout.LayoutParams
            val layoutParams = iv_img.layoutParams
            layoutParams.width = itemWidth - params.leftMargin - params.rightMargin
            layoutParams.height = (layoutParams.width * ResConstant.ITEM_SCALE).toInt()
            iv_img.layoutParams = layoutParams
        }

        @SuppressLint("CheckResult")
        override fun dispatchData(t: UserPostBean) {

            // Loads the post image by its imageId, with a preview placeholder.
            GlideAppUtil.loadPidImage(
                iv_img.context,
                t.imageId,
                R.drawable.img_preview_work,
                iv_img,
                0f
            )

            // The caption is the post's creation time, formatted for display.
            tv_title.text = getDisplayTime(tv_title.context, t.createdAt)

            // Set on each bind so a recycled holder reports its current bean and adapterPosition.
            itemView.setOnClickListener {
                onItemClickListener.onClick(
                    t,
                    adapterPosition
                )
            }
        }
    }

    companion object {
        /**
         * Builds the intent from the package and class names and puts the uid in the extra that
         * onInitData requires.
         */
        fun open(context: Context, uid: String) {
            val intent = create(context.packageName, HomePageActivity::class.java.name)
            intent.putExtra("uid", uid)
            safeStartActivity(context, intent)
        }

        /**
         * Logs a fixed line, ignores a null intent and otherwise starts the activity with the
         * given context.
         */
        fun safeStartActivity(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
