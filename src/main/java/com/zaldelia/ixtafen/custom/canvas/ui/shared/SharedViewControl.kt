/*
 * Drives a panel that either shares a saved drawing work as an image or posts it to the server,
 * depending on `type`. Construction loads the work record and its topic on a background thread,
 * sizes the preview card and wires the buttons; `mWorkInfoBean` stays null until that load
 * finishes, so the share and post clicks do nothing before then. Posting runs as a chain of
 * callbacks: size check, optional replace dialog, token request, optional two-part split and block
 * upload, multipart upload, then a local record update. Every subscription that is added to
 * `mDisposables` is released by `destroy()`. `destroy()` must be called when the host goes away.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.shared

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.EditText
import android.widget.ImageView

import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat

import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.config.AdjustConstant
import com.zaldelia.ixtafen.custom.canvas.config.AppConfig
import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.ixtafen.custom.canvas.config.NetConfig
import com.zaldelia.ixtafen.custom.canvas.config.ResConstant
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.database.dao.WorkInfoSQLHelper
import com.zaldelia.ixtafen.custom.canvas.database.model.WorkInfoBean
import com.zaldelia.ixtafen.custom.canvas.glide.url.GlideDynamicUrl
import com.zaldelia.ixtafen.custom.canvas.imp.ObserverImp
import com.zaldelia.ixtafen.custom.canvas.interpolator.springInterpolator
import com.zaldelia.ixtafen.custom.canvas.model.CacheTopicInfo
import com.zaldelia.ixtafen.custom.canvas.model.ResponseBean
import com.zaldelia.ixtafen.custom.canvas.model.TagBean
import com.zaldelia.ixtafen.custom.canvas.model.TopicInfoBean
import com.zaldelia.ixtafen.custom.canvas.net.gson.TopicInfoBeanAdapter
import com.zaldelia.ixtafen.custom.canvas.net.service.cloudApi
import com.zaldelia.ixtafen.custom.canvas.presenter.LoginControl
import com.zaldelia.ixtafen.custom.canvas.ui.login.LoginDialog
import com.zaldelia.ixtafen.custom.canvas.ui.tag.TagDialog
import com.zaldelia.ixtafen.custom.canvas.ui.util.CompleteDialog
import com.zaldelia.ixtafen.custom.canvas.ui.util.DefaultTipDialog
import com.zaldelia.ixtafen.custom.canvas.ui.util.OnCompleteControl
import com.zaldelia.ixtafen.custom.canvas.ui.util.Tip
import com.zaldelia.ixtafen.custom.canvas.util.EWPathUtil
import com.zaldelia.ixtafen.custom.canvas.util.GameUtil
import com.zaldelia.ixtafen.custom.canvas.util.GlideAppUtil
import com.zaldelia.ixtafen.custom.canvas.util.NetControl
import com.zaldelia.ixtafen.custom.canvas.util.ReadGameDataUtil
import com.zaldelia.ixtafen.custom.canvas.util.SOFileUtil
import com.zaldelia.ixtafen.custom.canvas.util.ViewUtil
import com.zaldelia.ixtafen.custom.canvas.util.animationRunning
import com.zaldelia.ixtafen.custom.canvas.util.getLanguage
import com.zaldelia.ixtafen.custom.canvas.util.saveSnapshotShareImg
import com.zaldelia.ixtafen.custom.canvas.util.userName
import com.zaldelia.ixtafen.custom.canvas.util.userUid
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import com.zaldelia.utils.AssertUtil
import com.zaldelia.utils.FileUtils
import com.zaldelia.utils.LogUtils
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.ShareUtil
import com.zaldelia.utils.imp.AnimationListenerImp
import com.zaldelia.utils.rxjava.RxJavaCreate
import com.zaldelia.utils.toEach

import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.sdkX

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable

import java.io.File
import java.util.HashMap
import java.util.concurrent.TimeUnit

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * `layoutView` is the inflated panel that every `findViewById` call here searches. `dialog`
 * selects the sizing mode, and `key` is the work key looked up in the local database. The class
 * also acts as the tag dialog's listener.
 */
class SharedViewControl(private val context: Context, private val layoutView: View, private val dialog: Boolean, private val key: String, private val type: SharedType, private val mListener: SharedViewListener) : TagDialog.OnTagDialogListener {

