/*
 * Report screen used when Report does not choose the pad dialog. The companion starters pack the
 * report fields into intent extras. onInitView reads them back and builds a ReportViewControl on
 * the decor view with this activity as listener, so the control's close and successful-result
 * callbacks finish the activity. The control is destroyed together with the activity.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.report

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.view.ViewGroup
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.tool.create
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.rxlife.ui.RxBaseActivity
import com.zaldelia.utils.ScreenUtils

class ReportActivity : RxBaseActivity<ReportPresenter>(), ReportViewControl.OnReportListener {

    /**
     * Configures the window before returning the layout: transparent system bars, and a portrait
     * lock on non-pad devices only.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    override fun getLayoutId(): Int {
        WindowUtil.setSystemMenuTransparent(window, isBackText = true)
        if (!ScreenUtils.isPad()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        return R.layout.activity_report
    }

    companion object {
        fun comment(context: Context,
                    type: Int, pid: String, cid: String, cUid: String, cName: String, content: String, replyName: String?, createAt: Long) {
            // These extra keys must match the ones onInitView reads. replyName may be null.
            context.startActivity(create(context.packageName, ReportActivity::class.java.name)
                    .apply {
                        putExtra("type", type)
                        putExtra("pid", pid)
                        putExtra("cid", cid)
                        putExtra("cUid", cUid)
                        putExtra("cName", cName)
                        putExtra("content", content)
                        putExtra("replyName", replyName)
                        putExtra("createAt", createAt)
                    })
        }

        fun work(context: Context, type: Int, pid: String, imageId: String) {
            // Work reports carry only type, pid and imageId, so the comment fields read in
            // onInitView come back null.
            context.startActivity(create(context.packageName, ReportActivity::class.java.name)
                    .apply {
                        putExtra("type", type)
                        putExtra("pid", pid)
                        putExtra("imageId", imageId)
                    })
        }
    }

    /**
     * Stays null until onInitView runs; the ?. in onDestroy covers an activity destroyed before
     * that.
     */
    private var mReportViewControl: ReportViewControl? = null

    override fun onClickClose() {
        finish()
    }


    override fun onDestroy() {
        super.onDestroy()
        mReportViewControl?.destroy()
    }

    override fun onInitView() {
        super.onInitView()
        findViewById<ViewGroup>(R.id.ll_root).fitsSystemWindows = true
        findViewById<ViewGroup>(R.id.ll_root).setBackgroundColor(Color.WHITE)

        // A missing type defaults to TYPE_WORK. pid must be present, or the !! throws.
        val type = intent.getIntExtra("type", Report.TYPE_WORK)
        val pid = intent.getStringExtra("pid")!!
        val imageId = intent.getStringExtra("imageId")

        val cid = intent.getStringExtra("cid")
        val cUid = intent.getStringExtra("cUid")
        val cName = intent.getStringExtra("cName")
        val content = intent.getStringExtra("content")
        val replyName = intent.getStringExtra("replyName")
        // Defaults to 0 when the extra is absent, as it is for work reports.
        val createAt = intent.getLongExtra("createAt", 0)
        // Any type other than TYPE_WORK takes the comment path, which needs cid, cUid, cName and
        // content; a missing one throws at its !!. The two constructors take their arguments in
        // different orders.
        if (type == Report.TYPE_WORK) {
            mReportViewControl = ReportViewControl(window!!.decorView, type, pid, imageId, this)
        } else {
            mReportViewControl = ReportViewControl(window!!.decorView, this, type, pid, imageId, cid!!, cUid!!, cName!!, content!!, replyName, createAt)
        }
    }

    /**
     * Only a successful result finishes the screen; on failure it stays open.
     */
    override fun onReportResult(result: Boolean) {
        // 上报成功
        if (result) {
            finish()
        }
    }

    override fun createPresenter(): ReportPresenter {
        return ReportPresenter()
    }
}
