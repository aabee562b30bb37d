/*
 * Hosts the app's main screen: a tab pager of four fragment pages with a bottom icon bar, and a
 * left drawer whose menu panel can slide aside to show a notification-settings panel. At start it
 * runs the sdkX launch flow, checks the subscription with the billing client and refreshes the
 * login token. It then wires views and click handlers, and adds an RxBus subscription tied to the
 * lifecycle that reacts to drawer, tab, subscription, login and bottom-bar events. State shared
 * with other screens is kept in SPConfig and AdConfig values: the new-message dot, subscription,
 * total online time and rate-prompt counters. onResume and onPause track foreground time and
 * decide when the rate dialog may appear.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager

import com.ixtafen.dialog.rate.IxtafenRateDialog
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.sdkX
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.adapter.paper.StandardPagerAdapter
import com.zaldelia.ixtafen.custom.canvas.config.AdConfig
import com.zaldelia.ixtafen.custom.canvas.config.AdjustConstant
import com.zaldelia.ixtafen.custom.canvas.config.CodeConstant
import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.google.GoogleBillingUtil
import com.zaldelia.ixtafen.custom.canvas.imp.DrawerImp
import com.zaldelia.ixtafen.custom.canvas.presenter.LoginControl
import com.zaldelia.ixtafen.custom.canvas.ui.dynamic.DynamicFragment
import com.zaldelia.ixtafen.custom.canvas.ui.home.topic.SingleTopicFragment
import com.zaldelia.ixtafen.custom.canvas.ui.home.work.WorkFragment
import com.zaldelia.ixtafen.custom.canvas.ui.login.LoginDialog
import com.zaldelia.ixtafen.custom.canvas.ui.mine.MineFragment
import com.zaldelia.ixtafen.custom.canvas.ui.msg.MsgActivity
import com.zaldelia.ixtafen.custom.canvas.ui.play.CanvasActivity
import com.zaldelia.ixtafen.custom.canvas.ui.sub.Sub
import com.zaldelia.ixtafen.custom.canvas.ui.unblock.BlockActivity
import com.zaldelia.ixtafen.custom.canvas.ui.util.DefaultTipDialog
import com.zaldelia.ixtafen.custom.canvas.ui.view.TabPaper
import com.zaldelia.ixtafen.custom.canvas.util.EventUtil
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.ixtafen.custom.canvas.util.animationRunning
import com.zaldelia.ixtafen.custom.canvas.util.jumpLink
import com.zaldelia.ixtafen.custom.canvas.util.showFeedback
import com.zaldelia.rxlife.mvp.presenter.RxPresenter
import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import com.zaldelia.rxlife.ui.RxBaseActivity
import com.zaldelia.rxlife.ui.RxBaseFragment
import com.zaldelia.utils.AssertUtil
import com.zaldelia.utils.CalendarUtil
import com.zaldelia.rxlife.util.ClickEventUtil
import com.zaldelia.utils.ImageUtil
import com.zaldelia.utils.LogUtils
import com.zaldelia.utils.PackageUtils
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.imp.AnimationListenerImp

/**
 * The lint suppression covers the portrait lock that getLayoutId requests on non-tablet devices.
 */
@SuppressLint("SourceLockedOrientationActivity")
class MainActivity : RxBaseActivity<MainPresenter>() {
    /**
     * Presenter calls in this class go through mPresenter?., so each one is skipped when no
     * presenter is attached.
     */
    override fun createPresenter() = MainPresenter()

    companion object {
        // These indices follow the order of mFragmentList: topic, work, dynamic, mine. clickMenu,
        // menuSelect and the RxBus handler compare page positions against them.
        private const val PAGE_HOME_INDEX = 0
        private const val PAGE_DIS_INDEX = 1
        private const val PAGE_DY_INDEX = 2
        private const val PAGE_MINE_INDEX = 3
        // Read here only by isShowRate: when true, it lets the first and second rate prompts
        // through whatever the online time is.
        var isDrawChange: Boolean = false
    }

    /**
     * Created on first access in initPaper. The list order fixes each page's index, so it must
     * stay in step with the PAGE_ constants.
     */
    private val mFragmentList: ArrayList<RxBaseFragment<out RxPresenter<out BaseRxViewer>>> by lazy {
        arrayListOf(
            SingleTopicFragment(), WorkFragment(), DynamicFragment(),
            MineFragment()
        )
    }
    /**
     * isLogin() drives the drawer's login-dependent entries and decides whether a token refresh is
     * attempted.
     */
    private val mLoginControl: LoginControl by lazy { LoginControl(this) }

