/*
 * Holds a drawing as its canvas size, its background color and an ordered list of strokes and
 * points, which addAttr appends to and removeLast undoes from the end.
 */
package com.zaldelia.ixtafen.custom.canvas.game.model

import android.graphics.Color
import androidx.annotation.IntRange

import java.io.Serializable

data class DrawData(
    // 数据版本
    val version: Int = VERSION_A,
    // 画布大小
    @IntRange(
        from = 1024,
        to = Long.MAX_VALUE
    ) val canvasWidth: Int,
    @IntRange(
        from = 1024,
        to = Long.MAX_VALUE
    ) val canvasHeight: Int,
    // 背景颜色
    val bgColor: Int = Color.WHITE,

    ) : Serializable {

    // 数据
    val data: MutableList<BaseAttribute> = mutableListOf()

    private fun addAllAttr(list: List<BaseAttribute>) {
        data.addAll(list)
    }

     fun addAttr(attribute: BaseAttribute) {
        data.add(attribute)
    }

     fun clear() {
        data.clear()
    }

    val dataSize get() = data.size

     /**
      * Returns null on an empty list rather than throwing.
      */
     fun removeLast(): BaseAttribute? {
        return if (data.isNotEmpty()) {
            data.removeAt(data.lastIndex)
        } else {
            null
        }
    }

    /**
     * The new instance gets its own list, but that list holds the same attribute objects, not
     * copies of them.
     */
    fun copy(): DrawData {
        val copyOne = DrawData(
            version = version,
            canvasWidth = canvasWidth,
            canvasHeight = canvasHeight,
            bgColor = bgColor
        )
        copyOne.addAllAttr(data)
        return copyOne
    }
}
