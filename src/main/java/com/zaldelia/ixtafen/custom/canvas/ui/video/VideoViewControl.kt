/*
 * Drives one artwork playback page inside a given root view, wiring its buttons, seek bar and
 * speed control to a VideoRoot and forwarding data requests and user actions to an
 * OnVideoViewControlListener. The host calls requestWorkDetailsResult once the work details load,
 * which fills the info panel and shows the play state, then videoCreateDrawDataResult once draw
 * data is parsed, which binds it to the player. Playback is allowed only after the player reports
 * through onInitResult, which may start it at once. Rx subscriptions are collected in one list so
 * that destroy can dispose them all, and a random page key lets a bus event close just this page.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.video

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.ads
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.config.AdConfig
import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.ixtafen.custom.canvas.config.NetConfig
import com.zaldelia.ixtafen.custom.canvas.config.ResConstant
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.game.model.DrawData
import com.zaldelia.ixtafen.custom.canvas.game.model.ParseDrawData
import com.zaldelia.ixtafen.custom.canvas.game.view.video.OnVideoCanvasListener
import com.zaldelia.ixtafen.custom.canvas.game.view.video.VideoRoot
import com.zaldelia.ixtafen.custom.canvas.glide.url.GlideDynamicUrl
import com.zaldelia.ixtafen.custom.canvas.imp.ObserverImp
import com.zaldelia.ixtafen.custom.canvas.interpolator.springInterpolator
import com.zaldelia.ixtafen.custom.canvas.model.TagBean
import com.zaldelia.ixtafen.custom.canvas.model.WorkDetailsBean
import com.zaldelia.ixtafen.custom.canvas.presenter.LoginControl
import com.zaldelia.ixtafen.custom.canvas.ui.comment.Comment
import com.zaldelia.ixtafen.custom.canvas.ui.home.topic.details.TopicDetailsActivity
import com.zaldelia.ixtafen.custom.canvas.ui.login.LoginDialog
import com.zaldelia.ixtafen.custom.canvas.ui.personal.HomePageActivity
import com.zaldelia.ixtafen.custom.canvas.ui.tag.TagWorkActivity
import com.zaldelia.ixtafen.custom.canvas.ui.util.CompleteDialog
import com.zaldelia.ixtafen.custom.canvas.ui.util.ShareSelect
import com.zaldelia.ixtafen.custom.canvas.ui.view.seek.OnSeekBarProgressListener
import com.zaldelia.ixtafen.custom.canvas.ui.view.seek.VideoSeekBar
import com.zaldelia.ixtafen.custom.canvas.util.AdUtils
import com.zaldelia.ixtafen.custom.canvas.util.GlideAppUtil
import com.zaldelia.ixtafen.custom.canvas.util.animationRunning
import com.zaldelia.ixtafen.custom.canvas.util.getDisplayTime
import com.zaldelia.ixtafen.custom.canvas.util.getFormatNumber
import com.zaldelia.ixtafen.custom.canvas.util.getLanguage
import com.zaldelia.ixtafen.custom.canvas.util.getPlayVideoFactory
import com.zaldelia.ixtafen.custom.canvas.util.getUserHeadGlideUrl
import com.zaldelia.ixtafen.custom.canvas.util.getUserUid
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import com.zaldelia.utils.PackageUtils
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.imp.AnimationListenerImp
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Constructed once per page; the init block looks up views in rootView straight away, so the
 * layout must already contain every id used here.
 */
