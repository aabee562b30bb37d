/*
 * Top-level helpers for a drawing app, mostly independent of one another: encoding bitmaps to
 * bytes and back, drawing a branded watermark bar onto a canvas, turning timestamps and counts
 * into display strings, picking localized names out of JSON language maps, reading the signed-in
 * user from preferences and LoginControl, loading avatars through Glide with a fallback, and
 * launching permission, browser, picker and crop intents. The only state they share is what
 * SPConfig and LoginControl hold. saveSnapshotShareImg is the one multi-step path: it stacks a
 * background colour, an optional paper image and the source bitmap on a new canvas, optionally
 * calls drawResWater, then writes the result as PNG.
 */
package com.zaldelia.ixtafen.custom.canvas.util

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.text.TextPaint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.annotation.Size
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.ixtafen.feedback.Feedback
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.config.NetConfig
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.game.util.drawFixCenterBitmap
import com.zaldelia.ixtafen.custom.canvas.glide.GlideApp
import com.zaldelia.ixtafen.custom.canvas.glide.url.GlideDynamicUrl
import com.zaldelia.ixtafen.custom.canvas.model.TagBean
import com.zaldelia.ixtafen.custom.canvas.presenter.LoginControl
import com.zaldelia.utils.CanvasUtil
import com.zaldelia.utils.DeviceUtil
import com.zaldelia.utils.PackageUtils
import com.zaldelia.utils.PermissionUtil
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.ThumbnailUtil
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Calendar
import java.util.Locale
import kotlin.math.min
import org.json.JSONObject

/**
 * Returns `true` if the specified [View] has an animation that is currently running.
 */
fun animationRunning(view: View): Boolean {
    // A view with no attached animation counts as not running; an attached animation counts as
    // running until it reports that it has ended.
    return view.animation != null && !view.animation.hasEnded()
}

/**
 * Both the extension and the top-level function compile to a static method taking a View, so the
 * extension needs a different JVM name to avoid a signature clash.
 */
@JvmName("viewAnimationRunning")
fun View.animationRunning(): Boolean = animationRunning(this)

/**
 * Check for the ability to read and write pictures, and send a permission request if there is
 * no such permission.
 * @param end called with whether there is permission for image reading
 */
fun checkImagePermissionWithRequest(activity: Activity, requestCode: Int, end: (Boolean) -> Unit) {
    // From API 33 storage access is split into media permissions, so only READ_MEDIA_IMAGES is
    // checked; below that, both external storage permissions must be granted.
    if (Build.VERSION.SDK_INT < 33) {
        if (!PermissionUtil.isGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            || !PermissionUtil.isGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
        ) {
            if (Build.VERSION.SDK_INT < 23) {
                ActivityCompat.requestPermissions(
                    activity,
                    arrayListOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ).toTypedArray(), requestCode
                )
            } else {
                PermissionUtil.checkPermission(
                    activity, requestCode,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            }
            // end(false) runs as soon as the request is sent, not after the user answers; the real
            // outcome arrives later through the activity's permission result callback for
            // requestCode.
            end(false)
        } else {
            end(true)
        }
    } else {
        if (PermissionUtil.isGranted(activity, Manifest.permission.READ_MEDIA_IMAGES)) {
            end(true)
        } else {
            PermissionUtil.checkPermission(activity, requestCode, Manifest.permission.READ_MEDIA_IMAGES)
            end(false)
        }
    }
}

@Throws(IOException::class)
fun compressBitmap2Bytes(
    bitmap: Bitmap,
    format: Bitmap.CompressFormat,
    quality: Int = 100
): ByteArray {
    val output = ByteArrayOutputStream()
    // Quality is ignored by lossless formats such as PNG, so the default of 100 only matters for
    // lossy formats.
    bitmap.compress(format, quality, output)
    val toByteArray = output.toByteArray()
    output.close()
    return toByteArray
}

@Throws(IOException::class)
fun compressBytes2Bitmap(byteArray: ByteArray): Bitmap {
    val input = ByteArrayInputStream(byteArray)
    val bitmap = BitmapFactory.decodeStream(input)
    input.close()
    return bitmap
}

