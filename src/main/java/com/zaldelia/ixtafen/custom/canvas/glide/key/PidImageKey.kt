package com.zaldelia.ixtafen.custom.canvas.glide.key

import com.bumptech.glide.load.Key
import java.security.MessageDigest

/**
 * 属于同一张画(pid)的key,定义为相同的key
 */
class PidImageKey(private val key: String,private val length:Long) : Key {

    /**
     * A stored length of 0 on either key matches any length for the same key.
     */
    override fun equals(other: Any?): Boolean {
        return other is PidImageKey && key == other.key &&(other.length==0L || length==0L || length ==other.length)
    }

    override fun hashCode(): Int {
        return key.hashCode()
    }

    override fun toString(): String {
        return "PidImageKey{length=$length, key=$key}"
    }

    /**
     * The disk key is built from toString, so changing its format misses entries already on disk.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(this.toString().toByteArray(Key.CHARSET))
    }
}
