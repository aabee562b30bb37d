/*
 * Declares the operations a layered fill-painting renderer must supply, and gives a default path
 * built from a coordinate array. Its inner PaintBitmapPool keeps MinBitmap entries by integer key
 * in least-recently-used order. Each entry is a bitmap with offsets. The pool is limited both by
 * total bitmap bytes and by mMaxCache entries. It reports each removal forced by either limit to
 * an OnBitmapRemoveListener, except while destroy empties it.
 */
package com.zaldelia.ixtafen.custom.canvas.game.presenter.draw

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Path
import android.util.LruCache

import com.zaldelia.ixtafen.custom.canvas.game.model.BaseAttribute
import com.zaldelia.ixtafen.custom.canvas.game.util.createPath

abstract class BasePaintDraw {

    /**
     * 返回当前亮点待连接的路径
     */
    open fun getQuadToPath(list: FloatArray, indexKey: Int = -1): Path {
        // The default ignores indexKey, so every layer gets the same path for the same
        // coordinates.
        return createPath(list)
    }

    /**
     * 重置图层缓存结果，更新对应层
     */
    abstract fun refreshCompleteLayer()

    /**
     * 获取当前最后一段填色图
     */
    abstract fun getLastEffect(): Bitmap

    /**
     * 绘制到画布
     * @param canvas  绘制的画布
     * @param isChange  画布是否有变化
     * @param matrix  还原变换当前相对画布缩放比例的矩阵，画布可见区域的矩阵 与 画布实际大小的矩阵
     * @param viewBgColor  画布背景色
     */
    abstract fun draw(canvas: Canvas, isChange: Boolean, matrix: Matrix, viewBgColor: Int)

    /**
     * 保存当前画布中已填好的图片
     */
    abstract fun saveLast()

    /**
     * 移除最后的填色
     * @param index 索引
     * @param attribute 对应的属性
     */
    abstract fun removeLast(index: Int, attribute: BaseAttribute)

    /**
     * 设置当前屏幕的朝向
     */
    abstract fun setScreenOrientation(screenOrientation: Int)

    /**
     * 设置绘图区域四维
     */
    abstract fun setBoundPadding(left: Int, top: Int, right: Int, bottom: Int)

    /**
     * 设置显示网格
     */
    abstract fun setShowGirdState(show: Boolean)


    abstract fun getLayerBitmap(): List<Bitmap>?

    /**
     * 清除当前填色中存在的缓存画布
     */
    abstract fun removeCache(indexKey: Int)

    /**
     * @param indexKey 图层
     * @return 当前图层是否能删除缓存
     */
    abstract fun isCanRemoveKey(indexKey: Int): Boolean

    /**
     * 最后一个图层是否正在填色
     */
    open fun lastIndexInCache() = false


    abstract fun destroy()


    inner class PathRecord(val path: Path, var pointLength: Int)

    /**
     * 这里使用 key：[0: max is int]
     */
    inner class PaintBitmapPool(
        size: Int,
        private val mMaxCache: Int = 15,
        private val listener: OnBitmapRemoveListener
    ) : LruCache<Int, MinBitmap>(size) {

        private var isDestroy = false

        // Uses get, so a lookup also marks the key as most recently used and can change which
        // entry is dropped next.
        fun contains(key: Int): Boolean {
            return get(key) != null
        }

        fun putElement(key: Int, minBitmap: MinBitmap) {
            // The snapshot lists keys least recently used first, so key [0] is dropped when a new
            // key arrives while mMaxCache entries are held.
            val cur = snapshot()
            // Replacing an existing key keeps the count, so only a new key triggers removal; with
            // mMaxCache 15 and 15 entries held, adding key 20 drops the oldest and leaves 15.
            if (cur.isNotEmpty() && cur.size == mMaxCache && !cur.containsKey(key)) {
                // 达到数量上限时移除第一个元素
                val minKey = cur.keys.toList()[0]
                // A direct remove is not flagged as evicted, so entryRemoved stays silent and the
                // next line sends the single callback.
                removeAt(minKey)
                listener.onMinBitmapEvicted(minKey, cur[minKey]!!)
            }

            // put may still evict older entries if the byte budget is exceeded; those are reported
            // through entryRemoved.
            put(key, minBitmap)
        }

        fun getAt(key: Int): MinBitmap? {
            return get(key)
        }

        fun removeAt(key: Int) {
            remove(key)
        }

        fun destroy() {
            // Set before evictAll so the evictions it causes do not notify the listener.
            isDestroy = true
            evictAll()
        }

        override fun entryRemoved(evicted: Boolean, key: Int?, oldValue: MinBitmap?, newValue: MinBitmap?) {
            super.entryRemoved(evicted, key, oldValue, newValue)
            if (evicted && !isDestroy && key != null && oldValue != null) {
                listener.onMinBitmapEvicted(key, oldValue)
            }
        }

        // Counting bytes makes the constructor size a byte budget rather than an entry count.
        override fun sizeOf(key: Int?, value: MinBitmap?): Int {
            if (key != null && value != null) {
                return value.bitmap.byteCount
            }

            return super.sizeOf(key, value)
        }
    }


    /**
     *bitmap 专用类 内存大小优化
     */
    inner class MinBitmap(val offsetX: Float, val offsetY: Float, val bitmap: Bitmap)
}
