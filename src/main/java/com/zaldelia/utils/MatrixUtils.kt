package com.zaldelia.utils

import android.graphics.Matrix
import kotlin.math.min

object MatrixUtils {

    /**
     * One of the nine values, index as Matrix.MSCALE_X, Matrix.MTRANS_X and so on.
     */
    fun getMatrixValue(matrix: Matrix, index: Int): Float {
        val values = FloatArray(9)
        matrix.getValues(values)
        return values[index]
    }

    /**
     * Sets matrix to scale a source of srcSize (width, height) to fit inside dstWidth x dstHeight,
     * keeping its aspect ratio, and to centre it there.
     */
    fun setAdapterMatrix(matrix: Matrix, srcSize: FloatArray, dstWidth: Int, dstHeight: Int) {
        val scale = min(dstWidth / srcSize[0], dstHeight / srcSize[1])
        matrix.setScale(scale, scale)
        matrix.postTranslate((dstWidth - srcSize[0] * scale) / 2f, (dstHeight - srcSize[1] * scale) / 2f)
    }
}
