/*
 * Parses a binary drawing file into a ParseDrawData wrapper. A 20-byte header holds version,
 * width, height, background colour and record count as 4-byte values. For version 1 the records
 * follow, each a point count, two floats per point and eight 4-byte attribute fields, which become
 * a LineData or PointData added to the DrawData. The decoders here map any other version to a
 * fixed 1024×1024 DrawData with colour 0. The public entry point hands off to ReadGameDataJUtil;
 * the two private decoders share the record layout, one reading a whole-file array and one a
 * 1024-byte window refilled from the stream.
 */
package com.zaldelia.ixtafen.custom.canvas.util

import com.zaldelia.ixtafen.custom.canvas.game.model.BaseAttribute
import com.zaldelia.ixtafen.custom.canvas.game.model.DrawData
import com.zaldelia.ixtafen.custom.canvas.game.model.LineData
import com.zaldelia.ixtafen.custom.canvas.game.model.ParseDrawData
import com.zaldelia.ixtafen.custom.canvas.game.model.PointData
import com.zaldelia.utils.LogUtils
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

object ReadGameDataUtil {

    @Deprecated("")
    private fun byteToDrawData1(version: Int, drawData: DrawData, countList: Int, byteArray: ByteArray, curIndex: Int): Int {
        // Shared by the read lambdas, which each advance it by 4, so the index passed to them is
        // always the current position.
        var curIdx = curIndex
        val byteSize = byteArray.size

        val readInt = { byte: ByteArray, i: Int ->
            ByteUtil.byteToInt(byte, i).also { curIdx += 4 }
        }
        val readFloat = { byte: ByteArray, i: Int ->
            ByteUtil.byte2float(byte, i).also { curIdx += 4 }
        }
        val readColor = { byte: ByteArray, i: Int ->
            ByteUtil.byteToColor(byte, i).also { curIdx += 4 }
        }

        // Reads eight 4-byte fields (32 bytes) in fixed order after the points. hitType 1 gives
        // LineData and 2 gives PointData. Any other value returns null, but its bytes are still
        // consumed, so the next record stays aligned.
        val parseAttr: (FloatArray, ByteArray) -> BaseAttribute? = { points, byte ->
            val color = readInt(byteArray, curIdx)
            val hitType = readInt(byteArray, curIdx)
            val width = readFloat(byte, curIdx)
            val highLType = readColor(byteArray, curIdx)

            val noFill = readInt(byteArray, curIdx)
            val resistance = readInt(byteArray, curIdx)
            val ignoreWidth = readInt(byteArray, curIdx)
            val ignoreROverlap =readInt(byteArray, curIdx)
            when (hitType) {
                1 -> {
                    LineData(color, points, width, highLType, noFill, resistance, ignoreWidth, ignoreROverlap)
                }
                2 -> {
                     PointData(color, points, width, highLType, noFill, resistance, ignoreWidth,ignoreROverlap)
                }else -> null
            }
        }

        // Stops at the end of the array or once dataSize equals countList. Null records are not
        // added, so unknown hit types let the loop run past countList records until the bytes run
        // out.
        while (curIdx < byteSize) {
            val count = readInt(byteArray, curIdx)
            // Long arithmetic keeps a huge count from overflowing. For example, count 3 needs
            // 3*2*4 = 24 bytes left after the count field. Only the point bytes are checked, not
            // the 32 attribute bytes that follow.
            require(count >= 0 && count.toLong() * 2 * java.lang.Float.BYTES <= (byteSize - curIdx).toLong()) { "invalid point count: $count" }
            // The initializer runs in index order, so floats land in the array in file order, two
            // per point.
            val p = FloatArray(count * 2) {
                readFloat(byteArray, curIdx)
            }
            val attr = parseAttr(p, byteArray)
            attr?.let {
                drawData.addAttr(it)
            }
            if (drawData.dataSize == countList) {
                break
            }
        }
        // Index just past the last byte consumed.
        return curIdx
    }

