/*
 * Hosts four message tabs in a ViewPager and keeps a dot on each tab title in step with four
 * stored SPConfig flags. The dots are restored from the flags when the screen starts. A
 * MSG_NOTIFICATION event on RxBus sets the flag and dot that match its message type. Selecting a
 * page clears that page's flag and dot. The index constants link titles, fragments, flags and
 * dots, so mTitleList and mFragmentList must stay in the constants' order.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.msg

import android.annotation.SuppressLint
import android.content.Context
import android.database.DataSetObserver
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.adapter.paper.StandardPagerAdapter
import com.zaldelia.ixtafen.custom.canvas.common.tool.create
import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.ui.view.SOTextPager
import com.zaldelia.ixtafen.custom.canvas.ui.view.TabPaper
import com.zaldelia.ixtafen.custom.canvas.util.ViewUtil
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import com.zaldelia.rxlife.ui.TemplateActivity
import com.zaldelia.utils.ScreenUtils

/**
 * Message centre: the comment, like, follower and notice tabs, each with a new-message dot. It
 * replaces MsgFragment and uses the same layout.
 */
class MsgActivity : TemplateActivity() {

    companion object {
        private const val FRAGMENT_COMMENT_INDEX = 0
        private const val FRAGMENT_LIKE_INDEX = 1
        private const val FRAGMENT_FOLLOW_INDEX = 2
        private const val FRAGMENT_NOTICE_INDEX = 3

        fun open(context: Context) {
            context.startActivity(create(context.packageName, MsgActivity::class.java.name))
        }
    }

    private val mTitleList by lazy {
        arrayListOf(
            getString(R.string.cc_msg_comment),
            getString(R.string.cc_msg_like),
            getString(R.string.cc_follower),
            getString(R.string.cc_msg_notice)
        )
    }

    private val mFragmentList by lazy {
        arrayListOf<Fragment>(
            MsgCommentFragment(),
            MsgLikeFragment(),
            MsgFollowerFragment(),
            MsgNoticeFragment()
        )
    }

    private val mTextPager by lazy {
        SOTextPager(this, mTitleList)
    }

    /**
     * Set in onInitView. The data-set observer reads it to post initTextPager and to unregister
     * itself.
     */
    private var tab_paper: TabPaper? = null

    /**
     * Rebuilds the titles, then turns on only the dots whose flag is true. It never turns a dot
     * off. It runs from onInitData, and again, posted, after the pager adapter's first data
     * change.
     */
    private fun initTextPager() {
        mTextPager.onChanged()
        if (SPConfig.HAS_COMMENT_NEW_MSG.value) {
            mTextPager.upMsgState(FRAGMENT_COMMENT_INDEX, true)
        }
        if (SPConfig.HAS_LIKE_NEW_MSG.value) {
            mTextPager.upMsgState(FRAGMENT_LIKE_INDEX, true)
        }
        if (SPConfig.HAS_FOLLOW_NEW_MSG.value) {
            mTextPager.upMsgState(FRAGMENT_FOLLOW_INDEX, true)
        }
        if (SPConfig.HAS_SYSTEM_NEW_MSG.value) {
            mTextPager.upMsgState(FRAGMENT_NOTICE_INDEX, true)
        }
    }

    /**
     * An index outside 0 to 3 matches no branch and changes nothing.
     */
    private fun upMsgState(index: Int) {
        when (index) {
            FRAGMENT_COMMENT_INDEX -> {
                SPConfig.HAS_COMMENT_NEW_MSG.value = false
                mTextPager.upMsgState(FRAGMENT_COMMENT_INDEX, false)
            }
            FRAGMENT_LIKE_INDEX -> {
                SPConfig.HAS_LIKE_NEW_MSG.value = false
                mTextPager.upMsgState(FRAGMENT_LIKE_INDEX, false)
            }
            FRAGMENT_FOLLOW_INDEX -> {
                SPConfig.HAS_FOLLOW_NEW_MSG.value = false
                mTextPager.upMsgState(FRAGMENT_FOLLOW_INDEX, false)
            }
            FRAGMENT_NOTICE_INDEX -> {
                SPConfig.HAS_SYSTEM_NEW_MSG.value = false
                mTextPager.upMsgState(FRAGMENT_NOTICE_INDEX, false)
            }
        }
    }

