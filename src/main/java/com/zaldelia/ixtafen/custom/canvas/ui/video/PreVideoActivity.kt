/*
 * Plays back the video of a drawn work identified by a key. onInitData passes the key to the
 * presenter, and the presenter calls back to bind draw data into VideoRoot and to load a still
 * preview image. Taps on the video view and on the small play icon both go through clickPlay,
 * which does nothing until VideoRoot reports a successful init. The seek bar and VideoRoot drive
 * each other's progress, and a speed button cycles through three steps. Exits go through
 * VideoRoot.finish, and the overridden finish destroys the video view.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.video

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.ixtafen.custom.canvas.database.model.WorkInfoBean
import com.zaldelia.ixtafen.custom.canvas.game.model.ParseDrawData
import com.zaldelia.ixtafen.custom.canvas.game.view.video.OnVideoCanvasListener
import com.zaldelia.ixtafen.custom.canvas.game.view.video.VideoRoot
import com.zaldelia.ixtafen.custom.canvas.ui.shared.Shared
import com.zaldelia.ixtafen.custom.canvas.ui.view.seek.OnSeekBarProgressListener
import com.zaldelia.ixtafen.custom.canvas.ui.view.seek.VideoSeekBar
import com.zaldelia.ixtafen.custom.canvas.util.GlideAppUtil
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.ixtafen.custom.canvas.util.getPlayVideoFactory
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import com.zaldelia.rxlife.ui.RxBaseActivity
import com.zaldelia.utils.ScreenUtils
import kotlin.math.min

open class PreVideoActivity : RxBaseActivity<PreVideoPresenter>(), PreVideoViewExtend {
    private lateinit var mKey: String
    /**
     * Set once by close, so a second back press or close tap does not start another
     * VideoRoot.finish.
     */
    private var isFinish: Boolean = false
    /**
     * Stays false until VideoRoot reports onInitResult, and until then clickPlay ignores taps.
     */
    private var mCanPlay: Boolean = false
    fun canPlay() = mCanPlay


    override fun getLayoutId(): Int {
        WindowUtil.setSystemMenuTransparent(window, isBackText = false)
        return R.layout.activity_pre_video
    }

    override fun onInitView() {
        super.onInitView()
        val view = findViewById<View>(R.id.rl_top)
        // Posted so that rl_top has been laid out and its height is real rather than 0.
        view.post {
            val cardView = findViewById<View>(R.id.cardView)
            val padding = ScreenUtils.dip2px(34f)
            val marginTop = view.height + ScreenUtils.dip2px(100f)
            val layoutParams = cardView.layoutParams
            // The card keeps a height-to-width ratio of 1.3. On tablets the short screen side
            // limits it: for example, with a short side of 1600, marginTop 300 and padding 100, h
            // = 1300 and w = 1000. Because 1100 ≤ 1600, the card is 1000 × 1300.
            if (ScreenUtils.isPad()) {
                val e = min(
                    ScreenUtils.getScreenWidth(),
                    ScreenUtils.getScreenHeight()
                ).toFloat()
                val h = e - marginTop
                val w = h / 1.3f
                if (w + padding <= e) {
                    layoutParams.height = h.toInt()
                    layoutParams.width = w.toInt()
                } else {
                    // When the width plus padding would not fit, the height shrinks by the padding
                    // and the width is derived again from it.
                    layoutParams.height = (h - padding).toInt()
                    layoutParams.width = ((h - padding) / 1.3f).toInt()
                }
            } else {
                // On phones both axes are limited: for example, with a 1080 × 2340 screen,
                // marginTop 500 and padding 100, h = 1840, w = 980 and calcuW ≈ 1415. Since 1415 >
                // 980, the width is capped at 980 and the height becomes 1274.
                val h = ScreenUtils.getScreenHeight() - marginTop
                val w = ScreenUtils.getScreenWidth() - padding
                val calcuW = h / 1.3f
                if (calcuW > w) {
                    layoutParams.width = w.toInt()
                    layoutParams.height = (w * 1.3f).toInt()
                } else {
                    layoutParams.height = h.toInt()
                    layoutParams.width = calcuW.toInt()
                }
            }
            cardView.layoutParams = layoutParams
        }
    }

    override fun onBackPressed() {
        close()
    }

    @SuppressLint("CheckResult")
    override fun onInitListener() {
        super.onInitListener()
        findViewById<View>(R.id.ll_post).setOnClickListener {
            Shared.post(mContext, mKey)
        }
        findViewById<View>(R.id.iv_close).setOnClickListener {
            close()
        }
        val vsb = findViewById<VideoSeekBar>(R.id.vsb)
        val videoRoot = findViewById<VideoRoot>(R.id.view_video)
        videoRoot.setReplay(false)
        videoRoot.setOnClickListener {
            clickPlay()
        }
        videoRoot.setOnVideoProgressListener(object : OnVideoCanvasListener {
            override fun onProgressChange(percent: Float) {
                super.onProgressChange(percent)
                vsb.setProgress(percent, true)
            }

            // Calls finish directly, which also destroys VideoRoot through the override below.
            override fun onVideoFinish() {
                finish()
            }

            // When playback reaches the end, the screen may sleep again and the small icon returns
            // to "play".
            override fun onDrawEnd() {
                WindowUtil.clearKeepOnScreen(window)
                fixPlayBtnState(false)
            }

            override fun onInitResult(result: Boolean) {
                mCanPlay = result
            }
        })
        val ivPreImg = findViewById<View>(R.id.iv_pre_img)
        vsb.setOnSeekBarProgressListener(object : OnSeekBarProgressListener {
            override fun onProgressChange(
                progress: Float,
                screenLocation: Float,
                isDown: Boolean
            ) {
                // The first seek hides the static preview image so the canvas underneath shows.
                if (ivPreImg.visibility == View.VISIBLE) {
                    ivPreImg.visibility = View.GONE
                }
                videoRoot.setProgress(progress)
            }
        })
        val ivSpeed = findViewById<AppCompatImageView>(R.id.iv_fix_speed)
        ivSpeed.setOnClickListener {
            // The speed cycles 1 → 2 → 3 → 1. getPlayVideoFactory turns the step into the factor
            // VideoRoot uses, and the icon mirrors the step.
            mVideoSpeedFactory += 1f
            if (mVideoSpeedFactory > 3f) {
                mVideoSpeedFactory = 1f
            }
            videoRoot.setSpeedFactory(getPlayVideoFactory(mVideoSpeedFactory))
            ivSpeed.setImageResource(
                when (mVideoSpeedFactory) {
                    1f -> R.drawable.ic_active_speed_1
                    2f -> R.drawable.ic_active_speed_2
                    3f -> R.drawable.ic_active_speed_3
                    else -> R.drawable.ic_active_speed_1

                }
            )
        }
        val ivMinPlay = findViewById<View>(R.id.iv_min_play)
        ivMinPlay.setOnClickListener {
            clickPlay()
        }
        // Listens for MSG_POST_UP events for the activity's lifetime through bindLifecycle. On
        // each event it finishes the video and then closes the screen.
        RxBus.RxBusHelper.create().tObservable2(RxBusEvent::class.java)
            .filter {
                it.event == EventConstant.MSG_POST_UP
            }
            .compose(bindLifecycle())
            .subscribe({
                videoRoot.finish { finish() }
            }, {
                it.printStackTrace()
            })
    }

    /**
     * Toggles playback. Stopping lets the screen sleep. Starting keeps the screen on and hides the
     * preview image and the large play icon before playing.
     */
    private fun clickPlay() {
        if (canPlay()) {
            val videoRoot = findViewById<VideoRoot>(R.id.view_video)
            if (videoRoot.isPlay()) {
                WindowUtil.clearKeepOnScreen(window)
                videoRoot.stop()
                fixPlayBtnState(false)
            } else {
                WindowUtil.keepOnScreen(window)
                fixPlayBtnState(true)
                findViewById<View>(R.id.iv_pre_img).visibility = View.GONE
                findViewById<View>(R.id.iv_play).visibility = View.GONE
                videoRoot.play()
            }
        }
    }

    /**
     * Current speed step, always 1, 2 or 3 after each click.
     */
    private var mVideoSpeedFactory = 1f

    /**
     * The small icon shows "pause" while playing and "play" otherwise.
     */
    private fun fixPlayBtnState(isVideoPlay: Boolean) {
        findViewById<AppCompatImageView>(R.id.iv_min_play).setImageResource(
            if (isVideoPlay) R.drawable.ic_min_video_pause else R.drawable.ic_min_video_play
        )
    }

    private fun close() {
        if (!isFinish) {
            isFinish = true
            findViewById<VideoRoot>(R.id.view_video).finish {
                finish()
            }
        }
    }

    override fun createPresenter(): PreVideoPresenter = PreVideoPresenter()

    override fun onInitData(bundle: Bundle?) {
        super.onInitData(bundle)
        // The key is required: this throws if it is missing, and PreVideo.show always supplies it.
        mKey = intent.getStringExtra("key")!!
        // The presenter replies through onVideoCreateDrawDataResult and onReadWorkInfoResult.
        mPresenter!!.initData(mKey)
    }

    override fun onVideoCreateDrawDataResult(
        result: Boolean,
        drawData: ParseDrawData?,
        paperPath: String?
    ) {
        val ivPlay = findViewById<AppCompatImageView>(R.id.iv_play)
        // On success both the parsed data and its inner drawData must be non-null, or binding
        // throws. The large play icon is made visible whether or not the data loaded.
        if (result) {
            ivPlay.setImageResource(R.drawable.ic_play)
            findViewById<View>(R.id.rl_video).visibility = View.VISIBLE
            val videoRoot = findViewById<VideoRoot>(R.id.view_video)
            videoRoot.bindDrawData(drawData!!.drawData!!, paperPath)
        }
        ivPlay.visibility = View.VISIBLE
    }

    override fun onReadWorkInfoResult(workInfoBean: WorkInfoBean) {
        val preImg = findViewById<ImageView>(R.id.iv_pre_img)
        // Fills the preview image, which stays on top of the video until play or seek hides it.
        GlideAppUtil.load(mContext, workInfoBean.preImagePath, preImg)
    }


    override fun finish() {
        super.finish()
        // Every exit path reaches this override, so VideoRoot is released whenever the activity
        // finishes.
        val videoRoot = findViewById<VideoRoot>(R.id.view_video)
        videoRoot.destroy()
    }

}
