/*
 * Converts floats, ints and colours to and from 4-byte arrays, and grows byte buffers when needed.
 * Floats are stored little-endian, ints big-endian, and colours as R, G, B followed by a fixed
 * 0xFF byte. Each writer pairs with the matching reader at the same offset.
 */
package com.zaldelia.ixtafen.custom.canvas.util

import androidx.annotation.Size

object ByteUtil {
    /**
     * Builds a little-endian float from index through index+3. Each mask drops the sign-extension
     * bits left by the previous byte. Bytes 00 00 80 3F give 0x3F800000, which is 1.0f.
     */
    fun byte2float(b: ByteArray, index: Int): Float {
        var l: Int
        l = b[index + 0].toInt() and 0xff
        l = l or (b[index + 1].toInt() shl 8)
        l = l and 0xffff
        l = l or (b[index + 2].toInt() shl 16)
        l = l and 0xffffff
        l = l or (b[index + 3].toInt() shl 24)
        return Float.fromBits(l)
    }

    /**
     * Writes the bytes big-endian and then reverses them, giving little-endian output that
     * byte2float reads back; 1.0f becomes 00 00 80 3F.
     */
    fun float2byte(f: Float): ByteArray {
        val b = ByteArray(4)
        val i = f.toBits()
        for (k in 0..3) {
            b[k] = (i shr 24 - k * 8).toByte()
        }
        val destBytes = ByteArray(4)
        System.arraycopy(b, 0, destBytes, 0, 4)
        for (k in 0..1) {
            val temp = destBytes[k]
            destBytes[k] = destBytes[3 - k]
            destBytes[3 - k] = temp
        }
        return destBytes
    }

    /**
     * Leaves b holding the big-endian bytes and dest the little-endian ones; both need at least
     * four elements.
     */
    fun float2byte(
        f: Float,
        @Size(4) b: ByteArray,
        @Size(4) dest: ByteArray
    ) {
        val i = f.toBits()
        for (k in 0..3) {
            b[k] = (i shr 24 - k * 8).toByte()
        }
        System.arraycopy(b, 0, dest, 0, b.size)
        for (k in 0 until b.size / 2) {
            val temp = dest[k]
            dest[k] = dest[b.size - k - 1]
            dest[b.size - k - 1] = temp
        }
    }

    /**
     * Reads R, G, B, A starting at index. The final OR with -0x1000000 forces the top byte to
     * 0xFF, so the result is always opaque: bytes 10 20 30 00 give 0xFF102030.
     */
    fun byteToColor(byteArray: ByteArray, index: Int): Int {
        var red: Int = byteArray[index].toInt() and 0xFF
        var green: Int = byteArray[index + 1].toInt() and 0xFF
        var blue: Int = byteArray[index + 2].toInt() and 0xFF
        var alpha: Int = byteArray[index + 3].toInt() and 0xFF
        return alpha shl 24 or (red shl 16) or (green shl 8) or blue or -0x1000000
    }

    fun intToBytes(n: Int, @Size(4) b: ByteArray) {
        for (i in 0..3) {
            b[i] = (n shr 24 - i * 8).toByte()
        }
    }

    fun intToBytes(n: Int): ByteArray {
        val b = ByteArray(4)
        for (i in 0..3) {
            b[i] = (n shr 24 - i * 8).toByte()
        }
        return b
    }

    /**
     * Big-endian read and the inverse of intToBytes. The masks strip sign extension, so bytes 00
     * 00 00 FF give 255 rather than -1.
     */
    fun byteToInt(b: ByteArray, index: Int): Int {
        return ((b[index].toInt() shl 24) and -0x1000000
                or ((b[index + 1].toInt() shl 16) and 0xFF0000)
                or ((b[index + 2].toInt() shl 8) and 0xFF00)
                or (b[index + 3].toInt() and 0xFF))
    }

    /**
     * The colour's own alpha is dropped and replaced by 0xFF.
     */
    fun getByteColor(color: Int, dstByteArray: ByteArray) {
        dstByteArray[0] = (color shr 16).toByte()
        dstByteArray[1] = (color shr 8).toByte()
        dstByteArray[2] = color.toByte()
        dstByteArray[3] = 0xFF.toByte()
    }

    fun getByteColor(color: Int): ByteArray {
        val colorBytes = ByteArray(4)
        colorBytes[0] = (color shr 16).toByte()
        colorBytes[1] = (color shr 8).toByte()
        colorBytes[2] = color.toByte()
        colorBytes[3] = 0xFF.toByte()
        return colorBytes
    }

    /**
     * Copies dest into src starting at srcPos and returns the array that holds the result. If the
     * write would overrun, a larger array with 3072 spare bytes is created, so callers must use
     * the return value. For example, src size 10, srcPos 8 and dest size 4 give a new array of
     * size 3084.
     */
    fun insertByte(src: ByteArray, srcPos: Int, dest: ByteArray): ByteArray {
        val expandLength = 1024 * 3
        var src = src
        if (srcPos + dest.size > src.size) {
            val tempBytes = ByteArray(dest.size + srcPos + expandLength)
            System.arraycopy(src, 0, tempBytes, 0, src.size)
            src = tempBytes
        }
        for (i in dest.indices) {
            src[i + srcPos] = dest[i]
        }
        return src
    }
}
