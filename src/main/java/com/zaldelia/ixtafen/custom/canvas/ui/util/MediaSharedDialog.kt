/*
 * Shows a bottom sheet that turns a drawing into an MP4 video or a PNG snapshot, then either saves
 * it to the device or hands it to a share target, as chosen by sharedType. show() sets the texts
 * and icon, empties the internal share folders, checks video support and plays the enter
 * animation. A tap on the video or image button sets isCreating, shows the ring progress and
 * starts a background job. Every success or failure ends in onSaveToResult, which hides the
 * progress, shares or saves the file and usually dismisses. Dismissing plays the exit animation
 * and then destroy() disposes every subscription kept in mDisposable.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.util

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Path
import android.graphics.RectF
import android.media.MediaCodecList
import android.os.Environment
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.config.AppConfig
import com.zaldelia.ixtafen.custom.canvas.game.model.DrawData
import com.zaldelia.ixtafen.custom.canvas.imp.ObserverImp
import com.zaldelia.ixtafen.custom.canvas.interpolator.AnimationConstant
import com.zaldelia.ixtafen.custom.canvas.interpolator.springInterpolator
import com.zaldelia.ixtafen.custom.canvas.media.MakeVideo
import com.zaldelia.ixtafen.custom.canvas.media.OnCreateVideoListener
import com.zaldelia.ixtafen.custom.canvas.ui.view.PathProgressBar
import com.zaldelia.ixtafen.custom.canvas.util.DrawSketchOneBitmap
import com.zaldelia.ixtafen.custom.canvas.util.EWPathUtil
import com.zaldelia.ixtafen.custom.canvas.util.GameUtil
import com.zaldelia.ixtafen.custom.canvas.util.GlideAppUtil
import com.zaldelia.ixtafen.custom.canvas.util.ReadGameDataUtil
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.ixtafen.custom.canvas.util.animationRunning
import com.zaldelia.ixtafen.custom.canvas.util.saveSnapshotShareImg
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.utils.FileUtils
import com.zaldelia.utils.LogUtils
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.ShareUtil
import com.zaldelia.utils.SystemResSaveUtil
import com.zaldelia.utils.imp.AnimationListenerImp
import com.zaldelia.utils.imp.AnimatorImp
import com.zaldelia.utils.rxjava.RxJavaCreate

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.Disposable

import java.io.File

/**
 * drawData may be null, and is then read from dataPath on first use and kept in the field.
 * paperPath is derived from tid, and workKey is only needed for the local image path.
 */
