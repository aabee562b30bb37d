package com.zaldelia.ixtafen.custom.canvas.glide.url

import android.net.Uri
import com.bumptech.glide.load.model.GlideUrl

/**
 * GlideUrl whose cache key is the URL path followed by a version suffix.
 */
class GlideDynamicUrl(private val dynamicUrl: String,private val version:Int) : GlideUrl(dynamicUrl) {

    /**
     * Host and query are dropped: path /img/a.png with version 3 gives "/img/a.pngv3", so bumping
     * version refetches.
     */
    override fun getCacheKey(): String {
        return Uri.parse(dynamicUrl).path+"v"+version
    }

    /**
     * Returns the full URL, not the versioned key.
     */
    override fun toString(): String {
        return super.getCacheKey()
    }
}