    /**
     * Wall-clock start, in ms, of the current foreground span. It is reset at creation, on every
     * resume, and after each pause that adds time to the stored total.
     */
    private var mStartAppTime = 0L
    /**
     * Stays false until the first onPause, so the rate dialog is never offered on the first resume
     * after launch.
     */
    private var mCanShowRate = false
    private var isPolicyShowing = false
    /**
     * Cleared by the first showErrSaveWorkTip call, so the unsaved-work check runs once per
     * activity instance.
     */
    private var isCheckSaving = true
    /**
     * True while the unsaved-work dialog is open. onResume skips showRate then, so two dialogs
     * never stack.
     */
    private var isSavingShowing = false
    /**
     * Before returning the layout, it sets the system bar to transparent with isBackText = true,
     * which matches what clickMenu sets for every page except mine. On non-tablet devices it also
     * locks the screen to portrait.
     */
    override fun getLayoutId(): Int {
        WindowUtil.setSystemMenuTransparent(window, isBackText = true)
        if (!ScreenUtils.isPad()) {
            //不让竖向切出来行吧
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        return R.layout.activity_main
    }

    /**
     * When the launch flow's callback reports false, the whole process ends through
     * System.exit(0); the action argument is ignored. The foreground span starts counting here.
     */
    override fun onCreateContentView(savedInstanceState: Bundle?) {
        super.onCreateContentView(savedInstanceState)
        sdkX.launchFlow(this) { action, result ->
            if (!result) {
                System.exit(0)
            }
        }
        mStartAppTime = System.currentTimeMillis()
    }

    /**
     * Starts the asynchronous subscription check, and a token refresh only when a user is logged
     * in.
     */
    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)
        checkSubState()
        refreshToken()
    }

    /**
     * The pager is built first, so the fragment pages exist before the later steps. readIntent can
     * open MsgActivity on top, so it runs after the views are ready.
     */
    override fun onInitView() {
        super.onInitView()
        initPaper()
        initLoginState(mLoginControl.isLogin())
        fixMenuHeight()
        fixNewMsgState()
        readIntent()
        upSubState()
    }

    /**
     * Each listed id is dispatched to onUnDoubleClickView below. Ids with no branch there, such as
     * ll_left_menu and ll_notice, still get a listener but do nothing.
     */
    override fun onInitListener() {
        super.onInitListener()
        addClickListener(
            *intArrayOf(
                R.id.fl_menu,
                R.id.ll_left_menu,
                R.id.iv_menu_notice_break,
                R.id.iv_close, R.id.tv_login,
                R.id.tv_login_out, R.id.ll_notice, R.id.fl_notice,
                R.id.tv_feedback,
                R.id.tv_more_game, R.id.tv_fate,
                R.id.tv_sub,
                R.id.tv_private_p, R.id.tv_terms,
                R.id.fl_unblock,
                R.id.iv_main_create
            )
        )
        initSwitchCompatState()
        bindRxBusEvent()
        // On close, the drawer is reset to its menu panel without animation, so the next open
        // never starts on the notification panel. While sliding, the home content moves right with
        // the drawer: a 300 px drawer at offset 0.5 shifts rl_home by 150 px.
        findViewById<DrawerLayout>(R.id.dl_main_root).addDrawerListener(
            object : DrawerImp() {
                override fun onDrawerClosed(drawerView: View) {
                    super.onDrawerClosed(drawerView)
                    findViewById<View>(R.id.ll_notice).visibility = View.GONE
                    findViewById<View>(R.id.ll_left_menu).visibility = View.VISIBLE
                }

                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                    findViewById<View>(R.id.rl_home).translationX =
                        drawerView.width * slideOffset
                }
            })

        // The entry is shown only when sdkX.hasAdCard() returns true; its click calls
        // sdkX.showAdCard.
        findViewById<View>(R.id.tv_more_game).visibility = View.GONE
        findViewById<View>(R.id.tv_more_game).visibility =
            if (sdkX.hasAdCard()) View.VISIBLE else View.GONE
    }

    /**
     * Hides the drawer's subscribe entry for subscribers. It runs at init and on MSG_SUB_UP, which
     * checkSubState posts whenever the stored state changes.
     */
    private fun upSubState() {
        val isSub = AdConfig.IS_SUBSCRIBE.value
        // The drawer's entry: the tabs' pages have a tv_sub of their own, found first once shown.
        findViewById<View>(R.id.ll_left_menu).findViewById<View>(R.id.tv_sub).visibility = if (isSub) View.GONE else View.VISIBLE
    }

    /**
     * Only the eight event codes listed below pass the filter. bindLifecycle ties the subscription
     * to the activity, and errors are only printed. Senders of MSG_LOGIN_RESULT_NO_INFO,
     * MSG_LOGIN_END and MSG_MAIN_MENU_STATE must put a Boolean in data, because each handler casts
     * it directly.
     */
    @SuppressLint("CheckResult")
    private fun bindRxBusEvent() {
        RxBus.RxBusHelper.create().tObservable2(RxBusEvent::class.java).filter {
            it.event == EventConstant.MSG_SHOW_MAIN_MENU
                    || it.event == EventConstant.MSG_GO_DISCOVER
                    || it.event == EventConstant.MSG_NOTIFICATION
                    || it.event == EventConstant.MSG_SUB_UP
                    || it.event == EventConstant.MSG_LOGIN_RESULT_NO_INFO
                    || it.event == EventConstant.MSG_LOGIN_END
                    || it.event == EventConstant.MSG_LOGIN_LOGOUT
                    || it.event == EventConstant.MSG_MAIN_MENU_STATE
        }.compose(bindLifecycle()).subscribe(
            {
                when (it.event) {
                    //左侧抽屉
                    EventConstant.MSG_SHOW_MAIN_MENU -> {
                        findViewById<DrawerLayout>(R.id.dl_main_root).openDrawer(Gravity.LEFT)
                    }
                    EventConstant.MSG_GO_DISCOVER -> {
                        // Goes through clickMenu rather than setting the pager item, so the status
                        // bar, background and icons change as well.
                        clickMenu(PAGE_DIS_INDEX)
                    }
                    EventConstant.MSG_NOTIFICATION -> {
                        // When the mine page is already open, the flag is cleared first, so the
                        // fixNewMsgState call that follows keeps the dot hidden.
                        if (findViewById<TabPaper>(R.id.tab_paper).currentItem == PAGE_MINE_INDEX) {
                            //如果当前为消息页，清除小红点
                            SPConfig.HAS_NEW_MSG.value = false
                        }
                        fixNewMsgState()
                    }
                    EventConstant.MSG_SUB_UP -> {
                        upSubState()
                    }
                    EventConstant.MSG_LOGIN_RESULT_NO_INFO -> {
                        onLoginResultNoInfo(it.data as Boolean)
                    }
                    EventConstant.MSG_LOGIN_END -> {
                        onEndRequestUserInfo(it.data as Boolean)
                    }
                    EventConstant.MSG_LOGIN_LOGOUT -> {
                        onLogOut()
                    }
                    EventConstant.MSG_MAIN_MENU_STATE -> {
                        val isOpen = it.data as Boolean
                        // data carries the requested visibility of the bottom bar: true shows it,
                        // false hides it.
                        fixBottomState(isOpen)
                    }
                    else -> {
                    }
                }
            }, {
                it.printStackTrace()
            }
        )
    }

    /**
     * An ACTION_MAIN intent with CATEGORY_HOME brings the launcher to the front. The app goes to
     * the background while this activity is not finished. NEW_TASK is added so the launcher starts
     * in its own task.
     */
    private fun cacheActivity() {
        val home = Intent(Intent.ACTION_MAIN).apply {

            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            addCategory(Intent.CATEGORY_HOME)

        }

        startActivity(home)

    }

    /**
     * The view's tag remembers the last requested state; an unset tag counts as shown. A request
     * equal to that state returns at once. For example, a first hide request on a visible bar sets
     * the tag to false, plays the exit animation and sets GONE at its end, and a second hide
     * request then does nothing.
     */
    private fun fixBottomState(isShow: Boolean) {
        val menuView = findViewById<View>(R.id.ll_menu_root)
        val lastTag = menuView.tag as? Boolean ?: true
        if (isShow == lastTag) {
            return
        }
        // Read before the tag changes. During an exit animation the bar is still VISIBLE, so
        // without this check a show request arriving mid-exit would match neither branch.
        val changing = menuView.animationRunning()
        menuView.tag = isShow
        if (isShow && (changing || menuView.visibility == View.GONE)) {
            //显示
            menuView.visibility = View.VISIBLE
            val enter = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_bottom)
            enter.duration = 250
            enter.interpolator = DecelerateInterpolator()
            menuView.startAnimation(enter)
        } else if (!isShow && (changing || menuView.visibility == View.VISIBLE)) {
            val exit = AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom)
            exit.duration = 250
            exit.interpolator = AccelerateInterpolator()
            exit.setAnimationListener(object : AnimationListenerImp {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    menuView.visibility = View.GONE
                }
            })
            menuView.startAnimation(exit)
        }
    }

    /**
     * The visibility change is posted to the view's queue, and HAS_NEW_MSG is read when the post
     * runs, not when this method is called.
     */
    private fun fixNewMsgState() {
        //设置小红点
        val point = findViewById<View>(R.id.view_msg_point)
        point.post {
            point.visibility = if ((SPConfig.HAS_NEW_MSG.value)) {
                View.VISIBLE
            } else View.GONE
        }
    }

    /**
     * Only the local-image request is handled. A result with no URI, or a URI that ImageUtil
     * cannot turn into a path, posts nothing. Otherwise the path is broadcast as
     * MSG_SYSTEM_SELECT_IMG to whichever page asked for it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CodeConstant.LOCAL_IMAGE_CODE) {
            val uri = data?.data
            uri?.let {
                val url = ImageUtil.getPath(this, it)
                if (url != null) {
                    RxBus.RxBusHelper.create()
                        .post(RxBusEvent(EventConstant.MSG_SYSTEM_SELECT_IMG, url))
                }
            }
        }
    }

    /**
     * When launched with service_type "intent_msg", both new-message flags are cleared before
     * MsgActivity opens, so the dot is not shown on return. Any other or missing value is ignored.
     */
    private fun readIntent() {
        when (intent.getStringExtra("service_type")) {
            "intent_msg" -> {
                SPConfig.HAS_NEW_MSG.value = false
                SPConfig.HAS_NEW_MSG_IN_MSG.value = false
                MsgActivity.open(mContext)
            }
        }
    }


    private fun refreshToken() {
        if (mLoginControl.isLogin()) {
            mPresenter?.refreshToken()
        }
    }

    /**
     * After the window has been laid out (decor height above 0), the real on-screen top of
     * R.id.view is taken as the status-bar height if it lies in the top tenth of the window. With
     * a decor of 2400 px the limit is 240: y = 96 is accepted, y = 300 is ignored. Paddings are
     * refreshed only when setSystemMenuHeight returns true.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            if (window.decorView.height > 0) {
                val view = findViewById<View>(R.id.view)
                val location = IntArray(2)
                view.getLocationInWindow(location)
                val locationY = location[1]
                if (locationY < window.decorView.height / 10) {
                    //满足上限高度，那么设置状态栏高度
                    if (WindowUtil.setSystemMenuHeight(locationY)) {
                        fixMenuHeight()
                    }
                }
            }
        }
    }

    /**
     * Applies the same top-height adjustment to the home content and to both drawer panels, so all
     * three line up below the status bar.
     */
    private fun fixMenuHeight() {
        WindowUtil.fixPageMenuHeight(findViewById(R.id.rl_home))
        WindowUtil.fixPageMenuHeight(findViewById(R.id.ll_left_menu))
        WindowUtil.fixPageMenuHeight(findViewById(R.id.ll_notice))
    }

    /**
     * 及时查询会员状态
     */
    private fun checkSubState() {
        // The old value is captured before the asynchronous query, and a broadcast goes out only
        // when the result differs from it. When not connected, it reconnects and calls itself
        // again on success. A failed connection ends the check with no retry.
        val oldState = AdConfig.IS_SUBSCRIBE.value
        val google = GoogleBillingUtil.googleBilling()
        if (!google.isConnecting) {
            //未连接 重连
            google.connectGoogle { isSuc, _ ->
                if (isSuc) {
                    //再查一次
                    checkSubState()
                }
            }
            return
        }
        google.queryValidPurchases("subs") { isSuc, msg, purchases ->
            if (isSuc) {
                // Any valid "subs" purchase counts as subscribed. On a change to subscribed, ink
                // is filled before the flag is stored and MSG_SUB_UP is posted.
                val newState = purchases.isNotEmpty()
                if (newState != oldState) {
                    //状态不一样
                    if (newState) {
                        //此时自动补偿墨水
                        SPConfig.fillInk()
                    }
                    AdConfig.IS_SUBSCRIBE.value = newState
                    RxBus.RxBusHelper.create().post(RxBusEvent(EventConstant.MSG_SUB_UP, ""))
                }
                //重发没成功的票据
                for (purchase in purchases) {
                    if (!purchase.isAcknowledged) {
                        GoogleBillingUtil.googleBilling()
                            .acknowledgeGoods(purchase, null, null)
                    }
                }
            } else {
                LogUtils.err("checkSubState", msg)
            }
        }
    }

    /**
     * menuSelect is called here as well as from onPageSelected, so the icons update even when the
     * pager fires no page-change event. The mine page gets its own background color and isBackText
     * = false; every other page uses white and true.
     */
    private fun clickMenu(index: Int) {
        findViewById<TabPaper>(R.id.tab_paper).currentItem = index
        val topColor = if (index == PAGE_MINE_INDEX) {
            Color.parseColor("#24212A")
        } else {
            Color.WHITE
        }
        WindowUtil.setSystemMenuTransparent(window, isBackText = index != PAGE_MINE_INDEX)
        findViewById<View>(R.id.dl_main_root).setBackgroundColor(topColor)
        menuSelect(index)
    }

    /**
     * Swiping is turned off with setIsScroll(false), so pages change only through clickMenu. The
     * page listener keeps the icons in sync with the pager.
     */
    private fun initPaper() {
        val paper = findViewById<TabPaper>(R.id.tab_paper)
        paper.setIsScroll(false)
        paper.adapter = StandardPagerAdapter(supportFragmentManager, null, mFragmentList)
        paper.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                menuSelect(position)
            }
        })
        //点击
        findViewById<View>(R.id.iv_main_home).setOnClickListener {
            clickMenu(PAGE_HOME_INDEX)
        }
        findViewById<View>(R.id.iv_main_sec).setOnClickListener {
            clickMenu(PAGE_DIS_INDEX)
        }
        findViewById<View>(R.id.iv_main_three).setOnClickListener {
            clickMenu(PAGE_DY_INDEX)
        }
        findViewById<View>(R.id.rl_main_four).setOnClickListener {
            clickMenu(PAGE_MINE_INDEX)
        }
    }

    /**
     * Each of the four icons shows its selected drawable only for its own index; index 2 selects
     * only the community icon. Opening the mine page clears the stored new-message flag and hides
     * the dot.
     */
    private fun menuSelect(index: Int) {
        if (index == PAGE_MINE_INDEX) {
            //我们的创作
            SPConfig.HAS_NEW_MSG.value = false
            findViewById<View>(R.id.view_msg_point).visibility = View.GONE
        }
        findViewById<AppCompatImageView>(R.id.iv_main_home)
            .setImageResource(if (index == PAGE_HOME_INDEX) R.drawable.ic_bar_topic_selected else R.drawable.ic_bar_topic_normal)
        findViewById<AppCompatImageView>(R.id.iv_main_sec)
            .setImageResource(if (index == PAGE_DIS_INDEX) R.drawable.ic_bar_discover_selected else R.drawable.ic_bar_discover_normal)
        findViewById<AppCompatImageView>(R.id.iv_main_three)
            .setImageResource(if (index == PAGE_DY_INDEX) R.drawable.ic_bar_community_selected else R.drawable.ic_bar_community_normal)
        findViewById<AppCompatImageView>(R.id.iv_main_four)
            .setImageResource(if (index == PAGE_MINE_INDEX) R.drawable.ic_bar_mywork_selected else R.drawable.ic_bar_mywork_normal)
    }

    /**
     * An open drawer takes the back press first. Otherwise the app exits only when
     * ClickEventUtil.doubleClickView(-1, 3000L) returns true, and a toast is shown instead.
     * Exiting calls super and then Runtime.exit(0), which ends the whole process.
     */
    override fun onBackPressed() {
        val layout = findViewById<DrawerLayout>(R.id.dl_main_root)
        if (layout.isDrawerOpen(Gravity.LEFT)) {
            layout.closeDrawer(Gravity.LEFT)
        } else {
            if (!ClickEventUtil.doubleClickView(-1, 3000L)) {
                Toast.makeText(mContext, R.string.app_click_exit_tip, Toast.LENGTH_SHORT).show()
            } else {
                super.onBackPressed()
                Runtime.getRuntime().exit(0)
            }
        }
    }

    /**
     * Handles the ids registered in onInitListener. A logout needs confirmation in a dialog, and
     * logOut runs only if the user is still logged in when the button is pressed. tv_fate writes
     * IS_SHOW_RATE before opening the store page.
     */
    override fun onUnDoubleClickView(v: View?) {
        super.onUnDoubleClickView(v)
        when (v?.id) {
            R.id.iv_menu_notice_break -> {
                onNoticeViewChange(false)
            }
            R.id.fl_menu, R.id.iv_close -> {
                findViewById<DrawerLayout>(R.id.dl_main_root).closeDrawer(Gravity.LEFT)
            }
            R.id.tv_login -> {
                LoginDialog.show(mContext)
            }
            R.id.tv_sub -> {
                Sub.open(this)
            }
            R.id.tv_login_out -> {
                DefaultTipDialog.open(mContext, object : DefaultTipDialog.OnDefaultTipDialogListener {
                    override val content = getString(R.string.cc_login_out_tip)
                    override val icon = R.drawable.img_log_out_warning
                    override val title = getString(R.string.cc_login_out)
                    override val topButtonContent = getString(R.string.cc_exit)

                    override fun hasClose() = true

                    override fun onClickTopButton() {
                        if (mLoginControl.isLogin()) {
                            mLoginControl.logOut(this@MainActivity)
                        }
                    }
                })
            }
            R.id.fl_notice -> {
                //消息
                onNoticeViewChange(true)
            }
            R.id.iv_main_create -> {
                EventUtil.clickCanvasAlone("main")
                CanvasActivity.open(mContext, null, "-M89cfjlWRwsrgIyGaD1")
            }
            R.id.tv_feedback -> {
                showFeedback(this)
            }
            R.id.tv_more_game -> {
                // The ad card is requested with area and scene "main" and position 0.
                val params = hashMapOf<String, Any>()
                params["area_id"] = "main"
                params["scene_id"] = "main"
                params["pos"] = 0
                sdkX.showAdCard(params)

            }
            R.id.tv_fate -> {
                sdkX.trackEvent(EventEndPoint.ADJUST, "ut0a4e", null)
                SPConfig.IS_SHOW_RATE.value = 3
                PackageUtils.rateGoogleStore(mContext, mContext.packageName)
            }
            R.id.tv_private_p -> {
                //private
                jumpLink(mContext, "https://www.app-studio.example/en/privacy")
            }
            R.id.tv_terms -> {
                //terms
                jumpLink(mContext, "https://www.app-studio.example/en/terms")
            }
            R.id.fl_unblock -> {
                BlockActivity.open(mContext)
            }
        }
    }

    /**
     * Ignored once the activity is destroyed. Only a true result makes the presenter log in.
     */
    private fun onEndRequestUserInfo(result: Boolean) {
        if (AssertUtil.activityDestroy(mContext)) {
            return
        }
        if (result) {
            mPresenter?.loginIn()
        }
    }

    /**
     * Also resets the drawer entries to their logged-out state, hiding notice and unblock.
     */
    private fun onLogOut() {
        mPresenter?.loginOut()
        initLoginState(false)
    }

    /**
     * Ignored once the activity is destroyed. The drawer entries follow the result, and a success
     * also closes the drawer.
     */
    private fun onLoginResultNoInfo(success: Boolean) {
        if (AssertUtil.activityDestroy(mContext)) {
            return
        }
        initLoginState(success)
        if (success) {
            val layout = findViewById<DrawerLayout>(R.id.dl_main_root)
            layout?.closeDrawer(Gravity.LEFT)
        }
    }

    /**
     * With true, the menu parts (fl_icon, ll_main_menu) slide out to the left while the notice
     * parts (fl_notice_title, ll_notice_main) slide in from the right with a fade; false runs the
     * reverse. Both containers are set VISIBLE first, so both are drawn during the 300 ms. Only
     * the panel leaving the screen is set GONE when its animation ends.
     */
    private fun onNoticeViewChange(isNoticeShow: Boolean) {
        val animationKeep = AnimationSet(true)
        animationKeep.addAnimation(
            AnimationUtils.loadAnimation(
                mContext,
                if (isNoticeShow) R.anim.exit_to_left else R.anim.enter_from_left
            )
        )
        animationKeep.addAnimation(
            AlphaAnimation(
                if (isNoticeShow) 1.0f else 0.0f,
                if (isNoticeShow) 0.0f else 1.0f
            )
        )
        // Setting the set's duration gives both child animations 300 ms. The separate menu and
        // notice animations use the same value, so all the parts move together.
        animationKeep.duration = 300
        animationKeep.setAnimationListener(object : AnimationListenerImp {
            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                if (isNoticeShow) {
                    findViewById<View>(R.id.ll_left_menu).visibility = View.GONE
                }
            }
        })
        findViewById<View>(R.id.ll_left_menu).visibility = View.VISIBLE
        findViewById<View>(R.id.fl_icon).startAnimation(animationKeep)
        val animationMenu =
            AnimationUtils.loadAnimation(
                mContext,
                if (isNoticeShow) R.anim.exit_to_left else R.anim.enter_from_left
            )
        animationMenu.duration = 300
        findViewById<View>(R.id.ll_main_menu).startAnimation(animationMenu)
        //右侧通知
        val animationTitle = AnimationSet(true)
        animationTitle.addAnimation(
            AnimationUtils.loadAnimation(
                mContext,
                if (isNoticeShow) R.anim.enter_from_right else R.anim.exit_to_right
            )
        )
        animationTitle.addAnimation(
            AlphaAnimation(
                if (isNoticeShow) 0.0f else 1.0f,
                if (isNoticeShow) 1.0f else 0.0f
            )
        )
        animationTitle.duration = 300
        animationTitle.setAnimationListener(object : AnimationListenerImp {
            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                if (!isNoticeShow) {
                    findViewById<View>(R.id.ll_notice).visibility = View.GONE
                }
            }
        })
        findViewById<View>(R.id.ll_notice).visibility = View.VISIBLE
        findViewById<View>(R.id.fl_notice_title).startAnimation(animationTitle)
        val animationNotice =
            AnimationUtils.loadAnimation(
                mContext,
                if (isNoticeShow) R.anim.enter_from_right else R.anim.exit_to_right
            )
        animationNotice.duration = 300
        findViewById<View>(R.id.ll_notice_main).startAnimation(animationNotice)
    }

    /**
     * Login and logout buttons never show together. The notice and unblock entries appear only for
     * a logged-in user.
     */
    private fun initLoginState(isLogin: Boolean) {
        findViewById<View>(R.id.tv_login_out).visibility = if (isLogin) View.VISIBLE else View.GONE
        findViewById<View>(R.id.tv_login).visibility = if (isLogin) View.GONE else View.VISIBLE
        findViewById<View>(R.id.fl_notice).visibility =
            if (isLogin) View.VISIBLE else View.GONE
        findViewById<View>(R.id.fl_unblock).visibility =
            if (isLogin) View.VISIBLE else View.GONE
    }

    /**
     * Each switch starts from its stored value and writes back every change. The listeners are
     * attached after isChecked is set, so setting the initial value does not write it back.
     */
    private fun initSwitchCompatState() {
        val sc1 = findViewById<SwitchCompat>(R.id.sc_comment)
        sc1.isChecked = SPConfig.IS_OPEN_NOTICE_COMMENT.value
        sc1.setOnCheckedChangeListener { _, isChecked ->
            SPConfig.IS_OPEN_NOTICE_COMMENT.value = isChecked
        }
        val sc2 = findViewById<SwitchCompat>(R.id.sc_like)
        sc2.isChecked = SPConfig.IS_OPEN_NOTICE_LIKE.value
        sc2.setOnCheckedChangeListener { _, isChecked ->
            SPConfig.IS_OPEN_NOTICE_LIKE.value = isChecked
        }
        val sc3 = findViewById<SwitchCompat>(R.id.sc_sys)
        sc3.isChecked = SPConfig.IS_OPEN_NOTICE_SYSTEM.value
        sc3.setOnCheckedChangeListener { _, isChecked ->
            SPConfig.IS_OPEN_NOTICE_SYSTEM.value = isChecked
        }
    }

    /**
     * Paired with AdjustConstant.endView in onStop.
     */
    override fun onStart() {
        super.onStart()
        AdjustConstant.startView()
    }

    override fun onStop() {
        super.onStop()
        AdjustConstant.endView()
    }

    /**
     * The unsaved-work check runs first. showRate is skipped when that check opened its dialog, so
     * the two dialogs never show together.
     */
    override fun onResume() {
        super.onResume()
        mStartAppTime = System.currentTimeMillis()
        showErrSaveWorkTip()
        if (!isSavingShowing) {
            showRate()
        }
    }

    override fun onPause() {
        super.onPause()
        // The time since the last resume is added to the stored total. A zero or
        // negative span, for example after the wall clock moved back, is skipped and mStartAppTime
        // is left as it was.
        val onlineTime = System.currentTimeMillis() - mStartAppTime
        if (onlineTime > 0) {
            val time = SPConfig.ONLINE_SUM_TIME.value + onlineTime
            SPConfig.ONLINE_SUM_TIME.value = time
            mStartAppTime = System.currentTimeMillis()
        }
        // Only after a pause can the next resume offer the rate dialog.
        mCanShowRate = true
    }

    /**
     * A non-empty stored key marks a work that was not saved properly. The key is cleared before
     * the dialog opens, so the tip appears once for that value. The dialog cannot be closed by
     * touching outside it. Its button switches to the mine page, and any other dismissal only
     * clears isSavingShowing.
     */
    private fun showErrSaveWorkTip() {
        if (!isCheckSaving) {
            return
        }
        isCheckSaving = false
        val uuid = SPConfig.GET_LAST_ERR_SKETCH_KEY.value
        if (!TextUtils.isEmpty(uuid)) {
            //说明上次有未保存好的作品，现在显示取片
            SPConfig.GET_LAST_ERR_SKETCH_KEY.value = ""
            isSavingShowing = true
            DefaultTipDialog.open(mContext, object : DefaultTipDialog.OnDefaultTipDialogListener {
                override val content = getString(R.string.cc_work_err_save_content)
                override val icon = R.drawable.img_delete_backup
                override val title = getString(R.string.cc_work_err_save_tip)
                override val bottomButtonContent = getString(R.string.cc_work_err_save_go)
                override val isTouchOutClose = false

                override fun hasClose() = true

                override fun onClickBottomButton() {
                    super.onClickBottomButton()
                    isSavingShowing = false
                    clickMenu(PAGE_MINE_INDEX)
                }

                override fun onOnlyDismiss() {
                    super.onOnlyDismiss()
                    isSavingShowing = false
                }
            })
        }
    }

    /**
     * Only the edit-permission request is forwarded as an RxBus event, with the request code as
     * data. Other codes go to super only.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CodeConstant.EDIT_PERMISSION_SD_CODE) {
            RxBus.RxBusHelper.create().post(RxBusEvent(EventConstant.MSG_EDIT_REQUEST_PERMISSIONS_RESULT, requestCode))
        }
    }

    /**
     * The show time and count are stored before the dialog opens, so a dismissed prompt still
     * counts. Any star rating sets IS_SHOW_RATE_02 to false, which blocks all later prompts in
     * isShowRate.
     */
    private fun showRate() {
        if (isShowRate()) {
            mCanShowRate = false
            val rateTime = System.currentTimeMillis()
            SPConfig.LAST_SHOW_RATE_TIME.value = rateTime
            val count = SPConfig.IS_SHOW_RATE_COUNT.value
            SPConfig.IS_SHOW_RATE_COUNT.value = count + 1
            val builder = IxtafenRateDialog.Builder()
                .setCustomProgress(3)
                .enableJump(true)
            builder.build(this, getString(R.string.ixtafen_id), true).setListener(object : IxtafenRateDialog.OnRateDialogListener {
                override fun onRate(star: Int) {
                    SPConfig.IS_SHOW_RATE_02.value = false
                }
            }).show()
        }
    }

    /**
     * The checks run in order: the activity has paused since the last prompt, prompts are still
     * enabled, getTimeState on the last show time returns 2, then a count-based rule. Online time
     * is the stored total plus the current span. From onResume the span is close to 0, because
     * onPause has just added it to the total.
     */
    private fun isShowRate(): Boolean {
        if (!mCanShowRate) {
            //没离开应用内部
            return false
        }
        val isShow = SPConfig.IS_SHOW_RATE_02.value
        if (!isShow) {
            return false
        }
        val rate = SPConfig.LAST_SHOW_RATE_TIME.value
        val time = CalendarUtil.getTimeState(rate)
        if (time != 2) {
            return false
        }
        val count = SPConfig.IS_SHOW_RATE_COUNT.value
        val onlineTime = SPConfig.ONLINE_SUM_TIME.value + System.currentTimeMillis() - mStartAppTime
        // Example with count 0: 8 stored minutes plus a 3 minute span make 11 minutes, above the
        // 10 minute limit of 600000 ms, so the prompt is shown. With count 1 the limit is 1800000
        // ms (30 minutes). From count 2 on, only the earlier checks apply. isDrawChange skips both
        // limits.
        return if (count == 0) {
            //第一次。作画后立即弹
            isDrawChange || onlineTime > 10 * 60 * 1000L
        } else if (count == 1) {
            //第二次。作画后或在线超过30分钟
            isDrawChange || onlineTime > 30 * 60 * 1000L
        } else {
            true
        }
    }
}
