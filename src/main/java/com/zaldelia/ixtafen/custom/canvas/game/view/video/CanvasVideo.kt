/*
 * Plays a drawing back as a video on a TextureView: a HybridDepthVideoDraw runs inside a stream
 * built on Schedulers.newThread() and draws each frame onto a canvas it locks and then posts.
 * bindDrawData builds HybridDepthData once the view has a size, and that data's init callback
 * opens the worker. start and stop only flip flags, which the worker polls in a loop. The worker
 * sends float arrays back as its events: a progress in 0..1, an end marker, or a fix marker paired
 * with the seek target it drew. onNext turns these into listener calls. The flags, mFixProgress
 * and mTouchCount are shared across threads; clearing isRunThread ends the loop, after which
 * onComplete reports a pending finish.
 */
package com.zaldelia.ixtafen.custom.canvas.game.view.video

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.SurfaceTexture
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.TextureView
import android.view.View

import com.zaldelia.ixtafen.custom.canvas.game.model.DrawData
import com.zaldelia.ixtafen.custom.canvas.game.presenter.video.HybridDepthData
import com.zaldelia.ixtafen.custom.canvas.game.presenter.video.HybridDepthVideoDraw
import com.zaldelia.ixtafen.custom.canvas.game.presenter.video.OnVideoProgressListener
import com.zaldelia.utils.rxjava.RxJavaCreate

import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 用于绘制自定义插图视频播放
 */
