/*
 * Loads one drawing work, keeps a timed backup of it while it is edited, and saves it back on
 * request. bindInfo must be called first: it sets the tid, main key and paper flag, then
 * downloadPaper fetches or reuses the paper image, and createDrawData reads the stored draw data
 * and hands it to the view. Only after that load succeeds does the 60-second backup timer start.
 * On each tick where the view reports a change, autoBackup writes a copy under a separate
 * per-presenter backup key. passiveSaveData stops that timer, writes under the main key, and then
 * removes the backup record.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import androidx.annotation.WorkerThread
import com.zaldelia.download.handler.Downloader
import com.zaldelia.download.imp.DownloadListenerImp
import com.zaldelia.ixtafen.custom.canvas.config.NetConfig
import com.zaldelia.ixtafen.custom.canvas.config.ResConstant
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.database.dao.WorkInfoSQLHelper
import com.zaldelia.ixtafen.custom.canvas.database.model.WorkInfoBean
import com.zaldelia.ixtafen.custom.canvas.game.model.DrawData
import com.zaldelia.ixtafen.custom.canvas.game.model.ParseDrawData
import com.zaldelia.ixtafen.custom.canvas.imp.ObserverImp
import com.zaldelia.ixtafen.custom.canvas.util.EWPathUtil
import com.zaldelia.ixtafen.custom.canvas.util.GameUtil
import com.zaldelia.ixtafen.custom.canvas.util.ReadGameDataUtil
import com.zaldelia.ixtafen.custom.canvas.util.WriteGameDataUtil
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.rxlife.mvp.presenter.RxPresenter
import com.zaldelia.utils.BitmapUtil
import com.zaldelia.utils.LogUtils
import com.zaldelia.utils.ThumbnailUtil
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.concurrent.TimeUnit

class CanvasPresenter : RxPresenter<CanvasViewExtend>(), CanvasPresenterExtend {
    override fun attachModelView(view: CanvasViewExtend) = super<RxPresenter>.attachModelView(view)
    override fun detachView() = super<RxPresenter>.detachView()

    private var mTid: String? = null
    /**
     * Set only in bindInfo; reading it or workKey before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mMainKey: String
    /**
     * Generated once per presenter, so every backup during this session overwrites the same backup
     * record instead of touching the main work.
     */
    private val mBackupKey = GameUtil.getUUID()

    private var mBackupDisposable: Disposable? = null
    /**
     * Serializes the body of overlapping backup runs so two of them never write the backup files
     * at the same time.
     */
    private val SAVE_LOCK = Any()
    /**
     * Decides whether a paper image is downloaded, paused on destroy, and flagged on newly created
     * work records.
     */
    private var hasPaper = false

    val workKey
        get() = mMainKey

    @SuppressLint("CheckResult")
    private fun autoBackup() {
        val parseDrawData = view?.getDrawData() ?: return
        // Nothing to back up when the view is gone or the drawing is empty.
        if (parseDrawData.dataSize == 0) return
        // The write works on this snapshot, which is cleared after writing, so the view's live
        // data is left untouched.
        val backupDrawData = parseDrawData.copy()
        val layerBitmaps: List<Bitmap>? = view?.getLayerBitmaps()
        val lastEffectBitmap: Bitmap? = view?.getLastEffect()
        var observable = Observable.create<Boolean> {
            synchronized(SAVE_LOCK) {
                // 主要用于更新其他信息
                val workInfoMain = WorkInfoSQLHelper.getInstance().getWork(mMainKey)
                val workInfoBean = WorkInfoSQLHelper.getInstance().getWork(mBackupKey)
                // The first backup has no record yet and gets a fresh data path, and later backups
                // reuse the stored one.
                val dataPath = workInfoBean?.dataPath ?: GameUtil.getNewDataPath()
                val workBean = upWorkInfoBean(
                    workInfoBean, mBackupKey,
                    workInfoMain?.pId, dataPath
                )
                // Data goes to a sibling file first, e.g. "a.dat" becomes "a.dat-vn", and replaces
                // the real file only when the write succeeds, so a failed write leaves the
                // previous backup intact.
                val tempPath = "$dataPath-vn"
                val saveDataResult =
                    WriteGameDataUtil.writeGameByteDataToFile(backupDrawData, tempPath, true)
                backupDrawData.clear()
                // Layer bitmaps are written whether or not the data write succeeded.
                if (layerBitmaps != null) {
                    GameUtil.writeBitmapByteToFile(
                        layerBitmaps,
                        GameUtil.getDataBitmapPath(mBackupKey),
                        true
                    )
                }
                if (saveDataResult) {
                    val file = File(dataPath)
                    file.delete()
                    File(tempPath).renameTo(file)
                }
                // A new preview file is written before the old one is deleted, so the record never
                // points at a missing preview while this runs.
                if (lastEffectBitmap != null) {
                    val newPreImg = GameUtil.getNewPreImagePath()
                    //生成简略图保存路径
                    val thumbnailBitmap =
                        GameUtil.getPlayBitmap(lastEffectBitmap, 650)
                    ThumbnailUtil.conversionFile(
                        thumbnailBitmap, Bitmap.CompressFormat.WEBP,
                        80, newPreImg
                    )
                    BitmapUtil.recycle(thumbnailBitmap)
                    if (!TextUtils.isEmpty(workBean.preImagePath)) {
                        File(workBean.preImagePath).delete()
                    }
                    workBean.preImagePath = newPreImg
                }
                // The record is stored even when the data write returned false, with only its
                // timestamps, colours and preview updated.
                WorkInfoSQLHelper.getInstance().insertOrUpWork(workBean)
                it.onNext(saveDataResult)
            }
            it.onComplete()
        }
        // Lifecycle binding is applied only while a view is attached.
        if (view != null) {
            observable = observable.compose(view?.bindLifecycle())
        }
        // Every emission, true or false, stores the backup key as the last-err sketch key.
        observable.compose(RxHelper.transformer())
            .subscribe { SPConfig.GET_LAST_ERR_SKETCH_KEY.value = mBackupKey }
    }


    @SuppressLint("CheckResult")
    private fun createDrawData(filePath: String?) {
        Observable.create<ParseDrawData> {
            val workInfoBean = WorkInfoSQLHelper.getInstance().getWork(mMainKey)
            val dataPath = workInfoBean?.dataPath
            // With no record for the main key a new path is read; a null read result falls through
            // to the blank-canvas branch.
            val readDataPath = dataPath ?: GameUtil.getNewDataPath()
            val datData = ReadGameDataUtil.readFileByteDataToBean(readDataPath)
            val paperBitmap = if (!TextUtils.isEmpty(filePath))
                BitmapFactory.decodeFile(filePath)
            else null
            // A blank DrawData sized by ResConstant's canvas constants is emitted, still carrying
            // any paper bitmap.
            if (datData == null) {
                it.onNext(ParseDrawData(DrawData(canvasWidth = ResConstant.CANVAS_WIDTH, canvasHeight = ResConstant.CANVAS_HEIGHT), paperBitmap, null))
            } else {
                datData.paperBitmap = paperBitmap
                // Only the first saved layer bitmap is used, as the last effect image.
                val picList = GameUtil.readBitmaps(GameUtil.getDataBitmapPath(mMainKey))
                if (picList.isNotEmpty()) {
                    datData.lastEffectBitmap = picList[0]
                }
                it.onNext(datData)
            }
            it.onComplete()
        }.compose(view?.bindLifecycle()).compose(RxHelper.transformer())
            .subscribe({
                view?.onCreateDrawDataSuccess(it)
                // The backup timer starts only after data has reached the view, so backups never
                // run against an unloaded canvas.
                startBackupTimer()
            })
    }

    private val paperUrl
        get() = mTid?.let { NetConfig.getPaperUrl(it) } ?: ""

    /**
     * Reports through end whether a usable paper state exists and where the image file is; end
     * gets null as the path when there is no paper.
     */
    private fun downloadPaper(context: Context, end: (bo: Boolean, filePath: String?) -> Unit) {
        if (hasPaper) {
            val filePath = EWPathUtil.getPlayPaperPath(mTid)
            // A previously downloaded file is reused without showing loading.
            if (File(filePath).exists()) {
                end(true, filePath)
                return
            }
            view?.onShowLoading()
            Downloader.with(context)
                .url(paperUrl)
                .isAlone()
                .reload()
                .outPath(filePath)
                .addSubscriber(object : DownloadListenerImp() {
                    override fun onDownloadComplete(url: String?, localPath: String?, tag: Any?) {
                        super.onDownloadComplete(url, localPath, tag)
                        end(true, localPath)
                    }

                    override fun onDownloadErr(
                        url: String?,
                        localPath: String?,
                        err: Throwable?,
                        tag: Any?
                    ) {
                        super.onDownloadErr(url, localPath, err, tag)
                        // Failure is passed on as false, which makes initDrawEvm report
                        // onInitDrawEnvironmentFail.
                        end(false, localPath)
                        LogUtils.err("url", url, err?.message)
                    }
                }).push()
        } else {
            // Without paper there is nothing to fetch, so loading proceeds with no paper bitmap.
            end(true, null)
        }
    }


    private fun initDrawEvm(context: Context) {
        downloadPaper(context) { bo, filePath ->
            if (bo) {
                createDrawData(filePath)
            } else {
                view?.onInitDrawEnvironmentFail()
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun savePlayData(dataSaveCallback: (bo: Boolean) -> Unit) {
        val parseDrawData = view?.getDrawData()
        // Empty or missing data counts as a failed save, so callers such as passiveSaveData keep
        // the backup.
        if (parseDrawData == null || parseDrawData.dataSize == 0) {
            dataSaveCallback(false)
            return
        }
        // The copy is taken on the calling thread, because the view keeps drawing into its own
        // data while the write runs on another thread.
        val saveDrawData = parseDrawData.copy()
        Observable.create<Boolean> {
            val workInfoBean = WorkInfoSQLHelper.getInstance().getWork(mMainKey)
            val dataPath = workInfoBean?.dataPath
            val readDataPath = dataPath ?: GameUtil.getNewDataPath()
            // An existing record keeps its own pId, while a missing one gets a new record with a
            // null pId.
            val workBean = upWorkInfoBean(workInfoBean, mMainKey, workInfoBean?.pId, readDataPath)
            val tempPath = "$readDataPath-vn"
            val saveDataResult =
                WriteGameDataUtil.writeGameByteDataToFile(saveDrawData, tempPath, true)
            // Layer bitmaps and, further down, the last effect are read from the view inside the
            // observable rather than before it.
            val layerBitmaps: List<Bitmap>? = view?.getLayerBitmaps()
            if (layerBitmaps != null) {
                GameUtil.writeBitmapByteToFile(layerBitmaps, GameUtil.getDataBitmapPath(mMainKey), true)
            }
            // Same temp-file swap as in autoBackup: the old data file is replaced only after a
            // successful write.
            if (saveDataResult) {
                val file = File(readDataPath)
                file.delete()
                File(tempPath).renameTo(file)
            }
            val lastEffectBitmap: Bitmap? = view?.getLastEffect()
            if (lastEffectBitmap != null) {
                val newPreImg = GameUtil.getNewPreImagePath()
                //生成简略图保存路径
                val thumbnailBitmap =
                    GameUtil.getPlayBitmap(lastEffectBitmap, 650)
                ThumbnailUtil.conversionFile(
                    thumbnailBitmap, Bitmap.CompressFormat.WEBP,
                    80, newPreImg
                )
                BitmapUtil.recycle(thumbnailBitmap)
                if (!TextUtils.isEmpty(workBean.preImagePath)) {
                    File(workBean.preImagePath).delete()
                }
                workBean.preImagePath = newPreImg
            }
            // The main record is upserted even when the data write failed, and the callback still
            // receives that failure as false.
            WorkInfoSQLHelper.getInstance().insertOrUpWork(workBean)
            it.onNext(saveDataResult)
            it.onComplete()
        }.compose(view?.bindLifecycle()).compose(RxHelper.transformer())
            .subscribe(object : ObserverImp<Boolean>() {
                override fun onError(e: Throwable) {
                    // Any exception thrown while saving turns into a false callback instead of a
                    // crash.
                    super.onError(e)
                    dataSaveCallback(false)
                }

                override fun onNext(value: Boolean) {
                    super.onNext(value)
                    dataSaveCallback(value)
                }
            })
    }


    @SuppressLint("CheckResult")
    private fun startBackupTimer() {
        // Returns early when a timer is already running, so repeated resume calls start no second
        // timer.
        if (mBackupDisposable != null && !mBackupDisposable!!.isDisposed) return
        // First tick comes 60 seconds after start, then one tick every 60 seconds.
        val observable = Observable.interval(60, 60, TimeUnit.SECONDS)
        if (view != null) {
            observable.compose(view?.bindLifecycle())
        }
        mBackupDisposable = observable
            .compose(RxHelper.transformer())
            .subscribe {
                // Backups run only on ticks where the view reports unsaved drawing changes.
                if (view?.isDrawChange == true) {
                    autoBackup()
                }
            }
    }

    @WorkerThread
    private fun upWorkInfoBean(
        workBean0: WorkInfoBean?,
        key: String,
        pid: String?,
        dataPath: String
    ): WorkInfoBean {
        // paper, tid, workKey and createAt are set only when a new record is created, and an
        // existing record keeps its original values.
        val workBean = workBean0 ?: WorkInfoBean().apply {
            paper = hasPaper
            tid = mTid
            workKey = key
            createAt = System.currentTimeMillis()
        }
        workBean.dataPath = dataPath
        workBean.pId = pid
        workBean.work_type = 0
        // If the view has detached, the stored single-colour flag is kept unchanged.
        workBean.isSingleColor = view?.isSingleColor() ?: workBean.isSingleColor
        workBean.upAt = System.currentTimeMillis()
        // Colours are overwritten even with null when no view is attached.
        workBean.colors = view?.getColorList()
        return workBean
    }

    fun bindInfo(context: Context, key: String?, tid: String?, paper: Boolean) {
        mTid = tid
        // A null key starts a new work under a fresh UUID rather than opening an existing one.
        mMainKey = key ?: GameUtil.getUUID()
        hasPaper = paper
        initDrawEvm(context)
    }

    fun deleteBackup(callback: (bo: Boolean) -> Unit) {
        // Emits no item and only completes; a missing backup record still counts as success.
        val observable = Observable.create<Boolean> {
            val workBean = WorkInfoSQLHelper.getInstance().getWork(mBackupKey)
            if (workBean != null) {
                WorkInfoSQLHelper.getInstance().delete(mBackupKey)
                // The record is deleted before its data, preview and layer-bitmap files.
                File(workBean.dataPath).delete()
                File(workBean.preImagePath).delete()
                File(GameUtil.getDataBitmapPath(mBackupKey)).delete()
            }
            it.onComplete()
        }
        if (view != null) {
            observable.compose(view!!.bindLifecycle())
        }
        observable.compose(RxHelper.transformer())
            .subscribe(
                object : ObserverImp<Boolean>() {
                    override fun onComplete() {
                        super.onComplete()
                        // The callback fires with true on completion and with false on error.
                        callback(true)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        callback(false)
                    }
                }
            )
    }

    fun destroy(context: Context) {
        if (hasPaper) {
            // Pauses the paper download started for the same URL, if any.
            Downloader.with(context)
                .url(paperUrl)
                .pause()
        }
        if (mBackupDisposable != null && !mBackupDisposable!!.isDisposed) {
            mBackupDisposable?.dispose()
        }
    }

    fun goShared(showWaiting: (bo: Boolean, mainKey: String?) -> Unit, callback: (Boolean) -> Unit) {
        val parseDrawData = view?.getDrawData()
        if (parseDrawData == null || parseDrawData.dataSize == 0) {
            // The waiting UI is told not to show, and the share fails at once when there is
            // nothing drawn.
            showWaiting(false, mMainKey)
            callback(false)
            return
        }
        showWaiting(true, mMainKey)
        passiveSaveData(callback)
    }

    fun passiveSaveData(callback: (bo: Boolean) -> Unit) {
        // The timer is stopped so no backup runs during the main save, and it stays stopped until
        // resume restarts it.
        if (mBackupDisposable != null && !mBackupDisposable!!.isDisposed) {
            mBackupDisposable?.dispose()
        }
        savePlayData { savePlayBo ->
            if (savePlayBo) {
                // The backup record and the last-err sketch key are removed only after a
                // successful main save.
                deleteBackup {
                    SPConfig.GET_LAST_ERR_SKETCH_KEY.value = ""
                    // Reports true regardless of whether deleting the backup succeeded.
                    callback(true)
                }
            } else {
                callback(savePlayBo)
            }
        }
    }

    fun pause() {
        // Stops periodic backups while paused, and resume restarts them through startBackupTimer.
        if (mBackupDisposable != null && !mBackupDisposable!!.isDisposed) {
            mBackupDisposable?.dispose()
        }
    }

    fun resume() {
        startBackupTimer()
    }

}
