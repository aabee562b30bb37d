/*
 * Hosts the system report details for one message as a full-screen activity instead of a dialog.
 * open() packs infoType and msgKey into an intent that targets this class. onInitData reads them
 * back and builds a MsgSysReportViewControl over the decor view, which reports close clicks back
 * here. onDestroy tears the control down.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.msg.report

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.ViewGroup
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.tool.create
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.rxlife.ui.TemplateActivity
import com.zaldelia.utils.ScreenUtils

class MsgSysReportDetailsActivity: TemplateActivity(), MsgSysReportViewControl.OnControlListener {
    companion object {
        /**
         * Both extras are required: onInitData reads them with !! and throws if either is missing.
         */
        fun open(context: Context, infoType: String, msgKey: String) {
            create(context.packageName, MsgSysReportDetailsActivity::class.java.name).apply {
                putExtra("infoType", infoType)
                putExtra("msgKey", msgKey)
                context.startActivity(this)
            }
        }
    }

    private var mControl: MsgSysReportViewControl? = null

    @SuppressLint("SourceLockedOrientationActivity")
    override fun getLayoutId(): Int {
        window.let {
            WindowUtil.setSystemMenuTransparent(it, isBackText = true)
        }
        if (!ScreenUtils.isPad()) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        return R.layout.activity_msg_sys_report_details
    }

    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)
        val infoType = intent.getStringExtra("infoType")!!
        val msgKey = intent.getStringExtra("msgKey")!!

        // Passes false as the first argument where MsgSysReportDetailsDialog passes true.
        mControl = MsgSysReportViewControl(false, window!!.decorView, infoType, msgKey, this)
    }

    override fun onClickClose() {
        finish()
    }

    override fun onInitView() {
        super.onInitView()
        findViewById<ViewGroup>(R.id.ll_root).fitsSystemWindows = true
    }

    override fun onDestroy() {
        super.onDestroy()
        mControl?.destroy()
    }
}