    /**
     * Handle to the waiting dialog opened by `showWaitingDialog`; `postResult` and `upWorkState`
     * use it to finish that dialog as failed or completed.
     */
    private var mOnCompleteControl: OnCompleteControl? = null
    /**
     * Work record loaded by `createDrawData`; it is null until that background load delivers, and
     * most flows return early or use `!!` on it afterward.
     */
    private var mWorkInfoBean: WorkInfoBean? = null
    /**
     * Timer that auto-hides the tag tip; it is replaced on each show and disposed whenever the tip
     * state changes.
     */
    private var mDisposableTip: Disposable? = null

    /**
     * Upper limit on selected tags. The tag dialog is offered the remaining slots, e.g. with 1 tag
     * chosen it may add 2 more.
     */
    private val mMaxTagCount = 3
    /**
     * Collects subscriptions from loads, uploads and event listening so `destroy()` can cancel
     * them together.
     */
    private val mDisposables: MutableList<Disposable> = ArrayList()

    /**
     * Tag ids sent with a post, kept parallel to `tagBeanList` (same order, one id per bean).
     */
    private val tagList: MutableList<String> = ArrayList()
    private val tagBeanList: MutableList<TagBean> = ArrayList()

    private val mLoginControl = LoginControl(context)

    /**
     * Allows a single automatic retry as a new post when the server answers 404. It is reset to
     * true on each post click and cleared once the retry starts.
     */
    private var isCanReplace: Boolean = true

    /**
     * The order matters: views must be sized and listeners set before the async work load can call
     * `initTopicInfo` and load the preview into them.
     */
    init {
        initView()
        initListener()
        createDrawData()
        deleteInvalid()
        bindRxBusEvent()
    }

