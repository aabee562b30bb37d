/*
 * Serializes a DrawData drawing into a binary file of 4-byte fields: a five-field header (version,
 * canvas width, canvas height, background color, data size), then for each line or point shape a
 * pair count, its float coordinates and eight attribute fields. The public entry delegates to the
 * streaming writer, which sends every field through the add*Byte helpers into one
 * BufferedOutputStream sized from a precomputed byte total. The deprecated writer emits fields in
 * the same order into an in-memory array first. Both log and return false when the file exists
 * without delete set or when an exception is thrown.
 */
package com.zaldelia.ixtafen.custom.canvas.util

import androidx.annotation.Size

import com.zaldelia.ixtafen.custom.canvas.game.model.BaseAttribute
import com.zaldelia.ixtafen.custom.canvas.game.model.DrawData
import com.zaldelia.ixtafen.custom.canvas.game.model.LineData
import com.zaldelia.ixtafen.custom.canvas.game.model.PointData
import com.zaldelia.utils.LogUtils

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

object WriteGameDataUtil {

    /**
     * Converts len into the caller's 4-byte scratch array and writes all four bytes, so the array
     * is overwritten on each call and may be reused for the next field.
     */
    fun addIntByte(os: BufferedOutputStream, len: Int, @Size(4) tempIntByte: ByteArray) {
        ByteUtil.intToBytes(len, tempIntByte)
        os.write(tempIntByte, 0, 4)
    }

    /**
     * ByteUtil.float2byte fills tempByte using tempFloat2IntBody as a second scratch array, and
     * only tempByte is written.
     */
    fun addFloatByte(
        os: BufferedOutputStream,
        value: Float,
        @Size(4) tempFloat2IntBody: ByteArray,
        @Size(4) tempByte: ByteArray
    ) {
        ByteUtil.float2byte(value, tempFloat2IntBody, tempByte)
        os.write(tempByte, 0, 4)
    }

    fun addColorByte(os: BufferedOutputStream, color: Int, @Size(4) tempColorByte: ByteArray) {
        ByteUtil.getByteColor(color, tempColorByte)
        os.write(tempColorByte, 0, 4)
    }

    /**
     * Writes every float of data in array order, 4 bytes each, with no count prefix; callers write
     * the count first.
     */
    private fun addPoint(
        os: BufferedOutputStream,
        data: FloatArray,
        @Size(4) tempFloat2IntBody: ByteArray,
        @Size(4) tempByte: ByteArray
    ) {
        data.forEach {
            addFloatByte(os, it, tempFloat2IntBody, tempByte)
        }
    }

    /**
     * Builds the whole record in one byte array and writes it with a single call.
     */
    @Deprecated("")
    private fun writeGameByteDataToFile1(drawData: DrawData, outPath: String, delete: Boolean = false): Boolean {
        var os: BufferedOutputStream? = null
        try {
            val file = File(outPath)
            // An existing file is left untouched unless delete is true, in which case it is
            // removed and recreated empty.
            if (file.exists() && !delete) {
                return false
            }
            file.delete()
            file.createNewFile()
            os = BufferedOutputStream(FileOutputStream(file))
            // 获得数据量
            var dataLength = 5 * 4
            for (data in drawData.data) {
                // shape type 1: line, 2: point
                when (data.shapeType) {
                    1 -> {
                        dataLength += 9 * 4 + (data as LineData).points.size * 4
                    }
                    2 -> {
                        dataLength += 9 * 4 + (data as PointData).pointF.size * 4
                    }
                }

            }
            var byteArray = ByteArray(dataLength)
            // 用于保存写入的数量
            var index = 0
            var bytes = ByteArray(0)
            // These local helpers share bytes, byteArray and index; each one advances index by the
            // length of the chunk it inserted.
            fun addIntByte(vi: Int) {
                bytes = ByteUtil.intToBytes(vi)
                byteArray = ByteUtil.insertByte(byteArray, index, bytes)
                index += bytes.size
            }

            fun addFloatByte(vf: Float) {
                bytes = ByteUtil.float2byte(vf)
                byteArray = ByteUtil.insertByte(byteArray, index, bytes)
                index += bytes.size
            }

            fun addColorByte(vc: Int) {
                bytes = ByteUtil.getByteColor(vc)
                byteArray = ByteUtil.insertByte(byteArray, index, bytes)
                index += bytes.size
            }

            fun addPoint(pd: FloatArray) {
                pd.forEach {
                    addFloatByte(it)
                }
            }

            fun writeBaseAttribute(bd: BaseAttribute) {
                addIntByte(bd.paintType)
                addIntByte(bd.shapeType)
                addFloatByte(bd.paintSize)
                addColorByte(bd.color)
                addIntByte(bd.join)
                addIntByte(bd.cap)
                addIntByte(bd.paintStyle)
                addIntByte(bd.alpha)
            }
            addIntByte(drawData.version)
            addIntByte(drawData.canvasWidth)
            addIntByte(drawData.canvasHeight)
            addColorByte(drawData.bgColor)
            addIntByte(drawData.dataSize)
            for (data in drawData.data) {
                when (data) {
                    is LineData -> {
                        addIntByte(data.points.size shr 1)
                        addPoint(data.points)
                        writeBaseAttribute(data)
                    }
                    is PointData -> {
                        addIntByte(data.pointF.size shr 1)
                        addPoint(data.pointF)
                        writeBaseAttribute(data)
                    }
                }
            }
            // Only the first index bytes are written, so the file length matches what the helpers
            // actually filled.
            os.write(byteArray, 0, index)
            os.flush()
        } catch (e: Exception) {
            LogUtils.err("writeGameDataToFile", e.message)
            return false
        } finally {
            os?.close()
        }
        return true
    }