/**
 * Draws a translucent bar across the bottom of the canvas between left and right, with a logo at
 * its left and two store badges aligned to its right, plus a name badge at the top-right when
 * userName is non-empty. Horizontal sizes are fractions of the span out of 985, and the bar height
 * is 84/994 of the canvas height; for example, a 994-pixel-tall, 985-pixel-wide canvas gets an
 * 84-pixel bar and a 318-pixel-wide logo.
 */
fun drawResWater(
    context: Context,
    isVideo: Boolean,
    canvas: Canvas,
    userName: String?,
    left: Float,
    right: Float
) {
    val rightHeight = canvas.height
    val userFontName = userName?:""
    val width = (right - left)
    val height = rightHeight * 84f / 994
    //半透明的底栏颜色
    val color = Color.parseColor("#85000000")
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.style = Paint.Style.FILL
    paint.color = color
    canvas.drawRect(left, canvas.height - height, right, canvas.height.toFloat(), paint)
    //绘制logo
    var bitmapLogo = BitmapFactory.decodeResource(
        context.resources,
        if (isVideo) R.drawable.img_video_watermark_logo else R.drawable.img_watermark_logo
    )

    val matrix = Matrix()
    // Scales the logo so its drawn width is 318/985 of the span; a 1970-pixel span with a
    // 636-pixel-wide logo gives a scale of 1.0.
    var scaleLogo = width * 318f / 985 / bitmapLogo.width
    matrix.setScale(scaleLogo, scaleLogo)
    // The y expression reduces to barTop + (barHeight - scaledLogoHeight) / 2, which centres the
    // logo vertically in the bar.
    matrix.postTranslate(
        left + width * 14f / 985,
        canvas.height - (height - ((height - bitmapLogo.height * scaleLogo) / 2))
    )
    canvas.drawBitmap(bitmapLogo, matrix, null)

    //绘制apple
    val bitmapApple = BitmapFactory.decodeResource(
        context.resources,
        if (isVideo) R.drawable.img_video_watermark_apple else R.drawable.img_watermark_apple
    )
    val scaleApple = 193f * width / 985 / bitmapApple.width
    matrix.setScale(scaleApple, scaleApple)
    // The apple badge is right-aligned, with a margin of 15/985 of the span from the right edge.
    matrix.postTranslate(
        right - 15f * width / 985 - bitmapApple.width * scaleApple,
        canvas.height - (height - ((height - bitmapApple.height * scaleApple) / 2))
    )
    canvas.drawBitmap(bitmapApple, matrix, null)

    //绘制google_appStore
    val bitmapGoogle = BitmapFactory.decodeResource(
        context.resources,
        if (isVideo) R.drawable.img_video_watermark_google else R.drawable.img_watermark_google
    )
    val scaleGoogle = 224f * width / 985 / bitmapGoogle.width
    matrix.setScale(scaleGoogle, scaleGoogle)
    // The google badge is placed left of the apple badge, separated from it by a gap of 10/985 of
    // the span.
    matrix.postTranslate(
        right - 15f * width / 985 - bitmapApple.width * scaleApple - 10f * width / 985 - bitmapGoogle.width * scaleGoogle,
        canvas.height - (height - ((height - bitmapGoogle.height * scaleGoogle) / 2))
    )
    canvas.drawBitmap(bitmapGoogle, matrix, null)

    if (!userName.isNullOrEmpty()) {
        val bitmapUserName = BitmapFactory.decodeResource(
            context.resources,
            if (isVideo) R.drawable.img_video_water_rect else R.drawable.img_water_rect
        )
        val scaleUserName = 358f * width / 985 / bitmapUserName.width
        matrix.setScale(scaleUserName, scaleUserName)
        // The name badge's right edge is inset by 4/995 of the canvas height rather than the
        // width, and its top sits at a fixed 4 pixels.
        val nLeft = right - 4f * canvas.height / 995
        val nTop = 4f
        matrix.postTranslate(
            nLeft - bitmapUserName.width * scaleUserName,
            nTop
        )
        canvas.drawBitmap(bitmapUserName, matrix, null)

        //绘制用户
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        // The text size scales as 12 per 305 pixels of span, so a 610-pixel span gives 24-pixel
        // text.
        paint.textSize = 12f * width / 305
        paint.color = Color.WHITE
        // CanvasUtil.getTextBaselineY receives the badge's vertical centre, so the name is placed
        // relative to the middle of the badge.
        val textY = CanvasUtil.getTextBaselineY(paint, (bitmapUserName.height * scaleUserName) / 2 + nTop)

        val rect = Rect()
        //计算用户名绘制的宽度
        paint.getTextBounds("&", 0, 1, rect)
        val xWidth = rect.width()
        paint.getTextBounds(userName, 0, userName.length, rect)
        //绘制区域的左边坐标
        val left = nLeft - bitmapUserName.width * scaleUserName
        //绘制区域的有效宽度
        val containWidth = nLeft - left
        // When the measured name is wider than the badge, the name keeps containWidth / xWidth
        // characters and gets "..." appended; with a 200-pixel badge and a 10-pixel "&", 20
        // characters are kept.
        if (rect.width() > containWidth) {
            //省略号替换处理
            val exWidth = (containWidth / xWidth).toInt()
            val finalText = if (userName.length > exWidth) {
                userName.substring(0, exWidth) + "..."
            } else userFontName
            paint.getTextBounds(finalText, 0, finalText.length, rect)
            // The x position centres the text's measured bounds horizontally inside the badge.
            canvas.drawText(
                finalText,
                0,
                finalText.length,
                left + (bitmapUserName.width * scaleUserName - rect.width()) / 2,
                textY,
                paint
            )
        } else {
            canvas.drawText(
                userName,
                0,
                userName.length,
                left + (bitmapUserName.width * scaleUserName - rect.width()) / 2,
                textY,
                paint
            )
        }
        bitmapUserName.recycle()
    }
    // Every bitmap decoded here is used only for this drawing, so each is recycled once drawing
    // ends.
    bitmapGoogle.recycle()
    bitmapApple.recycle()
    bitmapLogo.recycle()
}

