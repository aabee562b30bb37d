/*
 * Full-screen host for reply details: getLayoutId sets up the window, onInitView hands the decor
 * view and message key to a ReplyDetailsControl, and the activity finishes when that control calls
 * onClose.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.msg.reply

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.view.ViewGroup
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.tool.create
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.rxlife.ui.TemplateActivity
import com.zaldelia.utils.ScreenUtils

class ReplyDetailsActivity : TemplateActivity(), ReplyDetailsControl.OnControlListener {

    private var mControl : ReplyDetailsControl? = null

    @SuppressLint("SourceLockedOrientationActivity")
    override fun getLayoutId(): Int {
        WindowUtil.setSystemMenuTransparent(window, isBackText = true)
        // Phones are locked to portrait, while pads keep whatever orientation the system chooses.
        if (!ScreenUtils.isPad()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        return R.layout.activity_reply_details
    }

    override fun onClose() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // mControl stays null if onInitView never ran, and the call is then skipped.
        mControl?.destroy()
    }

    override fun onInitView() {
        super.onInitView()
        findViewById<ViewGroup>(R.id.ll_root).fitsSystemWindows = true
        // Throws if the activity was started without this extra; open() below always puts it.
        val msgKey = intent.getStringExtra("msgKey")!!
        val decorView = window.decorView
        mControl = ReplyDetailsControl(this, decorView, msgKey, this)
    }

    companion object{
        fun open(context: Context, msgKey : String){
            context.startActivity(create(context.packageName, ReplyDetailsActivity::class.java.name).apply {
                // This key must match the one read in onInitView.
                putExtra("msgKey", msgKey)
            })
        }
    }

}
