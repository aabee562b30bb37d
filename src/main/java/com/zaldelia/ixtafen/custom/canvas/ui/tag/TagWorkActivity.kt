/*
 * Shows one tag's works in two tabs, each a TagWorkFragment for the same tag id, one built with
 * "hot" and one with "new". Callers start the screen through open, which puts the tag id and title
 * into the intent. onInitData reads them back, closes the screen if the id is missing, and
 * otherwise fills the fragment list before initPaper binds it to the pager and tab strip.
 * initPaper uses the view fields with !!, so onFindView must run before onInitData.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.tag

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.adapter.paper.StandardPagerAdapter
import com.zaldelia.ixtafen.custom.canvas.common.tool.create
import com.zaldelia.ixtafen.custom.canvas.ui.view.TabPaper
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.rxlife.ui.TemplateActivity
import com.zaldelia.utils.ScreenUtils
import com.google.android.material.tabs.TabLayout
import com.safedk.android.utils.Logger

class TagWorkActivity : TemplateActivity() {
    private var tab_paper: TabPaper? = null
    private var tab_layout: TabLayout? = null

    /**
     * Titles pair with mFragmentList by index: the cc_popular title labels the "hot" fragment and
     * cc_newest labels "new", so both lists must keep the same order and length.
     */
    private val mTitleList: ArrayList<String> by lazy {
        arrayListOf(getString(R.string.cc_popular), getString(R.string.cc_newest))
    }
    /**
     * Filled once in onInitData, and stays empty if the screen finishes for lack of a tag id.
     */
    private val mFragmentList = ArrayList<Fragment>()

    private fun initPaper(){
        tab_paper!!.adapter= StandardPagerAdapter(supportFragmentManager,mTitleList,mFragmentList)
        tab_layout!!.setupWithViewPager(tab_paper)
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun getLayoutId(): Int {
        WindowUtil.setSystemMenuTransparent(window, isBackText = true)
        if(!ScreenUtils.isPad()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        return R.layout.activity_tag_work
    }

    override fun onFindView() {
        super.onFindView()
        tab_paper = findViewById(R.id.tab_paper)
        tab_layout = findViewById(R.id.tab_layout)
    }

    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)
        val tagId = intent.getStringExtra("tagId")
        val title = intent.getStringExtra("title")
        // A missing tagId ends the screen before any fragment or adapter exists; a null title only
        // leaves the title view blank.
        if (tagId == null) {
            finish()
            return
        }
        findViewById<AppCompatTextView>(R.id.tv_title).text = title
        mFragmentList.add(TagWorkFragment.getTagWorkFragment(tagId, "hot"))
        mFragmentList.add(TagWorkFragment.getTagWorkFragment(tagId, "new"))
        initPaper()
    }

    override fun onInitListener() {
        super.onInitListener()
        findViewById<View>(R.id.iv_close).setOnClickListener { finish() }
    }

    companion object {
        fun open(context: Context, tagId: String, title: String) {
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(
                context,
                create(
                    context.packageName,
                    TagWorkActivity::class.java.name
                ).apply {
                    // These keys must match the ones read in onInitData.
                    putExtra("tagId", tagId)
                    putExtra("title",title)
                }
            )
        }

        // Logs the call before starting the activity; a null intent is ignored
        @JvmStatic
        fun safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