/**
 * 获取ActionBarSize的高度
 */
fun getActionBarHeight(context: Context): Int {
    val attrs = intArrayOf(android.R.attr.actionBarSize)
    val typedArray = context.obtainStyledAttributes(attrs)
    // Resolves the theme's actionBarSize; when the theme does not define it, the value stays 0 and
    // the 70dp fallback below is used.
    var actionBar = typedArray.getDimension(0, 0f)
    typedArray.recycle()
    if (actionBar == 0f) {
        actionBar = ScreenUtils.dip2px(70f)
    }
    return actionBar.toInt()
}

@Throws(IOException::class)
fun getAssetBitmap(resources: Resources, filePath: String): Bitmap? {
    var inputStream: InputStream? = null
    // A missing or undecodable asset yields null instead of an exception; only close() in finally
    // can still throw IOException.
    return try {
        inputStream = resources.assets.open(filePath)
        BitmapFactory.decodeStream(inputStream)
    } catch (e: Exception) {
        null
    } finally {
        inputStream?.close()
    }
}

fun getDetailTime(context: Context, time: Long): String {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = time
    val year = calendar.get(Calendar.YEAR)
    val month = calendar.get(Calendar.MONTH)
    val day = calendar.get(Calendar.DAY_OF_MONTH)
    // Calendar.MONTH is zero-based, with January as 0, so cc_months must list twelve names
    // starting from January.
    val months = context.resources.getStringArray(R.array.cc_months)

    return String.format(context.getString(R.string.cc_display_time), year, months[month], day)
}

fun getDisplayTime(context: Context, time: Long): String {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = time
    val year = calendar.get(Calendar.YEAR)
    val month = calendar.get(Calendar.MONTH)
    val day = calendar.get(Calendar.DAY_OF_MONTH)
    val currentTime = System.currentTimeMillis()
    // Ladder: future times and anything 30 days old or older show an absolute date; under a minute
    // shows "just now"; then whole minutes, hours, days and weeks, each floored. For example, 3
    // days and 5 hours ago gives "3" days, and 20 days ago gives "2" weeks.
    return when {
        time > currentTime -> {
            val months = context.resources.getStringArray(R.array.cc_months)
            String.format(context.getString(R.string.cc_display_time), year, months[month], day)
        }
        (currentTime - time) < 60 * 1000 -> {
            context.getString(R.string.cc_format_time_just_now)
        }

        (currentTime - time) < 60 * 60 * 1000 -> {
            context.getString(R.string.cc_format_time_min_ago, ((currentTime - time) / 1000 / 60).toString())
        }

        (currentTime - time) < 60 * 60 * 24 * 1000 -> {
            val value = (currentTime - time) / 1000 / 60 / 60
            context.getString(R.string.cc_format_time_hours_ago, value.toString())
        }

        (currentTime - time) < 60 * 60 * 24 * 7 * 1000 -> {
            val value = (currentTime - time) / 1000 / 60 / 60 / 24
            context.getString(R.string.cc_format_time_days_ago, value.toString())
        }
        (currentTime - time) / 1000 < 60 * 60 * 24 * 30 -> {
            val value = (currentTime - time) / 1000 / 60 / 60 / 24 / 7
            context.getString(R.string.cc_format_time_weeks_ago, value.toString())
        }
        else -> {
            val months = context.resources.getStringArray(R.array.cc_months)
            String.format(context.getString(R.string.cc_display_time), year, months[month], day)
        }
    }
}