    /**
     * Inflates one tag chip and appends it to `viewGroup`; tapping the chip removes its own view
     * first, then reports the bean so the caller can drop it from its lists.
     */
    private fun addTag(viewGroup: ViewGroup, tagBean: TagBean, click: ((TagBean) -> Unit)) {
        val itemView = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_shared_tag, viewGroup, false) as ViewGroup
        itemView.apply {
            findViewById<AppCompatTextView>(R.id.tv_tag).text = viewGroup.context.getString(R.string.cc_tag_content, getLanguage(this@SharedViewControl.context, tagBean.i18n))
            viewGroup.addView(this)
            setOnClickListener {
                viewGroup.removeView(this)
                click(tagBean)
            }
        }

    }

    /**
     * Listens for login-finished and logout bus events for the lifetime of this object; the
     * subscription is kept in `mDisposables`.
     */
    @SuppressLint("CheckResult")
    private fun bindRxBusEvent() {
        val observable = RxBus.RxBusHelper.create().tObservable2(RxBusEvent::class.java)
        observable
            .filter {
                it.event == EventConstant.MSG_LOGIN_END || it.event == EventConstant.MSG_LOGIN_LOGOUT
            }
            .safeSubscribe(object : ObserverImp<RxBusEvent<*>>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    mDisposables.add(d)
                }

                override fun onNext(t: RxBusEvent<*>) {
                    super.onNext(t)
                    when (t.event) {
                        // For login-end events the payload is cast to `Boolean` and used as the
                        // logged-in flag.
                        EventConstant.MSG_LOGIN_END -> onEndRequestUserInfo(t.data as Boolean)
                        EventConstant.MSG_LOGIN_LOGOUT -> onLogOut()
                    }
                }
            })
    }

    /**
     * Returns true only when already logged in; otherwise it opens the login dialog and returns
     * false. Nothing resumes the post after login, so the user has to tap post again.
     */
    private fun checkWithLogin(): Boolean {
        return if (mLoginControl.isLogin()) {
            true
        } else {
            LoginDialog.show(context)
            false
        }
    }

    /**
     * Post flow: tags are required, the work must be loaded and the user logged in. The data file
     * size then decides the path, e.g. 10 MB (10485760) passes the 18 MB limit. If the work
     * already has a pId, the replace option is disabled because 10485760 is not below 9437184.
     */
    private fun clickPost(context: Context) {
        // A fresh click always re-allows the one 404 retry in `reallyPost`.
        isCanReplace = true
        // With no tags the tip animation is shown instead of posting.
        if (tagBeanList.isEmpty()) {
            showTagTip(true)
            return
        }
        val workInfoBean = mWorkInfoBean ?: return
        if (!checkWithLogin()) return
        val dataPath = workInfoBean.dataPath
        readDataFileSize(dataPath) { size ->
            AdjustConstant.postWorkSize(size)
            // 18MB
            if (size > 18874368L) {
                // Files above 18 MB stop here with a size tip; no dialog or upload is started.
                Tip.showWorkMaxTip(context, size)
                return@readDataFileSize
            }
            // A non-empty pId means this work was posted before, so the user chooses between
            // replacing it and posting anew. Replace is offered only under 9 MB, which means the
            // block-split path in `postWork` only runs for new posts.
            if (!TextUtils.isEmpty(mWorkInfoBean!!.pId)) {
                // 9MB
                showModifyTip(context, size < 9437184L) { isModify ->
                    showWaitingDialog()
                    // Records one of two event tokens depending on whether the user chose replace
                    // or new.
                    sdkX.trackEvent(EventEndPoint.ADJUST, if (isModify) "ek7lle" else "fd7bid", null)
                    goPostWork(isModify, mWorkInfoBean!!, size)
                }
            } else {
                showWaitingDialog()
                goPostWork(false, mWorkInfoBean!!, size)
            }
        }
    }

    /**
     * Builds a share image off the main thread and hands it to the system share flow. If no
     * bitmaps exist or the data file cannot be read, the observable errors and nothing is shared.
     */
    private fun clickShare() {
        val workInfoBean = mWorkInfoBean ?: return
        val dataPath = workInfoBean.dataPath
        val playPaperPath = if (workInfoBean.paper) EWPathUtil.getPlayPaperPath(workInfoBean.tid) else null
        val workKey = workInfoBean.workKey
        val dataBitmapPath = GameUtil.getDataBitmapPath(workKey)
        Observable.create<String> { emitter ->
            FileUtils.recursiveFile(EWPathUtil.getInsideShareImagePath()) {
                if (!it.delete()) {
                    LogUtils.err("onCreateImage", "${it.path} delete fail!!")
                }
            }
            // A random UUID file name gives each share a distinct path.
            val outputPath = EWPathUtil.getInsideShareImagePath() + File.separator + GameUtil.getUUID() + ".png"
            val bitmapList = GameUtil.readBitmaps(dataBitmapPath)

            var result = false
            if (bitmapList.isNotEmpty()) {
                val bean = ReadGameDataUtil.readFileByteDataToBean(dataPath!!)
                if (bean != null) {
                    // Only the first bitmap read for the work is drawn, on the background color
                    // taken from the work's data file, together with the user name and the paper
                    // path (the paper path is null unless the work uses paper).
                    result = saveSnapshotShareImg(context, userName, true, playPaperPath, bean.drawData!!.bgColor, bitmapList[0], outputPath)
                }
            }
            if (result) {
                emitter.onNext(outputPath)
            } else {
                emitter.onError(Throwable("result = $result"))
            }
            emitter.onComplete()
        }
            .compose(RxHelper.transformer())
            .safeSubscribe(object : ObserverImp<String>(){
                override fun onNext(t: String) {
                    super.onNext(t)
                    makeSaveImgResult(t)
                }
            })

    }

    /**
     * Loads the work record and resolves its topic on a background thread, then updates the
     * preview image and topic header on the main thread. The record is assumed to exist: a missing
     * key throws on the `!!`.
     */
    private fun createDrawData(workKey: String = key) {
        Observable.create<SharedInfoBean> { emitter ->
            val workInfoBean = WorkInfoSQLHelper.getInstance().getWork(workKey)
            var topicInfoBean: TopicInfoBean? = null
            if (workInfoBean!!.tid != null) {
                // Searches the cached topic list for an entry with the same tid; the lambda
                // returns true on the match and false otherwise.
                val list = CacheTopicInfo().getCache(true)
                list?.toEach {
                    if (it.tid == workInfoBean.tid) {
                        topicInfoBean = it
                        true
                    } else false
                }
            }
            // When no cached topic matched, a null tid or the built-in default tid falls back to a
            // topic parsed from the embedded JSON. Any other unmatched tid leaves the topic null,
            // and the header stays hidden.
            if (topicInfoBean == null) {
                val tid = workInfoBean.tid
                if (tid == null || tid == "-M89cfjlWRwsrgIyGaD1") {
                    val json = "{\"tid\":\"-M89cfjlWRwsrgIyGaD1\",\"title\":{\"en\":\"Freedom to create\",\"zh\":\"\u81ea\u7531\u5275\u4f5c\",\"zhCN\":\"\u81ea\u7531\u521b\u4f5c\"},\"subTitle\":{\"en\":\"SketchOne\",\"zh\":\"SketchOne\",\"zhCN\":\"SketchOne\"},\"content\":{\"en\":\"No subjects limited, Show your creativity and talent\",\"zh\":\"\u7121\u984c\u6750\u9650\u5236\uff0c\u76e1\u60c5\u767c\u63ee\u4f60\u7684\u5275\u610f\",\"zhCN\":\"\u65e0\u9898\u6750\u9650\u5236\uff0c\u5c3d\u60c5\u53d1\u6325\u4f60\u7684\u521b\u610f\"},\"paper\":false,\"posts\":0,\"background\":true,\"createdAt\":1590390079053,\"valid\":true,\"color\":\"#FFFFFF\"}"
                    topicInfoBean = TopicInfoBeanAdapter().fromJson(json)
                }
            }
            val sharedInfoBean = SharedInfoBean(workInfoBean, topicInfoBean)
            emitter.onNext(sharedInfoBean)
            emitter.onComplete()
        }
            .compose(RxHelper.transformer())
            .safeSubscribe(object : ObserverImp<SharedInfoBean>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    mDisposables.add(d)
                }

                override fun onNext(t: SharedInfoBean) {
                    super.onNext(t)
                    // From here on, the share and post clicks can proceed.
                    mWorkInfoBean = t.workInfoBean
                    GlideAppUtil.load(context, mWorkInfoBean!!.preImagePath, findViewById<ImageView>(R.id.iv_img))
                    initTopicInfo(t.topicInfoBean)
                }
            })
    }

    /**
     * Deletes every file in the block-source directory, where `readSplitPath` writes split parts;
     * a missing directory makes `listFiles()` null and the loop is skipped.
     */
    private fun deleteInvalid() {
        object : RxJavaCreate<Boolean>(){
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                mDisposables.add(d)
            }

            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                super.subscribe(emitter)
                val blockSourceFiles = File(EWPathUtil.getBlockSourcePath()).listFiles()
                blockSourceFiles?.forEach {
                    it.delete()
                }
                emitter.onComplete()
            }
        }

    }

    private fun <T : View> findViewById(@IdRes id: Int): T {
        return layoutView.findViewById(id)
    }

    /**
     * Reads the caption and signature switch from the views at call time and starts the upload. A
     * caption made only of spaces is sent as empty text, e.g. "   " becomes "". A null tid is sent
     * as the default topic id.
     */
    private fun goPostWork(isModify: Boolean, workInfoBean: WorkInfoBean, fileSize: Long) {
        val s = findViewById<AppCompatEditText>(R.id.et).text.toString()
        val sign = findViewById<SwitchCompat>(R.id.sc_sign).isChecked
        val bio = if (TextUtils.isEmpty(s.replace(" ", ""))) "" else s
        postWork(isModify, workInfoBean.pId, userUid, userName, bio, workInfoBean.preImagePath, workInfoBean.dataPath, sign, workInfoBean.tid ?: "-M89cfjlWRwsrgIyGaD1", fileSize)
    }

    /**
     * The share button branches on `type`: POST runs the upload flow, and any other type builds a
     * share image.
     */
    private fun initListener() {
        ViewUtil.setEditTextMaxLine(findViewById<EditText>(R.id.et))
        findViewById<View>(R.id.iv_close).setOnClickListener {
            mListener.onClickClose()
        }
        findViewById<View>(R.id.iv_shared).setOnClickListener {
            if (type == SharedType.POST) {
                clickPost(it.context)
            } else {
                clickShare()
            }
        }
        findViewById<View>(R.id.tv_add).setOnClickListener {
            // The tag dialog is told how many tags may still be added, along with the ids already
            // chosen.
            TagDialog.show(context, mMaxTagCount - tagBeanList.size, tagList, this)
        }
        // The signature preview on the card follows the switch.
        findViewById<SwitchCompat>(R.id.sc_sign).setOnCheckedChangeListener { _, isChecked ->
            findViewById<AppCompatImageView>(R.id.iv_signature).visibility = if (isChecked) View.VISIBLE else View.GONE
        }
    }

    /**
     * A null topic leaves the topic header in its current visibility.
     */
    private fun initTopicInfo(topicInfoBean: TopicInfoBean?) {
        if (topicInfoBean != null) {
            findViewById<View>(R.id.ll_topic_root).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_title).text = getLanguage(context, topicInfoBean.title)
            findViewById<AppCompatTextView>(R.id.tv_subtitle).text = context.getString(R.string.app_name)
            GlideAppUtil.load(context, R.drawable.img_icon_logo, findViewById<ImageView>(R.id.iv_icon))
        }
    }

    /**
     * When logged in, loads the user's signature image from its URL paired with the stored version
     * value. When not logged in, it clears the image by setting resource 0.
     */
    private fun initUserInfo(login: Boolean) {
        val ivSignature = findViewById<AppCompatImageView>(R.id.iv_signature)
        if (login) {
            val version = SPConfig.GET_SIGNATURE_URL_VERSION.value
            val signatureUrl = NetConfig.getSignatureUrl(userUid)
            GlideAppUtil.load(ivSignature.context, GlideDynamicUrl(signatureUrl, version), ivSignature)
        } else {
            ivSignature.setImageResource(0)
        }
    }

    /**
     * Sizes the card from a base width. In dialog mode that base is the dialog width from
     * `ViewUtil`, and the root also gets its dialog background. Otherwise it is the screen width.
     * Example: a base of 1080 gives a 480 x 624 card and a signature 180 wide.
     */
    private fun initView() {
        // 卡片宽为可用宽度的160/360，高为宽的1.3倍
        val screenWidth = if (dialog) {
            findViewById<View>(R.id.include_root).apply {
                setBackgroundResource(R.drawable.bg_radius_12_24212a)
                val lp = layoutParams
                val arr = ViewUtil.getPadCenterDialogWidthAndHeight(true)!!
                lp.width = arr[0]
                lp.height = arr[1]
                layoutParams = lp

            }.layoutParams.width
        } else {
            ScreenUtils.getScreenWidth()
        }

        val cardView = findViewById<View>(R.id.cardView)
        val lp = cardView.layoutParams
        lp.width = (160f * screenWidth / 360f).toInt()
        lp.height = (160f * screenWidth * 1.3f / 360f).toInt()
        cardView.layoutParams = lp

        val ivSignature = findViewById<AppCompatImageView>(R.id.iv_signature)
        val lp2 = ivSignature.layoutParams
        lp2.width = (screenWidth / 6f).toInt()
        // The signature height keeps its aspect ratio by dividing the width by `SIGNATURE_SCALE`.
        lp2.height = (lp2.width / ResConstant.SIGNATURE_SCALE).toInt()
        ivSignature.layoutParams = lp2

        findViewById<AppCompatImageView>(R.id.iv_shared).setImageResource(R.drawable.ic_send_msg)
        // The signature switch is shown only for posting. In share mode the tag tip is made
        // INVISIBLE rather than GONE, so it still takes up its space.
        findViewById<View>(R.id.sc_sign).visibility = if (type == SharedType.POST) View.VISIBLE else View.GONE
        findViewById<View>(R.id.tv_tag_tip).visibility = if (type == SharedType.POST) View.VISIBLE else View.INVISIBLE

        if (mLoginControl.isLogin()) {
            initUserInfo(true)
        }
    }

    /**
     * Shares the saved image with text built as user name, the formatted tags joined with no
     * separator, and the caption, with the three parts separated by hyphens.
     */
    private fun makeSaveImgResult(outPath: String) {
        val appName = context.getString(R.string.app_name)
        val text = findViewById<AppCompatEditText>(R.id.et).text
        val s: String = text?.toString() ?: ""
        val tagStr = StringBuilder()
        tagBeanList.forEach {
            tagStr.append(context.getString(R.string.cc_tag_content, getLanguage(context, it.i18n)))
        }
        ShareUtil.shareTo(context, AppConfig.FILE_PROVIDER, ShareUtil.MOST, appName, outPath, "$userName-$tagStr-$s")
    }

    /**
     * Ignores the event if the host activity has already been destroyed, because the views may no
     * longer be usable.
     */
    private fun onEndRequestUserInfo(login: Boolean) {
        if (AssertUtil.activityDestroy(context)) return
        initUserInfo(login)
    }

    private fun onLogOut() {
        if (AssertUtil.activityDestroy(context)) return
        initUserInfo(false)
    }

    /**
     * On success it records the post, increments the stored post counter, persists the new pId and
     * asks listeners to refresh the user's data; the waiting dialog closes later in `upWorkState`.
     * On failure the waiting dialog shows failure after 1000 ms.
     */
    private fun postResult(result: Boolean, resultPid: String?) {
        if (result) {
            AdjustConstant.postWork(mWorkInfoBean!!.tid)
            SPConfig.addPostWorkNumber()
            upWorkState(resultPid!!)
            RxBus.RxBusHelper.create().post(RxBusEvent(EventConstant.MSG_REFRESH_USER_UP, Any()))
        } else {
            if (mOnCompleteControl != null) {
                mOnCompleteControl!!.finishFail(1000L)
            }
        }
    }

    /**
     * Fetches an upload token first. Files of 9437184 bytes or more are split into two parts: part
     * one is uploaded as a block and its returned key is posted together with part two as the
     * source. Smaller files are posted whole with no block key. Any failure along the way ends in
     * `postResult(false)`.
     */
    private fun postWork(isModify: Boolean, pid: String?, uid: String?, name: String?, bio: String?, thumbPath: String, source: String, signature: Boolean, topic: String, fileSize: Long) {
        NetControl.requestToken(
            false, { isSuc: Boolean, t: String? ->
                if (isSuc) {
                    // 9MB 及以上的作品分块上传
                    if (fileSize >= 9437184L) {
                        readSplitPath(source, 2) { paths ->
                            if (paths.size == 2) {
                                postWorkBlock(t!!, paths[0]) { blockKey ->
                                    if (!TextUtils.isEmpty(blockKey)) {
                                        reallyPost(isModify, pid, blockKey, uid, t, name, bio, thumbPath, paths[1], topic, signature, tagList, fileSize)
                                    } else {
                                        postResult(false, null)
                                    }
                                }
                            } else {
                                postResult(false, null)
                            }
                        }
                    } else {
                        reallyPost(isModify, pid, null, uid, t!!, name, bio, thumbPath, source, topic, signature, tagList, fileSize)
                    }
                } else {
                    postResult(false, null)
                }
            }, null, { disposable ->
                mDisposables.add(disposable)
            })
    }


    /**
     * Uploads the first split part as a raw octet-stream body and passes the server's response
     * data to `end`; a network error passes null, which `postWork` treats as failure.
     */
    private fun postWorkBlock(token: String, blockSource1Path: String, end: ((String ?) -> Unit)) {
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), File(blockSource1Path))
        cloudApi
            .postWorkBlock(token, body)
            .compose(RxHelper.transformer())
            .safeSubscribe(object : ObserverImp<ResponseBean<String>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    end(null)
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    mDisposables.add(d)
                }

                override fun onNext(t: ResponseBean<String>) {
                    super.onNext(t)
                    end(t.responseData)
                }
            })
    }

    /**
     * Reports the data file's length in bytes through `end`. A missing file gives 0 via
     * `File.length()`, which passes both size checks in `clickPost`.
     */
    private fun readDataFileSize(path: String, end: ((Long) -> Unit)) {
        object : RxJavaCreate<Long>(){
            override fun onNext(t: Long) {
                super.onNext(t)
                end(t)
            }

            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                mDisposables.add(d)
            }

            override fun subscribe(e: ObservableEmitter<Long>) {
                super.subscribe(e)
                e.onNext(File(path).length())
                e.onComplete()
            }
        }
    }

    /**
     * Splits `source` into `splitCount` parts inside the block-source directory. `SOFileUtil`
     * writes the resulting part paths into the pre-filled array. On error, an empty array is
     * returned so the caller can detect the failure.
     */
    private fun readSplitPath(source: String, splitCount: Int, getSplitPath: ((Array<String>) -> Unit)) {
        object : RxJavaCreate<Array<String>>() {

            override fun onError(e: Throwable?) {
                super.onError(e)
                LogUtils.err("fileSplit", e?.message)
                getSplitPath(emptyArray())
            }

            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                mDisposables.add(d)
            }

            override fun subscribe(e: ObservableEmitter<Array<String>>) {
                super.subscribe(e)
                val paths = Array(splitCount) { "" }
                //切分文件到.../blockSource文件夹里，paths为必传项
                SOFileUtil.fileSplit(source, EWPathUtil.getBlockSourcePath(), splitCount, paths)
                e.onNext(paths)
                e.onComplete()
            }

            override fun onNext(t: Array<String>) {
                super.onNext(t)
                getSplitPath(t)
            }
        }
    }

    /**
     * Builds the multipart form and sends it either as a modification of `pid` or as a new post
     * under `uid`. Signature and topic are sent only for new posts. The block key reaches only the
     * new-post call.
     */
    private fun reallyPost(isModify: Boolean, pid: String?, blockKey: String?, uid: String?, token: String, name: String?, bio: String?, thumbPath: String, source: String, topic: String?, signature: Boolean, tags: List<String>, fileSize: Long) {
        val map: MutableMap<String, Any?> = HashMap()
        map["name"] = name
        map["text"] = bio
        if (!isModify) {
            map["signature"] = signature
            map["topic"] = topic
        }
        if (tags.isNotEmpty()) {
            map["tags"] = tags.toSet()
        }
        val builder: MultipartBody.Builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        for ((key, value) in map) {
            // Every field is sent as its `toString()`, so the tag set goes out in Kotlin's set
            // format, e.g. [a, b].
            builder.addFormDataPart(key, value.toString())
        }
        // thumb
        File(thumbPath).let {
            builder.addFormDataPart("thumb", it.name, RequestBody.create(MediaType.parse("image/webp"), it))
        }
        // source
        File(source).let {
            builder.addFormDataPart("source", it.name, RequestBody.create(MediaType.parse("application/octet-stream"), it))
        }
        val body = builder.build()
        // The `!!` assumes that `pid` is present when modifying and `uid` when posting new.
        // `clickPost` only chooses modify when pId is non-empty.
        val o = if (isModify) cloudApi.modifyWork(pid!!, token, body) else cloudApi.postWork(uid!!, token, blockKey, body)
        o.compose(RxHelper.transformer())
            .safeSubscribe(object : ObserverImp<ResponseBean<String>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    // A 404 seen through the error path gets the same one-time treatment as a 404
                    // status in `onNext`: the flag is cleared and the whole flow reruns as a new
                    // post. The rerun includes a new token request and, if the file is large
                    // enough, a new split.
                    if (isCanReplace && e.message?.contains("404") == true) {
                        isCanReplace = false
                        goPostWork(false, mWorkInfoBean!!, fileSize)
                    } else {
                        postResult(false, null)
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    mDisposables.add(d)
                }

                override fun onNext(t: ResponseBean<String>) {
                    super.onNext(t)
                    if (isCanReplace && t.status == 404) {
                        isCanReplace = false
                        goPostWork(false, mWorkInfoBean!!, fileSize)
                    } else {
                        // Only status 200 counts as success, and the response's result becomes the
                        // stored pId.
                        postResult(t.status == 200, t.result)
                    }
                }
            })
    }

    /**
     * Opens the replace-or-new dialog. When `canFix` is false, the replace (top) button is
     * disabled and grey, the content switches to the cannot-replace text, and the bottom button
     * takes the highlight colours. The top button reports true (replace) and the bottom button
     * reports false (new post).
     */
    private fun showModifyTip(context: Context, canFix: Boolean, end: (Boolean) -> Unit) {
        DefaultTipDialog.open(
            context,
            object : DefaultTipDialog.OnDefaultTipDialogListener {
                override val icon: Int get() {
                    return R.drawable.img_replace
                }

                override val title: String get() {
                    return context.getString(R.string.cc_work_replace_title)
                }

                override val content: String get() {
                    return context.getString(if (canFix) R.string.cc_work_replace_content else R.string.cc_work_can_not_fix_tip)
                }

                override val isTopButtonEnable: Boolean get() {
                    return canFix
                }

                override val topButtonBackground: Int get() {
                    return if (canFix) R.drawable.bg_radius_f5a623 else R.drawable.bg_radius_e2e2e2
                }

                override val topButtonTextColor: Int get() {
                    return if (canFix) Color.WHITE else Color.BLACK
                }

                override val topButtonContent: String get() {
                    return context.getString(R.string.cc_work_replace_btn)
                }

                override val bottomButtonBackground: Int get() {
                    return if (canFix) R.drawable.bg_radius_e2e2e2 else R.drawable.bg_radius_f5a623
                }

                override val bottomButtonTextColor: Int get() {
                    return if (canFix) Color.BLACK else Color.WHITE
                }

                override val bottomButtonContent: String get() {
                    return context.getString(R.string.cc_work_new_btn)
                }

                override fun hasClose(): Boolean {
                    return true
                }

                override val isTouchOutClose: Boolean get() {
                    return true
                }

                override fun onClickTopButton() {
                    super.onClickTopButton()
                    end(true)
                }

                override fun onClickBottomButton() {
                    super.onClickBottomButton()
                    end(false)
                }
            }
        )
    }


    /**
     * Shows or hides the tag tip. The view's tag stores the current state, and a request is
     * ignored if it matches that state or an animation is still running. Both animations pivot on
     * the view's top-right corner.
     */
    private fun showTagTip(isShow: Boolean) {
        val tipText = findViewById<View>(R.id.tv_tip)
        val tipShow = tipText.tag as? Boolean ?: false
        if (isShow != tipShow && !animationRunning(tipText)) {
            // Any pending auto-hide timer is cancelled before the state changes, so an early hide
            // is not followed by a second hide.
            mDisposableTip?.let { if (!it.isDisposed) it.dispose() }
            tipText.tag = isShow
            if (isShow && tipText.visibility != View.VISIBLE) {
                tipText.visibility = View.VISIBLE
                val scale = ScaleAnimation(0F, 1F, 0F, 1F, Animation.RELATIVE_TO_SELF, 1F, Animation.RELATIVE_TO_SELF, 0F).apply {
                    setAnimationListener(object : AnimationListenerImp {
                        override fun onAnimationEnd(animation: Animation?) {
                            super.onAnimationEnd(animation)
                            // Three seconds after the show animation ends, the first tick hides
                            // the tip. That hide call disposes this timer, so it fires at most
                            // once.
                            mDisposableTip = Observable.interval(3, 3, TimeUnit.SECONDS)
                                .compose(RxHelper.transformer())
                                .subscribe { showTagTip(false) }
                        }
                    })
                    duration = 180L
                    interpolator = springInterpolator
                }
                tipText.startAnimation(scale)
            } else if (!isShow && tipText.visibility == View.VISIBLE) {
                val scale = ScaleAnimation(1F, 0F, 1F, 0F, Animation.RELATIVE_TO_SELF, 1F, Animation.RELATIVE_TO_SELF, 0F).apply {
                    duration = 180L
                    interpolator = AccelerateDecelerateInterpolator()
                    setAnimationListener(object : AnimationListenerImp {
                        override fun onAnimationEnd(animation: Animation?) {
                            super.onAnimationEnd(animation)
                            tipText.visibility = View.GONE
                        }
                    })
                }
                tipText.startAnimation(scale)
            }
        }
    }

    /**
     * Opens the waiting dialog with posting, finished and failed texts. When the dialog is
     * dismissed after a success, it broadcasts the work key; the result is always forwarded to the
     * listener.
     */
    private fun showWaitingDialog() {
        mOnCompleteControl = CompleteDialog.open(context, true, intArrayOf(R.string.cc_posting, R.string.cc_post_finish, R.string.cc_post_fail), true, object : CompleteDialog.OnCompleteDialogListener {
            override fun onDismiss(result: Boolean) {
                if (result) {
                    mWorkInfoBean?.let {
                        RxBus.RxBusHelper.create().post(RxBusEvent(EventConstant.MSG_POST_UP, it.workKey))
                    }
                }
                mListener.onSharedResult(result)
            }
        })
    }

    /**
     * Marks the loaded record as posted with its new pId and saves it on a background thread. Only
     * after the save completes does the waiting dialog finish, after 1200 ms.
     */
    private fun upWorkState(resultPid: String) {
        Observable.create<Any> { emitter ->
            mWorkInfoBean!!.apply {
                post = true
                pId = resultPid
                WorkInfoSQLHelper.getInstance().upWork(this)
            }
            emitter.onComplete()
        }
            .compose(RxHelper.transformer())
            .safeSubscribe(object : ObserverImp<Any>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    mDisposables.add(d)
                }

                override fun onComplete() {
                    super.onComplete()
                    mOnCompleteControl?.finishComplete(1200L)
                }
            })
    }

    /**
     * Cancels the tip timer and every collected subscription, so no callback touches views after
     * the host is gone.
     */
    fun destroy() {
        mDisposableTip?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        mDisposables.forEach {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        mDisposables.clear()
    }

    /**
     * Adds the newly picked tags to the front of the selected list, then rebuilds all chips and
     * the id list from scratch, so ids stay in the same order as the beans.
     */
    override fun onSelectComplete(tags: Array<TagBean>) {
        findViewById<ViewGroup>(R.id.ll_tags).apply {
            visibility = View.VISIBLE
            removeAllViews()
            tagList.clear()
            this@SharedViewControl.tagBeanList.addAll(0, tags.toList())
            this@SharedViewControl.tagBeanList.forEach { tagBean ->
                tagList.add(tagBean.id)
                addTag(this, tagBean) { beanRm ->
                    tagList.remove(beanRm.id)
                    this@SharedViewControl.tagBeanList.remove(beanRm)
                    // After any removal there is room again, so the add button is shown.
                    this@SharedViewControl.findViewById<View>(R.id.tv_add).visibility = View.VISIBLE
                    if (type == SharedType.POST) {
                        this@SharedViewControl.findViewById<View>(R.id.tv_tag_tip).visibility = if (tagBeanList.isNotEmpty()) View.INVISIBLE else View.VISIBLE
                    }
                }
            }
        }
        // The add button is hidden once more than two tags are selected, i.e. at the three-tag
        // limit.
        findViewById<View>(R.id.tv_add).visibility = if (this@SharedViewControl.tagBeanList.size > 2) View.GONE else View.VISIBLE
        if (type == SharedType.POST) {
            findViewById<View>(R.id.tv_tag_tip).visibility = if (tagBeanList.isNotEmpty()) View.INVISIBLE else View.VISIBLE
        }
    }


    /**
     * Callbacks to the host: the final post result when the waiting dialog closes, and a tap on
     * the close button.
     */
    interface SharedViewListener {
        fun onSharedResult(result: Boolean)
        fun onClickClose()
    }
}
