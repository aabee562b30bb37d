/*
 * Shows a four-tab pager of work lists with a subscription prompt whose visibility follows
 * AdConfig.IS_SUBSCRIBE. onFindView caches the pager and tab views. onInitListener wires the menu
 * and subscribe buttons and an RxBus subscription. onInitView then sets the prompt and attaches
 * the adapter. onInitView needs onFindView to have run first, or the !! on the pager throws.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.work

import android.annotation.SuppressLint
import android.view.View
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.adapter.paper.StandardPagerAdapter
import com.zaldelia.ixtafen.custom.canvas.config.AdConfig
import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.ixtafen.custom.canvas.ui.sub.SubActivity
import com.zaldelia.ixtafen.custom.canvas.ui.view.TabPaper
import com.zaldelia.rxlife.mvp.presenter.RxPresenter
import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import com.zaldelia.rxlife.ui.RxBaseFragment
import com.google.android.material.tabs.TabLayout
import io.reactivex.functions.Consumer

/**
 * 作品
 */
class WorkFragment : RxBaseFragment<WorkPresenter>(), WorkViewImpl {

    /**
     * Titles pair by index with mFragmentList, so both lists must keep the same order and length.
     */
    private val mTitleList by lazy {
        arrayListOf(
            getString(R.string.cc_popular),
            getString(R.string.cc_discover),
            getString(R.string.cc_newest),
            getString(R.string.cc_ranking)
        )
    }

    private val mFragmentList by lazy {
        arrayListOf<RxBaseFragment<out RxPresenter<out BaseRxViewer>>>(
            WorkHotFragment(),
            WorkRandomFragment(),
            WorkNewFragment(),
            RankingWorkFragment()
        )
    }

    private var tab_paper: TabPaper? = null
    private var tab_layout: TabLayout? = null
    private var mOrientation = 0

    /**
     * 绑定消息事件
     */
    @SuppressLint("CheckResult")
    private fun bindRxBusEvent() {
        // Only MSG_SUB_UP events pass the filter, and bindLifecycle ties the subscription to this
        // fragment's lifecycle so the prompt refreshes whenever subscription state changes
        // elsewhere.
        RxBus.RxBusHelper.create()
            .tObservable2(RxBusEvent::class.java)
            .filter { EventConstant.MSG_SUB_UP == it.event }
            .compose(bindLifecycle<RxBusEvent<*>>())
            .subscribe(Consumer {
                if (EventConstant.MSG_SUB_UP == it.event) {
                    upSubState()
                }
            }, Consumer { it.printStackTrace() })
    }

    private fun upSubState() {
        // The cast throws if IS_SUBSCRIBE holds null or a non-Boolean; subscribed users get GONE,
        // everyone else sees the prompt.
        val bools = AdConfig.IS_SUBSCRIBE.value as Boolean
        findViewById<View>(R.id.tv_sub).visibility = if (bools) View.GONE else View.VISIBLE
    }

    override fun getLayoutId(): Int {
        return R.layout.fgm_work
    }

    override fun onFindView() {
        super.onFindView()
        tab_paper = findViewById(R.id.tab_paper) as TabPaper
        tab_layout = findViewById(R.id.tab_layout) as TabLayout
    }

    override fun onInitListener() {
        super.onInitListener()
        bindRxBusEvent()
        findViewById<View>(R.id.iv_left_menu).setOnClickListener {
            // The menu is not opened here: an event is posted, and whichever component listens for
            // MSG_SHOW_MAIN_MENU shows it.
            RxBus.RxBusHelper.create()
                .post(RxBusEvent(EventConstant.MSG_SHOW_MAIN_MENU, Any()))
        }
        findViewById<View>(R.id.tv_sub).setOnClickListener {
            SubActivity.open(it.context)
        }
    }

    override fun onInitView() {
        super.onInitView()
        mOrientation = resources.configuration.orientation
        upSubState()
        // The adapter must be set before setupWithViewPager, which builds the tabs from the
        // adapter's page titles.
        tab_paper!!.adapter = StandardPagerAdapter(childFragmentManager, mTitleList, mFragmentList)
        tab_layout!!.setupWithViewPager(tab_paper)
    }

    override fun createPresenter(): WorkPresenter {
        return WorkPresenter()
    }
}