/**
 * Below 1000 the plain number is shown. Up to 100k two decimals are used and up to a million one
 * decimal; millions follow the same pattern. For example, 12345 gives "12.35" and 250000 gives
 * "250.0" in cc_format_k. From a billion up the value is pinned to 999.9. String.format uses the
 * default locale, so the decimal separator may be a comma.
 */
fun getFormatNumber(context: Context, number: Int): String {
    return when {
        number < 1000 -> {
            number.toString()
        }
        number < 100 * 1000 -> {
            context.getString(R.string.cc_format_k, String.format("%.2f", number / 1000f))
        }
        number < 1000 * 1000 -> {
            context.getString(R.string.cc_format_k, String.format("%.1f", number / 1000f))
        }
        number < 100 * 1000 * 1000 -> {
            context.getString(R.string.cc_format_m, String.format("%.2f", number / 1000f / 1000f))
        }
        number < 1000 * 1000 * 1000 -> {
            context.getString(R.string.cc_format_m, String.format("%.1f", number / 1000f / 1000f))
        }
        else -> {
            context.getString(R.string.cc_format_m, "999.9")
        }
    }
}

fun getLanguage(jsonLanguage: String, language: String): String {
    val name: String
    // JSONObject throws JSONException on malformed input. Lookup order is the requested key, then
    // "en", then an empty string.
    val map = JSONObject(jsonLanguage)
    name = if (map.has(language)) {
        map.getString(language)
    } else if (map.has("en")) {
        map.getString("en")
    } else ""
    return name
}

fun getLanguage(context: Context, jsonLanguage: String): String {
    val name: String
    val map = JSONObject(jsonLanguage)
    val language = getMyStandardLanguage(context)
    name = if (map.has(language)) {
        map.getString(language)
    } else if (map.has("en")) {
        map.getString("en")
    } else ""
    return name
}

/**
 * Maps the primary locale to the keys used in the JSON maps: "yue", or "zh" with country CN,
 * becomes "zhCN"; any other "zh" stays "zh"; all other languages pass through as the plain
 * language code.
 */
private fun getMyStandardLanguage(context: Context): String {
    val locale: Locale =
        if (Build.VERSION.SDK_INT < 24) context.resources.configuration.locale else context.resources.configuration.locales[0]
    var language = locale.language
    if (language == "zh" || language == "yue") {
        language = if (locale.country.equals("CN", ignoreCase = true) || language == "yue") {
            "zhCN"
        } else {
            "zh"
        }
    }
    return language
}

fun getTags(context: Context, tags: List<TagBean>): Array<String> {
    val tagsNames = Array(tags.size) { index -> "" }
    for ((i, tagBean) in tags.withIndex()) {
        // Each tag's i18n JSON is resolved against the device language, and the results keep the
        // order of the input list.
        tagsNames[i] = getLanguage(context, tagBean.i18n)
    }
    return tagsNames
}

fun getUserHeadGlideUrl(uid: String): Any {
    val avatarUrl = NetConfig.getAvatarUrl(uid)
    var glideUrl: Any = avatarUrl
    // Only the signed-in user's own avatar URL is paired with the stored head-URL version;
    // everyone else gets the plain URL string, which is why the return type is Any. When nobody is
    // signed in, getUserUid() is "", so an empty uid also takes this branch.
    if (uid == getUserUid()) {
        val versionNumber = SPConfig.GET_HEAD_URL_VERSION.value
        glideUrl = GlideDynamicUrl(avatarUrl, versionNumber)
    }
    return glideUrl
}

