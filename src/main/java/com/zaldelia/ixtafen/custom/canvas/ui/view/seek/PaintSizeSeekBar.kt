/*
 * A slider built from three bitmaps: an unselected track image, a selected track image clipped to
 * the span up to the thumb, and a thumb image drawn at mLocation. mLocation is a pixel offset
 * along the longer side. Progress maps linearly between mCircleRadius + mPadding and max(width,
 * height) - (mCircleRadius + mPadding). In portrait the track runs along x. Otherwise the images
 * are rotated -90° to run along y, and progress is inverted with 1 - progress. Values set before
 * layout wait in mResetProgress until onLayout knows the thumb radius; touches clamp mLocation,
 * notify the listener and redraw.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.view.seek

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet

import androidx.annotation.FloatRange

import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.utils.ScreenUtils

import kotlin.math.max

/**
 * 画笔尺寸调整
 */
class PaintSizeSeekBar(context: Context?, attrs: AttributeSet?) : BaseSeekBar(context, attrs) {
    private val mPaint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG)
    }
    private var mListener: OnSeekBarProgressListener? = null

    // 滑块当前位置
    private var mLocation = -1f

    // Padding
    private val mPadding = ScreenUtils.dip2px(1f)

    // XFermode
    private val mXfermode by lazy {
        PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    }

    // 保存onLayout前的位置，长宽未计算
    private var mResetProgress = -1f
    private var mCircleRadius = 0f

    // 未选中部分背景
    private val mBitmapBackground by lazy {
        loadVarBitmap(R.drawable.ic_size_change_default)
    }

    // 选中部分背景
    private val mBitmapSelect by lazy {
        loadVarBitmap(R.drawable.ic_size_change_select)
    }

    // 滑块
    private val mBitmapButton by lazy {
        loadVarBitmap(R.drawable.ic_size_change_button)
    }

    // 是否竖屏
    private val isPortrait: Boolean = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    private fun changeProgress(@FloatRange(from = 0.0, to = 1.0) progress: Float, reDraw: Boolean = true) {
        mResetProgress = -1f
        // Maps progress onto the usable span; e.g. max side 200, radius 20 and padding 1 give a
        // span of 158, so 0.5 lands at 79 + 21 = 100.
        mLocation = ((max(width, height) - ((mCircleRadius + mPadding) * 2)) * progress + (mCircleRadius + mPadding))
        if (reDraw) {
            reDraw()
        }
    }

    /**
     * 返回当前进度
     */
    @FloatRange(from = 0.0, to = 1.0)
    private fun getProgress(): Float {
        // A pending pre-layout value wins over the pixel position, which is not yet meaningful.
        return if (mResetProgress == -1f) {
            val w = (max(width, height) - ((mCircleRadius + mPadding) * 2))
            val l = mLocation - mCircleRadius - mPadding
            // A zero or negative span (no size yet, or a thumb larger than the view) yields 0
            // instead of dividing by it.
            val value = if (w <= 0) 0f else l / w
            value
        } else {
            mResetProgress
        }
    }

    private fun isRecycled(): Boolean {
        // The lazy accessors decode each bitmap on first use, so this check also forces loading.
        return mBitmapBackground.isRecycled || mBitmapSelect.isRecycled || mBitmapButton.isRecycled
    }

    private fun loadVarBitmap(resId: Int): Bitmap {
        return BitmapFactory.decodeResource(resources, resId)
    }

    init {
        // 初始化画笔
        mPaint.style = Paint.Style.FILL
        mPaint.color = Color.BLACK
    }

    private fun reDraw() {
        invalidate()
    }

    fun setProgress(@FloatRange(from = 0.0, to = 1.0) progress: Float, reDraw: Boolean = true) {
        // Landscape stores the inverted value, so that progress grows upward along y;
        // onTouchChange inverts it back before reporting.
        val realProgress = if (isPortrait) {
            progress
        } else {
            1 - progress
        }
        // Before layout there is no size to map onto, so the value is kept for onLayout.
        if (width == 0 || height == 0) {
            mResetProgress = realProgress
        } else {
            changeProgress(realProgress, reDraw = reDraw)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn until onLayout has set the location and radius.
        if (mLocation == -1f) {
            return
        }
        if (mCircleRadius == 0f) {
            return
        }
        if (isRecycled()) {
            return
        }
        if (isPortrait) {
            // 绘制背景
            canvas.drawBitmap(mBitmapBackground, (width - mBitmapBackground.width) / 2f, (height - mBitmapBackground.height) / 2f, null)
            // 绘制选中背景
            val i = canvas.saveLayer(0f, 0f, mLocation, height.toFloat(), null)
            // The selected image is drawn into a layer bounded at mLocation, so only the part
            // before the thumb survives when the layer is merged.
            canvas.drawBitmap(mBitmapSelect, (width - mBitmapSelect.width) / 2f, (height - mBitmapSelect.height) / 2f, null)
            // 绘制遮罩效果
            mPaint.xfermode = mXfermode
            // SRC_IN limits the rect to pixels where the selected image already has alpha, inside
            // the layer bounds.
            canvas.drawRect(0f, 0f, mLocation, height.toFloat(), mPaint)
            canvas.restoreToCount(i)
            // Cleared so that later draws with mPaint use normal blending.
            mPaint.xfermode = null
            // 绘制按钮
            canvas.drawBitmap(mBitmapButton, mLocation - mCircleRadius, (height - mBitmapButton.height) / 2f, null)
        } else {
            //横屏
            canvas.save()
            // Rotating about the centre turns the horizontal track images upright for the vertical
            // layout.
            canvas.rotate(-90f, (width / 2f), (height / 2f))
            canvas.drawBitmap(mBitmapBackground, (width - mBitmapBackground.width) / 2f, (height - mBitmapBackground.height) / 2f, null)
            canvas.restore()
            // In landscape the selected part is the span from the thumb down to the bottom edge.
            val i = canvas.saveLayer(0f, mLocation, width.toFloat(), height.toFloat(), null)
            canvas.save()
            canvas.rotate(-90f, (width / 2f), (height / 2f))
            canvas.drawBitmap(mBitmapSelect, (width - mBitmapSelect.width) / 2f, (height - mBitmapSelect.height) / 2f, null)
            canvas.restore()
            mPaint.xfermode = mXfermode
            canvas.drawRect(0f, height.toFloat(), width.toFloat(), mLocation, mPaint)
            canvas.restoreToCount(i)
            mPaint.xfermode = null
            // The thumb is centred horizontally, and its top sits one radius above mLocation.
            canvas.drawBitmap(mBitmapButton, (width - mBitmapButton.width) / 2f, mLocation - mCircleRadius, null)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // The radius comes from the thumb bitmap, so it is fixed by the resource, not by the view
        // size.
        mCircleRadius = mBitmapButton.width / 2f

        // The first layout parks the thumb at the start of the span.
        if (mLocation == -1f) {
            mLocation = mCircleRadius + mPadding
        }

        if (mResetProgress != -1f) {
            // reDraw is false here, so no extra invalidate() is requested during layout.
            changeProgress(mResetProgress, false)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The measure specs are ignored; the size comes from the bitmaps plus padding on both
            // sides. This reads the current orientation, while isPortrait was fixed at
            // construction.
            setMeasuredDimension((mBitmapBackground.width + 2 * mPadding).toInt(), (maxOf(mBitmapBackground.height, mBitmapButton.height) + 2 * mPadding).toInt())
        } else {
            setMeasuredDimension((maxOf(mBitmapBackground.height, mBitmapButton.height) + 2 * mPadding).toInt(), (mBitmapBackground.width + 2 * mPadding).toInt())
        }
    }

    // 偏移量
    override fun onTouchChange(x: Float, y: Float) {
        // 竖屏左右滑动，横屏上下滑动
        val newValue = if (isPortrait) {
            x
        } else {
            y
        }
        // Clamps the touch to the span; e.g. with max side 200, radius 20 and padding 1, x = 5
        // becomes 21 and x = 195 becomes 179.
        mLocation = when {
            newValue < (mPadding + mCircleRadius) -> {
                (mCircleRadius + mPadding)
            }
            newValue > (maxOf(width, height) - mPadding - mCircleRadius) -> {
                (maxOf(width, height) - mPadding - mCircleRadius)
            }
            else -> {
                newValue
            }
        }
        // Window coordinates let the listener place things at the thumb's absolute position.
        val location = IntArray(2)
        getLocationInWindow(location)
        val progress = getProgress()
        val real = if (isPortrait) {
            progress
        } else {
            1 - progress
        }
        // Reports the progress in the caller's orientation, the window offset plus mLocation along
        // the active axis, and isDown().
        mListener?.onProgressChange(real, if (isPortrait) {
            location[0] + mLocation
        } else {
            location[1] + mLocation
        }, isDown())
        reDraw()
    }

    /**
     * Only one listener is kept; a new one replaces the previous.
     */
    fun setOnSeekBarProgressListener(listener: OnSeekBarProgressListener) {
        mListener = listener
    }

}