@SuppressLint("ViewConstructor")
class CanvasVideo(context: Context) : TextureView(context), HybridDepthData.OnDrawDataInitListener,
        TextureView.SurfaceTextureListener {

    /**
     * All three sentinels lie outside 0..1, so none can be taken for a progress value: NONE in
     * mFixProgress means no seek is pending, and END and FIX tag the first element of an emitted
     * array.
     */
    companion object {
        private const val PROGRESS_STATE_NONE = 9999f
        private const val PROGRESS_STATE_END = 2f
        private const val PROGRESS_STATE_FIX = -2f
    }

    /**
     * Stays null until bindDrawData has a laid-out size, and is null again after destroy;
     * openThread and start do nothing while it is null.
     */
    private var mVideoData: HybridDepthData? = null
    /**
     * Subscriptions of the worker streams, collected so interruptThread can dispose them.
     */
    private val mDisposable = mutableListOf<Disposable>()

    private var mListener: OnVideoCanvasListener? = null
    private var mProgress = 0f
    /**
     * Set by finish; it makes start and later init results no-ops, and lets onComplete report the
     * finish.
     */
    private var isVideoFinish = false
    private var isInitResult = false
    /**
     * Stored only when finish has to wait for the running worker; onComplete invokes it if no
     * listener is set.
     */
    private var mFinishCallback: (() -> Unit)? = null

    /**
     * Keeps the worker loop alive and makes isSkipDraw return false; clearing it from any thread
     * ends the loop at its next check.
     */
    @Volatile
    internal var isRunThread = false
    /**
     * The caller's wish to play; it survives focus loss and resizes, so start is redone after
     * either.
     */
    private var isPlay = false
    /**
     * While true, the worker's inner loop keeps drawing forward; stop clears it, and so does the
     * end of a video without replay.
     */
    @Volatile
    internal var isStart = false
    internal var isReplay = false // 重播

    /**
     * Pending seek target; the worker resets it to NONE once it has drawn exactly this value.
     */
    @Volatile
    internal var mFixProgress = PROGRESS_STATE_NONE
    /**
     * Raised on every touch seek and replay restart; the drawer skips work whose touch count no
     * longer matches, so only the latest seek is drawn.
     */
    @Volatile
    internal var mTouchCount = -1L

    /**
     * Copied into the draw on every pass of the playing loop, so a change takes effect mid-play.
     */
    @Volatile
    private var mSpeedFactory = 1f

    init {
        surfaceTextureListener = this
    }

    private fun initHybridDepthData(drawData: DrawData, paperPath: String?) {
        // The current width and height are passed in, so this needs a laid-out view; passing this
        // routes the parse result to onDrawDataInitResult.
        mVideoData = HybridDepthData(true, width, height, drawData, paperPath, this)
    }

    private fun interruptThread() {
        for (value in mDisposable) {
            if (!value.isDisposed) {
                value.dispose()
            }
        }
        mDisposable.clear()
    }

    /**
     * Only one worker runs at a time: a second call returns while isRunThread is set, and nothing
     * starts without data.
     */
    private fun openThread() {
        if (isRunThread) {
            return
        }
        if (mVideoData == null) {
            return
        }
        isRunThread = true

        //当视频绘制进度小于1且大于0的时候，是当前进度的刷新
        if (mProgress != 0f && mProgress != 1f) {
            // Example: after a pause at 0.4 the target becomes 0.4, so the first
            // moveFun(mProgress) draws that frame and emits a fix marker, which clears the target
            // again.
            mFixProgress = mProgress
        }

        object : RxJavaCreate<FloatArray>(Schedulers.newThread()) {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                // Kept so that destroy, focus loss or surface loss can dispose this stream.
                mDisposable.add(d)
            }

            override fun onNext(value: FloatArray) {
                super.onNext(value)
                // With replay on, the video restarts from 0 as a touch seek.
                if (value[0] == PROGRESS_STATE_END) {
                    if (isReplay) {
                        setProgress(0f)
                    } else {
                        isStart = false
                        isPlay = false
                        mProgress = 1f
                        mListener?.onProgressChange(1f)
                        mListener?.onDrawEnd()
                    }
                } else if (value[0] == PROGRESS_STATE_FIX) {
                    // A newer seek set after the draw leaves a different target, which then stays
                    // pending.
                    if (value[1] == mFixProgress) {
                        mFixProgress = PROGRESS_STATE_NONE
                    }
                } else if (value[0] in 0f..1f) {
                    // Stored so a reopened worker resumes from here.
                    mProgress = value[0]
                    mListener?.onProgressChange(mProgress)
                }
            }

            override fun onComplete() {
                super.onComplete()
                isRunThread = false
                // finish deferred its report to this point, once the worker loop had ended; the
                // listener takes precedence over the stored callback.
                if (isVideoFinish) {
                    if (mListener != null) mListener?.onVideoFinish() else mFinishCallback?.invoke()
                }
            }

            override fun subscribe(emitter: ObservableEmitter<FloatArray>) {
                super.subscribe(emitter)
                if (mVideoData == null) {
                    emitter.onComplete()
                    return
                }

                // The draw's progress and end are forwarded into the stream as one-element arrays;
                // on end, isStart stays true under replay so the playing loop keeps running.
                val draw = HybridDepthVideoDraw(
                    mVideoData!!,
                    object : OnVideoProgressListener {
                        override fun onProgressChange(percent: Float) {
                            super.onProgressChange(percent)
                            emitter.onNext(floatArrayOf(percent))
                        }

                        override fun onDrawEnd() {
                            if (!isReplay) {
                                isStart = false
                            }
                            emitter.onNext(floatArrayOf(PROGRESS_STATE_END))
                        }

                        override fun isSkipDraw(touchCount: Long): Boolean {
                            // Drawing is skipped once the worker is stopping or once a newer seek
                            // has raised mTouchCount past the count the draw holds.
                            return !isRunThread || touchCount != mTouchCount
                        }
                    })

                // Redraws to a progress; only when it is the pending target does it post one
                // frame, with no callbacks and no step, and emit a fix marker. Example: a seek to
                // 0.3 emits [FIX, 0.3], and onNext then resets the target to NONE.
                val moveFun = { progress: Float ->
                    draw.apply {
                        if (draw.reDraw(progress)) {
                            if (progress == mFixProgress) {
                                refreshCanvas { draw.draw(it, isCallback = false, moveNextStep = false) }
                                emitter.onNext(floatArrayOf(PROGRESS_STATE_FIX, progress))
                            }
                        }
                    }
                    Unit
                }

                // Shows the last reached frame before the loop starts, so a reopened worker does
                // not show a blank surface.
                moveFun(mProgress)
                refreshCanvas { draw.draw(it, isCallback = false, moveNextStep = false) }
                while (isRunThread) {
                    // Snapshot of the target for the paused branch below.
                    val curProgress = mFixProgress
                    if (isStart) {
                        while (isStart) {
                            // Comparing the draw's touch count before and after copying
                            // mTouchCount is how a new seek is detected.
                            val oldTouch = draw.getCurrentTouch()
                            draw.setSpeedFactory(mSpeedFactory)
                            draw.setCurrentTouch(mTouchCount)
                            val nowProgress = mFixProgress
                            // Cases are checked in order: a restart from fixDraw redraws at 0 and
                            // reports 0; with no pending target the next frame is drawn with
                            // callbacks; otherwise only a new touch count jumps to the target, and
                            // the pass draws nothing.
                            when {
                                draw.fixDraw() -> {
                                    moveFun(0f)
                                    emitter.onNext(floatArrayOf(0f))
                                }
                                nowProgress !in 0f..1f -> {
                                    refreshCanvas { canvas -> draw.draw(canvas) }
                                }
                                oldTouch != draw.getCurrentTouch() -> {
                                    moveFun(nowProgress)
                                }
                            }
                        }
                    } else {
                        // While paused, the draw moves only when a seek has raised the touch
                        // count, so the shown frame stays put otherwise.
                        if (isRunThread && curProgress in 0f..1f) {
                            val oldTouch = draw.getCurrentTouch()
                            draw.setCurrentTouch(mTouchCount)
                            if (oldTouch != draw.getCurrentTouch()) {
                                moveFun(curProgress)
                            }
                        }
                    }
                }
                // Reached only after isRunThread is cleared; completing runs onComplete, which
                // clears the flag again and reports a pending finish.
                draw.destroy()
                emitter.onComplete()
            }
        }
    }

    /**
     * lockCanvas can return null while no surface is ready, so content is skipped then; exceptions
     * from content are swallowed, and the canvas is posted only if it was locked.
     */
    internal fun refreshCanvas(content: (Canvas) -> Unit) {
        var canvas: Canvas? = null
        try {
            canvas = lockCanvas(null)
            canvas?.let(content)
        } catch (ignore: Exception) {
        } finally {
            canvas?.let {
                try {
                    unlockCanvasAndPost(it)
                } catch (ignore: IllegalArgumentException) {
                }
            }
        }
    }

    /**
     * With no size yet, the listener waits for the first layout with a non-zero size, builds the
     * data once and removes itself.
     */
    fun bindDrawData(drawData: DrawData, paperPath: String? = null) {
        if (width > 0 && height > 0) {
            initHybridDepthData(drawData, paperPath)
        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View?, l: Int, t: Int, r: Int, b: Int,
                    oldL: Int, oldT: Int, oldR: Int, oldB: Int
                ) {
                    if (width > 0 && height > 0) {
                        initHybridDepthData(drawData, paperPath)
                        removeOnLayoutChangeListener(this)
                    }
                }
            })
        }
    }

    fun destroy() {
        // Flags are cleared first so the worker loop ends; the data is released only after the
        // streams are disposed, and start stays a no-op until a new init result arrives.
        isInitResult = false
        isRunThread = false
        this.stop()
        interruptThread()
        mVideoData?.destroy()
        mVideoData = null
    }

    fun finish(callbackIfNoListener: () -> Unit) {
        // When the worker is running, it is stopped and the report waits for onComplete; otherwise
        // the report is made at once.
        isVideoFinish = true
        if (isInitResult && isRunThread) {
            mFinishCallback = callbackIfNoListener
            this.isStart = false
            this.isRunThread = false
        } else if (mListener != null) {
            mListener?.onVideoFinish()
        } else {
            callbackIfNoListener.invoke()
        }
    }

    fun isPlay() = isPlay

    //<editor-fold desc="HybridDepthData.OnDrawDataInitListener">
    override fun onDrawDataInitResult(result: Boolean) {
        // Once finished, parse results are dropped, so no listener call follows and no worker
        // opens.
        if (isVideoFinish) {
            return
        }
        //解析完成后，判断是否能进行绘图
        this.isInitResult = result

        mListener?.onInitResult(result)

        if (result) {
            openThread()
        }
    }
    //</editor-fold>

    //<editor-fold desc="SurfaceTextureListener">
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        // start opens a worker only when isStart is false, so a resize during playback changes
        // nothing unless play was paused by a flag reset.
        if (isPlay) {
            this.start()
        }
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // The worker is stopped before the surface goes; returning true lets the view release the
        // SurfaceTexture.
        isRunThread = false
        isStart = false
        interruptThread()
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }
    //</editor-fold>

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        // Regaining focus reopens the worker, which redraws the current frame, and resumes if play
        // was requested; losing focus stops the worker but keeps isPlay.
        super.onWindowFocusChanged(hasWindowFocus)
        if (!isInitResult) {
            return
        }
        if (hasWindowFocus) {
            openThread()
            if (isPlay) {
                this.start()
            }
        } else {
            this.isRunThread = false
            this.isStart = false
            interruptThread()
        }
    }

    override fun setBackgroundDrawable(background: Drawable?) {
        // TextureView does not support a background drawable from Android N on, so the drawable is
        // applied only on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && background != null) {
            super.setBackgroundDrawable(background)
        }
    }

    fun setOnVideoProgressListener(listener: OnVideoCanvasListener) {
        this.mListener = listener
    }

    /**
     * Touch seeks and replay restarts raise the touch count. The count wraps from
     * Long.MAX_VALUE to -1 instead of overflowing. The target is set before the count is raised:
     * the playing thread takes a new count as a new target, and one read before its target was set
     * lost the seek and froze the replay.
     */
    fun setProgress(percent: Float, isTouchEvent: Boolean = true) {
        this.mFixProgress = percent
        // With isTouchEvent false only the target changes; both worker loops move the draw only
        // when the count changes.
        if (isTouchEvent) {
            mTouchCount++
            if (mTouchCount == Long.MAX_VALUE) {
                mTouchCount = -1L
            }
        }
    }

    fun start() {
        // Does nothing before a successful parse, after finish, or without data; a worker that is
        // already running just sees isStart and starts drawing.
        if (!isInitResult || isVideoFinish) {
            return
        }
        if (mVideoData == null) {
            return
        }
        this.isPlay = true
        if (!isStart) {
            isStart = true
            openThread()
        }
    }

    fun stop() {
        // Only clears flags; the worker stays in its paused branch, keeps the current frame and
        // still answers seeks.
        this.isStart = false
        this.isPlay = false
    }

    fun setSpeedFactory(factory: Float) {
        this.mSpeedFactory = factory
    }

    fun setReplay(replay: Boolean) {
        // Read when the draw reaches its end: on true, onNext restarts at 0 as a touch seek
        // instead of reporting the end.
        this.isReplay = replay
    }

}
