/*
 * Shows two child fragments in a TabPaper, with two header buttons that pick the page and a menu
 * icon that posts an event on RxBus. onFindView stores the pager, and onInitView then gives it a
 * StandardPagerAdapter, calls setIsScroll(false) and attaches a page listener. Both button clicks
 * and page selection call fixButtonView, so the highlighted button follows the current page.
 * tab_paper is read with !!, so onFindView must run before onInitView or any click.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.adapter.paper.StandardPagerAdapter
import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.ixtafen.custom.canvas.ui.home.topic.SingleTopicFragment
import com.zaldelia.ixtafen.custom.canvas.ui.home.work.WorkFragment
import com.zaldelia.ixtafen.custom.canvas.ui.view.TabPaper
import com.zaldelia.rxlife.mvp.presenter.RxPresenter
import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import com.zaldelia.rxlife.ui.RxBaseFragment
import com.zaldelia.rxlife.ui.TemplateFragment

@Deprecated("0.9.6后废弃")
class HomeFragment : TemplateFragment() {

    /**
     * Page order matters: index 0 is the topic page and index 1 the work page, matching clickItem
     * and fixButtonView.
     */
    private val mFragmentList by lazy {
        arrayListOf<RxBaseFragment<out RxPresenter<out BaseRxViewer>>>(
            SingleTopicFragment(),
            WorkFragment()
        )
    }

    /**
     * Null until onFindView assigns it.
     */
    private var tab_paper: TabPaper? = null

    override fun getLayoutId(): Int {
        return R.layout.fgm_home
    }

    override fun onFindView() {
        super.onFindView()
        tab_paper = findViewById<View>(R.id.tab_paper) as TabPaper
    }

    override fun onInitListener() {
        super.onInitListener()
        findViewById<View>(R.id.iv_menu).setOnClickListener {
            // The payload is a plain Any(), so receivers can only act on the event code.
            RxBus.RxBusHelper.create().post(RxBusEvent(EventConstant.MSG_SHOW_MAIN_MENU, Any()))
        }
        findViewById<View>(R.id.tv_topic).setOnClickListener {
            clickItem(0)
        }
        findViewById<View>(R.id.tv_public).setOnClickListener {
            clickItem(1)
        }
    }

    /**
     * Repaints directly as well as through onPageSelected, so the buttons are correct even if no
     * page-change callback fires.
     */
    private fun clickItem(index: Int) {
        tab_paper!!.setCurrentItem(index)
        fixButtonView(index)
    }

    override fun onInitView() {
        super.onInitView()
        tab_paper!!.adapter = StandardPagerAdapter(childFragmentManager, null, mFragmentList)
        tab_paper!!.setIsScroll(false)
        tab_paper!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                fixButtonView(position)
            }
        })
    }

    /**
     * Index 1, for example, gives tv_topic the 3824212a background and tv_public the 24212a one;
     * any index other than 0 or 1 gives both buttons the 3824212a background.
     */
    private fun fixButtonView(index: Int) {
        findViewById<View>(R.id.tv_topic).setBackgroundResource(
            if (index == 0) R.drawable.bg_radius_8_24212a else R.drawable.bg_radius_8_3824212a
        )
        findViewById<View>(R.id.tv_public).setBackgroundResource(
            if (index == 1) R.drawable.bg_radius_8_24212a else R.drawable.bg_radius_8_3824212a
        )
    }

}
