/*
 * Startup screen that locks phones to portrait, moves the stored ink values to a fixed 800000
 * maximum once, and runs a one-time database repair that recomputes each work's single-colour
 * flag. When the repair completes it waits 800 ms and then opens MainActivity. Every subscription
 * is kept in mDisposable so that finish can dispose of it. When the window gains focus, a view's
 * vertical position is recorded as the system menu height.
 */
package com.zaldelia.ixtafen.custom.canvas.ui

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.tool.create
import com.zaldelia.ixtafen.custom.canvas.config.ResConstant
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.database.dao.WorkInfoSQLHelper
import com.zaldelia.ixtafen.custom.canvas.imp.ObserverImp
import com.zaldelia.ixtafen.custom.canvas.ui.home.MainActivity
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.rxlife.ui.TemplateActivity
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.rxjava.RxJavaCreate
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class LauncherActivity : TemplateActivity() {

    private val mDisposable = mutableListOf<Disposable>()

    @SuppressLint("SourceLockedOrientationActivity")
    override fun getLayoutId(): Int {
        // Window flags and orientation are set here, before the layout is inflated; pads keep free
        // rotation.
        WindowUtil.setSystemMenuTransparent(window, isBackText = true)
        if (!ScreenUtils.isPad()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        return R.layout.activity_launcher
    }

    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)
        // 用户数据调整：
        // 1：将墨水库的值进行转换
        // 2：重新计算作品的单色属性
        SPConfig.GET_INK_VERSION.let { inkVersion ->
            if (inkVersion.getValue<Int?>() == 0) {
                var maxInk = SPConfig.getMaxInk()
                // A zero maximum would make the ratio below undefined, so this case fills the
                // store instead.
                if (maxInk == 0L) {
                    // 没有最大墨水库时，将 800000 作为最大墨水库并填满
                    SPConfig.GET_MAX_INK_COUNT.setValue(800000L)
                    SPConfig.fillInk()
                } else {
                    // 按原最大墨水库计算当前占比，然后将 800000 作为最大墨水库
                    val inkLength = SPConfig.getInkLength()
                    // For example, with a maximum of 1000 and a length of 250 the progress is
                    // 0.25, which becomes 200000 of the new 800000.
                    val progress = inkLength * 1f / maxInk
                    SPConfig.GET_INK_LENGTH.setValue((progress * 800000L).toLong())
                    SPConfig.GET_MAX_INK_COUNT.setValue(800000L)
                }
                inkVersion.setValue(2)
            }
        }
        //修复数据
        fixDatabaseData {
            // Navigation waits until the repair has finished.
            delayGoMain()
        }
    }

    /**
     * 数据修复：单色问题
     */
    @SuppressLint("CheckResult")
    private fun fixDatabaseData(end: () -> Unit) {
        object : RxJavaCreate<Boolean>() {
            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                super.subscribe(emitter)
                // The flag marks a pending repair, and it is cleared even when there are no works.
                if (SPConfig.IS_FIX_APP_4_DATA.getValue()) {
                    val works = WorkInfoSQLHelper.getInstance().works
                    if (works.isNotEmpty()) {
                        // The map is used only as a lookup set of palette colours.
                        val palette = mutableMapOf<String, String>().apply {
                            ResConstant.paintColor.forEach {
                                put(it, it)
                            }
                        }
                        works.forEach {
                            // A work counts as single-colour unless its colour list matches the
                            // whole palette; a null list gives false.
                            it.isSingleColor = !isAllColor(palette, it.colors)
                        }
                        WorkInfoSQLHelper.getInstance().insertOrUpWork(works)
                    }

                    SPConfig.IS_FIX_APP_4_DATA.setValue(false)
                }
                emitter.onNext(true)
                emitter.onComplete()
            }

            override fun onComplete() {
                super.onComplete()
                end.invoke()
            }

            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                mDisposable.add(d)
            }
        }
    }

    /**
     * Returns true for null; otherwise it needs the list to be as long as the palette and the
     * count of list entries found in the palette to equal the palette size. For example, with a
     * palette of 3 and the list [a,b], the sizes differ, so the result is false.
     */
    private fun isAllColor(srcColors: Map<String, String>, dstColor: List<String>?): Boolean {
        if (dstColor == null) {
            return true
        }
        var sameCount = 0
        dstColor.forEach {
            if (srcColors.containsKey(it)) {
                sameCount++
            }
        }
        return srcColors.size == dstColor.size && sameCount == srcColors.size
    }

    /**
     * The empty override means back presses do nothing on this screen.
     */
    override fun onBackPressed() {

    }

    /**
     * Disposing the pending timer and repair subscriptions stops their callbacks from firing after
     * the screen has closed.
     */
    override fun finish() {
        super.finish()
        mDisposable.forEach {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }

    private fun delayGoMain() {
        // The result is observed on the main thread so that startActivity runs on the UI thread.
        Observable.timer(800, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribe(object : ObserverImp<Long>() {

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    mDisposable.add(d)
                }

                override fun onComplete() {
                    super.onComplete()
                    startActivity(create(packageName, MainActivity::class.java.name))
                    // Finishing removes this screen from the back stack.
                    finish()
                }
            })
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // A zero height means the window has not been laid out yet.
            if (window.decorView.height > 0) {
                val view: View = findViewById(R.id.view)
                val location = IntArray(2)
                view.getLocationInWindow(location)
                val y = location[1]
                // For example, with a decor height of 2000, y is used only if it is under 200.
                if (y < window.decorView.height / 10) {
                    WindowUtil.setSystemMenuHeight(y)
                }
            }
        }
    }

}
