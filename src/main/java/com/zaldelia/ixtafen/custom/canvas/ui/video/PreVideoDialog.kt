/*
 * Previews a saved drawing as a replay video in a sliding dialog. On show it makes the window's
 * system bars transparent, listens for a bus event, reads the work row for mKey on an IO thread
 * and shows its preview image. It then reads the draw data on a new thread, unless data was passed
 * in, and binds it with an optional paper path to the VideoRoot. The VideoRoot reports readiness
 * through onInitResult, and only then do taps and the small play button start or stop playback.
 * Every Rx subscription is kept in mDisposable and disposed in destroy, which runs only after the
 * exit animation ends inside dismiss.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.video

import android.annotation.SuppressLint
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView

import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.ixtafen.custom.canvas.database.dao.WorkInfoSQLHelper
import com.zaldelia.ixtafen.custom.canvas.database.model.WorkInfoBean
import com.zaldelia.ixtafen.custom.canvas.game.model.DrawData
import com.zaldelia.ixtafen.custom.canvas.game.view.video.OnVideoCanvasListener
import com.zaldelia.ixtafen.custom.canvas.game.view.video.VideoRoot
import com.zaldelia.ixtafen.custom.canvas.imp.ObserverImp
import com.zaldelia.ixtafen.custom.canvas.ui.shared.Shared
import com.zaldelia.ixtafen.custom.canvas.ui.view.seek.OnSeekBarProgressListener
import com.zaldelia.ixtafen.custom.canvas.ui.view.seek.VideoSeekBar
import com.zaldelia.ixtafen.custom.canvas.util.EWPathUtil
import com.zaldelia.ixtafen.custom.canvas.util.GlideAppUtil
import com.zaldelia.ixtafen.custom.canvas.util.ReadGameDataUtil
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.ixtafen.custom.canvas.util.animationRunning
import com.zaldelia.ixtafen.custom.canvas.util.getPlayVideoFactory
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.imp.AnimationListenerImp

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * mKey selects the work row and is also passed to Shared.post. A non-null drawData skips the file
 * read. isRecycler decides whether destroy clears that data.
 */
