package com.zaldelia.ixtafen.custom.canvas.ui.msg

import android.annotation.SuppressLint
import android.graphics.Color
import android.database.DataSetObserver
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.adapter.paper.StandardPagerAdapter
import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.ui.view.SOTextPager
import com.zaldelia.ixtafen.custom.canvas.ui.view.TabPaper
import com.zaldelia.ixtafen.custom.canvas.util.ViewUtil
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import com.zaldelia.rxlife.ui.TemplateFragment
import com.zaldelia.utils.ScreenUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout

/**
 * com.zaldelia.ixtafen.custom.canvas.ui.msg
 * 简述: 0.9.6后废弃,改为 MsgActivity
 */
@Deprecated(message = "0.9.6后废弃,改为 MsgActivity")
class MsgFragment : TemplateFragment() {

    companion object {
        private const val FRAGMENT_COMMENT_INDEX = 0
        private const val FRAGMENT_LIKE_INDEX = 1
        private const val FRAGMENT_FOLLOW_INDEX = 2
        private const val FRAGMENT_NOTICE_INDEX = 3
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
        SOTextPager(requireContext(), mTitleList)
    }

    private var tab_paper: TabPaper? = null
    private var tab_layout: TabLayout? = null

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
        return R.layout.fgm_msg
    }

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
                        upMsgState(it.data as String)
                    }
                }, {
                    it.printStackTrace()
                })

        findViewById<View>(R.id.iv_left_menu).setOnClickListener {
            RxBus.RxBusHelper.create().post(RxBusEvent(EventConstant.MSG_SHOW_MAIN_MENU, Any()))
        }

        // 顶部阴影控制
        (findViewById(R.id.appBar) as AppBarLayout).let { tempAppBar ->
            findViewById<View>(R.id.iv_shadow).let { tempShadow ->
                ViewUtil.setShadowState(tempAppBar, tempShadow)
            }
        }
    }

    override fun onInitView() {
        super.onInitView()
        val temPager = findViewById(R.id.tab_paper) as TabPaper
        tab_paper = temPager
        val temTab = findViewById(R.id.tab_layout) as TabLayout
        tab_layout = temTab

        temTab.tabMode = if (ScreenUtils.isPad()) TabLayout.MODE_FIXED else TabLayout.MODE_SCROLLABLE
        mTextPager.setupWithViewPager(temTab, temPager)
        mTextPager.setTextDefaultColor(Color.parseColor("#AFAFAF"))
        mTextPager.setTextSelectColor(Color.BLACK)
        mTextPager.setMaxTextSize(ScreenUtils.dip2px(if (ScreenUtils.isPad()) 16.0f else 14.0f))
        mTextPager.setMinTextSize(ScreenUtils.dip2px(if (ScreenUtils.isPad()) 16.0f else 14.0f))
        mTextPager.setMsgColor(Color.parseColor("#cc0000"), ScreenUtils.dip2px(6.0f))
        temPager.adapter = StandardPagerAdapter(
            childFragmentManager,
            null,
            mFragmentList
        )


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

    override fun onLazyData() {
        super.onLazyData()
        initTextPager()
    }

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
