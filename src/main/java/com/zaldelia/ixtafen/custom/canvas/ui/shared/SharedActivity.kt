/*
 * Full-screen host for the shared view. open packs the key and type into the launching intent, and
 * onInitView reads them back to build a SharedViewControl on the decor view. A close or a
 * successful result finishes the activity, and onDestroy releases the control.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.shared

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.view.ViewGroup
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.tool.create
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.rxlife.ui.TemplateActivity
import com.zaldelia.utils.ScreenUtils

class SharedActivity : TemplateActivity(), SharedViewControl.SharedViewListener {

    companion object {

        /**
         * These extra names must match the ones onInitView reads; the type is passed as a
         * Serializable enum.
         */
        fun open(context: Context, path: String, type: SharedType) {
            create(context.packageName, SharedActivity::class.java.name).also {
                it.putExtra("key", path)
                it.putExtra("type", type)
                context.startActivity(it)
            }
        }

    }

    private var mSharedViewControl: SharedViewControl? = null

    @SuppressLint("SourceLockedOrientationActivity")
    override fun getLayoutId(): Int {
        // Window styling and the portrait lock are applied when the layout id is requested, and
        // tablets keep their orientation unlocked.
        WindowUtil.setSystemMenuTransparent(window, isBackText = true)
        if (!ScreenUtils.isPad()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        return R.layout.activity_shared
    }

    override fun onClickClose() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mSharedViewControl?.destroy()
    }

    override fun onInitView() {
        super.onInitView()
        findViewById<ViewGroup>(R.id.ll_root).fitsSystemWindows = true
        // Both extras are asserted non-null, so a launch that bypasses open and omits them throws
        // here.
        val key = intent.getStringExtra("key")!!
        val type = intent.getSerializableExtra("type")!! as SharedType
        // false marks this as the non-dialog host; SharedDialog passes true.
        mSharedViewControl = SharedViewControl(this, window!!.decorView, false, key, type, this)
    }

    /**
     * A false result leaves the activity open, so only success or an explicit close finishes it.
     */
    override fun onSharedResult(result: Boolean) {
        if (result) {
            finish()
        }
    }
}
