/*
 * Full-screen activity that plays back a work, started through open() with pid, imageId and
 * openTopic extras. It hands the root view and those extras to a VideoRootControl, which drives
 * the screen. The activity forwards back presses, focus changes and finish to that controller, and
 * ignores touches once the controller reports it is finishing.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.video

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.tool.create
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.rxlife.ui.TemplateActivity
import com.zaldelia.utils.ScreenUtils

class VideoActivity : TemplateActivity(), VideoRootControl.OnVideoRootControlListener {

    private var mRootControl: VideoRootControl? = null

    companion object {
        /**
         * Starts the activity by class name with the three extras that onInitData reads back.
         */
        fun open(context: Context, pid: String, imageId: String, openTopic: Boolean) {
            context.startActivity(create(context.packageName, VideoActivity::class.java.name).apply {
                putExtra("pid", pid)
                putExtra("imageId", imageId)
                putExtra("openTopic", openTopic)
            })
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun getLayoutId(): Int {
        // Window and orientation are set here because getLayoutId runs before the layout is
        // inflated.
        WindowUtil.setSystemMenuTransparent(window, isBackText = false)
        if (!ScreenUtils.isPad()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        return R.layout.activity_video
    }

    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)
        val pid = intent.getStringExtra("pid")
        // A missing or empty pid closes the screen at once, leaving mRootControl null, which is
        // why every later use checks for null.
        if (TextUtils.isEmpty(pid)) {
            super.finish()
            return
        }
        // The !! throws if the imageId extra is absent, unlike pid, which is checked first.
        val imageId = intent.getStringExtra("imageId")!!
        val openTopic = intent.getBooleanExtra("openTopic", false)
        val rlRoot = findViewById<View>(R.id.rl_root)
        val contentWidth = ScreenUtils.getScreenWidth()
        mRootControl = VideoRootControl(window, this, rlRoot, pid!!, imageId, openTopic, contentWidth, false, this)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Swallows every touch once the controller is finishing, so the UI cannot be used during
        // the close.
        if (mRootControl != null && mRootControl!!.isFinish) return true
        return super.dispatchTouchEvent(ev)
    }

    /**
     * super is never called, so back does not close the activity directly; closing is left to
     * clickClose.
     */
    override fun onBackPressed() {
        if (mRootControl != null) {
            mRootControl!!.clickClose()
        }
    }

    override fun onClose() {
        finish()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (mRootControl != null) {
            mRootControl!!.onViewFocusChanged(hasFocus)
        }
    }

    /**
     * The controller is destroyed after super.finish(), on every finish path, including the one
     * triggered through onClose.
     */
    override fun finish() {
        super.finish()
        if (mRootControl != null) {
            mRootControl!!.destroy()
        }
    }
}