class PreVideoDialog(
    context: Context,
    private val mKey: String,
    private var drawData: DrawData?,
    private val isRecycler: Boolean = false
) :
    BaseDialog(context, R.layout.activity_pre_video) {

    /**
     * Guards close so that VideoRoot.finish is requested once per close. startAnimation sets it
     * back to false on every call, including the exit animation that dismiss starts.
     */
    private var isFinish = false
    /**
     * Set from onInitResult. Until it is true, clickPlay ignores taps and the small play button.
     */
    private var mCanPlay = false
    /**
     * Holds the subscriptions from initData, createDrawData and lazyListener so that destroy can
     * dispose them together.
     */
    private val mDisposable: MutableList<Disposable> by lazy { mutableListOf() }
    /**
     * Speed step cycling through 1, 2 and 3. It is mapped through getPlayVideoFactory before
     * reaching the VideoRoot and also picks the speed icon.
     */
    private var mVideoSpeedFactory = 1f

    private fun canPlay() = mCanPlay

    /**
     * Toggles playback. Stopping releases keep-screen-on and shows the play icon. Starting keeps
     * the screen on, shows the pause icon and hides the preview image and the large play button
     * before playing.
     */
    private fun clickPlay() {
        if (canPlay()) {
            if (findViewById<VideoRoot>(R.id.view_video).isPlay()) {
                WindowUtil.clearKeepOnScreen(window!!)
                findViewById<VideoRoot>(R.id.view_video).stop()
                fixPlayBtnState(false)
            } else {
                WindowUtil.keepOnScreen(window!!)
                fixPlayBtnState(true)
                findViewById<View>(R.id.iv_pre_img).visibility = View.GONE
                findViewById<View>(R.id.iv_play).visibility = View.GONE
                findViewById<VideoRoot>(R.id.view_video).play()
            }
        }
    }

    /**
     * Used by the back key and the close button. The VideoRoot finishes first, and its callback
     * then calls dismiss, which plays the exit animation.
     */
    private fun close() {
        if (!isFinish) {
            isFinish = true
            findViewById<VideoRoot>(R.id.view_video).finish {
                dismiss()
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun createDrawData(dataPath: String, paperPath: String?) {
        // Reads the DrawData from dataPath on a fresh thread only when none was supplied, and
        // delivers it on the main thread. If the data is still null after the read, an error is
        // emitted, so onVideoCreateDrawDataResult receives false and binds nothing.
        Observable.create<DrawData> {
            if (drawData == null) {
                val bean = ReadGameDataUtil.readFileByteDataToBean(dataPath)
                drawData = bean!!.drawData
            }
            if (drawData != null) {
                it.onNext(drawData!!)
            } else {
                it.onError(Throwable("draw is null"))
            }
            it.onComplete()
        }.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribe(object : ObserverImp<DrawData>() {
                override fun onSubscribe(disposable: Disposable) {
                    super.onSubscribe(disposable)
                    // Kept so that destroy can dispose it if the dialog closes while the read is
                    // still running.
                    mDisposable.add(disposable)
                }

                override fun onNext(t: DrawData) {
                    super.onNext(t)
                    onVideoCreateDrawDataResult(true, t, paperPath)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    onVideoCreateDrawDataResult(false, null, paperPath)
                }
            })
    }

    /**
     * Runs only from the end callback of the exit animation in dismiss. It clears the draw data
     * only when isRecycler is set, so data the caller still owns is left intact. It then disposes
     * the live subscriptions, empties the list and releases the VideoRoot.
     */
    private fun destroy() {
        if (isRecycler) {
            drawData?.clear()
        }
        for (disposable in mDisposable) {
            if (!disposable.isDisposed) {
                disposable.dispose()
            }
        }
        mDisposable.clear()
        findViewById<VideoRoot>(R.id.view_video).destroy()
    }

    /**
     * Runs on every onInitResult, whatever its result, and reveals the video container and the
     * large play button.
     */
    private fun fixCanPlayState() {
        findViewById<ImageView>(R.id.iv_play).setImageResource(R.drawable.ic_play)
        findViewById<View>(R.id.rl_video).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_play).visibility = View.VISIBLE
    }

    /**
     * The small button shows the pause icon while playing and the play icon otherwise.
     */
    private fun fixPlayBtnState(isVideoPlay: Boolean) {
        if (isVideoPlay) {
            findViewById<ImageView>(R.id.iv_min_play).setImageResource(R.drawable.ic_min_video_pause)
        } else {
            findViewById<ImageView>(R.id.iv_min_play).setImageResource(R.drawable.ic_min_video_play)
        }
    }

    @SuppressLint("CheckResult")
    private fun initData(key: String) {
        // Looks up the work on an IO thread. On the main thread it shows the preview image first
        // and then chains createDrawData, so the data read always follows a successful lookup.
        Observable.create<WorkInfoBean> {
            val bean = WorkInfoSQLHelper.getInstance().getWork(key)
            it.onNext(bean!!)
            it.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribe(object : ObserverImp<WorkInfoBean>() {
                override fun onSubscribe(disposable: Disposable) {
                    super.onSubscribe(disposable)
                    mDisposable.add(disposable)
                }

                override fun onNext(t: WorkInfoBean) {
                    super.onNext(t)
                    onReadWorkInfoResult(t)
                    // A paper path is resolved from tid only when the work has paper; otherwise
                    // the VideoRoot is bound with null.
                    val paperPath = if (t.paper) {
                        EWPathUtil.getPlayPaperPath(t.tid)
                    } else null
                    createDrawData(t.dataPath, paperPath)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // A failed lookup is reported like a failed data read, so nothing is bound.
                    onVideoCreateDrawDataResult(false, null, null)
                }
            })
    }

    /**
     * Closes the video when the "1009" bus event arrives.
     */
    private fun lazyListener() {
        RxBus.RxBusHelper.create().tObservable2(RxBusEvent::class.java)
            .filter {
                it.event == EventConstant.MSG_POST_UP
            }
            .safeSubscribe(object : ObserverImp<RxBusEvent<*>>() {
                override fun onSubscribe(disposable: Disposable) {
                    super.onSubscribe(disposable)
                    mDisposable.add(disposable)
                }

                override fun onNext(t: RxBusEvent<*>) {
                    super.onNext(t)
                    // Unlike close, this path neither checks nor sets isFinish.
                    findViewById<VideoRoot>(R.id.view_video).finish {
                        dismiss()
                    }
                }
            })
    }

    private fun onReadWorkInfoResult(workInfoBean: WorkInfoBean) {
        GlideAppUtil.load(mContext, workInfoBean.preImagePath, findViewById<ImageView>(R.id.iv_pre_img))
    }

    /**
     * On failure nothing is bound and no error is shown. On success the VideoRoot gets the data
     * and the paper path, and it answers later through onInitResult.
     */
    private fun onVideoCreateDrawDataResult(
        result: Boolean,
        drawData: DrawData?,
        paperPath: String?
    ) {
        if (result) {
            findViewById<VideoRoot>(R.id.view_video).bindDrawData(drawData!!, paperPath)
        }
    }

    /**
     * Hides rl_root first. For showing, the work is posted so it runs after layout; the root is
     * then made visible and given the enter animation. For hiding, the call returns early if an
     * animation is still running, and in that case the end callback is never called.
     */
    private fun startAnimation(isShow: Boolean, end: (() -> Unit)? = null) {
        isFinish = false
        val rlRoot = findViewById<View>(R.id.rl_root)!!
        rlRoot.visibility = View.INVISIBLE
        if (isShow) {
            rlRoot.post {
                rlRoot.visibility = View.VISIBLE
                val animation = AnimationUtils.loadAnimation(
                    mContext,
                    R.anim.enter_from_right
                )
                animation.interpolator = DecelerateInterpolator()
                // Both directions last 300 ms. The enter animation decelerates and the exit
                // animation accelerates.
                animation.duration = 300
                animation.setAnimationListener(object : AnimationListenerImp {
                    override fun onAnimationStart(animation: Animation?) {
                        super.onAnimationStart(animation)
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        super.onAnimationEnd(animation)
                        // This is where callers such as dismiss continue once the slide has
                        // finished.
                        end?.invoke()
                    }

                    override fun onAnimationRepeat(animation: Animation?) {
                        super.onAnimationRepeat(animation)
                    }
                })
                rlRoot.animation = animation
            }
        } else {
            if (rlRoot.animationRunning()) return
            val animation = AnimationUtils.loadAnimation(
                mContext,
                R.anim.exit_to_right
            )
            animation.interpolator = AccelerateInterpolator()
            animation.duration = 300
            animation.setAnimationListener(object : AnimationListenerImp {
                override fun onAnimationStart(animation: Animation?) {
                    super.onAnimationStart(animation)
                }

                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    end?.invoke()
                }

                override fun onAnimationRepeat(animation: Animation?) {
                    super.onAnimationRepeat(animation)
                }
            })
            rlRoot.startAnimation(animation)
        }
    }

    /**
     * Defers the real dismiss until the exit slide ends, running destroy just before it.
     * onVideoFinish, close and the bus event all end up here.
     */
    override fun dismiss() {
        startAnimation(false) {
            destroy()
            super.dismiss()
        }
    }

    override fun onInitListener() {
        super.onInitListener()
        // The back key is consumed and sent to close. Because close is guarded by isFinish,
        // repeated key events do not call finish twice.
        setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                close()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        findViewById<View>(R.id.ll_post).setOnClickListener {
            Shared.post(mContext, mKey)
        }
        findViewById<View>(R.id.iv_close).setOnClickListener {
            close()
        }
        findViewById<VideoRoot>(R.id.view_video).setReplay(false)
        findViewById<VideoRoot>(R.id.view_video).setOnClickListener {
            clickPlay()
        }
        findViewById<VideoRoot>(R.id.view_video).setOnVideoProgressListener(object : OnVideoCanvasListener {
            override fun onInitResult(result: Boolean) {
                fixCanPlayState()
                // The play controls are revealed before mCanPlay is stored, even when the result
                // is false.
                mCanPlay = result
            }

            override fun isSkipDraw(time: Long): Boolean {
                return super.isSkipDraw(time)
            }

            override fun onProgressChange(percent: Float) {
                super.onProgressChange(percent)
                // Moves the seek bar to the playback position; the percent is passed through
                // unchanged.
                findViewById<VideoSeekBar>(R.id.vsb).setProgress(percent, true)
            }

            // Reaching the end of the video closes the dialog instead of looping.
            override fun onVideoFinish() {
                dismiss()
            }

            // When drawing ends, keep-screen-on is released and the small button goes back to the
            // play icon.
            override fun onDrawEnd() {
                WindowUtil.clearKeepOnScreen(window!!)
                fixPlayBtnState(false)
            }
        })
        findViewById<VideoSeekBar>(R.id.vsb).setOnSeekBarProgressListener(object : OnSeekBarProgressListener {
            override fun onProgressChange(progress: Float, screenLocation: Float, isDown: Boolean) {
                // The first drag hides the preview image so that the frame chosen by the seek is
                // visible.
                if (findViewById<View>(R.id.iv_pre_img).visibility == View.VISIBLE) {
                    findViewById<View>(R.id.iv_pre_img).visibility = View.GONE
                }
                findViewById<VideoRoot>(R.id.view_video).setProgress(progress)
            }
        })
        findViewById<View>(R.id.iv_fix_speed).setOnClickListener {
            // The factor cycles 1 to 2 to 3, then 4 wraps back to 1.
            mVideoSpeedFactory++
            if (mVideoSpeedFactory > 3f) {
                mVideoSpeedFactory = 1f
            }
            findViewById<VideoRoot>(R.id.view_video).setSpeedFactory(getPlayVideoFactory(mVideoSpeedFactory))
            findViewById<ImageView>(R.id.iv_fix_speed).setImageResource(
                when (mVideoSpeedFactory) {
                    1f -> R.drawable.ic_active_speed_1
                    2f -> R.drawable.ic_active_speed_2
                    3f -> R.drawable.ic_active_speed_3
                    else -> R.drawable.ic_active_speed_1
                }
            )
        }
        findViewById<View>(R.id.iv_min_play).setOnClickListener {
            clickPlay()
        }
    }

    override fun onInitView() {
        super.onInitView()
        val rlTop = findViewById<View>(R.id.rl_top)
        // Posted so that rl_top already has its measured height. The card keeps a height-to-width
        // ratio of 1.3, with rl_top plus 100 dp reserved vertically and 34 dp of padding.
        rlTop.post {
            val cardView = findViewById<View>(R.id.cardView)
            val padding = ScreenUtils.dip2px(34f)
            val rlTopHeight = rlTop.height + ScreenUtils.dip2px(100f)
            val params = cardView.layoutParams
            if (ScreenUtils.isPad()) {
                // On a pad both limits use the shorter screen side. For example, a side of 1600
                // and a reserved height of 300 give a height of 1300 and a width of 1000. If the
                // width plus the padding exceeds the side, the padding is also taken from the
                // height.
                val sideLength = minOf(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
                var mHeight = sideLength - rlTopHeight
                var mWidth = mHeight / 1.3f
                if (mWidth + padding <= sideLength) {
                    params.height = mHeight.toInt()
                    params.width = mWidth.toInt()
                } else {
                    mHeight = sideLength - rlTopHeight - padding
                    mWidth = mHeight / 1.3f
                    params.height = mHeight.toInt()
                    params.width = mWidth.toInt()
                }
            } else {
                val canvasHeight = ScreenUtils.getScreenHeight() - rlTopHeight
                val canvasWidth = ScreenUtils.getScreenWidth() - padding
                val tempWidth = canvasHeight / 1.3f
                // Uses whichever limit binds first. For example, with a 1080×2340 screen, a
                // reserved height of 400 and a padding of 100, the height is 1940 and the width
                // would be about 1492. That exceeds 980, so the card becomes 980 wide and 1274
                // high.
                if (tempWidth > canvasWidth) {
                    params.width = canvasWidth.toInt()
                    params.height = (canvasWidth * 1.3f).toInt()
                } else {
                    params.height = canvasHeight.toInt()
                    params.width = tempWidth.toInt()
                }
            }
            cardView.layoutParams = params
        }
    }

    override fun show() {
        // The window is styled before super.show. After that, the bus listener and the data load
        // start before the enter animation, and their results arrive later on the main thread.
        WindowUtil.setSystemMenuTransparent(window!!, isBackText = false)
        super.show()
        lazyListener()
        initData(mKey)
        startAnimation(true)
    }
}
