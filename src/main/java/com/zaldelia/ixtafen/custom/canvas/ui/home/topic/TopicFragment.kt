/*
 * Hosts two child fragments, a popular topic list and a newest topic list, in a TabPaper pager
 * linked to a TabLayout. onFindView looks up both views from the fgm_home_topic layout. onInitView
 * then builds a StandardPagerAdapter over the lazily created title and fragment lists and links
 * the tabs to the pager, so onFindView must run first.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.topic

import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.adapter.paper.StandardPagerAdapter
import com.zaldelia.ixtafen.custom.canvas.ui.view.TabPaper
import com.zaldelia.rxlife.mvp.presenter.RxPresenter
import com.zaldelia.rxlife.mvp.viewer.BaseRxViewer
import com.zaldelia.rxlife.ui.RxBaseFragment
import com.zaldelia.rxlife.ui.TemplateFragment
import com.google.android.material.tabs.TabLayout

@Deprecated("0.9.3后废弃")
class TopicFragment : TemplateFragment() {

    private val mTitleList: ArrayList<String> by lazy {
        arrayListOf(
            getString(R.string.cc_popular),
            getString(R.string.cc_newest)
        )
    }

    /**
     * Titles and fragments are matched by index, so both lists must keep the same order and
     * length.
     */
    private val mFragmentList: ArrayList<RxBaseFragment<out RxPresenter<out BaseRxViewer>>> by lazy {
        arrayListOf(
            HomeTopicHotFragment(),
            HomeTopicNewFragment()
        )
    }

    private var tab_paper: TabPaper? = null
    private var tab_layout: TabLayout? = null

    override fun getLayoutId(): Int = R.layout.fgm_home_topic

    override fun onFindView() {
        super.onFindView()

        tab_paper = findViewById(R.id.tab_paper) as TabPaper
        tab_layout = findViewById(R.id.tab_layout) as TabLayout

    }

    override fun onInitView() {
        super.onInitView()

        initPaper()
    }

    private fun initPaper() {
        tab_paper!!.adapter = StandardPagerAdapter(
                childFragmentManager,
                mTitleList, mFragmentList
        )

        // Tab labels come from the adapter's titles once the pager is linked.
        tab_layout!!.setupWithViewPager(tab_paper)
    }

}