/**
 * 获取用户名，没有登录时返回空字符串
 */
fun getUserName(): String {
    // The stored preference name takes priority; the signed-in user's display name is used only
    // when it is empty, and "" when neither exists.
    var userName: String = SPConfig.GET_USER_NAME.value ?: ""
    if (TextUtils.isEmpty(userName)) {
        userName = LoginControl.getFirebaseUser()?.displayName ?: ""
    }
    return userName
}

val userName: String
    /**
     * The JvmName keeps this getter's Java name from clashing with the getUserName() function
     * above, which has the same JVM signature.
     */
    @JvmName("userName") get() = getUserName()

/**
 * 获取用户登录id，没有登录时返回空字符串
 */
fun getUserUid(): String {
    return LoginControl.getFirebaseUser()?.uid ?: ""
}

val userUid: String
    /**
     * The same clash-avoidance applies here against getUserUid().
     */
    @JvmName("userUid") get() = getUserUid()

/**
 * 系统内存不足的判断
 * @return true 系统处于低内存状态
 */
fun isSystemInLowMemory(context: Context): Boolean {
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val memoryInfo = ActivityManager.MemoryInfo()
    activityManager.getMemoryInfo(memoryInfo)
    return memoryInfo.lowMemory
}

/**
 * 浏览器打开网址
 */
fun jumpLink(context: Context, url: String): Boolean {
    return try {
        val intent = Intent(Intent.ACTION_VIEW)
        val uri = if (!url.startsWith("http")) {
            Uri.parse("https://$url")
        } else {
            Uri.parse(url)
        }
        intent.data = uri
        context.startActivity(intent)
        true
    } catch (e: Exception) {
        false
    }
}

/**
 * Loads mainPath circle-cropped, with a fade-in transition and a placeholder only when preload is
 * not -1. If that load fails, prePath is loaded through GlideAppUtil.loadCircle.
 */
fun loadHead(view: ImageView, mainPath: Any, prePath: Any, preload: Int = -1) {
    val options = RequestOptions()
    options.circleCrop()
    if (preload != -1) {
        options.placeholder(preload)
    }
    options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
    GlideApp.with(view.context)
        .asBitmap()
        .apply(options)
        .load(mainPath)
        .transition(GenericTransitionOptions.with(R.anim.alpha_enter_anim))
        .listener(object : RequestListener<Bitmap> {
            override fun onLoadFailed(e: GlideException?,
                                      model: Any?,
                                      target: Target<Bitmap>?,
                                      isFirstResource: Boolean): Boolean {
                // view.post runs the fallback load after the current failure callback returns,
                // rather than from inside it.
                view.post {
                    GlideAppUtil.loadCircle(view.context, prePath, view, preload = preload)
                }
                // Returning false lets Glide carry on with its normal failure handling for the
                // target.
                return false
            }

            override fun onResourceReady(resource: Bitmap?,
                                         model: Any?,
                                         target: Target<Bitmap>?,
                                         dataSource: DataSource?,
                                         isFirstResource: Boolean): Boolean {
                return false
            }
        })
        .into(view)
}

fun openLocalImage(activity: Activity, requestCode: Int) {
    val intent = Intent()
    intent.type = "image/*"
    intent.action = Intent.ACTION_GET_CONTENT
    // The chosen image arrives in onActivityResult under requestCode.
    activity.startActivityForResult(intent, requestCode)
}

fun readResSize(res: Resources, resId: Int, @Size(2) dst: IntArray) {
    val options = BitmapFactory.Options()
    // Only the image header is decoded and no pixel memory is allocated. dst needs at least two
    // slots, and if decoding fails the outWidth and outHeight values are -1.
    options.inJustDecodeBounds = true
    BitmapFactory.decodeResource(res, resId, options)
    dst[0] = options.outWidth
    dst[1] = options.outHeight
}

/**
 * Composes the share image at srcBitmap's size: a bgColor fill, then the paper image if it
 * decodes, then srcBitmap at the origin, then an optional watermark over the full width, and
 * finally a PNG at outPath. The function recycles srcBitmap, so the caller must not use it
 * afterwards.
 */