    private fun byteToDrawData2(ips: InputStream, byteArray: ByteArray, drawData: DrawData, countList: Int, curIndex: Int) {
        val byteSize = byteArray.size
        // Indexes into the buffer window, not the file; each refill resets it to 0.
        var curIdx = curIndex

        // When fewer than i unread bytes remain, move them to the front and refill the rest from the stream
        val prefill = { i: Int ->
            val unread = byteSize - curIdx
            if (unread < i) {
                // Example: with a 1024-byte buffer, curIdx 1022 and 4 bytes needed, the 2 unread
                // bytes move to positions 0–1, the stream fills from 2 on, and curIdx becomes 0.
                // Copying must come before reading, or the unread bytes would be overwritten.
                System.arraycopy(byteArray, curIdx, byteArray, 0, unread)
                ips.read(byteArray, unread, byteSize - unread)
                curIdx = 0
            }
        }

        val readInt = { byte: ByteArray ->
            prefill(Integer.BYTES)
            ByteUtil.byteToInt(byte, curIdx).also { curIdx += 4 }
        }
        val readFloat = { byte: ByteArray ->
            prefill(java.lang.Float.BYTES)
            ByteUtil.byte2float(byte, curIdx).also { curIdx += 4 }
        }
        val readColor = { byte: ByteArray ->
            prefill(Integer.BYTES)
            ByteUtil.byteToColor(byte, curIdx).also { curIdx += 4 }
        }

        // Same field layout as byteToDrawData1's parser, but any field may trigger a refill before
        // it is read.
        val parseAttr: (FloatArray, ByteArray) -> BaseAttribute? = { points, byte ->
            val color = readInt(byteArray)
            val hitType = readInt(byteArray)
            val width = readFloat(byte)
            val highLType = readColor(byteArray)

            val noFill = readInt(byteArray)
            val resistance = readInt(byteArray)
            val ignoreWidth = readInt(byteArray)
            val ignoreROverlap =readInt(byteArray)
            when (hitType) {
                1 -> {
                    LineData(color, points, width, highLType, noFill, resistance, ignoreWidth, ignoreROverlap)
                }
                2 -> {
                     PointData(color, points, width, highLType, noFill, resistance, ignoreWidth,ignoreROverlap)
                }else -> null
            }
        }

        // Reads exactly countList records, whether or not each one is kept.
        for (i in 0 until  countList) {
            val count = readInt(byteArray)
            // The bound adds ips.available() to the bytes left in the window as the estimate of
            // what remains.
            require(count >= 0 && count.toLong() * 2 * java.lang.Float.BYTES <= (byteSize - curIdx).toLong() + ips.available()) { "invalid point count: $count" }
            val p = FloatArray(count * 2) {
                readFloat(byteArray)
            }
            val attr = parseAttr(p, byteArray)
            attr?.let {
                drawData.addAttr(it)
            }
        }
    }

    private fun readFileByteDataToBean2(srcPath: String): ParseDrawData? {
        val file = File(srcPath)
        if (!file.exists()) {
            return null
        }
        try {
            val fileSize = file.length()
            if (fileSize > 4) {
                val ips = FileInputStream(file)
                // The window is the whole file when it is under 1024 bytes, otherwise 1024 bytes.
                // The first read fills it, so header offsets 0–19 index it directly.
                val byteArray = ByteArray(if (fileSize < 1024) fileSize.toInt() else 1024)
                ips.read(byteArray, 0, byteArray.size)
                val version = ByteUtil.byteToInt(byteArray, 0)

                if (version == 1) {
                    val width = ByteUtil.byteToInt(byteArray, 4)
                    val height = ByteUtil.byteToInt(byteArray, 8)
                    val bgColor = ByteUtil.byteToColor(byteArray, 12)
                    val drawData = DrawData(version, width, height, bgColor)
                    // Records start at byte 20, after the five header fields; the int at 16 is the
                    // record count.
                    byteToDrawData2(ips, byteArray, drawData, ByteUtil.byteToInt(byteArray, 16), 20)
                    ips.close()
                    return ParseDrawData(drawData)
                } else {
                    ips.close()
                    // Versions other than 1 get a placeholder with no records.
                    return ParseDrawData(DrawData(version, 1024, 1024, 0))
                }
            }
        } catch (e: Exception) {
            // Any exception, including a failed point-count check, is logged, and the method
            // returns null.
            LogUtils.err("readFileDataToBean", e.message)
        }
        return null
    }

    fun readFileByteDataToBean(srcPath: String): ParseDrawData? {
        // Parsing is left entirely to ReadGameDataJUtil.
        return ReadGameDataJUtil.readFileByteDataToBean(srcPath)
    }

    @Deprecated("")
    fun readFileByteDataToBean1(srcPath: String): ParseDrawData? {
        val file = File(srcPath)
        if (!file.exists()) {
            return null
        }
        try {
            // The whole file is in memory, so all offsets are absolute.
            val byteArray = file.readBytes()
            if (byteArray.size > 4) {
                val version = ByteUtil.byteToInt(byteArray, 0)
                val parseData: ParseDrawData?
                if (version == 1) {
                    val width = ByteUtil.byteToInt(byteArray, 4)
                    val height = ByteUtil.byteToInt(byteArray, 8)
                    val bgColor = ByteUtil.byteToColor(byteArray, 12)
                    val drawData = DrawData(version, width, height, bgColor)
                    // The returned end index is not used here.
                    byteToDrawData1(1, drawData, ByteUtil.byteToInt(byteArray, 16), byteArray, 20)
                    parseData = ParseDrawData(drawData)
                } else {
                    parseData = ParseDrawData(DrawData(version, 1024, 1024, 0))
                }
                return parseData
            }
        } catch (e: Exception) {
            LogUtils.err("readFileDataToBean", e.message)
        }
        return null
    }
}
