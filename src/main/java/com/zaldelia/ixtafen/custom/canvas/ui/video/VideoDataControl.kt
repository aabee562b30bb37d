/*
 * Loads one work's details by pid, then fetches and parses its drawing data for video playback,
 * and handles the like, collect, block, report and delete actions for that work.
 * requestWorkDetails fills mWorkDetailsBean, which every later step reads. checkAndDownloadData
 * then runs fixSource, downloadPaper and the two-argument downloadDataFile in that order, ending
 * in createDrawData, which reports through onVideoCreateDrawDataResult. mDownloadState keeps this
 * chain from being started twice. Subscriptions created here are kept in mDisposables so destroy
 * can dispose them after pausing the downloads.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.video

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import com.zaldelia.download.handler.Downloader
import com.zaldelia.download.imp.DownloadListenerImp
import com.zaldelia.download.model.DownloadBean
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.config.AdConfig
import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.ixtafen.custom.canvas.config.NetConfig
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.game.model.ParseDrawData
import com.zaldelia.ixtafen.custom.canvas.imp.ObserverImp
import com.zaldelia.ixtafen.custom.canvas.model.PidImageIdCache
import com.zaldelia.ixtafen.custom.canvas.model.ResponseBean
import com.zaldelia.ixtafen.custom.canvas.model.WorkDetailsBean
import com.zaldelia.ixtafen.custom.canvas.net.service.getCloudApi
import com.zaldelia.ixtafen.custom.canvas.ui.report.Report
import com.zaldelia.ixtafen.custom.canvas.ui.util.CompleteDialog
import com.zaldelia.ixtafen.custom.canvas.ui.util.DefaultTipDialog
import com.zaldelia.ixtafen.custom.canvas.ui.util.OnCompleteControl
import com.zaldelia.ixtafen.custom.canvas.ui.util.Tip
import com.zaldelia.ixtafen.custom.canvas.util.EWPathUtil
import com.zaldelia.ixtafen.custom.canvas.util.GameUtil
import com.zaldelia.ixtafen.custom.canvas.util.NetControl
import com.zaldelia.ixtafen.custom.canvas.util.ReadGameDataUtil
import com.zaldelia.ixtafen.custom.canvas.util.getUserUid
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import com.zaldelia.utils.LogUtils
import com.zaldelia.utils.rxjava.RxJavaCreate
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Implements the video control callbacks, so report, unblock and delete actions from the player
 * are handled here; each override calls super first.
 */
