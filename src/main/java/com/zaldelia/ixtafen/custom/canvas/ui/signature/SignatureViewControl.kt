/*
 * Drives the signature drawing area inside a given root view and is shared by the activity and the
 * dialog. On construction it sizes the layout for its mode, fills the SignRoot canvas either blank
 * or from the previous signature loaded through Glide, and wires the close, save and clear
 * buttons. SignRoot reports strokes and clears back through OnSignListener, which decides whether
 * saving is allowed. Saving writes a WEBP file, posts its path on RxBus and then asks the host to
 * close; the host must call destroy.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.signature

import android.graphics.Bitmap
import android.view.View
import androidx.annotation.IdRes
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.ixtafen.custom.canvas.config.ResConstant
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.glide.url.GlideDynamicUrl
import com.zaldelia.ixtafen.custom.canvas.imp.ObserverImp
import com.zaldelia.ixtafen.custom.canvas.sign.SignPresenter
import com.zaldelia.ixtafen.custom.canvas.sign.SignRoot
import com.zaldelia.ixtafen.custom.canvas.util.EWPathUtil
import com.zaldelia.ixtafen.custom.canvas.util.GlideAppUtil
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import com.zaldelia.utils.FileUtils
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.ThumbnailUtil
import com.zaldelia.utils.rxjava.RxJavaCreate
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.UUID

/**
 * 签名控制器，同时适用于全屏签名页和弹窗签名页
 * 通过layoutView来划分视图边界
 *
 * @param layoutView 视图容器
 * @param isDialog 是否为弹窗，此参数会影响view界面的处理
 */
