/*
 * Builds a random DrawData for testing, sized to a given canvas with a white background. Each of
 * size iterations adds one random stroke built from a flat array of alternating x and y floats.
 * The loop index picks the stroke kind: point strokes on multiples of 45, rubber lines on the
 * other multiples of 5, and ordinary lines otherwise. Colors come from a fixed palette.
 */
package com.zaldelia.ixtafen.custom.canvas.game.util

import android.graphics.Color

import com.zaldelia.ixtafen.custom.canvas.game.model.DrawData
import com.zaldelia.ixtafen.custom.canvas.game.model.LineData
import com.zaldelia.ixtafen.custom.canvas.game.model.PaintType
import com.zaldelia.ixtafen.custom.canvas.game.model.PointData

import kotlin.random.Random

/**
 * 测试数据生产工厂
 */
object DataTestUtil {

    /**
     * Index 0 is black; the colored entries start at index 1.
     */
    private fun getPaintColor(): List<Int>{
        return listOf(
            Color.BLACK,
            Color.parseColor("#D0021B"),
            Color.parseColor("#FF9000"),
            Color.parseColor("#FFDB04"),
            Color.parseColor("#62B700"),
            Color.parseColor("#34CFC6"),
            Color.parseColor("#4A90E2"),
            Color.parseColor("#9013FE"),
            Color.parseColor("#FF7790"),
            Color.parseColor("#8B572A"),
        )
    }

    /**
     * Random.nextDouble returns a value in [min, max) and throws unless max is greater than min.
     */
    private fun getSize(min: Int, max: Int): Float{
        return Random.nextDouble(min.toDouble(), max.toDouble()).toFloat()
    }

    /**
     * Upper bound is exclusive: getRandomNumber(2, 20) yields 2 to 19.
     */
    private fun getRandomNumber(min: Int, max: Int): Int{
        return Random.nextInt(min, max)
    }

    /**
     * Appends count single coordinates, so callers pass an even count to get whole x,y pairs.
     */
    private fun addRandomPoint(list: MutableList<Float>, sizeMin: Int, sizeMax: Int, count: Int){

        for(i in 0 until count){
            list.add(getRandomPosition(sizeMin, sizeMax))
        }
    }

    private fun getRandomPosition(min: Int, max: Int): Float{
        return getSize(min, max)
    }


    fun getTestDrawData(width: Int, height: Int, size: Int = 1000): DrawData{
        val drawData = DrawData(
            canvasWidth = width,
            canvasHeight = height,
            bgColor = Color.WHITE)
        val colorList = getPaintColor()

        // Multiples of 45 are also multiples of 5, so the 45 check must come first. For example, i
        // = 90 gives a point, i = 40 a rubber line, and i = 41 an ordinary line.
        for(i in 0 until size){
            // Picks 2 or 3 with equal odds.
            val paintType = Random.nextInt(2).let {
                when(it){
                    0 -> 2
                    else -> 3
                }
            }

            val pointFs = mutableListOf<Float>()
            val color: Int = if(paintType == PaintType.PAINT_PEN){
                Color.BLACK
            }else{
                // The lower bound of 1 skips black, so non-pen strokes always get a colored entry.
                colorList[Random.nextInt(1, colorList.size)]
            }
            if(i % 45 == 0){
                // 2 to 19 floats; after the odd check below, this becomes 2 to 18, so for example
                // 7 becomes 6, which is three points.
                var pointCount = getRandomNumber(2, 20)
                // Random.nextInt throws unless width / 3 < width, so width must be positive. The
                // point branch also needs this value above 2, because it is the upper bound for
                // getSize(2, ...). Every x and y value is drawn below it.
                val maxPosition = getRandomNumber(drawData.canvasWidth / 3, drawData.canvasWidth)
                // 坐标成对出现，数量取偶数
                if(pointCount % 2 != 0){
                    pointCount--
                }
                addRandomPoint(pointFs, 2, maxPosition, pointCount)
                drawData.addAttr(
                    PointData(
                        paintType = paintType,
                        pointF = pointFs.toFloatArray(),
                        paintSize = getSize(2, 30),
                        color = color,
                    )
                )
            }else if( i % 5 == 0){
                // 10 to 159 floats, trimmed below to an even count between 10 and 158.
                var pointCount = getRandomNumber(10, 160)
                val maxPosition = getRandomNumber(drawData.canvasWidth / 3, drawData.canvasWidth)
                if(pointCount % 2 != 0){
                    pointCount--
                }
                addRandomPoint(pointFs, 0, maxPosition, pointCount)
                drawData.addAttr(
                    LineData(
                        paintType = PaintType.PAINT_RUBBER,
                        points = pointFs.toFloatArray(),
                        paintSize = getSize(2, 30),
                        color = color,
                    )
                )
            }else{
                var pointCount = getRandomNumber(10, 160)
                val maxPosition = getRandomNumber(drawData.canvasWidth / 3, drawData.canvasWidth)
                if(pointCount % 2 != 0){
                    pointCount--
                }
                addRandomPoint(pointFs, 0, maxPosition, pointCount)
                drawData.addAttr(
                    LineData(
                        paintType = paintType,
                        points = pointFs.toFloatArray(),
                        paintSize = getSize(2, 30),
                        color = color,
                    )
                )
            }

        }

        return drawData
    }

}
