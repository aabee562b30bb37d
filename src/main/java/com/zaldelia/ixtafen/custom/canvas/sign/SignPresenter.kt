/*
 * Holds an offscreen signature bitmap with its own Canvas, feeds touch events to a pen that
 * strokes into it, and paints it centered and scaled to fit onto the view's canvas. initCanvas
 * must run first, since draw and onTouchEvent depend on the bitmap, canvas and pen it creates. The
 * pen works in view coordinates, so draw applies the inverse of the display transform to make
 * strokes land on the matching bitmap pixels.
 */
package com.zaldelia.ixtafen.custom.canvas.sign

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.view.MotionEvent

import com.zaldelia.ixtafen.custom.canvas.game.util.drawBitmap
import com.zaldelia.ixtafen.custom.canvas.game.util.drawFixCenterBitmap
import com.zaldelia.ixtafen.custom.canvas.sign.pen.BasePenExtend
import com.zaldelia.ixtafen.custom.canvas.sign.pen.SteelPen
import kotlin.math.min

class SignPresenter(private val context: Context, private val mListener: OnSignListener) {
    private var mBitmap: Bitmap? = null

    private var mCanvas: Canvas? = null
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mBitmapMatrix = Matrix() // 用来把图片缩放到和画布一样大

    private var mStokeBrushPen: BasePenExtend? = null

    private fun getCanvasScale(
        viewWidth: Int,
        viewHeight: Int,
        resWidth: Int,
        resHeight: Int
    ): Float {
        // Fit-inside scale: for a 1000x500 view and a 500x500 bitmap, sx is 2 and sy is 1, so 1 is
        // used and the whole bitmap stays visible.
        val sx = 1f * viewWidth / resWidth
        val sy = 1f * viewHeight / resHeight
        return min(sx, sy)
    }

    /**
     * Builds the same center-then-scale transform that resetMatrix uses for display, then returns
     * its inverse, which maps view coordinates back to bitmap coordinates.
     */
    private fun getTranslateMatrix(eventViewWidth: Int, eventViewHeight: Int): Matrix {
        val matrix = Matrix()
        matrix.setTranslate(
            (eventViewWidth - mBitmap!!.width) / 2f,
            (eventViewHeight - mBitmap!!.height) / 2f
        )
        val scale = getCanvasScale(eventViewWidth, eventViewHeight, mBitmap!!.width, mBitmap!!.height)
        matrix.postScale(scale, scale, eventViewWidth / 2f, eventViewHeight / 2f)
        val inverse = Matrix()
        matrix.invert(inverse)
        return inverse
    }

    private fun resetMatrix(canvas: Canvas) {
        mBitmapMatrix.setTranslate(
            (canvas.width - mBitmap!!.width) / 2f,
            (canvas.height - mBitmap!!.height) / 2f
        )
        val scale = getCanvasScale(canvas.width, canvas.height, mBitmap!!.width, mBitmap!!.height)
        mBitmapMatrix.postScale(scale, scale, canvas.width / 2f, canvas.height / 2f)
    }

    fun clear() {
        // CLEAR mode zeroes every pixel of the bitmap, including any background drawn in
        // initCanvas.
        mCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        mListener.onSignClear()
    }

    fun destroy() {
        // After this, draw returns early and getSignBitmap returns null until initCanvas runs
        // again.
        mBitmap?.recycle()
        mBitmap = null
    }

    fun draw(canvas: Canvas) {
        mBitmap ?: return
        if (mBitmap?.isRecycled == true) {
            return
        }
        // Save and restore keep the inverse transform from staying on the bitmap canvas after this
        // frame.
        mCanvas!!.save()
        mCanvas!!.concat(getTranslateMatrix(canvas.width, canvas.height))
        mStokeBrushPen?.draw(mCanvas)
        mCanvas!!.restore()
        resetMatrix(canvas)
        canvas.drawBitmap(mBitmap, mBitmapMatrix)
    }

    fun getSignBitmap(): Bitmap? {
        return mBitmap
    }

    fun initCanvas(width: Int, height: Int, bitmap: Bitmap?) {
        val signBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        mCanvas = Canvas(signBitmap)

        mCanvas!!.drawFixCenterBitmap(bitmap)
        mBitmap = signBitmap

        // Round black strokes 25 px wide, handed to the pen below.
        mPaint.color = Color.BLACK
        mPaint.style = Paint.Style.FILL
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.strokeJoin = Paint.Join.ROUND
        mPaint.strokeWidth = 25f
        mStokeBrushPen = SteelPen(context)
        mStokeBrushPen!!.setPaint(mPaint)
    }

    fun onTouchEvent(event: MotionEvent) {
        val realEvent = MotionEvent.obtain(event)
        mStokeBrushPen?.onTouchEvent(realEvent, mCanvas)
        mListener.onSignChange()
    }

    interface OnSignListener {
        fun onSignChange()
        fun onSignClear()
    }
}
