/*
 * Stores lists of bitmaps in a binary file and loads them back, and builds file paths for play
 * data and preview images. The file layout is a 4-byte entry count, then for each bitmap a 4-byte
 * length followed by that many PNG bytes, with ByteUtil converting the 4-byte fields.
 * writeBitmapByteToFile produces this layout, and readBitmaps, readBitmaps1 and readDrawBg parse
 * it. The object also cleans drawing data by turning near-zero-length lines into points, and
 * scales a bitmap into a play image of fixed aspect ratio.
 */
package com.zaldelia.ixtafen.custom.canvas.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PathMeasure
import com.zaldelia.ixtafen.custom.canvas.game.model.DrawData
import com.zaldelia.ixtafen.custom.canvas.game.model.LineData
import com.zaldelia.ixtafen.custom.canvas.game.util.createPath
import com.zaldelia.ixtafen.custom.canvas.game.util.lineToPoint
import com.zaldelia.utils.LogUtils
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.UUID

object GameUtil {
    /**
     * A random UUID is the file name, so each call gives a fresh path in the same directory that
     * getDataBitmapPath uses.
     */
    fun getNewDataPath() = EWPathUtil.getInsideLocationPlaySource() + File.separator + getUUID()

    fun getUUID(): String = UUID.randomUUID().toString()

    fun getNewPreImagePath() = EWPathUtil.getPlayPreImagePath() + File.separator + getUUID() + ".webp"

    /**
     * 获取存放在指定位置的玩法资源
     */
    fun getLocationDataPath(fileName: String): String = EWPathUtil.getPlaySourcePath(fileName)

    /**
     * 将数据按约定格式写入指定文件中
     * @param delete 如果文件存在，是否先删除再创建文件(如果为false，文件存在将返回false)
     */
    fun writeBitmapByteToFile(bitmaps: List<Bitmap>, outPath: String, delete: Boolean = false): Boolean {
        // The stream is declared outside the try block so that finally can close it on both the
        // success path and the failure path.
        var os: BufferedOutputStream? = null
        try {
            val file = File(outPath)
            // With delete false, an existing file is never overwritten and the call returns false
            // before anything is written.
            if (file.exists() && !delete) {
                return false
            }
            file.delete()
            file.createNewFile()
            // The buffer holds 1024 * 52 = 53248 bytes.
            os = BufferedOutputStream(FileOutputStream(file), 1024 * 52)
            var intBytes = ByteArray(0)

            // The count is written first, so a reader can size its list before any entry is read.
            intBytes = ByteUtil.intToBytes(bitmaps.size)
            os.write(intBytes, 0, 4)

            for (bitmap in bitmaps) {
                val bytes = compressBitmap2Bytes(bitmap, Bitmap.CompressFormat.PNG)
                // Each entry's length prefix is the size of its compressed bytes, not the bitmap's
                // pixel count.
                intBytes = ByteUtil.intToBytes(bytes.size)
                os.write(intBytes, 0, 4)
                os.write(bytes, 0, bytes.size)
            }
            os.flush()
        } catch (e: Exception) {
            // Any exception is logged and reported as false, so a partly written file can stay on
            // disk.
            LogUtils.err("writeGameDataToFile", e.message)
            return false
        } finally {
            os?.close()
        }
        return true
    }


