/*
 * Wraps Glide behind a set of image-loading entry points for views and for background work. Most
 * view loaders build a fresh RequestOptions for each call (fit-center, optional rounded corners
 * from a truncated radius, a disk cache strategy, an optional placeholder). They then create a
 * bitmap request through the generated GlideApp entry, attach an enter transition and bind the
 * request to the ImageView. When the animation id is -1, the transition falls back to
 * R.anim.alpha_enter_anim. Many load overloads funnel into two cores: one taking a
 * DiskCacheStrategy and animation id, and one taking caller-built RequestOptions. loadBitmap and
 * getLocationPath instead submit a detached request and block the calling thread on its Future
 * until the load finishes.
 */
package com.zaldelia.ixtafen.custom.canvas.util

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.config.NetConfig
import com.zaldelia.ixtafen.custom.canvas.glide.GlideApp
import java.io.File
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

/**
 * GlideApp 工具类
 */
object GlideAppUtil {

    /**
     * 加载图片
     * @param context context
     * @param imagePath 图片路径
     * @return bitmap 位图资源
     * @throws InterruptedException if the current thread was interrupted while waiting
     * @throws ExecutionException if the computation threw an exception
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    fun loadBitmap(context: Context, imagePath: Any, diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.AUTOMATIC): Bitmap {
        // Only the disk strategy is set and no transformation is added; submit() with no size asks
        // for the image at its original dimensions.
        val options = RequestOptions()
        options.diskCacheStrategy(diskCacheStrategy)
        val future: Future<Bitmap> = GlideApp.with(context)
            .asBitmap()
            .apply(options)
            .load(imagePath)
            .submit()
        // Blocks the calling thread until the bitmap is ready or the load fails.
        return future.get()
    }

    /**
     * 加载展示圆形图片
     * @param context context
     * @param imagePath 图片路径
     * @param imageView 要显示的view
     */
    fun loadCircle(context: Context, imagePath: Any, imageView: ImageView, diskCacheStrategy: DiskCacheStrategy? = DiskCacheStrategy.AUTOMATIC,
                   preload:Int = -1 , animationId: Int = -1) {
        // Circle crop is applied on every call, and each call builds its own options, so nothing
        // carries over between loads.
        val options = RequestOptions()
        options.circleCrop()
        // -1 is the sentinel for no placeholder; any other value is used as a drawable resource
        // id.
        if (preload!=-1){
            options.placeholder(preload)
        }
        // An explicit null strategy falls back to AUTOMATIC, the same as the default.
        options.diskCacheStrategy(diskCacheStrategy ?: DiskCacheStrategy.AUTOMATIC)
        val request = GlideApp.with(context).asBitmap().apply(options).load(imagePath)
        // -1 selects the shared default enter animation; any other id is used as the transition
        // animation resource.
        if (animationId != -1) {
            request.transition(GenericTransitionOptions.with(animationId))
        } else {
            request.transition(GenericTransitionOptions.with(R.anim.alpha_enter_anim))
        }
        request.into(imageView)
    }

    /**
     * 按图片id加载缩略图
     * @param context context
     * @param imageId 图片id
     * @param radius 圆角半径
     * @param imageView 要显示的view
     */
    fun loadPidImage(
        context: Context,
        imageId: String,
        preImagePath: Int = -1,
        imageView: ImageView,
        radius: Float = 0f,
        animationId: Int = -1,
        skipMemory: Boolean = false
    ) {
        val options = RequestOptions()
        options.fitCenter()
        // The radius is truncated to whole pixels, so 0.9f gives 0 and no rounding, while 12.7f
        // rounds the corners by 12.
        val corner = radius.toInt()
        if (corner>0) {
            options.apply(RequestOptions().transforms(RoundedCorners(corner)))
        }
        // The disk strategy is fixed to AUTOMATIC here, and callers cannot change it.
        options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        if (preImagePath != -1){
            options.placeholder(preImagePath)
        }
        // The memory cache is bypassed only when asked; false leaves Glide's default in place.
        if (skipMemory){
            options.skipMemoryCache(true)
        }
        // Unlike the other loaders, the source is not taken as given: the thumbnail URL is derived
        // from imageId through NetConfig.getThumbUrl.
        val request = GlideApp.with(context).asBitmap().apply(options).load(NetConfig.getThumbUrl(imageId))
        if (animationId !=-1){
            request.transition(GenericTransitionOptions.with(animationId))
        }else{
            request.transition(GenericTransitionOptions.with(R.anim.alpha_enter_anim))
        }
        request.into(imageView)
    }