class VideoViewControl(
        private val window: Window,
        private val context: Activity,
        private val rootView: View,
        imageId:String,
        private val openTopic:Boolean,
        private val contextWidth:Int,
        private val isDialog:Boolean,
        private val mListener:OnVideoViewControlListener
) {
    private val mLoginControl by lazy { LoginControl(context) }

    /**
     * Lazy lookups resolve each view on first use and keep it; views not declared lazily are
     * looked up again through findViewById on every call.
     */
    private val view_video by lazy { findViewById<VideoRoot>(R.id.view_video)}

    private val srl by lazy { findViewById<SmartRefreshLayout>(R.id.srl)}
    private val mVideoSeekBar by lazy { findViewById<VideoSeekBar>(R.id.vsb) }
    private val mIvPreImg by lazy { findViewById<AppCompatImageView>(R.id.iv_pre_img) }
    private val mIvPlay by lazy { findViewById<AppCompatImageView>(R.id.iv_play)}
    private val mLoadingBar by lazy { findViewById<ProgressBar>(R.id.c_loading) }

    /**
     * Holds the bus subscription and the share tip timer; destroy disposes each one still active
     * and empties the list.
     */
    private val mDisposables = mutableListOf<Disposable>()
    /**
     * Random per instance, so an MSG_VIDEO_PAGE bus event whose data equals this key closes only
     * this page and not other open ones.
     */
    private val mPageKey = UUID.randomUUID().toString()
    /**
     * Set only after successful draw data creation, and passed to ShareSelect, so sharing before
     * that passes null.
     */
    private var mDrawData: DrawData? = null
    /**
     * Cycles through 1, 2 and 3 on each speed tap and is mapped through getPlayVideoFactory before
     * it reaches the player.
     */
    private var mVideoSpeedFactory = 1f
    /**
     * Order matters: the current page key is published to VideoShow first, the preview image is
     * shown while details load, then banner sizing, card layout and listeners are set up.
     */
    init {

        VideoShow.mCurPageKey = mPageKey

        GlideAppUtil.loadPidImage(context, imageId, R.drawable.img_preview_work, mIvPreImg)

        initBannerHeight()
        initView()
        initListener()
    }

    /**
     * Adds one clickable tag label to the row; index only decides the left margin, giving 0dp for
     * the first tag and 10dp for each later one, so tags sit flush left with even gaps.
     */
    private fun addTagView(index:Int,tagBean: TagBean, linearLayout: LinearLayout){
        val context = linearLayout.context
        val text = getLanguage(context, tagBean.i18n)
        val dp8 = ScreenUtils.dip2px(8f).toInt()


        val tv = AppCompatTextView(context)
        tv.setTextColor(Color.parseColor("#ADFFFC"))
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,if(ScreenUtils.isPad()) 16f else 14f)
        // The label is the cc_flag string followed by the localised tag name, and the same
        // localised name is passed on to the tag works page.
        tv.text = context.getString(R.string.cc_flag)+"$text"
        tv.setPadding(0, dp8, 0, dp8)

        tv.setOnClickListener { TagWorkActivity.open(context,tagBean.id,text) }

        val paddingLp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        paddingLp.gravity = Gravity.CENTER_VERTICAL
        paddingLp.leftMargin = ScreenUtils.dip2px(if(index == 0) 0f else 10f).toInt()
        linearLayout.addView(tv,paddingLp)
    }

    /**
     * False until the player reports through onInitResult that it can play; until then a tap on
     * the video asks the host to download data instead.
     */
    private var canPlay = false
    /**
     * Toggles play and pause when playback is allowed; a pause lets the screen turn off again, and
     * a play keeps it on and hides the preview image and large play icon. Otherwise, if no
     * download is in progress and details are loaded, the host is asked to fetch the data file.
     * The host is told about every tap first, whichever branch runs.
     */
    private fun clickPlay(){
        mListener.onClickPlay()
        if(canPlay){
            if(view_video.isPlay()){
                WindowUtil.clearKeepOnScreen(window)
                view_video.stop()
                fixPlayBtnState(false)
            }else{
                WindowUtil.keepOnScreen(window)
                mIvPreImg.visibility = View.GONE
                mIvPlay.visibility = View.GONE
                fixPlayBtnState(true)
                view_video.play()
            }
        }else{
            if(mLoadingBar.visibility == View.VISIBLE){
                //正在下载中
            }else{
                val data = mListener.getWorkDetailsBean()
                if(data !=null){
                    mListener.onClickDownloadDataFile()
                }
            }
        }
    }

    /**
     * Hides the share tip after 8000 ms; the disposable is kept so destroy cancels a pending timer
     * and the tip is not touched after teardown.
     */
    private fun delayCloseSharedTip(){
        Observable.timer(8 * 1000L, TimeUnit.MILLISECONDS)
            .compose(RxHelper.transformer())
            .safeSubscribe(object :ObserverImp<Long>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    mDisposables.add(d)
                }

                override fun onComplete() {
                    super.onComplete()
                    fixSharedTipState(false)
                }
            })
    }


    /**
     * Generic lookup in rootView; the type argument is not checked, so a wrong T only fails where
     * the result is used.
     */
    private fun <T : View> findViewById(@IdRes id:Int): T {
        return rootView.findViewById(id)
    }

    /**
     * Guarded by isFinish, so repeated taps or bus events finish the player only once; onClose is
     * called from the player's finish callback, not right away.
     */
    fun close(){
        if(!isFinish){
            isFinish = true
            view_video.finish {
                mListener.onClose()
            }
        }
    }


    /**
     * 是否已关闭
     */
    var isFinish = false

    /**
     * Showing the banner depends on AdUtils allowing it, while hiding runs whatever the ad
     * setting.
     */
    private fun fixBannerState(isShow:Boolean){
        if(isShow){
            if(AdUtils.isShowBanner()){
                ads.showAd(AdType.BANNER)
            }
        }else {
            ads.hideBanner()
        }
    }

    /**
     * Swaps the loading spinner for the large play icon and reveals the video container once
     * details are known.
     */
    private fun fixCanPlayState(){
        mLoadingBar.visibility  = View.GONE
        mIvPlay.setImageResource(R.drawable.ic_play)
        findViewById<View>(R.id.rl_video).visibility = View.VISIBLE
        mIvPlay.visibility = View.VISIBLE
    }

    /**
     * Only changes the small control's icon; playback itself is started or stopped by the caller.
     */
    private fun fixPlayBtnState(isVideoPlay:Boolean){
        val ivPlay = findViewById<AppCompatImageView>(R.id.iv_min_play)
        ivPlay.setImageResource(if(isVideoPlay) R.drawable.ic_min_video_pause else R.drawable.ic_min_video_play)
    }

    /**
     * The view's tag records the last requested state, so asking for the state already requested
     * does nothing. A running animation is cancelled and its listener removed first, so the end
     * callback of an earlier hide cannot set GONE after a new show. Both animations scale about
     * the view's top-right corner over 180 ms.
     */
    private fun fixSharedTipState(isShow:Boolean) {
        val tvShared = findViewById<View>(R.id.tv_shared_tip)

        val state = if (tvShared.tag is Boolean) {
            tvShared.tag as Boolean
        } else {
            false
        }
        if (isShow == state) {
            return
        }

        if (animationRunning(tvShared)) {
            tvShared.animation?.cancel()
            tvShared.animation?.setAnimationListener(null)
        }

        tvShared.tag = isShow
        // Visibility is checked as well as the tag, so a show while the view is already visible
        // only updates the tag and skips the grow animation.
        if (isShow && tvShared.visibility != View.VISIBLE) {
            tvShared.visibility = View.VISIBLE
            val translate = ScaleAnimation(
                0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f
            )
            translate.duration = 180
            translate.interpolator = springInterpolator
            tvShared.startAnimation(translate)

        } else if (!isShow && tvShared.visibility == View.VISIBLE) {

            val translate = ScaleAnimation(
                1f, 0f, 1f, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f
            )
            translate.duration = 180
            translate.interpolator = AccelerateDecelerateInterpolator()
            translate.setAnimationListener(object :AnimationListenerImp{
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    // Visibility changes only when the shrink ends, so the tip stays drawn while
                    // it animates out.
                    tvShared.visibility = View.GONE
                }
            })

            tvShared.startAnimation(translate)
        }
    }

    /**
     * Skipped when banners are off, leaving the banner container at its layout size.
     */
    private fun initBannerHeight() {

        if (!AdUtils.isShowBanner()) {
            return
        }
        val bannerLayout = findViewById<ViewGroup>(R.id.llc_banner)
        AdUtils.initADBarHeight(bannerLayout, true)
    }

    /**
     * Besides the bus subscription, registers every click, seek and player callback; listeners
     * that read work details do nothing while getWorkDetailsBean returns null.
     */
    @SuppressLint("CheckResult")
    private fun initListener() {
        RxBus.RxBusHelper.create().tObservable2(RxBusEvent::class.java)
            .filter{ rxBusEvent -> rxBusEvent.event == EventConstant.MSG_VIDEO_PAGE }
            .subscribe({ event ->
                // 接收并处理事件
                val key = event.data as String
                // The event data is cast to String without a check, so a non-string payload fails
                // here and reaches the error handler below.
                if(key ==mPageKey){
                    close()
                }
            }) { throwable ->
                throwable.printStackTrace()
            }
            .also {
                mDisposables.add(it)
            }

        // Pull to refresh only asks the host to reload details; the result arrives through
        // requestWorkDetailsResult, which ends the refresh.
        srl.setOnRefreshListener {
            mListener.onRequestWorkDetails()
        }
        findViewById<View>(R.id.iv_close).setOnClickListener {
            close()
        }

        // An empty listener makes the error overlay clickable, so taps on it do not reach the
        // views beneath.
        findViewById<View>(R.id.ll_err_tip).setOnClickListener { }
        findViewById<View>(R.id.tv_update).setOnClickListener {
            PackageUtils.rateGoogleStore(context, context.packageName)
        }

        findViewById<View>(R.id.iv_shared).setOnClickListener {
            val data = mListener.getWorkDetailsBean()
            if(data != null){
                val isPay = AdConfig.IS_SUBSCRIBE.value as Boolean
                // The share is marked signed only when the current user owns the work and the
                // subscription flag is true; every other case passes true.
                val isNoSigned =!(getUserUid() == data.uid && isPay)
                // The topic id is passed only for a topic whose paper flag is set, otherwise null.
                ShareSelect.show(
                    context, mDrawData, false,isNoSigned,
                    data.name, true, null, data.topic?.takeIf { it.paper }?.tid, NetConfig.getThumbUrl(data.imageId),
                    mListener.getSrcDataPath()
                )
            }
        }


        findViewById<View>(R.id.tv_shared_tip).setOnClickListener {
            fixSharedTipState(false)
        }

        findViewById<View>(R.id.ll_reply).setOnClickListener {
            val data = mListener. getWorkDetailsBean()
            if(data != null){
                Comment.open(context,isDialog, data.pid)
            }
        }

        findViewById<View>(R.id.ll_like).setOnClickListener {
            if(checkWithLogin()){
                val data = mListener.getWorkDetailsBean()
                if(data!=null){
                    // The bean and icon change at once, before the host posts the new state; the
                    // count text is not changed here and is left to onLikeChange.
                    data.liked = !data.liked
                    findViewById<AppCompatImageView>(R.id.iv_like).setImageResource(if(data.liked) R.drawable.ic_active_like_selected else R.drawable.ic_active_like_w)
                    mListener.onPostLikeState(data.liked)

                }
            }
        }

        findViewById<View>(R.id.ll_collect).setOnClickListener {
            if(checkWithLogin()){
                val data = mListener.getWorkDetailsBean()
                if(data != null){
                    val userUid = getUserUid()
                    // Collecting one's own work is refused with a dialog, and the starred flag
                    // stays unchanged.
                    if(userUid == data.uid){
                        CompleteDialog.open(context,false,R.string.cc_not_support_collect_me)
                        return@setOnClickListener
                    }
                    data.starred = !data.starred
                    findViewById<AppCompatImageView>(R.id.iv_collect).setImageResource(if(data.starred) R.drawable.ic_active_collect_selected else R.drawable.ic_active_collect_w)
                    mListener.onPostCollectState(data.starred)
                }
            }
        }

        findViewById<View>(R.id.iv_head).setOnClickListener {
            openHomePage()
        }

        findViewById<AppCompatTextView>(R.id.tv_name).setOnClickListener {
            openHomePage()
        }

        // Replay is turned off here, so onInitResult decides whether playback can start.
        view_video.setReplay(false)
        view_video.setOnClickListener { clickPlay() }

        view_video.setOnVideoProgressListener(object :OnVideoCanvasListener{
            override fun onInitResult(isCanReplay: Boolean) {
                // When the player can play, playback starts at once through clickPlay, which also
                // reports a tap to the host.
                canPlay = isCanReplay
                if(canPlay){
                    clickPlay()
                }
            }

            override fun onVideoFinish() {
                mListener.onClose()
            }

            override fun isSkipDraw(currStep: Long): Boolean {
                return super.isSkipDraw(currStep)
            }

            // Drawing has reached its end, so the keep-screen-on flag is cleared and the small
            // button shows play again.
            override fun onDrawEnd() {
                WindowUtil.clearKeepOnScreen(window)
                mListener.onVideoPlayEnd()
                fixPlayBtnState(false)
            }

            override fun onProgressChange(percent: Float) {
                super.onProgressChange(percent)
                mVideoSeekBar.setProgress(percent,true)
            }
        })

        mVideoSeekBar.setOnSeekBarProgressListener(object :OnSeekBarProgressListener{
            override fun onProgressChange(progress: Float, screenLocation: Float, isDown: Boolean) {
                // Dragging the seek bar hides the preview image so the frame at the new position
                // is visible.
                if(mIvPreImg.visibility == View.VISIBLE){
                    mIvPreImg.visibility = View.GONE
                }
                view_video.setProgress(progress)
            }
        })

        val ivSpeed = findViewById<AppCompatImageView>(R.id.iv_fix_speed)
        ivSpeed.setOnClickListener {
            // Worked example: at 3 a tap makes 4, which is above 3 and resets to 1; from 1 a tap
            // gives 2. The else branch of the icon choice is never reached by this cycle.
            mVideoSpeedFactory++
            if(mVideoSpeedFactory>3f){
                mVideoSpeedFactory = 1f
            }
            view_video.setSpeedFactory(getPlayVideoFactory(mVideoSpeedFactory))
            ivSpeed.setImageResource(when(mVideoSpeedFactory) {
                1f -> R.drawable.ic_active_speed_1
                2f -> R.drawable.ic_active_speed_2
                3f -> R.drawable.ic_active_speed_3
                else -> R.drawable.ic_active_speed_1
            })

        }

        findViewById<View>(R.id.iv_min_play).setOnClickListener {
            clickPlay()
        }
    }

    /**
     * Sizes the card from the given width less 34dp, with a height of 1.3 times that. For example,
     * with a width of 1080 px and 34dp at 102 px, the card is 978 by 1271 px. The signature image
     * gets a quarter of the card width, here 244 px, and its height comes from SIGNATURE_SCALE.
     */
    private fun initView() {
        val cardView = findViewById<View>(R.id.cardView)
        val cardLp = cardView.layoutParams
        val cardWidth = contextWidth - ScreenUtils.dip2px(34f)
        cardLp.width = cardWidth.toInt()
        cardLp.height = (1.3f * cardWidth).toInt()
        cardView.layoutParams = cardLp

        val signatureView = findViewById<View>(R.id.iv_signature)
        val signatureLp = signatureView.layoutParams
        signatureLp.width = (cardWidth / 4f).toInt()
        signatureLp.height = (signatureLp.width / ResConstant.SIGNATURE_SCALE).toInt()
        signatureView.layoutParams = signatureLp
    }

    /**
     * Opens the author's home page only when the author is someone other than the current user.
     */
    private fun openHomePage() {
        val data = mListener.getWorkDetailsBean()
        if(data!=null){
            val userUid = getUserUid()
            if (userUid != data.uid) {
                HomePageActivity.open(context,data.uid)
            }
        }

    }

    /**
     * Returns true for a logged-in user; otherwise opens the login dialog and returns false, so
     * callers must skip the action.
     */
    fun checkWithLogin():Boolean{
        if(mLoginControl.isLogin){
            return true
        }else {
            LoginDialog.show(context)
            return false
        }
    }

    /**
     * Must run when the page goes away so the player is released and the bus and timer
     * subscriptions stop calling into views.
     */
    fun destroy(){
        view_video.destroy()
        for (disposable in mDisposables) {
            if(!disposable.isDisposed){
                disposable.dispose()
            }
        }
        mDisposables.clear()
    }

    /**
     * Shows the spinner in place of the play icon while the data file downloads; clickPlay then
     * ignores taps until the result arrives.
     */
    fun fixDownloadState(){
        mIvPlay.visibility = View.GONE
        mLoadingBar.visibility = View.VISIBLE
    }

    /**
     * Sets the collect count and icon from values the host supplies, for example after its request
     * for onPostCollectState completes.
     */
    @SuppressLint("SetTextI18n")
    fun onCollectChange(isCollect:Boolean, count:Int){
        findViewById<AppCompatTextView>(R.id.tv_collect).text = getFormatNumber(context,count)
        findViewById<AppCompatImageView>(R.id.iv_collect).setImageResource(if(isCollect) R.drawable.ic_active_collect_selected else R.drawable.ic_active_collect_w)
    }
    /**
     * Same as onCollectChange, but for the like count and icon.
     */
    @SuppressLint("SetTextI18n")
    fun onLikeChange(isLike:Boolean, count:Int){
        findViewById<AppCompatTextView>(R.id.tv_like).text = getFormatNumber(context,count)
        findViewById<AppCompatImageView>(R.id.iv_like).setImageResource(if(isLike) R.drawable.ic_active_like_selected else R.drawable.ic_active_like_w)
    }

    /**
     * Shows or hides the banner as the page gains or loses focus.
     */
    fun onViewFocusChanged(isFocus: Boolean){
        fixBannerState(isFocus)
    }

    /**
     * Always ends the pull refresh. On success, the author, counts, description, time, tags,
     * signature and topic fields are filled from the current bean. On failure the error overlay
     * shows only when isDelete is true and is hidden otherwise.
     */
    fun requestWorkDetailsResult(result:Boolean, isDelete:Boolean){
        srl.finishRefresh()
        if(result){
            fixCanPlayState()
            val data = mListener.getWorkDetailsBean()
            if(data!=null){
                findViewById<View>(R.id.iv_more).setOnClickListener {
                    mListener.onClickMore(it)
                }
                GlideAppUtil.loadCircle(context, getUserHeadGlideUrl(data.uid), findViewById<ImageView>(R.id.iv_head), preload = R.drawable.ic_head_small)
                findViewById<AppCompatTextView>(R.id.tv_name).text = data.name
                findViewById<AppCompatTextView>(R.id.tv_like).text = getFormatNumber(context,data.likeCount)
                findViewById<AppCompatImageView>(R.id.iv_like).setImageResource(if(data.liked) R.drawable.ic_active_like_selected else R.drawable.ic_active_like_w)
                findViewById<AppCompatTextView>(R.id.tv_reply).text = "${getFormatNumber(context,data.commentCount)}"
                findViewById<AppCompatTextView>(R.id.tv_collect).text = getFormatNumber(context,data.starCount)
                findViewById<AppCompatImageView>(R.id.iv_collect).setImageResource(if(data.starred) R.drawable.ic_active_collect_selected else R.drawable.ic_active_collect_w)

                findViewById<AppCompatTextView>(R.id.tv_content).text = if(TextUtils.isEmpty(data.text)) context.getString(R.string.cc_no_description) else data.text
                findViewById<AppCompatTextView>(R.id.tv_time).text = getDisplayTime(context,data.createdAt)
                val llTags = findViewById<LinearLayout>(R.id.ll_tags)
                // Old tag views are cleared first, so a refresh does not add duplicate tags; the
                // row is hidden when the list is null or empty.
                llTags.removeAllViews()
                llTags.visibility = if(data.tags!=null && data.tags.isNotEmpty()) View.VISIBLE else View.GONE
                data.tags?.forEachIndexed { index, tagBean -> addTagView(index,tagBean, llTags) }

                if(data.signature){
                    val signatureImg = findViewById<AppCompatImageView>(R.id.iv_signature)
                    signatureImg.visibility = View.VISIBLE
                    // For the work's owner the signature URL is wrapped in GlideDynamicUrl with
                    // the stored version, while other viewers load the plain URL.
                    if(getUserUid() ==data.uid){
                        val glideVersion = SPConfig.GET_SIGNATURE_URL_VERSION.value
                        val signatureUrl = GlideDynamicUrl(NetConfig.getSignatureUrl(data.uid), glideVersion)
                        GlideAppUtil.load(context, signatureUrl, signatureImg)
                    }else{
                        val signatureUrl =NetConfig.getSignatureUrl(data.uid)
                        GlideAppUtil.load(context, signatureUrl, signatureImg)
                    }
                }

                val topic = data.topic
                if(topic!=null){
                    findViewById<View>(R.id.ll_topic_root).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.tv_title).text = getLanguage(context,topic.title)
                    findViewById<AppCompatTextView>(R.id.tv_subtitle).text = context.getString(R.string.app_name)

                    GlideAppUtil.load(context, R.drawable.img_icon_logo, findViewById<ImageView>(R.id.iv_icon))

                    // With openTopic set, a tap opens the topic page; otherwise it closes this
                    // page.
                    findViewById<View>(R.id.ll_topic).setOnClickListener {
                        if(openTopic){
                            TopicDetailsActivity.open(context,topic)
                        }else {
                            close()
                        }


                    }
                }
            }
        }else{
            findViewById<View>(R.id.ll_err_tip).visibility = if(isDelete) View.VISIBLE else View.GONE
            findViewById<View>(R.id.tv_work_err).visibility = if(isDelete) View.VISIBLE else View.GONE
        }
    }



    fun showLoading(){
        if(mLoadingBar.visibility!=View.VISIBLE){
            mLoadingBar.visibility = View.VISIBLE
        }
    }

    /**
     * 创建绘制数据开始绘制
     */
    fun videoCreateDrawDataResult(result: Boolean,drawData: ParseDrawData?,paperPath:String?){
        // The spinner is hidden whatever the result, since creation of the draw data has ended.
        mLoadingBar.visibility = View.GONE
        if(result){
            //解锁逻辑
            val spConfig = SPConfig.IS_NEED_UNLOCK_WORK_V2
            val needUnlockCount = spConfig.value as Int
            // The stored counter goes down by one per successful load and never below zero.
            if(needUnlockCount>0){
                spConfig.value = needUnlockCount-1
            }
            findViewById<View>(R.id.iv_shared).visibility = View.VISIBLE

            val sharedTip = SPConfig.IS_SHOW_SHARED_TIP
            val isShared = sharedTip.value
            // The flag is cleared before the tip shows, so the share tip appears at most once
            // until the setting is set true again.
            if(isShared){
                sharedTip.value = false
                fixSharedTipState(true)
                delayCloseSharedTip()
            }

            // Refresh is turned off once draw data is bound, so a pull cannot reload details while
            // playback is set up.
            srl.setEnableRefresh(false)
            mDrawData = drawData!!.drawData!!
            view_video.bindDrawData(mDrawData!!,paperPath)
        }else{
            // With no parsed data the version counts as 1, so a failure falls into the error icon
            // branch. A version above 1 instead shows the update overlay, whose button opens the
            // store page.
            val version = drawData?.drawData?.version ?: 1
            if(version>1){
                srl.setEnableRefresh(false)
                findViewById<View>(R.id.ll_err_tip).visibility = View.VISIBLE
                findViewById<View>(R.id.ll_update_tip).visibility = View.VISIBLE
            }else{
                mIvPlay.setImageResource(R.drawable.ic_msg_err)
                mIvPlay.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Implemented by the host page; it owns the work details bean and every network and navigation
     * action that this class hands off.
     */
    interface OnVideoViewControlListener{

        /**
         * 获取作品详情数据
         */
        fun getWorkDetailsBean(): WorkDetailsBean?

        /**
         * 重新请求作品详情
         */
        fun onRequestWorkDetails()

        /**
         * Local path passed to the share dialog.
         */
        fun getSrcDataPath(): String

        /**
         * 绘制播放完毕
         */
        fun onVideoPlayEnd()

        /**
         * 关闭当前页面
         */
        fun onClose()

        /**
         * 修改喜欢状态
         */
        fun onPostLikeState(isLike:Boolean)

        /**
         * 修改收藏状态
         */
        fun onPostCollectState(isCollect:Boolean)

        /**
         * Receives the tapped more button so the host can place its menu there.
         */
        fun onClickMore(view:View)

        /**
         * Called on every play tap, before this class decides between playing, pausing or
         * downloading.
         */
        fun onClickPlay()

        /**
         * Requested when playback is not yet allowed and no download is in progress; the host
         * should call fixDownloadState or showLoading, then videoCreateDrawDataResult.
         */
        fun onClickDownloadDataFile()
    }


}
