/*
 * Builds the user's profile screen: a header with avatar, name, counts, bio and social links, a
 * three-tab pager, and a floating create button with a draft tip. onFindView calls loadLayout,
 * which inflates the pad or phone layout into fl_root and then runs initView, initUserInfo and
 * initListener. initView must come first because it sets the pager and the view tags that later
 * listeners read. Profile data comes from MinePresenter.requestMineInfo, triggered by lazy load,
 * pull-to-refresh and bus events, and is drawn again through requestMineSuccess. The button and
 * tip are coordinated through their view tags, isShowDraftTip and the pager's current item.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.mine

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.Animation.RELATIVE_TO_SELF
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.updateLayoutParams
import androidx.viewpager.widget.ViewPager
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.adapter.paper.StandardPagerAdapter
import com.zaldelia.ixtafen.custom.canvas.config.AdConfig
import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.interpolator.springInterpolator
import com.zaldelia.ixtafen.custom.canvas.presenter.LoginControl
import com.zaldelia.ixtafen.custom.canvas.ui.edit.EditProfile
import com.zaldelia.ixtafen.custom.canvas.ui.follow.FollowerActivity
import com.zaldelia.ixtafen.custom.canvas.ui.follow.FollowingActivity
import com.zaldelia.ixtafen.custom.canvas.ui.login.LoginDialog
import com.zaldelia.ixtafen.custom.canvas.ui.msg.MsgActivity
import com.zaldelia.ixtafen.custom.canvas.ui.play.CanvasActivity
import com.zaldelia.ixtafen.custom.canvas.ui.view.TabPaper
import com.zaldelia.ixtafen.custom.canvas.util.EventUtil
import com.zaldelia.ixtafen.custom.canvas.util.GlideAppUtil
import com.zaldelia.ixtafen.custom.canvas.util.ViewUtil
import com.zaldelia.ixtafen.custom.canvas.util.animationRunning
import com.zaldelia.ixtafen.custom.canvas.util.getActionBarHeight
import com.zaldelia.ixtafen.custom.canvas.util.getFormatNumber
import com.zaldelia.ixtafen.custom.canvas.util.getUserHeadGlideUrl
import com.zaldelia.ixtafen.custom.canvas.util.jumpLink
import com.zaldelia.ixtafen.custom.canvas.util.loadHead
import com.zaldelia.ixtafen.custom.canvas.util.userUid
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import com.zaldelia.rxlife.ui.RxBaseFragment
import com.zaldelia.utils.AssertUtil
import com.zaldelia.utils.ScreenUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlin.math.abs

/**
 * The presenter comes from createPresenter and is reached through mPresenter; its userProfile is
 * read on every render, so fields show defaults until a request has filled it.
 */
class MineFragment : RxBaseFragment<MinePresenter>(), MineViewImpl {

    /**
     * Lazy because getString needs the fragment to be attached; the order matches
     * TabFragmentsFactory's fragments: draft, released, collected.
     */
    private val mTitleList by lazy {
        arrayListOf(
            getString(R.string.cc_draft),
            getString(R.string.cc_my_released),
            getString(R.string.cc_my_collect)
        )
    }

    /**
     * TabFragmentsFactory is itself the initializer function, so the three fragments are built
     * once per MineFragment, on first access, and the same list is reused after that.
     */
    private val mFragmentList by lazy(TabFragmentsFactory)
    private val mLoginControl by lazy { LoginControl(requireContext()) }
    /**
     * True when the last MSG_DRAFT_CHANGE carried 1; fixTipState and both tip actions read it to
     * decide whether the draft tip may appear.
     */
    internal var isShowDraftTip = false
    private var mOrientation: Int = 0
    private var tab_layout: TabLayout? = null
    /**
     * Internal so ScrollTopTipAction can read the current tab; null until initView runs. Most
     * callers treat a missing pager as tab 0, but the app bar listener treats it as -1 and does
     * nothing.
     */
    internal var tab_paper: TabPaper? = null

    /**
     * Looked up once, on first use; the nullable cast lets the refresh calls below be skipped when
     * no srl view is found.
     */
    private val mSrl: SmartRefreshLayout? by lazy {
        findViewById(R.id.srl) as SmartRefreshLayout?
    }

