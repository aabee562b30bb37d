/*
 * Draws a single eraser bitmap that is measured and shifted like the pen models, and in landscape
 * it is turned -90 degrees about the view centre. The bitmap decodes lazily on the first measure,
 * and destroy recycles it so that onDraw draws nothing after that.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.view.paint

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import androidx.annotation.DrawableRes
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.utils.ScreenUtils

class ErasePaintView(context: Context?, attrs: AttributeSet?) : View(context, attrs, 0) {

    private val mBitmapErase by lazy { loadVarBitmap(R.drawable.ic_eraser) }
    /**
     * Fraction of the eraser height used as the draw offset: 0.16 when ScreenUtils.isPad() returns
     * true, otherwise 0.25.
     */
    private val mTranslateScale = if (ScreenUtils.isPad()) 0.16f else 0.25f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setMeasuredDimension(mBitmapErase.width, mBitmapErase.height)
        } else {
            setMeasuredDimension(mBitmapErase.height, mBitmapErase.width)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // 图片未加载回收状态的绘制以及视图未初始化状态的绘制
        if(width == 0 || height == 0 || isRecycled()) return
        // Portrait is chosen by the view's own aspect; here the translate has no save or restore
        // around it, unlike the landscape branch.
        if(width < height) { // 竖屏
            canvas.translate(0f, mBitmapErase.height * mTranslateScale)
            canvas.drawBitmap(mBitmapErase, (width - mBitmapErase.width) / 2f, (height - mBitmapErase.height).toFloat(), null)
        } else {  // 横屏
            canvas.save()
            // Centres the square area horizontally and adds the eraser-height offset before the
            // rotation, so the bitmap is drawn bottom-centred in the rotated frame.
            canvas.translate((width - height) / 2f + mBitmapErase.height * mTranslateScale, 0f)
            canvas.rotate(-90f, width / 2f, height / 2f)

            // 绘制橡皮擦
            canvas.drawBitmap(mBitmapErase, (width - mBitmapErase.width) / 2f, (height - mBitmapErase.height).toFloat(), null)

            canvas.restore()
        }
    }

    private fun loadVarBitmap(@DrawableRes vId: Int): Bitmap = BitmapFactory.decodeResource(resources, vId)
    private fun isRecycled() = (mBitmapErase.isRecycled)

    /**
     * Reading the lazy property decodes the bitmap if it has not been decoded yet, and then
     * recycles it.
     */
    fun destroy() {
        mBitmapErase.recycle()
    }
}
