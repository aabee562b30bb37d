package com.zaldelia.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory

object BitmapUtil {

    fun isCanUse(bitmap: Bitmap?): Boolean {
        return bitmap != null && !bitmap.isRecycled
    }

    fun recycle(bitmap: Bitmap?) {
        if (isCanUse(bitmap)) {
            bitmap!!.recycle()
        }
    }

    /**
     * Decodes the image at path, sampled down by powers of two while both sides stay at least
     * width x height, or null when it can't be decoded. Example: 4000x3000 for 1000x1000 is sampled
     * by 2 to 2000x1500.
     */
    fun getFitSampleBitmap(path: String, width: Int, height: Int): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        var sampleSize = 1
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sampleSize
        return BitmapFactory.decodeFile(path, options)
    }
}
