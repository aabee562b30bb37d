/*
 * Renders frames of a drawing's progressive reveal for the video encoder base class and relays
 * encoding events to an OnCreateVideoListener. The frame size is fixed at construction as an
 * even-sided square of at most 640 pixels, and the same size backs an offscreen bitmap. Encoding
 * begins only once start() has been called and HybridDepthData has reported a successful init, in
 * either order. Head frames show the user's saved image, content frames draw the depth data at
 * rising progress, and each frame may get a name watermark.
 */
package com.zaldelia.ixtafen.custom.canvas.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff

import com.zaldelia.ixtafen.custom.canvas.game.model.DrawData
import com.zaldelia.ixtafen.custom.canvas.game.presenter.video.HybridDepthData
import com.zaldelia.ixtafen.custom.canvas.game.presenter.video.HybridDepthVideoDraw
import com.zaldelia.ixtafen.custom.canvas.game.presenter.video.OnVideoProgressListener
import com.zaldelia.ixtafen.custom.canvas.game.util.drawFixCenterBitmap
import com.zaldelia.ixtafen.custom.canvas.util.drawResWater
import com.zaldelia.utils.LogUtils
import com.zaldelia.utils.ScreenUtils

import io.reactivex.disposables.Disposable

import kotlin.math.min

class MakeVideo(private val drawWater: Boolean = true,
    private val mContext: Context, private val userName: String?,
    private val mPrePath: String, drawData: DrawData, paperPath: String?,
    private val mListener: OnCreateVideoListener
) : BaseEncodeVideo(), HybridDepthData.OnDrawDataInitListener {

    private var mWaterBitmap: Bitmap? = null
    private var mBaseCanvas: Canvas? = null
    private var mBaseBitmap: Bitmap? = null
    private var isStarted = false
    /**
     * Together with isClickStart, this gates startEncode: each flag records one of the two
     * conditions that must both hold.
     */
    private var isInitResult = false
    private var isClickStart = false
    private var mVideoData: HybridDepthData? = null
    private var mVideoDraw: HybridDepthVideoDraw? = null
    private val mDisposable = mutableListOf<Disposable>()
    private val mBgColor = Color.parseColor("#181818")
    private val mBoxSize: IntArray // 绘制区域大小


    init {
        // 以屏幕短边为基准的正方形区域，最大 640
        var w = min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()).toFloat()
        if (w > 640) {
            w = 640f
        }
        var h = w
        val svgBoxSize = FloatArray(2)
        svgBoxSize[0] = w
        svgBoxSize[1] = h
        // calSize still applies the per-axis screen caps and rounds each side up to even, e.g. a
        // 479-pixel short side becomes 480.
        mBoxSize = calSize(svgBoxSize)
        mVideoData = HybridDepthData(false, mBoxSize[0],
                mBoxSize[1], drawData, paperPath, this)
        // Offscreen bitmap that content frames are drawn into before being copied onto the
        // encoder's canvas.
        mBaseBitmap = Bitmap.createBitmap(mBoxSize[0],
                mBoxSize[1], Bitmap.Config.ARGB_8888)
        mBaseCanvas = Canvas(mBaseBitmap!!)
    }

    companion object {
        private val MAX_WIDTH = if (ScreenUtils.getScreenWidth() > 640) 640 else ScreenUtils.getScreenWidth()
        private val MAX_HEIGHT = if (ScreenUtils.getScreenHeight() > 640) 640 else ScreenUtils.getScreenHeight()
    }

    private fun calSize(svgBoxSize: FloatArray): IntArray {
        val size = IntArray(svgBoxSize.size)
        val srcW = svgBoxSize[0]
        val srcH = svgBoxSize[1]
        var w: Int
        var h: Int
        // Fits the longer side to its cap and scales the other to keep the ratio, switching to the
        // other cap if that side overflows; e.g. 800x400 with 640 caps gives 640x320.
        if (srcW > srcH) {
            w = MAX_WIDTH
            h = (w * srcH / srcW).toInt()
            if (h > MAX_HEIGHT) {
                // 按照h计算
                w = (MAX_HEIGHT * srcW / srcH).toInt()
                h = MAX_HEIGHT
            }
        } else if (srcW < srcH) {
            h = MAX_HEIGHT
            w = (h * srcW / srcH).toInt()
            if (w > MAX_WIDTH) {
                // 按照w计算
                h = (MAX_WIDTH * srcH / srcW).toInt()
                w = MAX_WIDTH
            }
        } else {
            // Square input takes the smaller cap on both sides, and this is the only branch the
            // constructor reaches.
            w = MAX_WIDTH.coerceAtMost(MAX_HEIGHT)
            h = MAX_WIDTH.coerceAtMost(MAX_HEIGHT)
        }
        // Odd sides are rounded up, never down, so a result can exceed its cap by one.
        val calW = if (w % 2 == 1) {
            w + 1
        } else w
        val calH = if (h % 2 == 1) {
            h + 1
        } else h
        size[0] = calW
        size[1] = calH
        return size
    }

    override fun getBoxSize(): IntArray {
        return mBoxSize
    }

    /**
     * Content length in frames is fps times a duration that grows with countSize; e.g. countSize
     * 120 falls in the under-200 band, so at 30 fps that is 180 frames.
     */
    override fun getDrawContentCount(): Int {
        val countSize = mVideoData?.countSize ?: 0
        return when {
            countSize < 50 -> {
                fps * 2.toString().toInt()
            }
            countSize < 100 -> {
                fps * 4.toString().toInt()
            }
            countSize < 200 -> {
                fps * 6.toString().toInt()
            }
            countSize < 500 -> {
                fps * 10.toString().toInt()
            }
            countSize < 1000 -> {
                fps * 15.toString().toInt()
            }
            countSize < 1500 -> {
                fps * 20.toString().toInt()
            }
            else -> {
                fps * 25.toString().toInt()
            }
        }
    }

    override fun getDrawEndCount(): Int {
        return fps
    }

    override fun getOutPath(): String {
        return mListener.getOutPath()
    }

    override fun isDrawContent(): Boolean {
        return true
    }

    override fun isDrawEnd(): Boolean {
        return false
    }

    override fun isDrawHead(): Boolean {
        return true
    }

    override fun onDrawContent(canvas: Canvas?, position: Int) {
        if (canvas == null) {
            return
        }
        // The drawer is created lazily on the first content frame, by which point encoding has
        // started and so the data has initialised.
        if (mVideoDraw == null) {
            mVideoDraw = HybridDepthVideoDraw(mVideoData!!, object : OnVideoProgressListener {
                override fun onDrawEnd() {
                }
            })
        }
        // CLEAR makes the offscreen bitmap transparent, so each frame is drawn from scratch rather
        // than over the previous one.
        mBaseCanvas!!.drawColor(mBgColor, PorterDuff.Mode.CLEAR)
        // Progress runs from 1/count on the first frame to exactly 1 on the last; e.g. position 0
        // of 180 gives about 0.0056.
        mVideoDraw!!.connectDraw((position + 1) * 1f / getDrawContentCount())
        mVideoDraw!!.draw(mBaseCanvas!!, false, false)
        canvas.drawBitmap(mBaseBitmap!!, 0f, 0f, null)
        drawWater(canvas)
    }

    override fun onDrawEnd(canvas: Canvas?, endPosition: Int) {
        super.onDrawEnd(canvas, endPosition)
        if (canvas == null) {
            return
        }
        canvas.drawColor(mBgColor)
        drawPreImage(canvas)
        drawWater(canvas)
    }

    override fun onDrawHead(canvas: Canvas?) {
        super.onDrawHead(canvas)
        if (canvas == null) {
            return
        }
        canvas.drawColor(mBgColor)
        drawPreImage(canvas)
        drawWater(canvas)
    }

    override fun onDrawDataInitResult(result: Boolean) {
        isInitResult = result
        // Start is deferred until start() has also been called; a failed init reports an error to
        // the listener whether or not start was pressed.
        if (isInitResult) {
            if (isClickStart) {
                startEncode()
            }
        } else {
            mListener.onEncodeError(Throwable("onDrawDataInitResult false"))
        }
    }

    /**
     * 绘制用户的作品
     */
    private fun drawPreImage(canvas: Canvas) {
        // The image is decoded from mPrePath on every head or end frame and recycled right after
        // drawing.
        val preImage = BitmapFactory.decodeFile(mPrePath)
        canvas.drawFixCenterBitmap(preImage)
        preImage.recycle()
    }

    override fun onEncodeError(throwable: Throwable) {
        super.onEncodeError(throwable)
        LogUtils.err("onEncodeError", throwable.message)
        isStarted = false
        mListener.onEncodeError(throwable)
    }

    override fun onProgressChange(progress: Float) {
        super.onProgressChange(progress)
        mListener.onProgressChange(progress / 100)
    }

    override fun onEncodeEnd(outPath: String) {
        super.onEncodeEnd(outPath)
        isStarted = false
        mListener.onEncodeEnd(outPath)
    }

    override fun onEncodeStart() {
        super.onEncodeStart()
        isStarted = true
        mListener.onEncodeStart()
    }

    /**
     * 绘制自定义水印：1，用户昵称
     */
    private fun drawWater(canvas: Canvas) {
        if (drawWater) {
            // The watermark spans a centred band whose width is the box height divided by 1.3; a
            // 640x640 box gives about 492 px, leaving a margin of about 74 px on each side.
            val w = mBoxSize[1] / 1.3f
            val margin = (mBoxSize[0] - w) / 2f
            drawResWater(mContext, true, canvas, userName, margin, mBoxSize[0] - margin)
        }
    }

    fun destroy() {
        for (disposable in mDisposable) {
            if (!disposable.isDisposed) {
                disposable.dispose()
            }
        }
        mWaterBitmap?.recycle()
        mWaterBitmap = null
        mBaseBitmap?.recycle()
        mBaseBitmap = null
        mBaseCanvas = null
        mVideoData?.destroy()
    }

    fun start() {
        // The request is recorded first, so a later successful onDrawDataInitResult can start
        // encoding if init has not finished yet.
        isClickStart = true
        if (isInitResult) {
            startEncode()
        }
    }
}
