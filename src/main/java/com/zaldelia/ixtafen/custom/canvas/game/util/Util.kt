/*
 * Geometry, memory and drawing helpers for the canvas game. Point arrays hold alternating x and y
 * values, so their length is expected to be even. createPath turns such an array into a smoothed
 * Path through addQuadToPath2. Both getFixRect overloads grow a box by a margin and clamp it to
 * the canvas. setPaintAttr maps integer style codes on a BaseAttribute onto an Android Paint, and
 * the bitmap helpers skip null bitmaps.
 */
package com.zaldelia.ixtafen.custom.canvas.game.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

import com.zaldelia.ixtafen.custom.canvas.game.model.BaseAttribute
import com.zaldelia.ixtafen.custom.canvas.game.model.LineData
import com.zaldelia.ixtafen.custom.canvas.game.model.PointData
import com.zaldelia.utils.MatrixUtils

import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * 计算两个点之间的距离
 */
fun getDistance(startX: Float, startY: Float, endX: Float, endY: Float): Float{
    return sqrt(
        (endY - startY).toDouble().pow(2.0) +
                (endX - startX).toDouble().pow(2.0)
    ).toFloat()
}

/**
 * byte
 */
fun getAvailableByteSize(): Int = (Runtime.getRuntime().maxMemory()-Runtime.getRuntime().totalMemory()+Runtime.getRuntime().freeMemory()).coerceAtMost(Int.MAX_VALUE.toLong()).toInt().run {
    if(this < 0) 0 else this
}

fun getFreeByteSize(): Int {
    return Runtime.getRuntime().freeMemory().toInt()
}
fun getMemoryByteSize(): Int{
    return Runtime.getRuntime().maxMemory().toInt()
}
fun getTotalByteSize(): Int{
    return Runtime.getRuntime().totalMemory().toInt()
}


/**
 * Grows rectF by bound on every side, clamped to 0..width and 0..height. For example, with width
 * 100 and bound 10, left 5 becomes 0 and right 95 becomes 100.
 */
fun getFixRect(width: Int, height: Int, rectF: RectF, bound: Float ): RectF {
    return RectF(
        if(rectF.left - bound < 0) 0F else rectF.left - bound,
        if(rectF.top - bound < 0) 0F else rectF.top - bound,
        if(rectF.right + bound > width) width.toFloat() else rectF.right + bound,
        if(rectF.bottom + bound > height) height.toFloat() else rectF.bottom + bound
    )
}


/**
 * 用二阶贝塞尔曲线连接各点，以相邻点的中点作为曲线终点，使曲线更加顺滑
 */
@Deprecated("0.9.7前使用的方法，方式不理想，但对结果影响不大，0.9.8后弃用,采用  addQuadToPath2")
fun addQuadToPath(path: Path, list: List<Float>, start: Int, end: Int){
    // Each curve consumes four floats. The remainder is dropped from the loop: start 2 and end 12
    // give len 10 and lastIndex 10, so the loop runs for i = 2 and 6.
    val len = end - start
    val lastIndex = if(len % 4 > 0){
        end - len % 4
    }else{
        end
    }

    for(i in start until lastIndex step 4){
        path.quadTo(
            list[i + 0],
            list[i + 1],
            (list[i + 2] + list[i + 0]) / 2,
            (list[i + 3] + list[i + 1]) / 2
        )
    }

    // When len is at least 4, one more curve uses the last four floats.
    if(len/4 > 0){
        path.quadTo(
            list[end - 4],
            list[end - 3],
            (list[end - 4] + list[end - 2]) / 2,
            (list[end - 3] + list[end - 1]) / 2
        )
    }

}

/**
 * 用二阶贝塞尔曲线连接各点，以上一个点为控制点、与当前点的中点为终点，使曲线更加顺滑
 */
fun addQuadToPath2(path: Path, list: FloatArray, start: Int, end: Int){
    // The previous point is seeded from the array's first pair whatever start is, which matches
    // createPath's moveTo point.
    var oldX = list[0]
    var oldY = list[1]

    // Each step uses the previous point as control and ends at its midpoint with the current
    // point. For (0,0),(10,0),(10,10), the curves end at (5,0) and (10,5), so the path stops short
    // of the last point.
    for(i in start until end step 2){
        // 控制点x坐标
        path.quadTo(
            oldX,
            oldY,
            (list[i + 0] + oldX) / 2,
            (list[i + 1] + oldY) / 2,
        )
        oldX = list[i + 0]
        oldY = list[i + 1]
    }
}