class MediaSharedDialog(
    context: Context, private var drawData:DrawData?, private val isRecycler: Boolean, drawWater:Boolean, private val userName:String?,private val sharedType:MediaSharedType, private val isNetRes:Boolean,private val workKey:String?, tid:String?,private val preImagePath:String,private val dataPath:String) : BaseDialog(context, R.layout.dialog_media_shared) {
    /**
     * Every subscription started here is added to this list, so that destroy() can dispose all of
     * them when the dialog closes.
     */
    private val mDisposable by lazy {
        ArrayList<Disposable>()
    }
    /**
     * Set when a video or image job starts and cleared only in onSaveToResult. While it is true,
     * the back key is consumed, dismiss() does nothing and both buttons ignore taps.
     */
    private var isCreating = false
    /**
     * Created on the first video request and reused on later taps, so a second video skips
     * reloading the data.
     */
    private var mMakeVideo:MakeVideo? = null
    private var paperPath = if (tid != null) {
        EWPathUtil.getPlayPaperPath(tid)
    } else {
        null
    }
    private val isDrawWater = drawWater
    /**
     * Lazy, because the view can only be found once the dialog's layout has been set.
     */
    private val mProgressView by lazy {
        findViewById<PathProgressBar>(R.id.path_progress)
    }

    /**
     * 是否支持打包mp4文件
     */
    private fun checkSupport(onSupportEncode: (Boolean) -> Unit){
        // The result is cached for one hour (60*60*1000 = 3,600,000 ms). A second call within that
        // time reuses ShareSelect.isSupport and starts no new job.
        if(System.currentTimeMillis() - ShareSelect.check_support_time < 60*60*1000L){
            onSupportEncode(ShareSelect.isSupport)
            return
        }

        // The timestamp is written before the check runs, so the one-hour window starts at the
        // request, not at the result.
        ShareSelect.check_support_time = System.currentTimeMillis()

        object : RxJavaCreate<Boolean>(){
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                mDisposable.add(d)
            }

            // The job emits true after calling getCodecCount. The count itself is not used.
            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                super.subscribe(emitter)
                MediaCodecList.getCodecCount()

                emitter.onNext(true)
            }

            override fun onNext(t: Boolean) {
                super.onNext(t)
                ShareSelect.isSupport = true
                onSupportEncode(t)
            }
        }
    }


    /**
     * 清除缓存文件
     */
    private fun deleteCacheFile(){
        object : RxJavaCreate<Boolean>(){
            override fun onSubscribe(disposable: Disposable) {
                super.onSubscribe(disposable)
                mDisposable.add(disposable)
            }
            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                super.subscribe(emitter)
                // Only files are deleted and directories are left in place. Because show() calls
                // this every time, a file shared through the internal folders lasts until the
                // dialog is next shown.
                FileUtils.recursiveFile(EWPathUtil.getInsideShareVideoPath()){
                    if(it.isFile){
                        it.delete()
                    }
                }
                FileUtils.recursiveFile(EWPathUtil.getInsideShareImagePath()){
                    if(it.isFile){
                        it.delete()
                    }
                }
                emitter.onComplete()
            }
        }
    }


    /**
     * Runs only from dismiss(), after the exit animation ends.
     */
    private fun destroy(){

        mDisposable.forEach {
            if (!it.isDisposed) {
                it.dispose()
            }
        }

        mMakeVideo?.destroy()

        // drawData is cleared only when isRecycler is true. Otherwise the object is left as it was
        // for whoever passed it in.
        if(isRecycler){
            drawData?.clear()
        }
    }

    /**
     * Builds the encoder around the preview image and drawing data. Its callbacks drive the ring
     * progress and route the end or error of encoding into onSaveToResult.
     */
    private fun initMakeVideo(prePath:String,data:DrawData){
        mMakeVideo = MakeVideo(isDrawWater,mContext, userName,prePath, data, paperPath, object : OnCreateVideoListener{
            override fun getOutPath(): String {
                    // Saving locally and TikTok write to the public Movies folder. Other targets
                    // use the internal share folder, which is emptied the next time the dialog is
                    // shown. Each call of getOutPath creates a new UUID name.
                    val path = if (sharedType ==MediaSharedType.LOCATION||sharedType ==MediaSharedType.TIKTOK){
                        "${EWPathUtil.getExternalPath(Environment.DIRECTORY_MOVIES)}${File.separator}${GameUtil.getUUID()}.mp4"
                    }else{
                        "${EWPathUtil.getInsideShareVideoPath()}${File.separator}${GameUtil.getUUID()}.mp4"
                    }
                    return path
            }

            override fun onProgressChange(progress: Float) {
                super.onProgressChange(progress)
                mProgressView.setProgress(progress)
            }

            override fun onEncodeStart() {
                super.onEncodeStart()
            }

            override fun onEncodeEnd(outPath: String) {
                super.onEncodeEnd(outPath)

                onSaveToResult(true,outPath)

            }

            override fun onEncodeError(throwable: Throwable) {
                super.onEncodeError(throwable)
                onSaveToResult(false,null)
                LogUtils.err("create video onProgressChange",throwable.message)
            }
        })
    }

    /**
     * Prepares the inputs off the listener and then starts encoding. A network preview is first
     * turned into a local file of at most 640x640, and missing drawing data is read from dataPath.
     */
    private fun makeVideo(dataPath: String){

        // Reassigned inside the create block before onNext is emitted, so onNext sees the local
        // path for network previews.
        var prePath = preImagePath

        Observable.create<SharedDataBean> { emitter ->

            if (isNetRes) {
               val locationPath = GlideAppUtil.getLocationPath(mContext,preImagePath, 640, 640)
                // If the preview cannot be fetched, a false bean is emitted instead of an error,
                // and onNext reports failure.
                if (locationPath == null) {
                    emitter.onNext(SharedDataBean(false,null))
                    emitter.onComplete()
                    return@create
                }
                prePath = locationPath
            }

            // If the read returns null, the !! throws inside create. That reaches onError, which
            // reports failure and logs the message.
            if (drawData == null) {
                val data = ReadGameDataUtil.readFileByteDataToBean(dataPath)
                drawData = GameUtil.fixDrawData(data!!.drawData!!)
            }
            emitter.onNext(SharedDataBean(true,drawData!!))
            emitter.onComplete()
        }
            .compose(RxHelper.transformer())

            .safeSubscribe(object : ObserverImp<SharedDataBean>() {
                override fun onSubscribe(disposable: Disposable) {
                    super.onSubscribe(disposable)
                    mDisposable.add(disposable)
                }

               // A true bean always carries data, so t.data!! holds on this branch.
               override fun onNext(t: SharedDataBean) {
                    super.onNext(t)
                   if (t.result) {
                       initMakeVideo(prePath, t.data!!)
                       mMakeVideo!!.start()
                   }else{
                       onSaveToResult(false,null)
                   }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    onSaveToResult(false,null)
                    LogUtils.err("create video",e.message)
                }
            })
    }

    /**
     * result says whether the job succeeded. path decides the branch: a .png ending means an
     * image, anything else a video. imageAnimation is false when the image job already showed real
     * progress.
     */
    private fun onSaveToResult(result:Boolean,path:String?,imageAnimation:Boolean = true){
        // A result that arrives after the dialog closed is dropped, so no share or save happens.
        if(!isShowing){
            return
        }
        // Cleared first so that the dismiss() calls below are not blocked.
        isCreating = false

        if (result) {
            val isTiktok = sharedType==MediaSharedType.TIKTOK

            if(path!=null&&(path.endsWith(".png",true))){
                // Non-local types share the PNG and close at once. LOCATION copies it to the
                // gallery and shows a CompleteDialog, which dismisses this dialog when it closes.
                if(sharedType!=MediaSharedType.LOCATION){
                    findViewById<View>(R.id.fl_progress).visibility = View.GONE
                    ShareUtil.shareTo(mContext,AppConfig.FILE_PROVIDER, if (isTiktok) ShareUtil.TIKTOK else ShareUtil.MOST,mContext.getString(R.string.cc_share_tip),path, null, isTiktok)
                    dismiss()
                }else{
                    SystemResSaveUtil.saveLocalImg(mContext,path)
                    // Example: a local image job sends showProgress=false, so imageAnimation is
                    // true and the ring runs from 0 to 1 over 300 ms before the CompleteDialog
                    // opens.
                    if (imageAnimation) {
                        showImageProgress {
                            findViewById<View>(R.id.fl_progress).visibility = View.GONE
                            CompleteDialog.open(mContext,result,R.string.cc_saved,object : CompleteDialog.OnCompleteDialogListener{
                                override fun onDismiss(result: Boolean) {
                                    dismiss()
                                }
                            })
                        }
                    }else{
                        findViewById<View>(R.id.fl_progress).visibility = View.GONE
                        CompleteDialog.open(mContext,result,R.string.cc_saved,object : CompleteDialog.OnCompleteDialogListener{
                            override fun onDismiss(result: Boolean) {
                                dismiss()
                            }
                        })
                    }

                }
            }else{
                // Video branch: path comes from onEncodeEnd, so on success it is non-null here.
                findViewById<View>(R.id.fl_progress).visibility = View.GONE

                if(sharedType!=MediaSharedType.LOCATION){
                    ShareUtil.shareTo(mContext,AppConfig.FILE_PROVIDER, if (isTiktok) ShareUtil.TIKTOK else ShareUtil.MOST,mContext.getString(R.string.cc_share_tip),path, null, isTiktok)
                    dismiss()
                }else{
                    SystemResSaveUtil.saveLocalVideo(mContext,path!!)
                    CompleteDialog.open(mContext,result,R.string.cc_saved,object : CompleteDialog.OnCompleteDialogListener{
                        override fun onDismiss(result: Boolean) {
                            dismiss()
                        }
                    })
                }
            }

        }else{
            // On failure only the progress is hidden. The dialog stays open, and with isCreating
            // cleared the user can try again.
            findViewById<View>(R.id.fl_progress).visibility = View.GONE
        }

    }


    /**
     * Emits maps keyed hasResult, showProgress, progress, result and path. onNext uses them either
     * to move the ring or to hand the outcome to onSaveToResult.
     */
    @SuppressLint("CheckResult")
    private fun saveToImage(context: Context,userName: String?,water: Boolean,paperPath: String?,dataPath: String,workKey: String?) {

        object : RxJavaCreate<Map<String,Any>>(){
            override fun onSubscribe(disposable: Disposable) {
                super.onSubscribe(disposable)
                mDisposable.add(disposable)
            }

            override fun subscribe(emitter: ObservableEmitter<Map<String,Any>>) {
                super.subscribe(emitter)

                // LOCATION and TIKTOK write to the public Pictures folder. Other types use the
                // internal image folder that deleteCacheFile empties.
                val path = if (sharedType ==MediaSharedType.LOCATION||sharedType ==MediaSharedType.TIKTOK){
                    "${EWPathUtil.getExternalPath(Environment.DIRECTORY_PICTURES)}${File.separator}${GameUtil.getUUID()}.png"
                }else{
                    "${EWPathUtil.getInsideShareImagePath()}${File.separator}${GameUtil.getUUID()}.png"
                }

                // Network works are drawn here from drawData, with live progress. Local works
                // reuse bitmaps already stored under workKey.
                if (isNetRes) {
                    if (drawData == null) {
                        val data = ReadGameDataUtil.readFileByteDataToBean(dataPath)
                        drawData = GameUtil.fixDrawData(data!!.drawData!!)
                    }

                    // Opens the progress at 0 before drawing starts. Each later map carries the
                    // fraction reported by the drawer.
                    emitter.onNext(hashMapOf("hasResult" to false, "showProgress" to true,"progress" to 0F))

                    val sketchOneBitmap = DrawSketchOneBitmap(drawData!!,paperPath,1F)
                    sketchOneBitmap.setDrawListener(object :DrawSketchOneBitmap.OnDrawListener{
                        override fun onDrawProgress(progress: Float) {
                            emitter.onNext(hashMapOf("hasResult" to false, "showProgress" to true,"progress" to progress))
                        }

                    })
                    // The drawer is destroyed right after its bitmap is taken. Only the returned
                    // bitmap is passed on.
                    val bitmap = sketchOneBitmap.getBitmap()
                    sketchOneBitmap.destroy()
                    val result = saveSnapshotShareImg(
                        context, userName,water, paperPath,drawData!!.bgColor,bitmap,path)
                    emitter.onNext(hashMapOf("hasResult" to true, "showProgress" to true,"result" to result,"path" to path))

                }else{
                    val drawBg = if (drawData != null) {
                        drawData!!.bgColor
                    } else {
                        GameUtil.readDrawBg(dataPath)
                    }
                    // workKey must be non-null here, or the !! throws and onError reports failure.
                    // Only the first stored bitmap is used, and an empty list gives result false.
                    val bitmaps = GameUtil.readBitmaps(GameUtil.getDataBitmapPath(workKey!!))

                    var result = false
                    if (bitmaps.isNotEmpty()){
                        result = saveSnapshotShareImg(
                            context, userName, water,paperPath, drawBg, bitmaps[0],path)
                    }

                    // showProgress false tells onNext that no real progress was shown, so
                    // onSaveToResult plays the short progress animation.
                    emitter.onNext(hashMapOf("hasResult" to true,"result" to result, "showProgress" to false,"path" to path))
                }

                emitter.onComplete()
            }

            override fun onNext(t: Map<String,Any>) {
                super.onNext(t)
                // Both keys are present in every map emitted above, so these casts hold. progress
                // is present only in maps where hasResult is false.
                val hadResult = t["hasResult"] as Boolean
                val showProgress = t["showProgress"] as Boolean

                if (hadResult) {
                    // Passing !showProgress avoids a second fake animation after real drawing
                    // progress was shown.
                    onSaveToResult(t["result"] as Boolean,t["path"] as String,!showProgress)
                }else if (showProgress){
                    val progress = t["progress"] as Float
                    findViewById<View>(R.id.fl_progress).visibility = View.VISIBLE
                    mProgressView.setProgress(progress)
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                LogUtils.err("onError",e.message)
                onSaveToResult(false,null)
            }
        }


    }


    override fun onInitListener() {
        super.onInitListener()
        // Returning true consumes the back key, but only while a job is running. Otherwise back
        // falls through to the normal handling.
        setOnKeyListener { dialog, keyCode, event ->
            keyCode == KeyEvent.KEYCODE_BACK && isCreating
        }
        // Empty listeners make these views consume taps, so a tap on the sheet or the progress
        // overlay does not reach view_bg, which dismisses.
        findViewById<View>(R.id.fl_progress).setOnClickListener{}
        findViewById<View>(R.id.ll_root).setOnClickListener{}
        findViewById<View>(R.id.view_bg).setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.fl_video).setOnClickListener {
            if(isCreating){
                return@setOnClickListener
            }
            isCreating = true
            showProgress()

            // A repeat request reuses the existing encoder. Each run still gets a fresh output
            // name from getOutPath.
            if (mMakeVideo !=null){
                mMakeVideo!!.start()
            }else{
                makeVideo(dataPath)
            }

        }

        findViewById<View>(R.id.fl_img).setOnClickListener {
            if(isCreating){
                return@setOnClickListener
            }
            isCreating = true
            showProgress()
            saveToImage(mContext,userName,isDrawWater,paperPath,dataPath,workKey)

        }
    }

    override fun show() {
        // The window is adjusted before super.show().
        WindowUtil.fixWindow(window!!,0,false,false,false)
        super.show()

        // TikTok only offers video, so the image button is hidden.
        if(sharedType ==MediaSharedType.TIKTOK){
            findViewById<View>(R.id.fl_img).visibility = View.GONE
        }

        // MORE and TIKTOK get share texts and no progress tip. Any other type, such as LOCATION,
        // gets the save texts.
        val isTiktokOrMore = sharedType ==MediaSharedType.MORE ||sharedType ==MediaSharedType.TIKTOK

        findViewById<AppCompatTextView>(R.id.tv_progress_tip).text = if (isTiktokOrMore) "" else mContext.getString(R.string.cc_save_making)
        findViewById<AppCompatTextView>(R.id.tv_title).text =  mContext.getString(if (isTiktokOrMore) R.string.cc_shared_title else R.string.cc_save_location)
        findViewById<AppCompatTextView>(R.id.tv_content).text =  mContext.getString(if (isTiktokOrMore) R.string.cc_shared_content else R.string.cc_save_location_tip)

        findViewById<AppCompatImageView>(R.id.iv_icon).setImageResource(when (sharedType) {
            MediaSharedType.MORE -> R.drawable.img_share_to
            MediaSharedType.TIKTOK ->  R.drawable.img_tiktok
            else -> R.drawable.ic_save_location
        })

        deleteCacheFile()
        // The video button is shown or hidden by the support check. Until the callback runs, it
        // keeps its layout visibility.
        checkSupport {
            findViewById<View>(R.id.fl_video).visibility = if (it) View.VISIBLE else View.GONE
        }
        // The arc starts at 270 degrees, the top of the 50x50 oval, and sweeps clockwise just
        // short of a full turn, so progress fills the ring from the top.
        val ringPath = Path().apply {
            val oval = RectF(0F, 0F,50F,50F)
            addArc(oval, 270F, 359.9F)
        }

        mProgressView.setPath(ringPath)
        mProgressView.setPathBgColor(Color.parseColor("#CECECE"))
        mProgressView.setPathColor(Color.parseColor("#2ABF51"))
        mProgressView.setTextSize(ScreenUtils.dip2px(14F))
        mProgressView.setTextColor(Color.BLACK)
        mProgressView.setStrokeWidth(ScreenUtils.dip2px(6F))
        mProgressView.setHideText(false)

        startAnimation(true)
    }

    /**
     * Resets the ring to 0 before it fades in, so a new job does not start from the last job's
     * value.
     */
    private fun showProgress(){
        mProgressView.setProgress(0F)

        val flProgress = findViewById<View>(R.id.fl_progress)
        flProgress.visibility = View.VISIBLE

        flProgress.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim))
    }

    /**
     * 进度条从0到1的动画，结束后回调end
     */
    private fun showImageProgress(end:()->Unit){
        // The animated value is the progress fraction itself, from 0 to 1. end runs only from
        // onAnimationEnd.
        val alphaAnim = ValueAnimator.ofFloat(0F,1F)
        alphaAnim.duration = 300L
        alphaAnim.addUpdateListener {
            mProgressView.setProgress(it.animatedValue as Float)
        }
        alphaAnim.addListener(object : AnimatorImp(){
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                end.invoke()
            }
        })
        alphaAnim.start()
    }

    /**
     * isShow true plays the enter animations. isShow false plays the exit animations and calls end
     * when the sheet's exit animation finishes.
     */
    private fun startAnimation(isShow:Boolean, end:(()->Unit)? = null){
        if(isShow){
            val fl = findViewById<View>(R.id.fl)
            fl.visibility = View.INVISIBLE
            // fl stays INVISIBLE until this posted runnable runs. The animations are attached
            // here, so the sheet does not appear in place before sliding in.
            fl.post {
                fl.visibility = View.VISIBLE
                // 蒙版动画
                val alphaEnter = AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim)
                findViewById<View>(R.id.view_bg).animation = alphaEnter

                // 主体动画
                val bottomEnter = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_bottom)
                bottomEnter.interpolator = springInterpolator
                bottomEnter.duration = AnimationConstant.ANIMATION_DURATION
                findViewById<View>(R.id.ll_root).animation = bottomEnter
            }

        }else{
            val llRoot = findViewById<View>(R.id.ll_root)
            // If animationRunning reports llRoot busy, the method returns without calling end, so
            // this dismiss request closes nothing.
            if (animationRunning(llRoot)) {
                return
            }
            // 蒙版动画
            val alphaEnter = findViewById<View>(R.id.view_bg)
            val alphaEnterAnim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_exit_anim)
            alphaEnterAnim.duration = AnimationConstant.ANIMATION_DURATION
            alphaEnter.startAnimation(alphaEnterAnim)

            // 主体动画
            val bottomExit = AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom)
            bottomExit.interpolator = springInterpolator
            bottomExit.duration = AnimationConstant.ANIMATION_DURATION
            bottomExit.setAnimationListener(object : AnimationListenerImp {
                override fun onAnimationStart(animation: Animation?) {
                    super.onAnimationStart(animation)
                }

                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    end?.invoke()
                }

                override fun onAnimationRepeat(animation: Animation?) {
                    super.onAnimationRepeat(animation)
                }
            })
            llRoot.startAnimation(bottomExit)

        }
    }

    /**
     * Ignored while a job runs. Otherwise super.dismiss() and destroy() run only after the exit
     * animation ends, in that order.
     */
    override fun dismiss() {
        if (isCreating){
            return
        }
        startAnimation(false){
            super.dismiss()
            destroy()
        }
    }
}