fun saveSnapshotShareImg(
    context: Context,
    userName: String?,
    water: Boolean,
    paperPath: String?,
    bgColor: Int,
    srcBitmap: Bitmap,
    outPath: String,
): Boolean {
    val mapBitmap = Bitmap.createBitmap(srcBitmap.width, srcBitmap.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(mapBitmap)
    canvas.drawColor(bgColor)
    if (paperPath != null) {
        // decodeFile returns null for a missing or unreadable file, and in that case the paper
        // layer is simply skipped.
        val paperBitmap = BitmapFactory.decodeFile(paperPath)
        if (paperBitmap != null) {
            canvas.drawFixCenterBitmap(paperBitmap)
            paperBitmap.recycle()
        }
    }
    canvas.drawBitmap(srcBitmap, 0f, 0f, null)
    srcBitmap.recycle()
    if (water) {
        drawResWater(context, false, canvas, userName, 0f, srcBitmap.width.toFloat())
    }
    ThumbnailUtil.conversionFile(mapBitmap, Bitmap.CompressFormat.PNG, 100, outPath)
    srcBitmap.recycle()
    mapBitmap.recycle()

    return true
}

fun setViewSize(view: View, width: Int, height: Int) {
    // Reassigning layoutParams makes the view request a new layout. The view must already have
    // layout params, usually from being attached to a parent.
    val layoutParams = view.layoutParams
    layoutParams.width = width
    layoutParams.height = height
    view.layoutParams = layoutParams
}

fun showFeedback(context: FragmentActivity) {
    Feedback.show(context, "0.9.27", context.getString(R.string.ixtafen_id))
}

/**
 * 作品文件过大意见反馈
 */
fun showFeedbackWorkSize(context: Context, fileSize: Long) {
    // Puts the app name, version and work file size into one line that is handed to
    // PackageUtils.feedback along with the feedback address.
    val appVersion = "(App name:${context.getString(R.string.app_name)} ${DeviceUtil.getAppVersion()}),file size: $fileSize"
    PackageUtils.feedback(context, context.resources.getString(R.string.feelback_email), appVersion)
}

fun startPhoneCrop(activity: Activity, uri: Uri, requestCode: Int): Boolean {
    // This crop action is not part of the public SDK, and devices without a handler throw when it
    // is started; that exception is caught below and reported as false.
    val intent = Intent("com.android.camera.action.CROP")
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // From Android N, passing a content URI to another app needs an explicit read grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    intent.setDataAndType(uri, "image/*")
    intent.putExtra("return-data", false)
    return try {
        activity.startActivityForResult(intent, requestCode)
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}

/**
 * 等比例缩放系数，已知模型大小和最终展示的View大小。
 * @param padding View 展示区域减去的边界阈值
 */
fun getMinScale(viewWidth: Int, viewHeight: Int, resWidth: Int, resHeight: Int, padding: Int = 0): Float {
    // Returns the scale that fits the model's larger side into the view's smaller side minus
    // padding. For example, a 1080x1920 view with a 500x400 model and padding 80 gives min(1000,
    // 1840) / 500 = 2.0.
    val temp = Math.max(resWidth, resHeight)
    return min((viewWidth - padding) * 1f, (viewHeight - padding) * 1f) * 1f / temp
}

/**
 * 最大支持显示的tag的行数绑定
 */
fun getMaxCardCount(orientation: Int): Int {
    // The count comes from the current screen dimensions: 5 when the screen is wider than tall,
    // otherwise 3.
    return if (ScreenUtils.getScreenWidth() > ScreenUtils.getScreenHeight()) {
        5
    } else {
        3
    }
}

/**
 * 最大支持显示的tag行数绑定
 */
fun getMaxTopicCount(orientation: Int): Int {
    // Landscape screens allow 3 topic rows, and portrait or square screens allow 2.
    return if (ScreenUtils.getScreenWidth() > ScreenUtils.getScreenHeight()) {
        3
    } else {
        2
    }
}

/**
 * 将视频的倍数缩放比例转换为，绘图的倍数缩放比例
 * @param src 视频读取的倍数缩放比例
 */
fun getPlayVideoFactory(src: Float): Float {
    // Uses exact float matching: 3 maps to 8 and 2 maps to 4, while 1 and any other value map to
    // 1.
    return when(src){
        3f -> 8f
        2f -> 4f
        1f -> 1f
        else -> 1f
    }
}
