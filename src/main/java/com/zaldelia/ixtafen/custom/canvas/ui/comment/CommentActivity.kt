/*
 * Full-screen host for the comment UI. open starts it with a "pid" extra, onInitView builds a
 * CommentViewControl over the window's decor view, and onInitData hands that control the pid and
 * requests work details. The control calls back through onClickClose to finish the activity, and
 * it is destroyed along with the activity.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.comment

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.ViewGroup
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.tool.create
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.rxlife.ui.RxBaseActivity
import com.zaldelia.utils.ScreenUtils

class CommentActivity: RxBaseActivity<CommentPresenter>(),
    CommentViewImpl,
    CommentViewControl.CommentViewListener
{

    companion object {
        fun open(context: Context, pid: String) {
            // The pid extra is required, because onInitData reads it with a non-null assertion.
            context.startActivity(create(context.packageName, CommentActivity::class.java.name).apply {
                putExtra("pid", pid)
            })
        }
    }

    // Reading the layout id also sets window transparency and may lock orientation, so this
    // function has side effects beyond returning the layout.
    @SuppressLint("SourceLockedOrientationActivity")
    override fun getLayoutId(): Int {
            // 沉浸式
            WindowUtil.setSystemMenuTransparent(window, isBackText = true)
            // 非pad锁定竖屏
            if (!ScreenUtils.isPad()) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            return R.layout.activity_comment
    }

    override fun onInitView() {
        super.onInitView()
        // 适配沉浸式
        findViewById<ViewGroup>(R.id.ll_root).fitsSystemWindows = true
        // Built here so it exists before onInitData uses it; this activity is passed as the
        // listener for close clicks.
        mCommentViewControl = CommentViewControl(mContext, window.decorView, this)
    }

    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)
        // Throws NullPointerException if the activity was started without a "pid" extra.
        val pid = intent.getStringExtra("pid")!!
        // The pid must be set before requestWorkDetails runs.
        mCommentViewControl?.setPid(pid)
        mCommentViewControl?.requestWorkDetails()
    }

    override fun onDestroy() {
        super.onDestroy()
        mCommentViewControl?.destroy()
    }

    override fun createPresenter(): CommentPresenter {
        return CommentPresenter()
    }

    private var mCommentViewControl: CommentViewControl? = null

    override fun onClickClose() {
        finish()
    }
}