    override fun getLayoutId(): Int {
        WindowUtil.setSystemMenuTransparent(window, isBackText = true)
        return R.layout.fgm_msg
    }

    /**
     * The subscription is not stored: bindLifecycle ties it to this activity's lifecycle, hence
     * the suppressed result check.
     */
    @SuppressLint("CheckResult")
    override fun onInitListener() {
        super.onInitListener()
        // 应用推送,消息监测
        RxBus.RxBusHelper.create().tObservable2(RxBusEvent::class.java)
            .filter { it.event == EventConstant.MSG_NOTIFICATION }
            .compose(bindLifecycle())
            .subscribe(
                {
                    if (it.event == EventConstant.MSG_NOTIFICATION) {
                        // The data is read as the message type. Types that upMsgState(String) does
                        // not know leave every flag and dot as they are.
                        upMsgState(it.data as String)
                    }
                }, {
                    it.printStackTrace()
                })

        // In the fragment this button opened the drawer of MainActivity; here it leaves the screen.
        findViewById<View>(R.id.iv_left_menu).setOnClickListener {
            finish()
        }

        // 顶部阴影控制
        ViewUtil.setShadowState(findViewById<AppBarLayout>(R.id.appBar), findViewById(R.id.iv_shadow))
    }

    override fun onInitView() {
        super.onInitView()
        WindowUtil.fixPageMenuHeight(findViewById(R.id.appBar))
        val temPager = findViewById<TabPaper>(R.id.tab_paper)
        tab_paper = temPager
        val temTab = findViewById<TabLayout>(R.id.tab_layout)

        // On tablets the tabs share the width; on phones they scroll.
        temTab.tabMode = if (ScreenUtils.isPad()) TabLayout.MODE_FIXED else TabLayout.MODE_SCROLLABLE
        mTextPager.setupWithViewPager(temTab, temPager)
        mTextPager.setTextDefaultColor(Color.parseColor("#AFAFAF"))
        mTextPager.setTextSelectColor(Color.BLACK)
        // The maximum and minimum text sizes are equal, so the selected and unselected titles
        // differ only in colour.
        mTextPager.setMaxTextSize(ScreenUtils.dip2px(if (ScreenUtils.isPad()) 16.0f else 14.0f))
        mTextPager.setMinTextSize(ScreenUtils.dip2px(if (ScreenUtils.isPad()) 16.0f else 14.0f))
        mTextPager.setMsgColor(Color.parseColor("#cc0000"), ScreenUtils.dip2px(6.0f))
        temPager.adapter = StandardPagerAdapter(
            supportFragmentManager,
            null,
            mFragmentList
        )

        // Runs once: on the adapter's first data change it posts initTextPager to the pager's
        // queue, then removes itself. tab_paper is already set on the line above, so the
        // unregister call can reach the adapter.
        temPager.adapter!!.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() {
                super.onChanged()
                tab_paper?.post {
                    initTextPager()
                }
                tab_paper!!.adapter!!.unregisterDataSetObserver(this)
            }
        })

        temPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // ignore
            }

            // A selected page counts as read, so its stored flag and its dot are both cleared.
            override fun onPageSelected(position: Int) {
                upMsgState(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                // ignore
            }

        })

        temTab.setupWithViewPager(temPager)
        temPager.currentItem = 0
    }

    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)
        // Shows the dots from the stored flags as soon as the data step starts.
        initTextPager()
    }

    /**
     * Comments and replies share the comment tab, and each type sets both the stored flag and the
     * dot. Types not listed are ignored.
     */
    private fun upMsgState(type: String) {
        when (type) {
            "user_comment", "user_reply" -> {
                // 评论和回复
                SPConfig.HAS_COMMENT_NEW_MSG.value = true
                mTextPager.upMsgState(FRAGMENT_COMMENT_INDEX, true)
            }
            "user_follow" -> {
                // 关注
                SPConfig.HAS_FOLLOW_NEW_MSG.value = true
                mTextPager.upMsgState(FRAGMENT_FOLLOW_INDEX, true)
            }
            "sys_report" -> {
                SPConfig.HAS_SYSTEM_NEW_MSG.value = true
                mTextPager.upMsgState(FRAGMENT_NOTICE_INDEX, true)
            }
            "user_like" -> {
                SPConfig.HAS_LIKE_NEW_MSG.value = true
                mTextPager.upMsgState(FRAGMENT_LIKE_INDEX, true)
            }
        }
    }
}