fun createPath(list: FloatArray): Path{
    val pathNew = Path()
    createPath(pathNew, list)
    return pathNew
}
fun createPath(path: Path, list: FloatArray) {
    // Returns before reset on an empty array, so a reused path keeps its old contents.
    if(list.isEmpty()) return
    path.reset()
    // start
    path.moveTo(list[0], list[1])
    // paths
    addQuadToPath2(path, list, 2, list.size)
}

fun getFixRect(width: Int, height: Int, list: FloatArray, bound: Float): RectF{
    if(list.isEmpty()){
        // The empty case is not clamped to the canvas.
        return RectF(0F, 0F, bound, bound)
    }
    // A single point yields a box of side up to 2 * bound, centred on it.
    if(list.size == 2){
        return RectF(
            if(list[0] - bound < 0) 0F else list[0] - bound,
            if(list[1] - bound < 0) 0F else list[1] - bound,
            if(list[0] + bound > width) width.toFloat() else list[0] + bound,
            if(list[1] + bound > height) height.toFloat() else list[1] + bound
        )
    }
    var minX = list[0]
    var maxX = list[0]
    var minY = list[1]
    var maxY = list[1]
    // Reads list[i + 1] for each i, so an odd length throws on the last step.
    for(i in list.indices step 2){
        if(minX > list[i]){
            minX = list[i]
        }
        if(maxX < list[i]){
            maxX = list[i]
        }

        if(minY > list[i + 1]){
            minY = list[i + 1]
        }
        if(maxY < list[i + 1]){
            maxY = list[i + 1]
        }

    }

    return RectF(
        if(minX - bound < 0) 0F else minX - bound,
        if(minY - bound < 0) 0F else minY - bound,
        if(maxX + bound > width) width.toFloat() else maxX + bound,
        if(maxY + bound > height) height.toFloat() else maxY + bound
    )
}

/**
 * Keeps only the line's first point, so points must hold at least two floats.
 */
fun lineToPoint(lineData: LineData): PointData{
    return PointData(
        paintType = lineData.paintType,
        pointF = floatArrayOf(lineData.points[0], lineData.points[1]),
        paintSize = lineData.paintSize,
        color = lineData.color,
        alpha = lineData.alpha,
        cap = lineData.cap
    )
}

/**
 * 设置画笔属性
 */
fun setPaintAttr(paint: Paint, attribute: BaseAttribute){
    // Unknown codes fall back to ROUND here, ROUND for the cap, and FILL for the style.
    paint.strokeJoin = when(attribute.join){
        3 -> Paint.Join.BEVEL
        1 -> Paint.Join.MITER
        2 -> Paint.Join.ROUND
        else -> Paint.Join.ROUND
    }
    paint.strokeCap = when(attribute.cap){
        1 -> Paint.Cap.BUTT
        2 -> Paint.Cap.ROUND
        3 -> Paint.Cap.SQUARE
        else -> Paint.Cap.ROUND
    }
    paint.style = when(attribute.paintStyle){
        1 -> Paint.Style.FILL
        2 -> Paint.Style.STROKE
        3 -> Paint.Style.FILL_AND_STROKE
        else -> Paint.Style.FILL
    }
    paint.color = attribute.color
    paint.strokeWidth = attribute.paintSize
    // This must follow the color assignment, because setting a Paint's color also sets its alpha.
    paint.alpha = attribute.alpha
}

fun getDownBitmap(src: Bitmap, width: Int, height: Int): Bitmap{
    val max = max(src.width, src.height)
    // 计算 最长边的缩放比
    val scale = if(src.width > width && src.height > height)
        (min(width * 1F, height * 1F )/ max * 1F) else { 1F }
    val newBitmap = Bitmap.createBitmap((src.width * scale).toInt(), (src.height * scale).toInt(), Bitmap.Config.ARGB_8888)

    val canvas = Canvas(newBitmap)
    val matrix = Matrix()
    matrix.setScale(scale, scale)
    canvas.drawBitmap(src, matrix, null)
    return newBitmap
}

/**
 * 将指定位置，居中绘制
 */
fun Canvas.drawFixCenterBitmap(bitmap: Bitmap?, paint: Paint? = null) {
    if(bitmap != null){
        val matrix = Matrix()
        // Builds the matrix from the bitmap's size and this canvas's width and height.
        MatrixUtils.setAdapterMatrix(matrix, floatArrayOf(bitmap.width * 1f, bitmap.height * 1f), width, height)
        drawBitmap(bitmap, matrix, paint)
    }
}

fun Canvas.drawBitmap(bitmap: Bitmap?, matrix: Matrix, paint: Paint? = null) {
    if(bitmap != null){
        // Inside the check, bitmap is smart-cast to non-null, so this resolves to Canvas's own
        // member drawBitmap, since members take precedence over extensions, rather than recursing.
        drawBitmap(bitmap, matrix, paint)
    }
}
