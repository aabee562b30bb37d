package com.zaldelia.ixtafen.custom.canvas.ui.sub

import android.content.Context
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.tool.create
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.rxlife.ui.TemplateActivity

/**
 * Full-screen subscription page, the activity twin of SubDialog around the same SubViewControl.
 */
class SubActivity : TemplateActivity(), SubViewControl.OnSubViewControlListener {

    private var mViewControl: SubViewControl? = null

    override fun getLayoutId(): Int {
        WindowUtil.fixWindow(window, 0, false)
        return R.layout.dialog_sub
    }

    override fun onInitView() {
        super.onInitView()
        // false: full-screen sizing, the close button is moved below the status bar.
        mViewControl = SubViewControl(this, window.decorView, false, this)
    }

    override fun onClose() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewControl?.destroy()
    }

    companion object {
        fun open(context: Context) {
            context.startActivity(create(context.packageName, SubActivity::class.java.name))
        }
    }
}