class SignatureViewControl(
    private val layoutView: View,
    private val isDialog: Boolean,
    private val oldSignaturePath: String?,
    private val mListener: SignatureViewListener
) : SignPresenter.OnSignListener {

    // 签名绘制控件
    private val mSignRoot: SignRoot by lazy { findViewById(R.id.sign_root) }
    /**
     * True once something has been drawn since creation or the last clear; it gates saving and the
     * save button's visibility.
     */
    private var isChange = false
    /**
     * Subscriptions of save operations, disposed in destroy.
     */
    private val mDisposables = mutableListOf<Disposable>()

    init {
        initView()
        initListener()
    }

    private fun <T : View> findViewById(@IdRes idRes: Int): T {
        return layoutView.findViewById(idRes)
    }

    private fun initListener() {

        findViewById<View>(R.id.iv_close).setOnClickListener {
            mListener.onClickClose()
        }

        findViewById<View>(R.id.tv_save).setOnClickListener {
            // Tapping save does nothing until the canvas has changed.
            if (isChange) {
                saveSignBitmap()
            }
        }

        findViewById<View>(R.id.tv_clear).setOnClickListener {
            mSignRoot.clear()
        }

        mSignRoot.setOnSignListener(this)
    }

    private fun initView() {
        var width = ScreenUtils.getScreenWidth()
        if (isDialog) {
            // 弹窗模式下需要设置view宽高
            findViewById<View>(R.id.include_root).apply {
                val layoutParams = this.layoutParams
                // 取长边 * 464/1024 得到弹窗宽度（不小于464dp），高/宽的比例为 335/464
                var value =
                    (Math.max(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()) * 464f / 1024f).toInt()
                // Example: a long edge of 2000 px gives 906. At density 3 the 464dp minimum is
                // 1392 px, so the width becomes 1392 and the height 1392 * 335 / 464 = 1005.
                val minValue = ScreenUtils.dip2px(464f).toInt()

                if (value < minValue) {
                    value = minValue
                }

                layoutParams.width = value
                layoutParams.height = (value * 335f / 464f).toInt()

                width = layoutParams.width

                this.layoutParams = layoutParams
                this.setBackgroundResource(R.drawable.bg_radius_24212a)
            }
        }

        mSignRoot.run {
            val layoutParams = this.layoutParams
            if (isDialog) {
                // In dialog mode the pad is 105dp narrower than the dialog: at density 3 that is
                // 1392 - 315 = 1077 px, and the height follows from SIGNATURE_SCALE.
                layoutParams.width = width - ScreenUtils.dip2px(105f).toInt()
                layoutParams.height = (layoutParams.width / ResConstant.SIGNATURE_SCALE).toInt()
            } else {
                // 高为屏幕高的 249/360，宽高比为 2.15
                layoutParams.height = (ScreenUtils.getScreenHeight() * 249f / 360f).toInt()
                // On a screen 1080 px tall, the height is 747 px and the width is 747 times
                // SIGNATURE_SCALE.
                layoutParams.width = (layoutParams.height * ResConstant.SIGNATURE_SCALE).toInt()
            }
            this.layoutParams = layoutParams

            // The canvas is always initialised at a fixed 720 by 334, whatever the on-screen size;
            // a load failure falls back to a blank canvas.
            if (oldSignaturePath.isNullOrEmpty()) {
                mSignRoot.initCanvas(720, 334, null)
            } else {
                object : RxJavaCreate<Bitmap>() {
                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        mSignRoot.initCanvas(720, 334, null)
                    }

                    override fun subscribe(emitter: ObservableEmitter<Bitmap>) {
                        super.subscribe(emitter)

                        // The URL version is needed, and must be non-null, only when the path
                        // starts with "http" in any case. Other paths go to Glide unchanged, and
                        // DATA caches the original fetched data.
                        val urlVersion =
                            SPConfig.GET_SIGNATURE_URL_VERSION.getValue() as Int?

                        emitter.onNext(
                            GlideAppUtil.loadBitmap(
                                layoutView.context,
                                if (oldSignaturePath!!.startsWith("http", true)) {
                                    GlideDynamicUrl(oldSignaturePath, urlVersion!!)
                                } else {
                                    oldSignaturePath
                                },
                                DiskCacheStrategy.DATA
                            )
                        )
                        emitter.onComplete()
                    }

                    override fun onNext(resource: Bitmap) {
                        super.onNext(resource)

                        mSignRoot.initCanvas(720, 334, resource)
                    }
                }
            }
        }
    }

    private fun saveSignBitmap() {
        // A null bitmap from SignRoot ends the save quietly.
        val bitmap = mSignRoot.getSignBitmap() ?: return

        Observable.create<String> {
            // Each save gets a fresh UUID file name. Every file that recursiveFile hands over from
            // the target folder is deleted before the new file is written.
            val path = EWPathUtil.getPhoneSignPath(UUID.randomUUID().toString())
            FileUtils.recursiveFile(File(path).parent) { file ->
                file.delete()
            }

            // 编码成webp
            ThumbnailUtil.conversionFile(bitmap, Bitmap.CompressFormat.WEBP, 80, path)
            // The bitmap is recycled once it is encoded, so it is unusable after a save.
            bitmap.recycle()
            it.onNext(path)
            it.onComplete()
        }.compose(RxHelper.transformer())
            .safeSubscribe(object : ObserverImp<String>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    // Kept so that destroy can cancel a save that is still running when the screen
                    // closes.
                    mDisposables.add(d)
                }

                override fun onNext(t: String) {
                    super.onNext(t)
                    // The path is posted as an MSG_SIGN_PATH event, and the host is told to close
                    // only after that.
                    RxBus.RxBusHelper.create().post(RxBusEvent(EventConstant.MSG_SIGN_PATH, t))
                    mListener.onClickSave()
                }
            })
    }

    /**
     * The host must call this when it goes away: it disposes the remaining subscriptions, empties
     * the list and releases SignRoot.
     */
    fun destroy() {
        mDisposables.run {
            this.forEach {
                if (!it.isDisposed) {
                    it.dispose()
                }
            }
            this.clear()
        }
        mSignRoot.destroy()
    }

    /**
     * 画布发生变化
     */
    override fun onSignChange() {
        // Only the first change after a clear shows the save button; later strokes leave the state
        // as it is.
        if (!isChange) {
            isChange = true
            findViewById<View>(R.id.tv_save).visibility = View.VISIBLE
        }
    }

    /**
     * 画布清空
     */
    override fun onSignClear() {
        // INVISIBLE keeps the save button's space in the layout, and saving stays disabled until
        // the next change.
        if (isChange) {
            isChange = false
            findViewById<View>(R.id.tv_save).visibility = View.INVISIBLE
        }
    }

    /**
     * 用于通知控制层处理事件的接口
     */
    interface SignatureViewListener {

        // 点击了关闭按钮，需要由控制层处理响应事件
        fun onClickClose()

        // 点击了保存按钮，需要由控制层处理响应事件
        fun onClickSave()
    }
}