class VideoDataControl(val mContext: Context, private val mListener: VideoDataListener):
    VideoControl.OnVideoControlListener {

    /**
     * Download states for the data chain; only ING and COMPLETE make checkAndDownloadData return
     * early, so after FREE or ERR a later call starts the chain again.
     */
    companion object {
        /**
         * 正常状态
         */
        private const val DOWNLOAD_STATE_FREE = 0

        /**
         * 错误
         */
        private const val DOWNLOAD_STATE_ERR = 1

        /**
         * 下载中状态
         */
        private const val DOWNLOAD_STATE_ING = 2

        /**
         * 下载完成状态
         */
        private const val DOWNLOAD_STATE_COMPLETE = 4
    }

    /**
     * Null until requestWorkDetails gets a 200 response; report, unblock and getSrcDataPath
     * dereference it with !!, so they must only run after a successful load.
     */
    private var mWorkDetailsBean: WorkDetailsBean? = null
    /**
     * Collects subscriptions from requests, file checks, parsing and NetControl calls; destroy
     * disposes any that are still live and empties the list.
     */
    internal val mDisposables = arrayListOf<Disposable>()
    private var mPid = ""
    private var mDownloadState = DOWNLOAD_STATE_FREE
    /**
     * Set by showWaitingDialog and finished by the reallyDelete callback, so the dialog has to be
     * opened before the delete request is sent.
     */
    private var mOnCompleteControl: OnCompleteControl? = null

    /**
     * Starts true and is cleared on the first videoPlayEnd, so the watch count is added at most
     * once per instance.
     */
    private var isAddWatchStatistics = true

    /**
     * Callbacks to the screen; results here arrive on the main thread for the Rx paths, and
     * onShowLoading is called only when a network download really starts.
     */
    interface VideoDataListener {
        fun requestWorkDetailsResult(result: Boolean, isDelete: Boolean)
        fun onClickCollectChange(isCollect: Boolean, count: Int)
        fun onClickLikeChange(isLike: Boolean, count: Int)
        fun onShowLoading()
        fun onCheckLogin(): Boolean

        fun onVideoCreateDrawDataResult(
            result: Boolean,
            drawData: ParseDrawData?,
            paperPath: String?
        )

        fun onDeleteResult(result: Boolean)
    }

    fun setPid(pid: String) {
        mPid = pid
    }

    fun requestWorkDetails() {
        // Every later action reads the bean this request stores, so the screen should wait for
        // requestWorkDetailsResult before offering them.
        getCloudApi().getWorkDetails(mPid)
            .compose(RxHelper.transformer())
            .safeSubscribe(object :ObserverImp<ResponseBean<WorkDetailsBean>>(){
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    mDisposables.add(d)
                }

                // A status of 200 counts as success; liked and starred are worked out locally by
                // whether the current user's uid is a key in the likes and stars maps, and a 404
                // status tells the listener the work was deleted.
                override fun onNext(t: ResponseBean<WorkDetailsBean>) {
                    super.onNext(t)
                    val isSuc = t.status == 200
                    if(isSuc) {
                        val uid = getUserUid()
                        mWorkDetailsBean = t.result
                        mWorkDetailsBean?.apply {
                            liked = likes.containsKey(uid)
                            starred = stars.containsKey(uid)
                        }
                    }
                    mListener.requestWorkDetailsResult(isSuc, t.status == 404)
                }

                // On a transport error the work is treated as deleted only when the error message
                // contains "404", checked without regard to case.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    LogUtils.err("onError", e.message)
                    mListener.requestWorkDetailsResult(false,
                        e.message?.contains("404", true) == true)
                }
            })
    }

    fun getWorkDetailsBean(): WorkDetailsBean? {
        return mWorkDetailsBean
    }

    /**
     * Pauses the paper download only when the topic is marked as paper, then the source download
     * for the current imageId, before disposing the collected subscriptions.
     */
    fun destroy() {
        mWorkDetailsBean?.apply {
            if(topic != null && topic?.paper != null && topic?.paper == true) {
                Downloader.with(mContext).url(NetConfig.getPaperUrl(topic?.tid!!)).pause()
            }
            Downloader.with(mContext).url(NetConfig.getSourceUrl(imageId)).pause()
        }

        mDisposables.forEach {
            if(!it.isDisposed) {
                it.dispose()
            }
        }
        mDisposables.clear()
    }

    /**
     * Answers through callback whether the work must be unlocked before use; while a download is
     * running it returns without calling callback at all.
     */
    fun checkIsNeedUnLock(callback: (Boolean) -> Unit?) {
        if(mDownloadState == DOWNLOAD_STATE_ING) {
            return
        }
        Observable.create<Boolean> {
            // The file check runs on the IO thread; its result is delivered on the main thread.
            it.onNext(File(getSrcDataPath()).exists())
            it.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribe(object : ObserverImp<Boolean>() {

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    mDisposables.add(d)
                }

                // With no local file, unlock is needed only when the user is not subscribed, the
                // unlock flag holds and the viewer is not the author; a V2 value of 0 forces the
                // flag to true, so for example a non-subscriber viewing someone else's work then
                // gets true.
                override fun onNext(t: Boolean) {
                    super.onNext(t)
                    if(t) {
                        //本地文件已存在，可操作
                        callback.invoke(false)
                    }else {
                        //本地文件不存在，进入网络流程
                        //对应上次用户进行了解锁
                        val unLockV2 = SPConfig.IS_NEED_UNLOCK_WORK_V2.value == 0
                        val unLock = if(unLockV2) {
                            true
                        }else {
                            SPConfig.IS_NEED_UNLOCK_WORK.value
                        }
                        val isNeedUnLock = !AdConfig.IS_SUBSCRIBE.value
                                && unLock
                                && getUserUid() != getWorkUid()
                        callback.invoke(isNeedUnLock)
                    }
                }

                // Any failure in the check is answered with true, so the caller asks for an unlock
                // rather than letting the user through.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    callback.invoke(true)
                }
            })
    }

    /**
     * Does nothing when the data is already parsed or being fetched, or before the details have
     * loaded.
     */
    fun checkAndDownloadData() {
        if(mDownloadState == DOWNLOAD_STATE_COMPLETE
            || mDownloadState == DOWNLOAD_STATE_ING) {
            return
        }
        if(mWorkDetailsBean == null) {
            return
        }
        // The state is set before any async work so repeated calls during the download are
        // ignored.
        mDownloadState = DOWNLOAD_STATE_ING
        mWorkDetailsBean?.apply {
            // The changed flag passed back by fixSource is not used; the download step runs
            // whenever fixSource emits.
            fixSource(pid, imageId) {
                downloadDataFile()
            }
        }
    }

    /**
     * Fetches the paper first, because its path must be handed on with the parsed data; a paper
     * failure stops the chain with state ERR.
     */
    private fun downloadDataFile() {
        val bean = mWorkDetailsBean ?: return
        downloadPaper(mContext) { isSuc, paperPath ->
            if(isSuc) {
                downloadDataFile(bean.imageId, paperPath)
            }else {
                mDownloadState = DOWNLOAD_STATE_ERR
                mListener.onVideoCreateDrawDataResult(false, null, paperPath)
            }
        }
    }

    /**
     * Calls end with true and a null path when the topic has no paper; otherwise it reuses a file
     * already at the local paper path, or downloads to it and reports that save path.
     */
    private fun downloadPaper(context: Context, end: (Boolean, String?) -> Unit?) {
        val paper = mWorkDetailsBean?.topic?.paper ?: false
        if(paper) {
            val paperLocationPath = getPaperOutPath()!!
            val paperFile = File(paperLocationPath)
            if(paperFile.exists()) {
                end.invoke(true, paperLocationPath)
            }else {
                mListener.onShowLoading()
                Downloader.with(context)
                    .url(NetConfig.getPaperUrl(mWorkDetailsBean!!.topic!!.tid))
                    .isAlone()
                    .reload()
                    .outPath(paperLocationPath)
                    .addSubscriber(object :DownloadListenerImp() {
                        override fun onDownloadComplete(
                            url: String?,
                            savePath: String?,
                            flag: Any?
                        ) {
                            super.onDownloadComplete(url, savePath, flag)
                            end.invoke(true, savePath)
                        }

                        override fun onDownloadErr(
                            url: String?,
                            savePath: String?,
                            err: Throwable?,
                            flag: Any?
                        ) {
                            super.onDownloadErr(url, savePath, err, flag)
                            end.invoke(false, savePath)
                        }
                    }).push()
            }
        }else {
            end.invoke(true, null)
        }
    }

    /**
     * Compares the imageId cached for this pid with the current one; when they differ the local
     * data file is deleted so it is downloaded again, and the cache is then updated to the new
     * imageId.
     */
    private fun fixSource(pid: String, imageId: String, end:(Boolean?) -> Unit?) {
        object : RxJavaCreate<Boolean>() {
            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                super.subscribe(emitter)
                var isChange = PidImageIdCache.isChange(pid, imageId)
                if(isChange) {
                    //图片底图id变化，PID缓存的图片ID不等于当前最新图片ID
                    //清除旧底图，重新下载
                    val file = File(getSrcDataPath())
                    file.delete()
                }

                PidImageIdCache.upImageId(pid, imageId)
                emitter.onNext(isChange)
                emitter.onComplete()
            }

            override fun onNext(result: Boolean) {
                super.onNext(result)
                end.invoke(result)
            }

            /**
             * An error is only logged and end is not called.
             */
            override fun onError(e: Throwable?) {
                super.onError(e)
                LogUtils.err("fixSource", e?.message)
            }

            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                mDisposables.add(d)
            }
        }
    }

    /**
     * Reads the data file into a bean on a new thread, converts its drawData with
     * GameUtil.fixDrawData, then clears the original list so only the converted copy is kept.
     */
    @SuppressLint("CheckResult")
    private fun createDrawData(dataPath: String, paperPath: String?) {
        Observable.create<ParseDrawData> {
            val bean = ReadGameDataUtil.readFileByteDataToBean(dataPath)
            if(bean != null) {
                val fixDrawData = GameUtil.fixDrawData(bean.drawData!!)
                //完成数据迁移
                bean.drawData!!.clear()
                it.onNext(ParseDrawData(fixDrawData))
            }else {
                // A file that cannot be read into a bean ends as an error, which sets state ERR on
                // the main thread.
                it.onError(Throwable("draw is null"))
            }
            it.onComplete()
        }.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribe(object :ObserverImp<ParseDrawData>(){
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    mDisposables.add(d)
                }

                // Parsing counts as done whatever the version, but the result flag is true only
                // for drawData version 1 or lower; a version 2 file passes its data with result
                // false.
                override fun onNext(t: ParseDrawData) {
                    super.onNext(t)
                    val createBitmap = t!!.drawData!!.version <= 1
                    mDownloadState = DOWNLOAD_STATE_COMPLETE
                    mListener.onVideoCreateDrawDataResult(createBitmap, t, paperPath)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    mDownloadState = DOWNLOAD_STATE_ERR
                    mListener.onVideoCreateDrawDataResult(false, null, paperPath)
                }
            })
    }

    /**
     * On success liked takes the requested value and likeCount the count returned by the server;
     * on failure liked is set to the opposite of the request and the count is left unchanged. The
     * listener is told in both cases, but only once details are loaded.
     */
    fun postLikeState(isLike: Boolean) {
        NetControl.postLikeState(isLike, mPid, { b, i, s ->
            mWorkDetailsBean?.apply {
                var curIsLike = if(b) {
                    isLike
                }else {
                    !isLike
                }
                liked = curIsLike
                if(b) {
                    likeCount = i
                }
                mListener.onClickLikeChange(liked, likeCount)
            }
        }, null,
        {
            mDisposables.add(it)
        })
    }

    fun postCollectState(isCollect: Boolean) {
        // Like postLikeState, but a successful change also posts MSG_COLLECT_CHANGE on the RxBus
        // before the local star state is updated.
        NetControl.postCollectState(isCollect, mPid, { b, i, s ->
            if(b) {
                RxBus.RxBusHelper.create().post(RxBusEvent(EventConstant.MSG_COLLECT_CHANGE, Any()))
            }
            mWorkDetailsBean?.apply {
                var curIsStar = if(b) {
                    isCollect
                }else {
                    !isCollect
                }
                starred = curIsStar
                if(b) {
                    starCount = i
                }
                mListener.onClickCollectChange(starred, starCount)
            }
        }, null,
            {
                mDisposables.add(it)
            })
    }

    override fun onReportWork() {
        super.onReportWork()
        // Needs loaded details, since the report is keyed by both pid and imageId.
        Report.work(mContext, mPid, mWorkDetailsBean!!.imageId)
    }

    override fun onUnblock() {
        super.onUnblock()
        // Stops unless the listener confirms a logged-in user.
        if(!mListener.onCheckLogin()) {
            return
        }
        // The confirmation tip shows the author's name; only after it is confirmed is the block
        // state posted as true for the author's uid, with a completion dialog on success.
        Tip.showUnBlock(mContext, mWorkDetailsBean!!.name) {
            NetControl.postBlockState(true, mWorkDetailsBean!!.uid,
                { b, i, s ->
                    if(b) {
                        CompleteDialog.open(mContext, true, R.string.cc_finish_block)
                    }
                },
                null,
                {
                    mDisposables.add(it)
                })
        }
    }

    override fun onDeleteWork() {
        super.onDeleteWork()
        showDeleteWarnDialog()
    }

    /**
     * The dialog has no close button, so the user leaves it with either Delete on top or Cancel at
     * the bottom.
     */
    private fun showDeleteWarnDialog() {
        DefaultTipDialog.open(mContext, object :DefaultTipDialog.OnDefaultTipDialogListener {
            override val icon: Int get() {
                return R.drawable.img_delete_warning
            }

            override val title: String? get() {
                return mContext.getString(R.string.cc_delete_work)
            }

            override val content: String? get() {
                return mContext.getString(R.string.cc_delete_net_work_tip)
            }

            override fun hasClose(): Boolean {
                return false
            }

            override val topButtonContent: String? get() {
                return mContext.getString(R.string.cc_delete)
            }

            override fun onClickTopButton() {
                showWaitingDialog()
                reallyDelete()
            }

            override val bottomButtonContent: String? get() {
                return mContext.getString(R.string.cc_cancel)
            }

        })
    }

    /**
     * The three string ids are shown in turn for deleting, deleted and delete failed; when the
     * dialog is dismissed its result is passed to onDeleteResult.
     */
    private fun showWaitingDialog() {
        mOnCompleteControl = CompleteDialog.open(mContext, true,
            intArrayOf(R.string.cc_delete_ing, R.string.cc_deleted, R.string.cc_delete_fail),
            true, object :CompleteDialog.OnCompleteDialogListener {
                override fun onDismiss(result: Boolean) {
                    mListener.onDeleteResult(result)
                }
            })
    }

    private fun reallyDelete() {
        // A successful delete posts MSG_POST_UP on the RxBus, then ends the waiting dialog as
        // complete; otherwise it ends as failed.
        NetControl.deleteWork(mPid,
        object :Function3<Boolean, String?, String?, Unit> {
            override fun invoke(b: Boolean, p2: String?, p3: String?) {
                if(b) {
                    RxBus.RxBusHelper.create().post(RxBusEvent(EventConstant.MSG_POST_UP, Any()))
                }
                if(b) {
                    mOnCompleteControl?.finishComplete()
                }else {
                    mOnCompleteControl?.finishFail()
                }
            }

        },
            null,
            {
                mDisposables.add(it)
            })
    }

    fun videoPlayEnd() {
        if(isAddWatchStatistics) {
            isAddWatchStatistics = false
            SPConfig.addWatchWorkNumber()
        }
    }

    /**
     * The file name joins pid and imageId, so pid "12" with imageId "ab" gives the key "12-ab",
     * and a new imageId gives a new file.
     */
    fun getSrcDataPath(): String {
        return GameUtil.getLocationDataPath("${mPid}-${mWorkDetailsBean!!.imageId}")
    }

    /**
     * Returns null when the topic or its tid is missing or empty.
     */
    private fun getPaperOutPath(): String? {
        val tid = mWorkDetailsBean?.topic?.tid
        if(!TextUtils.isEmpty(tid)) {
            return EWPathUtil.getPlayPaperPath(tid)
        }
        return null
    }

    /**
     * The imageId argument is only used for the download URL; the local path still comes from
     * getSrcDataPath, and an existing file is parsed without any network call.
     */
    private fun downloadDataFile(imageId: String, paperLocationPath: String?) {
        val file = File(getSrcDataPath())
        if(file.exists()) {
            createDrawData(getSrcDataPath(), paperLocationPath)
        }else {
            mListener.onShowLoading()
            // Queued at high priority and first in line, replacing any earlier download of the
            // same URL.
            Downloader.with(mContext)
                .url(NetConfig.getSourceUrl(imageId))
                .outPath(getSrcDataPath())
                .isAlone()
                .reload()
                .level(DownloadBean.LEVEL.HIGH)
                .first(true)
                .addSubscriber(object : DownloadListenerImp() {
                    override fun onDownloadComplete(url: String?, savePath: String?, flag: Any?) {
                        super.onDownloadComplete(url, savePath, flag)
                        createDrawData(getSrcDataPath(), paperLocationPath)
                    }

                    // A failed download reports false with the paper path and sets ERR, so a later
                    // checkAndDownloadData can try again.
                    override fun onDownloadErr(url: String?, savePath: String?, err: Throwable?, flag: Any?) {
                        super.onDownloadErr(url, savePath, err, flag)
                        mListener.onVideoCreateDrawDataResult(false, null, paperLocationPath)
                        mDownloadState = DOWNLOAD_STATE_ERR
                    }

                }).push()
        }
    }

    /**
     * Returns an empty string when details or the author uid are missing, which is compared
     * against the current user's uid in checkIsNeedUnLock.
     */
    fun getWorkUid(): String {
        return mWorkDetailsBean?.uid?: ""
    }

}