    @Deprecated("")
    private fun readBitmaps1(srcPath: String): List<Bitmap> {
        val file = File(srcPath)
        if (file.exists()) {
            // readIndex is shared with the readBitmap lambda, so each call advances past the entry
            // that call consumed.
            var readIndex = 0
            // 读取一份bitmap数据
            val readBitmap: (ByteArray) -> Bitmap? = { bytes: ByteArray ->
                val bitmapSize: Int = ByteUtil.byteToInt(bytes, readIndex)
                readIndex += 4
                if (readIndex + bitmapSize > bytes.size) {
                    null
                } else {
                    val bitmapBytes = ByteArray(bitmapSize)
                    System.arraycopy(bytes, readIndex, bitmapBytes, 0, bitmapSize)
                    val bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.size)
                    readIndex += bitmapSize
                    bitmap
                }
            }

            // 读取bitmap列表
            if (file.length() < 4) return emptyList()
            // The whole file is loaded into memory at once.
            val bytes = file.readBytes()
            val size = ByteUtil.byteToInt(bytes, readIndex)
            val bitmaps = ArrayList<Bitmap>(size)
            readIndex += 4
            for (i in 0 until size) {
                val newBitmap = readBitmap(bytes) ?: return emptyList()
                bitmaps.add(newBitmap)
            }
            return bitmaps
        }
        return emptyList()
    }

    /**
     * 从文件中读取bitmap数组
     */
    private fun readBitmaps2(srcPath: String): List<Bitmap> {
        val file = File(srcPath)
        if (file.exists()) {
            val length = file.length()
            // 读取bitmap列表
            if (length < 4) return emptyList()
            val inputStream = FileInputStream(file)
            try {
            val bytesTemp = ByteArray(4)
            var bitmapBytes: ByteArray? = null
            //读取array长度
            inputStream.read(bytesTemp, 0, 4)
            val size = ByteUtil.byteToInt(bytesTemp, 0)
            val bitmaps = ArrayList<Bitmap>(size)
            for (i in 0 until size) {
                //读取bitmap大小
                inputStream.read(bytesTemp, 0, 4)
                val bSize = ByteUtil.byteToInt(bytesTemp, 0)
                // A length larger than the whole file cannot be valid, so reading stops and an
                // empty list is returned.
                if (bSize > length) {
                    // 异常
                    inputStream.close()
                    return emptyList()
                }
                // The buffer is reused across entries and only grows. Decoding passes bSize, so
                // leftover bytes from a larger earlier entry are ignored.
                if (bitmapBytes == null || bitmapBytes.size < bSize) {
                    bitmapBytes = ByteArray(bSize)
                }
                inputStream.read(bitmapBytes, 0, bSize)
                bitmaps.add(BitmapFactory.decodeByteArray(bitmapBytes, 0, bSize))
            }
            inputStream.close()
            return bitmaps
            } finally {
                inputStream.close()
            }
        } else return emptyList()
    }

    fun readDrawBg(srcPath: String): Int {
        val file = File(srcPath)
        // The value -1 is returned both when the file is missing and when no background can be
        // read.
        if (file.exists().not()) return -1
        var bg = -1
        if (file.length() > 4) {
            val inputStream = FileInputStream(file)
            val bytesTemp = ByteArray(4)
            //读取array长度
            inputStream.read(bytesTemp, 0, 4)
            val size = ByteUtil.byteToInt(bytesTemp, 0)
            // A background is read only when the count field is exactly 1. It skips 8 bytes past
            // the count and decodes the next 4 bytes with byteToColor.
            if (1 == size) {
                //读取背景
                inputStream.skip(8L)
                inputStream.read(bytesTemp, 0, 4)
                bg = ByteUtil.byteToColor(bytesTemp, 0)
            }
            inputStream.close()
        }
        return bg
    }

    fun readBitmaps(srcPath: String): List<Bitmap> {
        return readBitmaps2(srcPath)
    }

    fun fixDrawData(src: DrawData): DrawData {
        // The header fields are copied unchanged. Only shapes of type 2 or type 1 are added, so
        // any other shapeType is left out of the result.
        val result = DrawData(src.version, src.canvasWidth, src.canvasHeight, src.bgColor)
        val measure = PathMeasure()
        val path = Path()
        src.data.forEach { attribute ->
            when (attribute.shapeType) {
                2 -> result.addAttr(attribute)
                1 -> {
                    attribute as LineData
                    val pts = attribute.points
                    // The path and the measure are reused for every line, so createPath is
                    // expected to rebuild the path from pts.
                    createPath(path, pts)
                    measure.setPath(path, false)
                    // A line whose points all lie at one coordinate has a length of 0, below 0.1,
                    // so it is replaced by lineToPoint's result. An empty point list keeps the
                    // original line.
                    if (pts.isNotEmpty() && measure.length < 0.1f) {
                        val data = lineToPoint(attribute)
                        result.addAttr(data)
                    } else {
                        result.addAttr(attribute)
                    }
                }
            }
        }
        return result
    }

    fun getPlayBitmap(src: Bitmap, width: Int): Bitmap {
        // For example, a width of 300 gives a height of (300 * 1.3f).toInt() = 390.
        val height = (width * 1.3f).toInt()
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val matrix = Matrix()
        // The scale fits the source width to the target width, so a source 600 wide gives 0.5. The
        // image is drawn from the top-left corner, so a scaled source taller than the target is
        // cut off at the bottom. A shorter one leaves the rest of the new bitmap transparent.
        val scale = 1.0f * width / src.width.toFloat()
        matrix.setScale(scale, scale)
        canvas.drawBitmap(src, matrix, null)
        return result
    }

    /**
     * 获取以[key]命名的bitmaps 二进制文件路径
     */
    fun getDataBitmapPath(key: String): String {
        // This is the same directory as getNewDataPath, with key used as the name and ".bitmap"
        // appended.
        return EWPathUtil.getInsideLocationPlaySource() + File.separator + key + ".bitmap"
    }


}