    override fun getLayoutId(): Int = R.layout.fgm_mine

    /**
     * Only records the new orientation; the layout is not rebuilt here.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val currentOrientation = newConfig.orientation
        if (mOrientation != currentOrientation) {
            mOrientation = currentOrientation
        }
    }

    override fun onFindView() {
        super.onFindView()
        mOrientation = resources.configuration.orientation
        loadLayout()
    }

    @SuppressLint("CheckResult")
    override fun onInitListener() {
        super.onInitListener()
        // The spinner is stopped in requestMineSuccess, whether or not the request succeeded.
        mSrl?.setOnRefreshListener {
            mPresenter.requestMineInfo()
        }

        bindRxBusEvent()
    }

    /**
     * Logged-out users get no request; their header keeps the logged-out state that loadLayout
     * drew.
     */
    override fun onLazyData() {
        super.onLazyData()
        if (mLoginControl.isLogin()) {
            mPresenter.requestMineInfo()
        }
    }

    /**
     * finishRefresh runs first so the spinner stops even when result is false; only a successful
     * result redraws the header, searched from fl_root, which holds the inflated layout.
     */
    override fun requestMineSuccess(result: Boolean) {
        mSrl?.finishRefresh()
        if (result) {
            findViewById<View>(R.id.fl_root)?.let {
                initUserInfo(it)
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun bindRxBusEvent() {
        // Only the five events passed by MineEventPredicate reach the when below.
        RxBus.RxBusHelper.create().tObservable2(RxBusEvent::class.java)
            .compose(bindLifecycle())
            .filter(MineEventPredicate)
            .subscribe({
                when (it.event) {
                    EventConstant.MSG_REFRESH_USER_UP -> {
                        mPresenter.requestMineInfo()
                    }
                    EventConstant.MSG_DRAFT_CHANGE -> {
                        // 是否需要显示“未发布的草稿”提示
                        isShowDraftTip = it.data as Int == 1
                        // Re-evaluates the button and tip for the current tab, using tab 0 when
                        // the pager is not set yet.
                        fixTipState((tab_paper?.currentItem ?: 0))
                    }
                    EventConstant.MSG_SUB_UP -> {
                        // 更新会员Flag
                        upSubState(findViewById(R.id.fl_root))
                    }
                    EventConstant.MSG_LOGIN_END -> {
                        // The payload is the login result as a Boolean.
                        onEndRequestUserInfo(it.data as Boolean)
                    }
                    EventConstant.MSG_LOGIN_LOGOUT -> {
                        onLogOut()
                    }
                }
            }, {
                // Under RxJava's contract an error ends this subscription, so events after it are
                // no longer handled.
                it.printStackTrace()
            })
    }

    /**
     * Returns early when AssertUtil.activityDestroy reports the activity gone. Otherwise it
     * redraws at once from the current login state and, only when result is true, fetches the full
     * profile, which redraws again through requestMineSuccess.
     */
    private fun onEndRequestUserInfo(result: Boolean) {
        if (AssertUtil.activityDestroy(context)) {
            return
        }

        findViewById<View>(R.id.fl_root)?.let {
            initUserInfo(it)
        }
        if (result) {
            mPresenter.requestMineInfo()
        }
    }

    /**
     * Switches the header to the logged-out look: placeholder avatar, user fields hidden, and the
     * edit button turned into a login button.
     */
    private fun onLogOut() {
        if (AssertUtil.activityDestroy(context)) {
            return
        }

        findViewById<View>(R.id.fl_root)?.let {
            initUserViewState(it, false)
        }
    }

    private fun fixTipState(position: Int) {
        // Tab 0 shows the create button and may show the tip; any other tab hides both. On tab 0
        // the tip is updated here only when the button is already visible, because a visible
        // button normally has tag true, so fixCreateState returns before running its end action.
        // Example: going from tab 1 to tab 0 with the button GONE skips showCreateTip here,
        // animates the button in, and ShowCreateTipAction shows the tip at the end if
        // isShowDraftTip is true.
        tab_paper?.let {
            val isFirst = (position == 0)
            val ivCreate = view?.findViewById<View>(R.id.iv_create)
            if (!isFirst || (isFirst && ivCreate?.visibility == View.VISIBLE)) {
                showCreateTip(isFirst && isShowDraftTip)
            }
            fixCreateState(isFirst, ShowCreateTipAction(isFirst, this))
        }
    }

    private fun loadLayout() {
        val container = findViewById(R.id.fl_root) as ViewGroup
        // Clearing fl_root first lets a repeat call replace the layout instead of stacking a
        // second copy; fl_root must exist, because of the non-null cast.
        container.removeAllViews()
        val resId = if (ScreenUtils.isPad()) {
            R.layout.fgm_mine_pad
        } else {
            R.layout.fgm_mine_phone
        }
        // With a null parent, the root's own layout_ attributes are not applied, and addView gives
        // it default layout params.
        val root = layoutInflater.inflate(resId, null)
        container.addView(root)
        // initView runs first because the app bar listener from initListener reads tab_paper, and
        // the animation helpers compare against the tags initView seeds.
        initView(root)
        initUserInfo(root)
        initListener(root)
    }

    @SuppressLint("CheckResult")
    private fun initListener(rootView: View) {
        val msgPoint = rootView.findViewById<View>(R.id.view_mine_msg_point)
        // The message dot starts from the stored HAS_NEW_MSG_IN_MSG flag, and MSG_NOTIFICATION
        // events refresh it later.
        val hasNewMsg = SPConfig.HAS_NEW_MSG_IN_MSG.value
        msgPoint.visibility = if (hasNewMsg) View.VISIBLE else View.GONE
        rootView.findViewById<View>(R.id.rl_mine_msg).setOnClickListener {
            // The flag is cleared before leaving, so the dot stays hidden on return.
            SPConfig.HAS_NEW_MSG_IN_MSG.value = false
            rootView.findViewById<View>(R.id.view_mine_msg_point).visibility = View.GONE
            MsgActivity.open(requireContext())
        }
        rootView.findViewById<View>(R.id.iv_menu).setOnClickListener {
            // Posts MSG_SHOW_MAIN_MENU with a plain Any() as data; this fragment's own filters do
            // not pass that event.
            RxBus.RxBusHelper.create().post(RxBusEvent(EventConstant.MSG_SHOW_MAIN_MENU, Any()))
        }
        rootView.findViewById<View>(R.id.ll_follower).setOnClickListener {
            FollowerActivity.open(requireContext(), userUid)
        }
        rootView.findViewById<View>(R.id.ll_focus).setOnClickListener {
            FollowingActivity.open(requireContext(), userUid)
        }
        rootView.findViewById<View>(R.id.iv_create).setOnClickListener {
            EventUtil.clickCanvasAlone("mine")
            // Logs the click under the source name mine, then opens CanvasActivity with a fixed
            // tid.
            CanvasActivity.open(requireContext(), tid = "-M89cfjlWRwsrgIyGaD1")
        }

        // 监听 AppBarLayout 的状态是否已滑动至顶部
        val appBar = rootView.findViewById<AppBarLayout>(R.id.appBar)
        val ivShadow = rootView.findViewById<View>(R.id.iv_shadow)
        ViewUtil.setShadowState(appBar, ivShadow)
        // The previous absolute app bar offset, kept in the listener's closure between callbacks.
        var lastScrollY = 0
        // AppBarLayout reports verticalOffset as 0 when fully expanded and more negative as it
        // collapses. On tab 0, a smaller magnitude than last time counts as moving toward the top.
        // For example, with last 120, an offset of -80 gives 80 < 120, so onRecyclerScroll(true)
        // runs, while -150 gives false. Offsets of 0 and unchanged values are ignored.
        rootView.findViewById<AppBarLayout>(R.id.appBar).addOnOffsetChangedListener(
            AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                if ((tab_paper?.currentItem ?: -1) == 0) {
                    // 第一个界面
                    if (abs(verticalOffset) != 0 && abs(verticalOffset) != lastScrollY) {
                        onRecyclerScroll(abs(verticalOffset) < lastScrollY)
                    }
                }
                // Updated on every callback and on any tab, so returning to tab 0 compares against
                // the latest offset.
                lastScrollY = abs(verticalOffset)
            })

        // 接收 RecyclerView 滚动状态
        RxBus.RxBusHelper.create().tObservable2(RxBusEvent::class.java)
            .filter(ScrollOrMsgEventPredicate)
            .compose(bindLifecycle())
            .subscribe {
                when {
                    it.event == EventConstant.MSG_DRAFT_SCROLL_CHANGE -> {
                        // The Boolean payload is taken as isScrollToTop, with the same meaning as
                        // in the app bar path above.
                        onRecyclerScroll(it.data as Boolean)
                    }

                    it.event == EventConstant.MSG_NOTIFICATION -> {
                        // The dot follows the stored flag, not the event payload.
                        val mMsgPoint = rootView.findViewById<View>(R.id.view_mine_msg_point)
                        val hasNewMsg =
                            SPConfig.HAS_NEW_MSG_IN_MSG.value
                        mMsgPoint.visibility = if (hasNewMsg) View.VISIBLE else View.GONE
                    }
                }
            }

    }

    private fun onRecyclerScroll(isScrollToTop: Boolean) {
        // Moving toward the top shows the button and lets ScrollTopTipAction show the tip after
        // the button's animation; moving away hides the button, and the tip is hidden at once
        // rather than after the button.
        fixCreateState(isScrollToTop, ScrollTopTipAction(isScrollToTop, this))
        if (!isScrollToTop) {
            // 往下滑动
            showCreateTip(false)
        }
    }

    /**
     * @param isShow 是否显示“未发布的草稿”提示
     */
    internal fun showCreateTip(isShow: Boolean) {
        val rootView = view ?: return
        val tvCreateTip = rootView.findViewById<View>(R.id.tv_create_tip) ?: return
        // The tag holds the last requested state, which initView seeds as false; an equal request
        // is ignored, so repeated scroll events do not restart the animation.
        val lastState = tvCreateTip.tag as? Boolean ?: false
        if (isShow == lastState) {
            return
        }

        // Any running animation is cancelled and its listener dropped before the new state is
        // recorded and visibility is checked.
        if (tvCreateTip.animationRunning()) {
            tvCreateTip.animation?.cancel()
            tvCreateTip.animation?.setAnimationListener(null)
        }
        tvCreateTip.tag = isShow
        // Showing animates only from GONE and hiding only from VISIBLE; in any other case the tag
        // changes but nothing animates.
        if (isShow && tvCreateTip.visibility == View.GONE) {
            tvCreateTip.visibility = View.VISIBLE
            val scaleAnimation =
                ScaleAnimation(0f, 1f, 0f, 1f, RELATIVE_TO_SELF, 1f, RELATIVE_TO_SELF, 1f)
            scaleAnimation.duration = 180
            scaleAnimation.interpolator = springInterpolator
            tvCreateTip.startAnimation(scaleAnimation)
        } else if (!isShow && tvCreateTip.visibility == View.VISIBLE) {
            val scaleAnimation =
                ScaleAnimation(1f, 0f, 1f, 0f, RELATIVE_TO_SELF, 1f, RELATIVE_TO_SELF, 1f)
            scaleAnimation.duration = 180
            scaleAnimation.interpolator = AccelerateDecelerateInterpolator()
            // The tip stays VISIBLE while it shrinks; HideTipOnEndListener sets it GONE only at
            // the end.
            scaleAnimation.setAnimationListener(HideTipOnEndListener(tvCreateTip))
            tvCreateTip.startAnimation(scaleAnimation)
        }
    }

    /**
     * 创建按钮
     * @param isShow 是否显示
     */
    private fun fixCreateState(isShow: Boolean, end: (() -> Unit)? = null) {
        val rootView = view ?: return
        val ivCreate = rootView.findViewById<View>(R.id.iv_create) ?: return
        // The tag holds the last requested state, which initView seeds as true; a matching request
        // returns without running end.
        val lastState = ivCreate.tag as? Boolean ?: false
        if (isShow == lastState) {
            return
        }

        // Unlike the tip, a running animation is not interrupted: the request is dropped, the tag
        // keeps its earlier value, and end never runs. Example: a hide arriving 100 ms into the
        // 250 ms show is ignored, so the button stays shown.
        if (ivCreate.animationRunning()) {
            return
        }
        ivCreate.tag = isShow
        if (isShow && ivCreate.visibility == View.GONE) {
            ivCreate.visibility = View.VISIBLE
            // One shared DecelerateInterpolator drives the 0 to 1 scale and the 0 to 90 degree
            // turn, both around the centre. fillAfter is not set, so the turn is not kept after
            // the set ends.
            val animationSet = AnimationSet(true)
            animationSet.setAnimationListener(EndCallbackAnimListener(end))
            animationSet.duration = 250
            animationSet.interpolator = DecelerateInterpolator()
            animationSet.addAnimation(
                ScaleAnimation(
                    0F, 1F, 0F, 1F,
                    Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F
                )
            )
            animationSet.addAnimation(
                RotateAnimation(
                    0F, 90F, Animation.RELATIVE_TO_SELF, 0.5F,
                    Animation.RELATIVE_TO_SELF, 0.5F
                )
            )

            ivCreate.startAnimation(animationSet)
        } else if (!isShow && ivCreate.visibility == View.VISIBLE) {
            // Here the children keep their own interpolators, and the set's 250 ms duration covers
            // both the 0 to -90 degree turn and the shrink.
            val animationSet = AnimationSet(false)
            animationSet.duration = 250
            animationSet.setAnimationListener(HideViewOnEndListener(ivCreate, end))
            animationSet.addAnimation(
                RotateAnimation(
                    0F, -90F, Animation.RELATIVE_TO_SELF, 0.5F,
                    Animation.RELATIVE_TO_SELF, 0.5F
                )
            )
            animationSet.addAnimation(
                ScaleAnimation(
                    1F, 0F, 1F, 0F,
                    Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F
                ).apply {
                    interpolator = AccelerateDecelerateInterpolator()
                })
            ivCreate.startAnimation(animationSet)
        }
    }

    private fun initUserInfo(rootView: View) {
        // initUserViewState always sets visibility first; the filling below runs only when logged
        // in, so a logged-out header keeps its last text, hidden.
        val isLogin = mLoginControl.isLogin()
        initUserViewState(rootView, isLogin)
        if (isLogin) {
            val platUrl = getUserHeadGlideUrl(userUid)
            val photoUrl = LoginControl.getFirebaseUser()?.photoUrl
            // The Firebase photo URL is preferred, with the platform head URL as the fallback;
            // both are passed to loadHead.
            val url: Any = photoUrl ?: platUrl
            loadHead(rootView.findViewById(R.id.iv_head), platUrl, url, R.drawable.ic_head_big)

            // The name comes from the loaded profile, else the Firebase display name, else an
            // empty string.
            rootView.findViewById<AppCompatTextView>(R.id.tv_name).text =
                mPresenter.userProfile?.name ?: LoginControl.getFirebaseUser()?.displayName.orEmpty()

            // Counts show 0 until userProfile is loaded.
            rootView.findViewById<AppCompatTextView>(R.id.tv_issue).text =
                getFormatNumber(requireContext(), mPresenter.userProfile?.posts ?: 0)
            rootView.findViewById<AppCompatTextView>(R.id.tv_follower).text =
                getFormatNumber(requireContext(), mPresenter.userProfile?.followers ?: 0)
            rootView.findViewById<AppCompatTextView>(R.id.tv_focus).text =
                getFormatNumber(requireContext(), mPresenter.userProfile?.following ?: 0)

            // Only a null bio falls back to the empty-description text; an empty string is shown
            // as it is.
            rootView.findViewById<AppCompatTextView>(R.id.tv_user_des).text =
                mPresenter.userProfile?.bio
                    ?: rootView.context.getString(R.string.cc_user_description_empty)
            rootView.findViewById<AppCompatImageView>(R.id.iv_fb).let { ivFb ->
                val fbIsEmpty = TextUtils.isEmpty(mPresenter.userProfile?.facebook)
                ivFb.visibility = if (fbIsEmpty) View.GONE else View.VISIBLE
                ivFb.setImageResource(
                    if (fbIsEmpty) R.drawable.ic_facebook_default else R.drawable.ic_facebook
                )
                ivFb.setOnClickListener {
                    jumpLink(
                        ivFb.context,
                        "www.facebook.com/" + mPresenter.userProfile?.facebook
                    )
                }
            }
            rootView.findViewById<AppCompatImageView>(R.id.iv_ins).let { ivIns ->
                val insIsEmpty = TextUtils.isEmpty(mPresenter.userProfile?.instagram)
                ivIns.visibility = if (insIsEmpty) View.GONE else View.VISIBLE
                ivIns.setImageResource(
                    if (insIsEmpty) R.drawable.ic_ins_default else R.drawable.ic_ins
                )
                ivIns.setOnClickListener {
                    jumpLink(
                        ivIns.context,
                        "www.instagram.com/" + mPresenter.userProfile?.instagram
                    )
                }
            }
            rootView.findViewById<AppCompatImageView>(R.id.iv_other).let { ivOther ->
                val otherIsEmpty = TextUtils.isEmpty(mPresenter.userProfile?.otherSns)
                ivOther.visibility = if (otherIsEmpty) View.GONE else View.VISIBLE
                ivOther.setImageResource(
                    if (otherIsEmpty) R.drawable.ic_other_page_default else R.drawable.ic_other_page
                )
                ivOther.setOnClickListener {
                    // Unlike the two above, otherSns is opened directly as the whole link.
                    jumpLink(
                        ivOther.context,
                        mPresenter.userProfile?.otherSns!!
                    )
                }
            }

        }
    }

    private fun initUserViewState(rootView: View, isLogin: Boolean) {
        // Logged out, the avatar is reset to the default head; logged in, initUserInfo loads it
        // instead.
        if (!isLogin) {
            context?.let {
                GlideAppUtil.load(
                    it,
                    R.drawable.ic_head_big,
                    rootView.findViewById(R.id.iv_head),
                    1000F
                )
            }
        }
        val visibility = if (isLogin) View.VISIBLE else View.GONE
        rootView.findViewById<View>(R.id.tv_name).visibility = visibility
        rootView.findViewById<View>(R.id.tv_user_des).visibility = visibility
        rootView.findViewById<View>(R.id.ll_page).visibility = visibility
        rootView.findViewById<View>(R.id.rl_focus_info).visibility = visibility

        rootView.findViewById<AppCompatTextView>(R.id.tv_edit).let { tvEdit ->
            tvEdit.text = tvEdit.context.getString(
                if (isLogin) R.string.cc_edit_info else R.string.cc_login
            )
            // isLogin is captured when the listener is set, so this must run again on every login
            // change, as initUserInfo and onLogOut do.
            tvEdit.setOnClickListener {
                if (isLogin) {
                    EditProfile.openEditProfile(requireActivity(), mPresenter.userProfile)
                } else {
                    LoginDialog.show(requireContext())
                }
            }
        }
    }

    private fun initView(rootView: View) {
        // Seeds the tags that showCreateTip and fixCreateState compare against: tip hidden, button
        // shown.
        rootView.findViewById<View>(R.id.tv_create_tip).tag = false
        rootView.findViewById<View>(R.id.iv_create).tag = true
        tab_paper = rootView.findViewById(R.id.tab_paper)
        tab_layout = rootView.findViewById(R.id.tab_layout)
        // Uses childFragmentManager because these tab fragments are nested in this fragment.
        tab_paper!!.adapter =
            StandardPagerAdapter(childFragmentManager, mTitleList, mFragmentList)
        tab_layout!!.setupWithViewPager(tab_paper)

        tab_paper!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Each page selection runs fixTipState again for the new tab.
                fixTipState(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        val ivCreate = rootView.findViewById<View>(R.id.iv_create)
        ivCreate.updateLayoutParams<MarginLayoutParams> {
            // The bottom margin is the action bar height plus cc_main_menu_margin_bottom, for
            // example 168 px + 48 px = 216 px.
            val bottom = getActionBarHeight(ivCreate.context) +
                    ivCreate.resources.getDimensionPixelSize(R.dimen.cc_main_menu_margin_bottom)
            bottomMargin = bottom
        }
    }

    private fun upSubState(rootView: View) {
        // Runs only on MSG_SUB_UP; the stored subscription value is cast to Boolean, and the safe
        // call skips layouts without iv_sub_flag.
        val isSubscribed = AdConfig.IS_SUBSCRIBE.value as Boolean
        rootView.findViewById<View>(R.id.iv_sub_flag)?.visibility =
            if (isSubscribed) View.VISIBLE else View.GONE
    }

    override fun createPresenter(): MinePresenter = MinePresenter()

}