    /**
     * Core view loader behind several shorter overloads. It applies fit-center, optional rounded
     * corners and the given disk strategy, adds an enter transition, then binds the request to the
     * view.
     */
    fun load(context: Context, imagePath: Any, imageView: ImageView, diskCacheStrategy: DiskCacheStrategy, animationId: Int, radius: Float = 0f) {
        val options = RequestOptions()
        options.fitCenter()
        val corner = radius.toInt()
        if (corner>0) {
            options.apply(RequestOptions().transforms(RoundedCorners(corner)))
        }
        options.diskCacheStrategy(diskCacheStrategy)
        val request = GlideApp.with(context).asBitmap().apply(options).load(imagePath)
        if (animationId !=-1){
            request.transition(GenericTransitionOptions.with(animationId))
        }else{
            request.transition(GenericTransitionOptions.with(R.anim.alpha_enter_anim))
        }
        request.into(imageView)
    }
    /**
     * 下载图片并返回本地文件路径
     * @param width 宽，为0时使用原始尺寸
     * @param height 高，为0时使用原始尺寸
     */
    fun getLocationPath(context: Context, url: String, width: Int, height: Int): String? {
        var future: Future<File>? = null
        try {
            // A target size is used only when both sides are non-zero; if either side is 0, for
            // example 300x0, the file is fetched at its original size.
            if (width != 0 && height != 0) {
                future = Glide.with(context).asFile().load(url).submit(width, height)
            } else {
                // Uses plain Glide rather than GlideApp, and the result is a File rather than a
                // decoded image.
                future = Glide.with(context).asFile().load(url).submit()
            }
            // Blocks until the file is available, then returns its absolute path.
            return future.get().absolutePath
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } catch (e: ExecutionException) {
            e.printStackTrace()

        }
        // Reached only after an interruption or a failed load, so null means no local file could
        // be obtained.
        return null
    }

    /**
     * Shorthand for the core loader with AUTOMATIC caching and no corner rounding.
     */
    fun load(context: Context, imagePath: Any, imageView: ImageView, animationId: Int) {
        load(context, imagePath, imageView, DiskCacheStrategy.AUTOMATIC,
                animationId, 0f)
    }

    /**
     * Same as the core loader with AUTOMATIC caching, but passes the caller's corner radius
     * through.
     */
    fun load(context: Context, imagePath: Any, imageView: ImageView,
             animationId: Int, radius: Float = 0f) {
        load(context, imagePath, imageView, DiskCacheStrategy.AUTOMATIC, animationId, radius)
    }
    /**
     * 加载图片
     * @param context
     * @param imagePath
     * @param imageView
     * @param radius
     */
    fun load(context: Context, imagePath: Any, preImagePath: Int, imageView: ImageView,
             radius: Float = 0f, animationId: Int = -1, skipMemoryCache: Boolean = false) {
        val options = RequestOptions()
        options.fitCenter()
        val corner = radius.toInt()
        if (corner > 0) {
            options.apply(RequestOptions().transforms(RoundedCorners(corner)))
        }
        options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        options.skipMemoryCache(skipMemoryCache)
        options.placeholder(preImagePath)
        val request = GlideApp.with(context).asBitmap().apply(options).load(imagePath)
        if (animationId != -1) {
            request.transition(GenericTransitionOptions.with(animationId))
        } else {
            request.transition(GenericTransitionOptions.with(R.anim.alpha_enter_anim))
        }
        request.into(imageView)
    }

    /**
     * Same pipeline as the overload above, except the memory-cache flag is never set and stays at
     * Glide's default.
     */
    fun load(context: Context, imagePath: Any, preImagePath: Int, imageView: ImageView,
             radius: Float = 0f, animationId: Int = -1) {
        val options = RequestOptions()
        options.fitCenter()
        val corner = radius.toInt()
        if (corner > 0) {
            options.apply(RequestOptions().transforms(RoundedCorners(corner)))
        }
        options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        options.placeholder(preImagePath)
        val request = GlideApp.with(context).asBitmap().apply(options).load(imagePath)
        if (animationId != -1) {
            request.transition(GenericTransitionOptions.with(animationId))
        } else {
            request.transition(GenericTransitionOptions.with(R.anim.alpha_enter_anim))
        }
        request.into(imageView)
    }

    /**
     * Loads with default caching, the default enter animation and square corners.
     */
    fun load(context: Context, imagePath: Any, imageView: ImageView) {
        load(context, imagePath, imageView, DiskCacheStrategy.AUTOMATIC,
                -1, 0f)
    }

    /**
     * Same as the previous loader, but with a caller-supplied corner radius.
     */
    fun load(context: Context, imagePath: Any, imageView: ImageView, radius: Float = 0f) {
        load(context, imagePath, imageView, DiskCacheStrategy.AUTOMATIC,
                -1,
                radius)
    }

    /**
     * Listener variant without rounding; it delegates through the radius-aware listener overload.
     */
    fun load(context: Context, imagePath: Any, imageView: ImageView,
             listener: RequestListener<Bitmap>) {
        load(context, imagePath, imageView, 0f, listener)
    }

    /**
     * Builds fit-center, optional rounded corners and AUTOMATIC caching, then hands off to the
     * listener core; no transition is set on this path.
     */
    fun load(context: Context, imagePath: Any, imageView: ImageView, radius: Float = 0f,
             listener: RequestListener<Bitmap>) {
        val options = RequestOptions()
        options.fitCenter()
        val corner = radius.toInt()
        if (corner>0) {
            options.apply(RequestOptions().transforms(RoundedCorners(corner)))
        }
        options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        load(context, imagePath, imageView, options, listener)
    }

    /**
     * Applies the caller's options exactly as given, with no transition and no listener.
     */
    fun load(context: Context, imagePath: Any, imageView: ImageView, options: RequestOptions) {
        GlideApp.with(context).asBitmap().apply(options).load(imagePath).into(imageView)
    }

    fun load(context: Context, imagePath: Any, imageView: ImageView,
             options: RequestOptions, listener: RequestListener<Bitmap>) {
        // The listener is registered before into(), so it receives the success or failure
        // callbacks for this load.
        GlideApp.with(context).asBitmap().apply(options).load(imagePath).listener(listener).into(imageView)
    }
}