    /**
     * Streams fields straight to the file, allocating only two 4-byte scratch arrays for the whole
     * write.
     */
    private fun writeGameByteDataToFile2(drawData: DrawData, outPath: String, delete: Boolean = false): Boolean {
        var ops: BufferedOutputStream? = null
        try {
            val file = File(outPath)
            if (file.exists() && !delete) {
                return false
            }
            file.delete()
            file.createNewFile()
            var dataLength = 5 * 4
            for (data in drawData.data) {
                // shape type 1: line, 2: point
                when (data.shapeType) {
                    1 -> {
                        dataLength += 9 * 4 + (data as LineData).points.size * 4
                    }
                    2 -> {
                        dataLength += 9 * 4 + (data as PointData).pointF.size * 4
                    }
                }

            }
            // Caps the stream buffer at 131072 bytes; a smaller record gets a buffer of its exact
            // size, which is at least 20 because dataLength starts there.
            val fBufferSize = if (dataLength > 131072) 131072 else dataLength
            ops = BufferedOutputStream(FileOutputStream(file), fBufferSize)
            val indexByteArray = ByteArray(4)
            val dstByteArray = ByteArray(4)

            // ops is a captured var, so Kotlin cannot smart-cast it inside this local function and
            // needs the non-null assertions; the function runs only after ops is assigned.
            fun writeBaseAttribute(bd: BaseAttribute) {
                addIntByte(ops!!, bd.paintType, dstByteArray)
                addIntByte(ops!!, bd.shapeType, dstByteArray)
                addFloatByte(ops!!, bd.paintSize, indexByteArray, dstByteArray)
                addColorByte(ops!!, bd.color, dstByteArray)
                addIntByte(ops!!, bd.join, dstByteArray)
                addIntByte(ops!!, bd.cap, dstByteArray)
                addIntByte(ops!!, bd.paintStyle, dstByteArray)
                addIntByte(ops!!, bd.alpha, dstByteArray)
            }
            addIntByte(ops, drawData.version, dstByteArray)
            addIntByte(ops, drawData.canvasWidth, dstByteArray)
            addIntByte(ops, drawData.canvasHeight, dstByteArray)
            addColorByte(ops, drawData.bgColor, dstByteArray)
            addIntByte(ops, drawData.dataSize, dstByteArray)

            for (data in drawData.data) {
                when (data) {
                    is LineData -> {
                        // Writes the number of x,y pairs: 10 floats give 5.
                        addIntByte(ops, data.points.size shr 1, dstByteArray)
                        addPoint(ops, data.points, indexByteArray, dstByteArray)
                        // The attributes follow the coordinates, so a reader must take the pair
                        // count, then that many pairs, then the eight attribute fields.
                        writeBaseAttribute(data)
                    }
                    is PointData -> {
                        addIntByte(ops, data.pointF.size shr 1, dstByteArray)
                        addPoint(ops, data.pointF, indexByteArray, dstByteArray)
                        writeBaseAttribute(data)
                    }
                }
            }
            ops.flush()
        } catch (e: Exception) {
            LogUtils.err("writeGameDataToFile", e.message)
            return false
        } finally {
            ops?.close()
        }
        return true
    }

    /**
     * The only public writer; it returns true once the whole record has been flushed.
     */
    fun writeGameByteDataToFile(drawData: DrawData, outPath: String, delete: Boolean = false): Boolean {
        return writeGameByteDataToFile2(drawData, outPath, delete)
    }
}
