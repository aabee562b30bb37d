/*
 * Runs the drawing screen. It reads a work key, tid, paper flag and colour list from its intent,
 * passes the first three to a CanvasPresenter, and connects a CanvasRoot to a bottom tool panel
 * that is rebuilt for each screen orientation. The user's choices (tool, colour indices, stroke
 * sizes, grid, active mode, open palette) live in mCanvasConfigState, so a rebuilt panel can
 * restore them. The paint area, the palette and the tool selector slide in and out through
 * fixPaintState and changeBtmLayoutViewState, and both refuse to start while an earlier slide
 * still runs. Unless the user is subscribed or ink is infinite, onDrawLength charges drawn length
 * against a stored ink budget; at zero the canvas is locked, an add-ink tip appears and a
 * TimeDowner countdown refills it.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.play

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.FloatRange
import androidx.annotation.Size
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.Ads
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.tool.create
import com.zaldelia.ixtafen.custom.canvas.config.AdConfig
import com.zaldelia.ixtafen.custom.canvas.config.AppConfig
import com.zaldelia.ixtafen.custom.canvas.config.ResConstant
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.game.model.DrawData
import com.zaldelia.ixtafen.custom.canvas.game.model.PaintType
import com.zaldelia.ixtafen.custom.canvas.game.model.ParseDrawData
import com.zaldelia.ixtafen.custom.canvas.game.view.game.CanvasRoot
import com.zaldelia.ixtafen.custom.canvas.game.view.game.OnControlListener
import com.zaldelia.ixtafen.custom.canvas.interpolator.AnimationConstant
import com.zaldelia.ixtafen.custom.canvas.interpolator.springInterpolator
import com.zaldelia.ixtafen.custom.canvas.state.CanvasViewState
import com.zaldelia.ixtafen.custom.canvas.ui.home.MainActivity
import com.zaldelia.ixtafen.custom.canvas.ui.util.CompleteDialog
import com.zaldelia.ixtafen.custom.canvas.ui.util.DefaultTipDialog
import com.zaldelia.ixtafen.custom.canvas.ui.util.InkDialog
import com.zaldelia.ixtafen.custom.canvas.ui.util.InkRuleDialog
import com.zaldelia.ixtafen.custom.canvas.ui.util.OnCompleteControl
import com.zaldelia.ixtafen.custom.canvas.ui.util.OnInkDialogListener
import com.zaldelia.ixtafen.custom.canvas.ui.video.PreVideo
import com.zaldelia.ixtafen.custom.canvas.ui.video.VideoShow
import com.zaldelia.ixtafen.custom.canvas.ui.view.ColorListView2
import com.zaldelia.ixtafen.custom.canvas.ui.view.FocusColorView
import com.zaldelia.ixtafen.custom.canvas.ui.view.paint.BasePaintView
import com.zaldelia.ixtafen.custom.canvas.ui.view.paint.ErasePaintView
import com.zaldelia.ixtafen.custom.canvas.ui.view.paint.PaintModelView
import com.zaldelia.ixtafen.custom.canvas.ui.view.seek.BaseSeekBar
import com.zaldelia.ixtafen.custom.canvas.ui.view.seek.PaintSizeSeekBar
import com.zaldelia.ixtafen.custom.canvas.util.AdUtils
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.ixtafen.custom.canvas.util.animationRunning
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import com.zaldelia.rxlife.ui.RxBaseActivity
import com.zaldelia.utils.EventUtils
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.imp.AnimationListenerImp
import com.zaldelia.utils.time.TimeDowner
import com.zaldelia.utils.time.TimeListener
import io.reactivex.functions.Consumer
import java.util.Calendar
import kotlin.math.pow

/**
 * Base activity for the canvas screen; open starts the CanvasPadActivity or CanvasPhoneActivity
 * subclass. It acts as its own presenter extension and view extension. onCreateDrawDataSuccess
 * registers it with the canvas as the OnControlListener, so the stroke, undo/redo, ink-length and
 * touch overrides below receive the canvas's events.
 */
abstract class CanvasActivity : RxBaseActivity<CanvasPresenter>(),
        CanvasPresenterExtend, CanvasViewExtend, OnControlListener {

    /**
     * Assigned in onInitView, and nearly every method reads it, so nothing may touch it before
     * onInitView has run.
     */
    internal lateinit var canvas_root: CanvasRoot
    /**
     * Container for the orientation-specific bottom layout and, as extra children, the paint tip
     * and the add-ink tip; resetLayout empties it, which drops those tips as well.
     */
    private lateinit var rl_custom: RelativeLayout

    /**
     * Holds the selected tool, colour indices, sizes and visibility flags that must outlive a
     * layout rebuild; resetBtmLayout reads them back into each freshly inflated panel.
     */
    internal val mCanvasConfigState = CanvasViewState()

    /**
     * 画布是否改变
     */
    override var isDrawChange = false

    /**
     * 画笔底部布局
     */
    internal var mBtmLayout: View? = null
    /**
     * Parsed colour ints in intent order, skipping strings that Color.parseColor rejects; the
     * palette and the starting pen and masker colours come from here.
     */
    private val mColorList = mutableListOf<Int>()
    /**
     * Raw colour strings exactly as received, including any that failed to parse, so this list and
     * mColorList can differ in length; getColorList returns it.
     */
    private val mColors = mutableListOf<String>()
    /**
     * Taken from the singleColor extra; passed to the palette view and exposed through
     * isSingleColor.
     */
    private var isSingleColor = false
    /**
     * Created on the first startTimeDown and reused afterwards; stopped by a subscription event,
     * an ink purchase and finish.
     */
    private var mTimeDowner: TimeDowner? = null

    /**
     * 屏幕方向
     */
    private var mOrientation: Int = 0
    /**
     * The dialog currently shown for loading the drawing or for sharing it; load success or load
     * failure closes it and sets this back to null.
     */
    private var mLoadingDialog: OnCompleteControl? = null

    @SuppressLint("SourceLockedOrientationActivity")
    override fun getLayoutId(): Int {
        // The window is set to fullscreen here, and again in onWindowFocusChanged whenever focus
        // returns.
        WindowUtil.fixWindow(window, isFull = true)
        return R.layout.activity_canvas
    }

    /**
     * The order matters here: views and ink come first, the colours are parsed before
     * mColorList[0] is read, and the bottom layout is built last so that it picks up the starting
     * pen and masker colours.
     */
    override fun onInitView() {
        super.onInitView()

        canvas_root = findViewById(R.id.canvas_root)
        rl_custom = findViewById(R.id.rl_custom)
        val inkRefreshTime = SPConfig.inkRefreshTime
        // Ink is refilled here only when the budget is empty and the stored refresh time is -1; an
        // empty budget with any other refresh time waits for the countdown that the add-ink tip
        // starts when it appears.
        if (SPConfig.inkLength == 0L && inkRefreshTime == -1L) {
            SPConfig.fillInk()
        }
        WindowUtil.fixPageMenuHeight(findViewById(R.id.rl_title))
        VideoShow.sendCloseVideo()
        // Stored so that onConfigurationChanged can tell a real orientation change from other
        // configuration changes.
        mOrientation = resources.configuration.orientation
        val key = intent.getStringExtra("key")
        val tid = intent.getStringExtra("tid")
        val paper = intent.getBooleanExtra("paper", false)
        isSingleColor = intent.getBooleanExtra("singleColor", false)
        // A missing or empty colors array falls back to ResConstant.paintColor.
        val colors = intent.getStringArrayExtra("colors")?.takeIf { it.isNotEmpty() }?.toList()
        //默认颜色
            ?: ResConstant.paintColor
        mColors += colors
        // Every string goes into mColors, but only strings that parse, such as #RRGGBB or
        // #AARRGGBB forms, reach mColorList.
        for (color in colors) {
            val translateColor = getTranslateColor(color)
            if (translateColor != null) {
                mColorList.add(translateColor)
            }
        }
        // Hands the work key, tid and paper flag to the presenter.
        mPresenter?.bindInfo(mContext, key, tid, paper)

        // Needs at least one colour that parses, because index 0 seeds both the pen colour and the
        // masker colour.
        mCanvasConfigState.curPenColor = mColorList[0]
        mCanvasConfigState.curMaskerColor = mColorList[0]
        //初始化画布状态
        upCanDrawState()

        //初始化背景布局
        val rlCustom = findViewById<RelativeLayout>(R.id.rl_custom)
        // Builds the bottom tool layout for the starting orientation and queues the first
        // calculation of the canvas bounds.
        resetLayout(mOrientation, rlCustom)
    }

    /**
     * 获取色值（可以支持透明度）
     */
    private fun getTranslateColor(color: String) = try {
        // Accepts whatever Color.parseColor understands, including the alpha form; a rejected
        // string yields null instead of an exception.
        Color.parseColor(color)
    } catch (e: Exception) {
        null
    }

    override fun onPause() {
        super.onPause()
        // Forwards the pause to the presenter; onResume forwards the resume the same way.
        mPresenter?.pause()
    }

    override fun onResume() {
        super.onResume()
        mPresenter?.resume()
        // Runs on every resume, but the dialog appears only once, because showInkRuleTip clears
        // its stored flag before showing it.
        showInkRuleTip()
    }

    private fun showInkRuleTip() {
        //解锁规则提示
        val isShowInkTip = SPConfig.IS_SHOW_INK_TIP
        if (isShowInkTip.value) {
            // The stored flag is cleared before the dialog opens, so the rule dialog shows once
            // across launches.
            isShowInkTip.value = false
            InkRuleDialog.show(mContext)
        }
    }

    @SuppressLint("CheckResult")
    override fun onInitListener() {
        super.onInitListener()

        // Only these six views are registered; their clicks arrive in onUnDoubleClickView.
        addClickListener(
                R.id.rl_break,
                R.id.rl_paint_back,
                R.id.rl_paint_redo,
                R.id.rl_gird,
                R.id.rl_active,
                R.id.rl_complete
        )

        // Listens on the RxBus for two event codes; bindLifecycle ties the subscription to this
        // activity, and RxHelper.transformer is applied before subscribing.
        RxBus
                .create()
                .tObservable2(RxBusEvent::class.java)
                .filter(EventFilter::invoke)
                .compose(bindLifecycle())
                .compose(RxHelper.transformer())
                .subscribe(Consumer {
                    // A create-new event carrying this screen's own work key discards the current
                    // draft: it sets the stored last-sketch key to an empty string, deletes the
                    // backup and finishes only inside the delete callback.
                    if (it.event == CanvasEvent.EVENT_CREATE_NEW) {
                        if (it.data is String && it.data == mPresenter?.workKey) {
                            SPConfig.GET_LAST_ERR_SKETCH_KEY.value = ""
                            mPresenter?.deleteBackup { finish() }
                        }
                    } else if (it.event == CanvasEvent.EVENT_SUBSCRIBE) {
                        //订阅
                        if (AdConfig.IS_SUBSCRIBE.value) {
                            // A subscription lifts the ink limit: the add-ink tip is hidden, the
                            // ink gauges are refreshed, drawing is re-enabled and any refill
                            // countdown is stopped.
                            mBtmLayout?.let {
                                showInkTipAnimation(isShow = false)
                                upInkView(it)
                            }
                            upCanDrawState()
                            stopTimeDown()
                        }
                    }
                }, PrintStackTraceAction::invoke)
    }

    /**
     * 广播处理
     */
    private object CanvasEvent {
        /**
         * Event codes that are compared with RxBusEvent.event; EventFilter lets only these two
         * through to the consumer.
         */
        const val EVENT_CREATE_NEW = "1009"
        const val EVENT_SUBSCRIBE = "1016"
    }

    /**
     * Error consumer for the bus subscription; it prints the error and does not rethrow it.
     */
    private object PrintStackTraceAction : (Throwable) -> Unit {
        override fun invoke(t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Predicate passed to filter, so the consumer sees only the two CanvasEvent codes.
     */
    private object EventFilter : (RxBusEvent<*>) -> Boolean {
        override fun invoke(t: RxBusEvent<*>) = when (t.event) {
            CanvasEvent.EVENT_CREATE_NEW -> true
            CanvasEvent.EVENT_SUBSCRIBE -> true
            else -> false
        }
    }

    /**
     * Routes the six registered clicks; undo and redo go straight to the canvas.
     */
    override fun onUnDoubleClickView(view: View?) {
        super.onUnDoubleClickView(view)
        when (view?.id) {
            R.id.rl_break -> clickClose()
            R.id.rl_paint_back -> canvas_root.removeLast()
            R.id.rl_paint_redo -> canvas_root.goForward()
            R.id.rl_gird -> {
                // The grid flag is flipped in the shared state, so a rebuilt layout reapplies it,
                // and then pushed to the canvas.
                mCanvasConfigState.isShowGird = !mCanvasConfigState.isShowGird
                canvas_root.setShowGirdState(mCanvasConfigState.isShowGird)
            }
            R.id.rl_active -> {
                // This check runs before the toggle, while isActive still holds the old value, so
                // the tips are hidden only when the panel is about to be hidden.
                if (mCanvasConfigState.isActive) {
                    showPaintTipAnimation(false)
                    if (SPConfig.inkLength == 0L) {
                        showInkTipAnimation(false)
                    }
                }
                // After the bottom layout finishes sliding in, the ink tip is shown if the screen
                // is now active.
                clickActive {
                    if (mCanvasConfigState.isActive) {
                        showInkTip()
                    }
                }
            }
            R.id.rl_complete -> clickSave()
        }
    }

    /**************************** 点击事件 ****************************/

    /**
     * 关闭
     */
    private fun clickClose() {
        // This only ever raises MainActivity's static change flag and never clears it, so a change
        // made here stays recorded after leaving.
        if (!MainActivity.isDrawChange && isDrawChange) {
            MainActivity.isDrawChange = true
        }
        if (isDrawChange) {
            showSaveTipDialog()
        } else {
            finish()
        }
    }

    /**
     * 显示画稿是否保存提示弹窗
     */
    private fun showSaveTipDialog() {
        // Builds the save prompt inline: the top button saves, the bottom button discards, and
        // hasClose returns false.
        DefaultTipDialog.open(mContext, object : DefaultTipDialog.OnDefaultTipDialogListener {

            override val icon get() = R.drawable.img_completed

            override val title get() = mContext.getString(R.string.cc_tip_save)

            override val content get() = mContext.getString(R.string.cc_tip_save_work)

            override val topButtonContent get() = mContext.getString(R.string.cc_tip_save)

            override val bottomButtonContent get() = mContext.getString(R.string.cc_tip_not_save)

            override val topButtonBackground get() = R.drawable.bg_radius_f5a623

            override val topButtonTextColor get() = Color.WHITE

            override val bottomButtonBackground get() = R.drawable.bg_radius_e2e2e2

            override val bottomButtonTextColor: Int get() {
                return Color.parseColor("#FF3944")
            }

            override fun hasClose() = false

            override val isHideNavigation get() = true

            override fun onClickTopButton() {
                // The progress dialog gets three string ids for its saving, success and failure
                // states; directDismiss closes it with the save result.
                val loadingDialog = CompleteDialog.open(mContext, false,
                        intArrayOf(R.string.cc_saving,
                                R.string.cc_saving_success,
                                R.string.cc_saving_fail), true, TopButtonDialogListener(this@CanvasActivity))
                // isDrawChange is cleared only on success, so after a failed save the next close
                // prompts again.
                mPresenter?.passiveSaveData { success ->
                    if (success) {
                        isDrawChange = false
                    }
                    loadingDialog.directDismiss(success)
                }
            }

            override fun onClickBottomButton() {
                super.onClickBottomButton()
                // Discarding clears the stored backup key, deletes the backup, and finishes only
                // inside its callback.
                SPConfig.GET_LAST_ERR_SKETCH_KEY.value = ""
                mPresenter?.deleteBackup { finish() }
            }
        })
    }

    /**
     * 返回键处理
     */
    override fun onBackPressed() {
        // Back takes the same path as the close button, so unsaved changes bring up the prompt
        // instead of leaving.
        clickClose()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A rotation rebuilds the bottom layout in place; configuration changes that keep the
        // orientation are ignored.
        if (mOrientation != newConfig.orientation) {
            mOrientation = newConfig.orientation
            // Without a presenter the new orientation is still recorded, but no layout is built.
            if (mPresenter == null) {
                return
            }
            // The rebuilt layout always starts with the palette marked closed.
            mCanvasConfigState.isShowColorList = false
            resetLayout(mOrientation, rl_custom)
        }
    }

    /**
     * 保存画稿
     */
    private fun clickSave() {
        // An empty drawing does nothing; a null DrawData counts as size 0.
        if ((getDrawData()?.dataSize ?: 0) > 0) {
            // An unchanged drawing skips saving and opens the video preview directly with the
            // presenter's work key.
            if (isDrawChange.not()) {
                PreVideo.show(mContext, mPresenter!!.workKey, getDrawData())
                return
            }
            // goShared takes two callbacks. The first receives a status and a key, and when the
            // status is true it opens the progress dialog with that key, which must then be
            // non-null. The second closes the dialog with the result and clears isDrawChange on
            // success.
            mPresenter?.goShared({ saveStatus, key ->
                if (saveStatus) {
                    mLoadingDialog = CompleteDialog.open(mContext, false,
                            intArrayOf(R.string.cc_empty_info, R.string.cc_empty_info, R.string.cc_empty_info),
                            true, SaveDialogListener(this, key!!))
                }
            }, { success ->
                if (success) {
                    isDrawChange = false
                }
                mLoadingDialog?.directDismiss(success)
            })

        }
    }

    /**
     * 激活画布
     *
     * @param end 动画结束执行函数
     */
    private fun clickActive(end: (() -> Unit)? = null) {
        // The state is toggled first, so every branch below sees the new value.
        mCanvasConfigState.isActive = !mCanvasConfigState.isActive
        findViewById<AppCompatImageView>(R.id.iv_active).apply {
            setImageResource(if (mCanvasConfigState.isActive) R.drawable.ic_active_hide_b else R.drawable.ic_active_show_b)
        }
        // One 150 ms set combines the slide and fade resources, and the same set runs on both the
        // top-left group and the grid button.
        val set = AnimationSet(true)
        set.addAnimation(AnimationUtils.loadAnimation(mContext,
                if (mCanvasConfigState.isActive) R.anim.enter_from_top else R.anim.exit_to_top))
        set.addAnimation(AnimationUtils.loadAnimation(mContext,
                if (mCanvasConfigState.isActive) R.anim.alpha_enter_anim else R.anim.alpha_exit_anim))
        set.duration = 150L
        set.interpolator = LinearInterpolator()
        val llTopLeft = findViewById<View>(R.id.ll_top_left)
        val rlGird = findViewById<View>(R.id.rl_gird)
        // When hiding, the views stay visible through the exit animation and become GONE only when
        // it ends.
        set.setAnimationListener(object : AnimationListenerImp {
            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                if (mCanvasConfigState.isActive.not()) {
                    llTopLeft.visibility = View.GONE
                    rlGird.visibility = View.GONE
                }
            }
        })
        // When showing, the views are made visible before the enter animation starts so that it is
        // drawn.
        if (mCanvasConfigState.isActive) {
            llTopLeft.visibility = View.VISIBLE
            rlGird.visibility = View.VISIBLE
        }
        llTopLeft.startAnimation(set)
        rlGird.startAnimation(set)

        // The bottom layout follows the same state; end runs only after it has slid in.
        changeBtmLayoutViewState(mCanvasConfigState.isActive, end)
    }

    override fun getColorList(): List<String> = mColors

    override fun isSingleColor() = isSingleColor

    /**
     * Looks the canvas up by the same id that canvas_root was assigned from.
     */
    override fun getDrawData(): DrawData? {
        return findViewById<CanvasRoot>(R.id.canvas_root).drawData
    }

    override fun getLastEffect(): Bitmap? {
        return canvas_root.getLastEffect()
    }

    override fun getLayerBitmaps(): List<Bitmap>? {
        return canvas_root.getLayerBitmap()
    }

    /**
     * 适配全面屏
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            WindowUtil.fixWindow(window, isFull = true)
        }
        // The banner follows window focus: it shows only while the window is focused and AdUtils
        // allows banners, and is hidden otherwise.
        changeBannerAdState(isShow = hasFocus)
    }

    private fun changeBannerAdState(isShow: Boolean) {
        // initADBarHeight is told whether the banner shows, so the llc_banner container and the
        // banner ad stay in step.
        if (isShow && AdUtils.isShowBanner()) {
            AdUtils.initADBarHeight(findViewById(R.id.llc_banner), true)
            Ads.showAd(AdType.BANNER)
        } else {
            AdUtils.initADBarHeight(findViewById(R.id.llc_banner), false)
            Ads.hideBanner()
        }
    }

    /**
     * 设置是否改变画布事件
     */
    override fun onDrawChange(strokeCount: Int) {
        // Any stroke marks the drawing as changed, which makes clickClose ask about saving.
        isDrawChange = true
        mBtmLayout?.let {
            // If the palette or the tool selector has replaced the paint area, drawing collapses
            // it back: the close button is hidden at once, and after the slide the ink tip is
            // shown and the palette flag is cleared.
            if (it.findViewById<View>(R.id.fl_paint_focus).visibility != View.VISIBLE) {
                fixPaintState(true, false, { _ ->
                    mBtmLayout!!.findViewById<View>(R.id.iv_close_color_list).visibility = View.INVISIBLE
                }, {
                    showInkTip()

                    mCanvasConfigState.isShowColorList = false
                })
            }
        }
    }

    override fun onBackControl(hasNext: Boolean) {
        // Stored in the shared state; the undo icon dims to 0.3 alpha when there is nothing to
        // undo, and onGoForward does the same for redo.
        mCanvasConfigState.isCanBack = hasNext
        setViewAlpha(findViewById<View>(R.id.iv_paint_back), if (hasNext) 1f else 0.3f)
    }

    override fun onGoForward(hasNext: Boolean) {
        setViewAlpha(findViewById<View>(R.id.iv_paint_redo), if (hasNext) 1f else 0.3f)
    }

    /**
     * 设置View透明度
     */
    private fun setViewAlpha(view: View, @FloatRange(from = 0.0, to = 1.0) alpha: Float) {
        // An alpha that is already equal is not assigned again.
        if (view.alpha != alpha) {
            view.alpha = alpha
        }
    }



    /**
     * Clearing rl_custom removes the old bottom layout and any paint or ink tip added to it;
     * resetBtmLayout then adds the new layout, and the bounds are recomputed after layout.
     */
    private fun resetLayout(orientation: Int, relativeLayout: RelativeLayout) {
        relativeLayout.removeAllViews()
        resetBtmLayout(orientation, relativeLayout)
        resetCanvasBound()
    }

    private fun resetCanvasBound() {
        // Posted to the decor view so that the title bar and the bottom layout have been laid out
        // before their positions are read.
        window.decorView.post {
            resetCanvasBoundNow(this)
        }
    }

    /**
     * Computes padding that keeps the drawing clear of the title bar and the bottom tools; the
     * left padding is never set and stays 0.
     */
    private fun resetCanvasBoundNow(activity: CanvasActivity) {
        // Returns without touching the canvas until a bottom layout containing focus_color_view
        // exists.
        val btmLayout = mBtmLayout?.findViewById<View>(R.id.focus_color_view) ?: return
        val rect = Rect()
        val location = IntArray(2)
        // In portrait, the top padding is the title bar's bottom edge in window coordinates. The
        // bottom padding runs from the colour block to the window's bottom edge: a 2000 px window
        // with the block at y 1700 gives 300.
        if (activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            val viewById = activity.findViewById<View>(R.id.rl_title)
            viewById.getLocationInWindow(location)
            //顶部间隔
            rect.top = location[1] + viewById.height
            //底部间隔
            if (mBtmLayout!!.visibility == View.VISIBLE) {
                btmLayout.getLocationInWindow(location)
                rect.bottom = (window?.decorView!!.height - location[1])
            }
        } else {
            // In landscape the tools sit on the right, so only the right padding depends on them,
            // measured from the colour block's left edge to the window's right edge; top and
            // bottom get a fixed 16 dp.
            if (mBtmLayout!!.visibility == View.VISIBLE) {
                btmLayout.getLocationInWindow(location)

                //右侧间隔
                rect.right = (window?.decorView!!.width - location[0])
            }
            rect.top = ScreenUtils.dip2px(16f).toInt()
            rect.bottom = rect.top
        }
        canvas_root.setBoundPadding(rect.left, rect.top, rect.right, rect.bottom)
    }

    private fun resetBtmLayout(orientation: Int, relativeLayout: RelativeLayout) {
        // The outgoing layout's paint views release their bitmaps before mBtmLayout is replaced,
        // because only the new layout is reachable afterwards.
        recyclerPaintBitmap()
        val isPortrait = (orientation == Configuration.ORIENTATION_PORTRAIT)
        if (isPortrait) {
            // Portrait puts the tools along the bottom at full width; landscape puts them along
            // the right edge at full height.
            mBtmLayout = LayoutInflater.from(this).inflate(R.layout.layout_canvas_btm_portrait, relativeLayout, false)
            val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)
            relativeLayout.addView(mBtmLayout, params)
        } else {
            mBtmLayout = LayoutInflater.from(this).inflate(R.layout.layout_canvas_btm_landscape, relativeLayout, false)
            val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            relativeLayout.addView(mBtmLayout, params)
        }
        // The layout stays invisible until onCreateDrawDataSuccess slides it in, and the post
        // waits for the first layout pass before wiring and placing the views.
        mBtmLayout!!.visibility = View.INVISIBLE
        mBtmLayout!!.post {
            val btmRootView = mBtmLayout!!
            val tagView = btmRootView.findViewById<FocusColorView>(R.id.focus_color_view)
            val paintView = btmRootView.findViewById<ColorListView2>(R.id.color_list_view)
            val seekBar = btmRootView.findViewById<PaintSizeSeekBar>(R.id.paint_seek_bar)
            val ivClose = btmRootView.findViewById<View>(R.id.iv_close_color_list)
            val progressLayout = btmRootView.findViewById<View>(R.id.ll_progress)
            paintView.setState(isSingleColor)
            paintView.setListener(ResetBtmLayoutColorListener(tagView, this@CanvasActivity))
            // Closing the palette brings back the paint area: ColorCloseListener hides the close
            // button at the start, and ColorCloseEndAction shows the ink tip and clears the
            // palette flag at the end.
            ivClose.setOnClickListener {
                fixPaintState(true, false, ColorCloseListener(ivClose), ColorCloseEndAction(this@CanvasActivity))
            }
            // Restores the selected colour index and child index for the current tool; the eraser
            // and any other type fall back to 0.
            paintView.setColorList(mColorList,
                    when (mCanvasConfigState.mCurSelectPaint) {
                        PaintType.PAINT_PEN -> mCanvasConfigState.curPenColorIndex
                        PaintType.PAINT_MASKER -> mCanvasConfigState.curMaskerColorIndex
                        else -> 0
                    },
                    when (mCanvasConfigState.mCurSelectPaint) {
                        PaintType.PAINT_PEN -> mCanvasConfigState.curPenColorChildIndex
                        PaintType.PAINT_MASKER -> mCanvasConfigState.curMaskerColorChildIndex
                        else -> 0
                    })

            // The colour block shows the active tool's colour and is visible only for the pen and
            // the masker.
            tagView.setFocusColor(when (mCanvasConfigState.mCurSelectPaint) {
                PaintType.PAINT_PEN -> mCanvasConfigState.curPenColor
                PaintType.PAINT_MASKER -> mCanvasConfigState.curMaskerColor
                else -> Color.TRANSPARENT
            })
            tagView.visibility = if (mCanvasConfigState.mCurSelectPaint == PaintType.PAINT_PEN || mCanvasConfigState.mCurSelectPaint == PaintType.PAINT_MASKER) View.VISIBLE else View.GONE
            // The palette opens only when there are at least two colours.
            tagView.setOnClickListener {
                if (mColorList.size >= 2) {
                    //显示调色盘
                    showPaintTipAnimation(false)
                    showInkTipAnimation(false)
                    fixPaintState(false, false, ColorSelectSyncAction(paintView, this@CanvasActivity), ColorSelectEndAction(ivClose, this@CanvasActivity))
                }
            }

            val paintPenView = btmRootView.findViewById<BasePaintView>(R.id.paint_model_view)
            paintPenView.setShowProgressText(true)
            paintPenView.setModelColor(mCanvasConfigState.curPenColor)
            // With no ink and no subscription, tapping a paint tool offers the ink dialog instead
            // of opening the tool selector.
            paintPenView.setOnClickListener {
                if (isShowInkDialog()) {
                    showInkDialog()
                } else {
                    showPaintTipAnimation(false)
                    showInkTipAnimation(false)
                    // fixPaintState(false, true) slides the paint area out and the tool selector
                    // in; the eraser and masker buttons below do the same with their own end
                    // actions.
                    fixPaintState(false, true, null, HideColorListAction(this@CanvasActivity))
                }
            }

            val paintMarkerView = btmRootView.findViewById<BasePaintView>(R.id.paint_masker_view)
            paintMarkerView.setShowProgressText(true)
            paintMarkerView.setModelColor(mCanvasConfigState.curMaskerColor)
            paintMarkerView.setOnClickListener {
                if (isShowInkDialog()) {
                    showInkDialog()
                } else {
                    showInkTipAnimation(false)
                    fixPaintState(false, true, null, CloseColorListAction(this@CanvasActivity))
                }
            }

            btmRootView.findViewById<View>(R.id.eraser_view).setOnClickListener {
                if (isShowInkDialog()) {
                    showInkDialog()
                } else {
                    showInkTipAnimation(false)
                    fixPaintState(false, true, null, DismissColorListAction(this@CanvasActivity))
                }
            }

            val paintModelView = btmRootView.findViewById<BasePaintView>(R.id.paint_model_select_view)
            paintModelView.setModelColor(mCanvasConfigState.curPenColor)
            // Choosing a tool in the selector slides the paint area back in; the callback switches
            // the tool at the start of the slide, and the ink tip follows at the end.
            paintModelView.setOnClickListener {
                fixPaintState(true, false, SelectPenPaintAction(this@CanvasActivity, seekBar, tagView, progressLayout), ShowInkTipOnStartAction(this@CanvasActivity))
            }

            val maskerModelView = btmRootView.findViewById<BasePaintView>(R.id.paint_masker_select_view)
            maskerModelView.setModelColor(mCanvasConfigState.curMaskerColor)
            maskerModelView.setOnClickListener {
                fixPaintState(true, false, MaskerPaintSelectCallback(this@CanvasActivity, seekBar, tagView, progressLayout), ShowInkTipAction2(this@CanvasActivity))
            }

            btmRootView.findViewById<View>(R.id.eraser_select_view).setOnClickListener {
                fixPaintState(true, false, RubberPaintSelectCallback(this@CanvasActivity, progressLayout, tagView, seekBar), ShowInkTipDelayedAction(this@CanvasActivity))
            }

            // Pushes the restored grid, tool, colour and size into the canvas; the eraser draws in
            // white, and unknown types fall back to black at size 0.2.
            canvas_root.setShowGirdState(mCanvasConfigState.isShowGird)
            canvas_root.setPaintType(mCanvasConfigState.mCurSelectPaint)
            canvas_root.setLineColor(when (mCanvasConfigState.mCurSelectPaint) {
                PaintType.PAINT_PEN -> mCanvasConfigState.curPenColor
                PaintType.PAINT_MASKER -> mCanvasConfigState.curMaskerColor
                PaintType.PAINT_RUBBER -> Color.WHITE
                else -> Color.BLACK
            })
            // The canvas receives the curved size from getPathSizeFactory while the seek bar
            // receives the raw value; for example, 0.5 on the bar becomes about 0.379 on the
            // canvas.
            canvas_root.setLineSize(getPathSizeFactory(when (mCanvasConfigState.mCurSelectPaint) {
                PaintType.PAINT_PEN -> mCanvasConfigState.mPainPenSize
                PaintType.PAINT_MASKER -> mCanvasConfigState.mPainMaskerSize
                PaintType.PAINT_RUBBER -> mCanvasConfigState.mPainRubberSize
                else -> 0.2f
            }))
            //进度条初始化
            seekBar.setProgress(when (mCanvasConfigState.mCurSelectPaint) {
                PaintType.PAINT_PEN -> mCanvasConfigState.mPainPenSize
                PaintType.PAINT_MASKER -> mCanvasConfigState.mPainMaskerSize
                PaintType.PAINT_RUBBER -> mCanvasConfigState.mPainRubberSize
                else -> 0.2f
            }.toFloat())

            val tvProgress = btmRootView.findViewById<AppCompatTextView>(R.id.tv_paint_size)
            // The size listener gets the progress text, the orientation and the paint_size_pre
            // view, which is looked up on the activity rather than in the bottom layout.
            seekBar.setOnSeekBarProgressListener(ResetBtmLayoutSizeListener(this@CanvasActivity, tvProgress, orientation, findViewById(R.id.paint_size_pre)))

            val refreshCall = RefreshBottomLayoutAction(this@CanvasActivity)
            val flPaint = btmRootView.findViewById<View>(R.id.fl_paint)
            // Posted again on the palette view so that the measured positions are final before any
            // margins are derived from them.
            paintView.post {
                if (isPortrait) {
                    //竖屏
                    //颜色块位置
                    var lp = tagView.layoutParams as ViewGroup.MarginLayoutParams
                    // In portrait, the colour block sits left of the seek bar with a 20 dp gap: a
                    // seek bar at x 300, a block 60 px wide and 20 dp taken as 60 px give a left
                    // margin of 180.
                    lp.leftMargin = (seekBar.x - tagView.width).toInt() - ScreenUtils.dip2px(20f).toInt()
                    // Centres the block within half of the paint area's height, then raises it by
                    // 20 dp.
                    lp.bottomMargin = (flPaint.height / 2 - tagView.height) / 2 + ScreenUtils.dip2px(20f).toInt()
                    tagView.layoutParams = lp

                    //画笔位置
                    lp = flPaint.layoutParams as ViewGroup.MarginLayoutParams
                    // The right margin keeps the paint area 30 dp beyond the seek bar's end, and
                    // its measured height is pinned so that the margin change does not resize it.
                    lp.rightMargin = (flPaint.x - (seekBar.x + seekBar.width + ScreenUtils.dip2px(30f))).toInt()
                    if (flPaint.height > 0) {
                        lp.height = flPaint.height
                    }
                    flPaint.layoutParams = lp

                    //尺寸预览位置
                    lp = progressLayout.layoutParams as ViewGroup.MarginLayoutParams
                    lp.bottomMargin = (flPaint.height / 2 - seekBar.height) / 2 + ScreenUtils.dip2px(20f).toInt()
                    progressLayout.layoutParams = lp

                    // The margins moved the tools, so the canvas bounds are recalculated.
                    refreshCall.invoke()
                } else {
                    //颜色块
                    var lp = tagView.layoutParams as ViewGroup.MarginLayoutParams
                    // Landscape mirrors the portrait placement, using half of the paint area's
                    // width and positions along y.
                    lp.rightMargin = (flPaint.width / 2 - tagView.width) / 2 + ScreenUtils.dip2px(20f).toInt()
                    lp.bottomMargin = (tagView.y + tagView.height - (seekBar.y + seekBar.height + tagView.height)).toInt() - ScreenUtils.dip2px(20f).toInt()
                    tagView.layoutParams = lp

                    //画笔
                    lp = flPaint.layoutParams as ViewGroup.MarginLayoutParams
                    // The top margin shifts the paint area so that its bottom ends 30 dp above the
                    // seek bar, measured from its current y.
                    lp.topMargin = (seekBar.y - ScreenUtils.dip2px(30f) - flPaint.height - flPaint.y).toInt()
                    if (flPaint.width > 0) {
                        lp.width = flPaint.width
                    }
                    flPaint.layoutParams = lp

                    //进度条
                    lp = progressLayout.layoutParams as ViewGroup.MarginLayoutParams
                    lp.rightMargin = (flPaint.width / 2 - seekBar.width) / 2 + ScreenUtils.dip2px(20f).toInt()
                    progressLayout.layoutParams = lp

                    refreshCall.invoke()
                }
            }
        }
    }

    /**
     * Wraps resetCanvasBound so it can run after the bottom layout's margins are set.
     */
    private class RefreshBottomLayoutAction(private val activity: CanvasActivity) : () -> Unit {
        override fun invoke() {
            //重置布局点
            activity.resetCanvasBound()
        }
    }

    /**
     * End action after choosing the pen in the selector; showInkTip does nothing while any ink
     * remains.
     */
    private class ShowInkTipOnStartAction(private val activity: CanvasActivity) : () -> Unit {
        override fun invoke() {
            activity.showInkTip()
        }
    }

    /**
     * End action after choosing the masker; it matches the pen's.
     */
    private class ShowInkTipAction2(private val activity: CanvasActivity) : () -> Unit {
        override fun invoke() {
            activity.showInkTip()
        }
    }

    /**
     * End action after choosing the eraser; the tip is posted to the bottom layout's queue instead
     * of being shown at once.
     */
    private class ShowInkTipDelayedAction(private val activity: CanvasActivity) : () -> Unit {
        override fun invoke() {
            activity.mBtmLayout?.post {
                activity.showInkTip()
            }
        }
    }

    /**
     * End action after the pen button opens the tool selector; marks the palette closed, since the
     * selector has taken its place.
     */
    private class HideColorListAction(private val activity: CanvasActivity) : () -> Unit {
        override fun invoke() {
            activity.mCanvasConfigState.isShowColorList = false
        }
    }

    /**
     * End action after the masker button opens the tool selector; marks the palette closed.
     */
    private class CloseColorListAction(private val activity: CanvasActivity) : () -> Unit {
        override fun invoke() {
            activity.mCanvasConfigState.isShowColorList = false
        }
    }

    /**
     * End action after the eraser button opens the tool selector; marks the palette closed.
     */
    private class DismissColorListAction(private val activity: CanvasActivity) : () -> Unit {
        override fun invoke() {
            activity.mCanvasConfigState.isShowColorList = false
        }
    }

    /**
     * Switches the canvas to the eraser. It ignores isRun, so the switch happens even when
     * fixPaintState skips the slide.
     */
    private class RubberPaintSelectCallback(private val activity: CanvasActivity,
                                            private val progressLayout: View,
                                            private val tagView: FocusColorView,
                                            private val seekBar: PaintSizeSeekBar) : (Boolean) -> Unit {
        override fun invoke(isRun: Boolean) {
            activity.mCanvasConfigState.isShowColorList = false

            // The size preview slides in only if it is hidden.
            if (progressLayout.visibility != View.VISIBLE) {
                val translateAnimation = AnimationUtils.loadAnimation(activity.mContext, R.anim.enter_translate_label)
                progressLayout.visibility = View.VISIBLE
                progressLayout.startAnimation(translateAnimation)
            }

            // The eraser has no colour, so the colour block is taken out of the layout.
            tagView.visibility = View.GONE

            activity.canvas_root.setPaintType(PaintType.PAINT_RUBBER)
            activity.mCanvasConfigState.mCurSelectPaint = PaintType.PAINT_RUBBER

            activity.canvas_root.setLineSize(activity.getPathSizeFactory(activity.mCanvasConfigState.mPainRubberSize.toFloat()))
            seekBar.setProgress(activity.mCanvasConfigState.mPainRubberSize.toFloat())
            activity.canvas_root.setLineColor(Color.WHITE)

            // Only the eraser view stays in the paint area.
            val mBtmRootView = activity.mBtmLayout
            if (mBtmRootView != null) {
                mBtmRootView.findViewById<View>(R.id.eraser_view)?.visibility = View.VISIBLE
                mBtmRootView.findViewById<BasePaintView>(R.id.paint_masker_view)?.visibility = View.GONE
                mBtmRootView.findViewById<BasePaintView>(R.id.paint_model_view)?.visibility = View.GONE
            }
        }
    }

    /**
     * The same sequence for the pen: size, colour and colour block come from the pen's saved
     * values, and isRun is ignored here too.
     */
    private class SelectPenPaintAction(private val activity: CanvasActivity,
                                       private val seekBar: PaintSizeSeekBar,
                                       private val tagView: FocusColorView,
                                       private val progressLayout: View) : (Boolean) -> Unit {
        override fun invoke(isRun: Boolean) {
            activity.mCanvasConfigState.isShowColorList = false

            if (progressLayout.visibility != View.VISIBLE) {
                progressLayout.visibility = View.VISIBLE
                val translateAnimation = AnimationUtils.loadAnimation(activity.mContext, R.anim.enter_translate_label)
                progressLayout.startAnimation(translateAnimation)
            }

            activity.apply {
                tagView.visibility = View.VISIBLE
                canvas_root.setPaintType(PaintType.PAINT_PEN)
                mCanvasConfigState.mCurSelectPaint = PaintType.PAINT_PEN

                canvas_root.setLineSize(getPathSizeFactory(mCanvasConfigState.mPainPenSize.toFloat()))
                seekBar.setProgress(mCanvasConfigState.mPainPenSize.toFloat())
                canvas_root.setLineColor(mCanvasConfigState.curPenColor)
                tagView.setFocusColor(mCanvasConfigState.curPenColor)
                mBtmLayout?.apply {
                    findViewById<BasePaintView>(R.id.paint_model_view)?.visibility = View.VISIBLE
                    findViewById<BasePaintView>(R.id.paint_masker_view)?.visibility = View.GONE
                    findViewById<ErasePaintView>(R.id.eraser_view)?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * The masker's version of the sequence; unlike the pen's, it sets the canvas paint type only
     * when the type actually changes.
     */
    private class MaskerPaintSelectCallback(private val activity: CanvasActivity,
                                            private val seekBar: PaintSizeSeekBar,
                                            private val tagView: FocusColorView,
                                            private val progressLayout: View) : (Boolean) -> Unit {
        override fun invoke(isRun: Boolean) {
            activity.mCanvasConfigState.isShowColorList = false

            if (progressLayout.visibility != View.VISIBLE) {
                progressLayout.visibility = View.VISIBLE
                val translateAnimation = AnimationUtils.loadAnimation(activity.mContext, R.anim.enter_translate_label)
                progressLayout.startAnimation(translateAnimation)
            }

            activity.apply {
                tagView.visibility = View.VISIBLE

                if (mCanvasConfigState.mCurSelectPaint != PaintType.PAINT_MASKER) {
                    canvas_root.setPaintType(PaintType.PAINT_MASKER)
                }

                mCanvasConfigState.mCurSelectPaint = PaintType.PAINT_MASKER

                canvas_root.setLineSize(getPathSizeFactory(mCanvasConfigState.mPainMaskerSize.toFloat()))
                seekBar.setProgress(mCanvasConfigState.mPainMaskerSize.toFloat())
                canvas_root.setLineColor(mCanvasConfigState.curMaskerColor)
                tagView.setFocusColor(mCanvasConfigState.curMaskerColor)

                mBtmLayout?.apply {
                    findViewById<BasePaintView>(R.id.paint_masker_view)?.visibility = View.VISIBLE
                    findViewById<ErasePaintView>(R.id.eraser_view)?.visibility = View.GONE
                    findViewById<BasePaintView>(R.id.paint_model_view)?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Clears the finished shrink animation and removes the paint tip from layout.
     */
    private class HidePaintTipAnimationListener(private val paintTipView: AppCompatTextView) : AnimationListenerImp {
        override fun onAnimationEnd(animation: Animation?) {
            paintTipView.clearAnimation()
            paintTipView.visibility = View.GONE
        }
    }

    /**
     * Clears the finished shrink animation and removes the add-ink tip from layout.
     */
    private class HideInkTipAnimationListener(private val view: View) : AnimationListenerImp {
        override fun onAnimationEnd(animation: Animation?) {
            view.clearAnimation()
            view.visibility = View.GONE
        }
    }

    /**
     * Hides the palette or the tool selector once it has slid out in fixPaintState.
     */
    private class FixPaintHideListener(private val view: View) : AnimationListenerImp {

        override fun onAnimationEnd(animation: Animation?) {
            view.clearAnimation()
            view.visibility = View.GONE
        }
    }

    /**
     * End listener for the paint area's slide: the area is hidden only when it slid out, and end
     * runs in both cases.
     */
    private class FixPaintStateAnimationListener(private val showDrawPaint: Boolean, private val view: View, private val endCall: (() -> Unit)?) : AnimationListenerImp {
        override fun onAnimationEnd(animation: Animation?) {
            view.clearAnimation()
            if (showDrawPaint.not()) {
                view.visibility = View.GONE
            }
            endCall?.invoke()
        }
    }

    /**
     * End listener for changeBtmLayoutViewState. It hides the layout if it slid out and then sets
     * which paint view shows, passing 0 instead of the current tool on a hide. end runs only after
     * a show, posted to the layout's queue.
     */
    private class ChangeBtmLayoutAnimationListener(private val isShow: Boolean,
                                                   private val activity: CanvasActivity,
                                                   private val endCall: (() -> Unit)?) : AnimationListenerImp {
        override fun onAnimationEnd(animation: Animation?) {
            activity.mBtmLayout?.apply {
                clearAnimation()
                if (!isShow) {
                    visibility = View.GONE
                }
                activity.fixPaintViewState(this, if (isShow) activity.mCanvasConfigState.mCurSelectPaint else 0)
            }
            endCall?.let {
                if (isShow) {
                    activity.mBtmLayout!!.post {
                        it.invoke()
                    }
                }
            }
        }
    }

    /**
     * The palette has closed: show the ink tip and mark the palette closed.
     */
    private class ColorCloseEndAction(private val activity: CanvasActivity) : () -> Unit {
        override fun invoke() {
            activity.showInkTip()
            activity.mCanvasConfigState.isShowColorList = false
        }
    }

    /**
     * The palette has opened: reveal its close button and mark it open, which stops
     * onTouchChange's ACTION_UP from showing the ink tip.
     */
    private class ColorSelectEndAction(private val closeView: View, private val activity: CanvasActivity) : () -> Unit {

        override fun invoke() {
            closeView.visibility = View.VISIBLE
            activity.mCanvasConfigState.isShowColorList = true
        }
    }

    /**
     * Runs at the start of opening the palette, and also when fixPaintState skips the slide,
     * because isRun is not checked.
     */
    private class ColorSelectSyncAction(private val paintView: ColorListView2, private val activity: CanvasActivity) : (Boolean) -> Unit {

        override fun invoke(isRun: Boolean) {
            //使得颜色列表获取焦点
            paintView.isFocusable = true
            paintView.isFocusableInTouchMode = true
            paintView.requestFocus()

            //打开调色盘
            val btmRootView = activity.mBtmLayout
            if (btmRootView != null) {
                // The three paint views become INVISIBLE rather than GONE, so they keep their
                // space in the layout.
                btmRootView.findViewById<View>(R.id.iv_close_color_list).visibility = View.VISIBLE

                val modelView = btmRootView.findViewById<BasePaintView>(R.id.paint_model_view)
                val markerView = btmRootView.findViewById<BasePaintView>(R.id.paint_masker_view)
                val eraseView = btmRootView.findViewById<ErasePaintView>(R.id.eraser_view)

                modelView.visibility = View.INVISIBLE
                markerView.visibility = View.INVISIBLE
                eraseView.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * It is given iv_close_color_list itself, so the lookup matches the view it holds and hides
     * it.
     */
    private class ColorCloseListener(private val view: View) : (Boolean) -> Unit {
        override fun invoke(isRun: Boolean) {
            view.findViewById<View>(R.id.iv_close_color_list)?.visibility = View.INVISIBLE
        }
    }

    /**
     * A failure while a loading dialog is open ends that dialog in its failure state; with no
     * dialog open, a separate failure dialog is opened.
     */
    override fun onInitDrawEnvironmentFail() {
        mLoadingDialog?.let {
            it.finishFail()
            mLoadingDialog = null
        } ?: CompleteDialog.open(mContext, false, R.string.cc_load_paper_fail, InitFailDialogListener())
    }

    /**
     * Kept in mLoadingDialog so that the success or failure callback can close it.
     */
    override fun onShowLoading() {
        mLoadingDialog = CompleteDialog.open(mContext, false,
                intArrayOf(R.string.cc_load_paper,
                        R.string.cc_load_finish,
                        R.string.cc_load_paper_fail), true, LoadingDialogListener())
    }

    /**
     * The drawing has loaded: the canvas gets its data, bounds, listener and pen size, and after
     * layout the title bar and the tools animate in.
     */
    override fun onCreateDrawDataSuccess(drawData: ParseDrawData) {
        mLoadingDialog?.let {
            it.directDismiss(true)
            mLoadingDialog = null
        }
        canvas_root.bindDrawData(drawData)
        resetCanvasBound()
        // From this point the activity receives the canvas's control callbacks.
        canvas_root.setOnControlListener(this)
        canvas_root.setLineSize(getPathSizeFactory(mCanvasConfigState.mPainPenSize.toFloat()))
        // The pen's palette colour too: the tools set it while the drawing was still loading, when the canvas
        // dropped it.
        canvas_root.setLineColor(mCanvasConfigState.curPenColor)
        val rlTitle = findViewById<View>(R.id.rl_title)
        rlTitle.post {
            // Records that the canvas view has been shown for the first time.
            mCanvasConfigState.isInitShowCanvasView = true
            rlTitle.visibility = View.VISIBLE
            val set = AnimationSet(true)
            set.addAnimation(AnimationUtils.loadAnimation(mContext, R.anim.enter_from_top))
            set.addAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim))
            set.duration = AnimationConstant.ANIMATION_DURATION
            set.interpolator = DecelerateInterpolator()
            rlTitle.startAnimation(set)
            // resetBtmLayout left the bottom layout invisible; it slides in from the right in
            // landscape and from the bottom otherwise, and the paint tip follows once it lands.
            mBtmLayout?.let {
                it.visibility = View.VISIBLE
                val animation = AnimationUtils.loadAnimation(mContext,
                        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) R.anim.enter_from_right else R.anim.enter_from_bottom)
                animation.duration = AnimationConstant.ANIMATION_DURATION
                animation.interpolator = DecelerateInterpolator()
                animation.setAnimationListener(DrawDataAnimationListener(this))
                it.startAnimation(animation)
            }
        }
    }

    /**
     * Charges ink for the drawn length, but only when ink is not infinite, the type is not 0, the
     * length did not shrink and there is no subscription; going from 120 to 150 subtracts 30.
     */
    override fun onDrawLength(paintType: Int, oldLength: Long, curLength: Long) {
        if (AppConfig.INK_INFINITE.not() && paintType != 0 && oldLength <= curLength && (AdConfig.IS_SUBSCRIBE.value.not())) {
            //消耗墨水
            val ink = SPConfig.subtractInk(curLength - oldLength)
            mBtmLayout?.apply {
                upInkView(this)
            }
            // When ink reaches zero, drawing is locked, the paint tip gives way to the add-ink
            // tip, the refresh time is updated and a countdown starts with 600000, which getTime
            // formats as 10:0.
            if (ink == 0L) {
                upCanDrawState()
                showPaintTipAnimation(isShow = false)
                showInkTip()
                //修改刷新时间
                SPConfig.upInkRefreshTime()
                //开始倒计时
                startTimeDown(600000L)
            }
        }
    }

    /**
     * Shows the current ink share on all four paint views, both the working ones and the selector
     * copies; getInkFactory divides inkLength by maxInk, so 250 of 1000 gives 0.25.
     */
    internal fun upInkView(btmRootView: View) {
        val currentInkFactory = getInkFactory()
        btmRootView.findViewById<BasePaintView>(R.id.paint_model_view)?.apply {
            setProgress(currentInkFactory)
        }
        btmRootView.findViewById<BasePaintView>(R.id.paint_masker_view)?.apply {
            setProgress(currentInkFactory)
        }
        btmRootView.findViewById<BasePaintView>(R.id.paint_model_select_view)?.apply {
            setProgress(currentInkFactory)
        }
        btmRootView.findViewById<BasePaintView>(R.id.paint_masker_select_view)?.apply {
            setProgress(currentInkFactory)
        }
    }

    /**
     * 获取当前墨水占比
     */
    private fun getInkFactory() = SPConfig.inkLength * 1f / SPConfig.maxInk

    /**
     * The ink dialog replaces tool actions only for non-subscribers with exactly zero ink.
     */
    private fun isShowInkDialog(): Boolean {
        return AdConfig.IS_SUBSCRIBE.value.not() && SPConfig.inkLength == 0L
    }

    /**
     * 初始化跟新画布状态
     */
    private fun upCanDrawState() {
        // Subscribers can draw regardless of ink; everyone else needs a positive ink amount.
        canvas_root.setCanDraw(AdConfig.IS_SUBSCRIBE.value || SPConfig.inkLength > 0)
    }

    /**
     * 重置画笔及橡皮擦范围
     */
    internal fun getPathSizeFactory(@Size(max = 1) x: Float): Float {
        // Raises the slider value to the power 1.4, giving small sizes finer steps: 0.2 maps to
        // about 0.105 and 0.5 to about 0.379, while 0 and 1 stay unchanged.
        return x.toDouble().pow(2f * 0.7).toFloat()
    }

    private fun getAddInkTipView(): View {
        // Returns the tip already attached to rl_custom, or a new hidden tip whose click opens the
        // ink dialog; the caller must attach the new one.
        return rl_custom.findViewById(R.id.ll_add_ink)
                ?: LayoutInflater.from(mContext).inflate(R.layout.view_play_ink_tip, rl_custom, false).apply {
                    visibility = View.GONE
                    setOnClickListener {
                        showInkDialog()
                    }
                }
    }

    /**
     * After ink is added, the tip is hidden, drawing is unlocked, the ink gauges are animated and
     * the refill countdown is stopped.
     */
    private fun showInkDialog() {
        InkDialog.show(this, object : OnInkDialogListener {
            override fun onInkAddResult() {
                showInkTipAnimation(false)
                upCanDrawState()
                mBtmLayout?.let {
                    startInkViewAnimation(it)
                }
                stopTimeDown()
            }
        })
    }

    /**
     * 获取画笔提示
     */
    private fun getPaintTipView(): AppCompatTextView {
        // Like getAddInkTipView, this reuses the attached tip or inflates one that the caller must
        // attach.
        return rl_custom.findViewById(R.id.tv_paint_tip)
                ?: LayoutInflater.from(mContext).inflate(R.layout.view_play_paint_tip, rl_custom, false) as AppCompatTextView
    }

    internal fun showPaintTip() {
        val selectPaintTipSp = SPConfig.IS_SHOW_SELECT_PAINT_TIP
        // Shown when the stored first-time flag is set, or when the tip was showing before a
        // layout rebuild; isShowSelectPaintTip carries it across the rebuild.
        if (selectPaintTipSp.value || mCanvasConfigState.isShowSelectPaintTip) {
            val btmRootView = mBtmLayout ?: return

            if (selectPaintTipSp.value) {
                mCanvasConfigState.isShowSelectPaintTip = true
            }
            // The stored flag is cleared here, so later showings depend on the state flag alone.
            selectPaintTipSp.value = false
            val tvPaintTip = getPaintTipView()
            tvPaintTip.visibility = View.INVISIBLE
            if (rl_custom.findViewById<AppCompatTextView>(R.id.tv_paint_tip) == null) {
                rl_custom.addView(tvPaintTip)
            }
            tvPaintTip.setOnClickListener {
                showPaintTipAnimation(isShow = false)
            }
            // Posted so that the tip has its measured size before it is placed against fl_paint.
            tvPaintTip.post {
                val flPaintView = btmRootView.findViewById<View>(R.id.fl_paint)
                val location = IntArray(2)
                flPaintView.getLocationInWindow(location)

                val layoutParams = tvPaintTip.layoutParams as ViewGroup.MarginLayoutParams

                //方向
                if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    //左上方位置
                    layoutParams.leftMargin = location[0] - tvPaintTip.width
                    // In portrait, the tip's right edge meets fl_paint's left edge and its bottom
                    // sits a third of the way down fl_paint; in landscape it sits above fl_paint,
                    // with its right edge a third of the way across.
                    layoutParams.topMargin = location[1] + flPaintView.height / 3 - tvPaintTip.height
                } else {
                    layoutParams.leftMargin = location[0] + flPaintView.width / 3 - tvPaintTip.width
                    layoutParams.topMargin = location[1] - tvPaintTip.height
                }
                tvPaintTip.layoutParams = layoutParams
                showPaintTipAnimation(isShow = true)
            }
        }
    }

    private fun showPaintTipAnimation(isShow: Boolean) {
        val tvPaintTip = rl_custom.findViewById<AppCompatTextView>(R.id.tv_paint_tip) ?: return
        // A tip that is already animating is left alone, so repeated calls during the 180 ms do
        // nothing.
        if (tvPaintTip.animationRunning()) {
            return
        }
        if (isShow && tvPaintTip.visibility != View.VISIBLE) {
            tvPaintTip.visibility = View.VISIBLE
            // Grows from zero about its own bottom-right corner, where RELATIVE_TO_SELF 1.0
            // points.
            val scaleAnimation = ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f)
            scaleAnimation.duration = 180L
            scaleAnimation.interpolator = springInterpolator
            tvPaintTip.startAnimation(scaleAnimation)

        } else if (isShow.not() && tvPaintTip.visibility == View.VISIBLE) {
            // Hiding clears the state flag, so a rebuilt layout does not bring the tip back.
            mCanvasConfigState.isShowSelectPaintTip = false
            val scaleAnimation = ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f)
            scaleAnimation.duration = 180L
            scaleAnimation.interpolator = AccelerateDecelerateInterpolator()
            scaleAnimation.setAnimationListener(HidePaintTipAnimationListener(tvPaintTip))
            tvPaintTip.startAnimation(scaleAnimation)
        }
    }

    /**
     * Acts only when ink is empty: the tip is attached invisibly, placed after layout, then scaled
     * in.
     */
    internal fun showInkTip() {
        if (SPConfig.inkLength == 0L) {
            val btmRootView = mBtmLayout ?: return
            val ivAddInk = getAddInkTipView()
            ivAddInk.visibility = View.INVISIBLE
            if (rl_custom.findViewById<View>(R.id.ll_add_ink) == null) {
                rl_custom.addView(ivAddInk)
            }
            ivAddInk.post {
                val flPaintView = btmRootView.findViewById<View>(R.id.fl_paint)
                val location = IntArray(2)
                flPaintView.getLocationInWindow(location)

                val layoutParams = ivAddInk.layoutParams as ViewGroup.MarginLayoutParams

                //方向
                if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    //左上方位置
                    if (layoutParams.leftMargin == 0) {
                        // The tip is placed only while leftMargin is 0, so a reused tip keeps its
                        // first position; a rebuilt layout inflates a fresh tip and measures it
                        // again.
                        layoutParams.leftMargin = location[0] - ivAddInk.width
                        layoutParams.topMargin = location[1] + flPaintView.height / 3 - ivAddInk.height
                    }
                } else {
                    if (layoutParams.leftMargin == 0) {
                        layoutParams.leftMargin = location[0] + flPaintView.width / 3 - ivAddInk.width
                        layoutParams.topMargin = location[1] - ivAddInk.height
                    }
                }
                ivAddInk.layoutParams = layoutParams
                showInkTipAnimation(isShow = true)
            }
        }
    }

    private fun showInkTipAnimation(isShow: Boolean) {
        val llAddInk = rl_custom.findViewById<View>(R.id.ll_add_ink) ?: return
        if (llAddInk.animationRunning()) {
            return
        }
        if (isShow && llAddInk.visibility != View.VISIBLE) {
            llAddInk.visibility = View.VISIBLE
            val scaleAnimation = ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f)
            // The tip's appearance drives the refill: with a refresh time of -1, ink is refilled
            // at once and the tip hidden again; otherwise the countdown starts with the stored
            // refresh time.
            scaleAnimation.setAnimationListener(object : AnimationListenerImp {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    val inkRefreshTime = SPConfig.inkRefreshTime
                    if (inkRefreshTime == -1L) {
                        SPConfig.fillInk()

                        upCanDrawState()
                        showInkTipAnimation(isShow = false)
                        mBtmLayout?.let {
                            startInkViewAnimation(it)
                        }
                    } else {
                        startTimeDown(inkRefreshTime)
                    }
                }
            })
            scaleAnimation.duration = 180L
            scaleAnimation.interpolator = springInterpolator
            llAddInk.startAnimation(scaleAnimation)

        } else if (isShow.not() && llAddInk.visibility == View.VISIBLE) {
            val scaleAnimation = ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f)
            scaleAnimation.duration = 180L
            scaleAnimation.interpolator = AccelerateDecelerateInterpolator()
            scaleAnimation.setAnimationListener(HideInkTipAnimationListener(llAddInk))
            llAddInk.startAnimation(scaleAnimation)
        }
    }

    /**
     * Animates from 0 to 1 over 800 ms, feeding each value to setSmoothProgress on all four paint
     * views.
     */
    private fun startInkViewAnimation(btmRootView: View) {
        //开启动画
        val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
        valueAnimator.addUpdateListener {
            val animatedValue = it.animatedValue as Float
            btmRootView.findViewById<BasePaintView>(R.id.paint_model_view)?.setSmoothProgress(animatedValue)
            btmRootView.findViewById<BasePaintView>(R.id.paint_masker_view)?.setSmoothProgress(animatedValue)
            btmRootView.findViewById<BasePaintView>(R.id.paint_model_select_view)?.setSmoothProgress(animatedValue)
            btmRootView.findViewById<BasePaintView>(R.id.paint_masker_select_view)?.setSmoothProgress(animatedValue)
        }
        valueAnimator.duration = 800L
        valueAnimator.start()
    }

    private fun startTimeDown(countTimeDown: Long) {
        // A countdown that is already running is not restarted, so later calls cannot change its
        // length.
        if (mTimeDowner?.isStart() == true) {
            return
        }
        // The TimeDowner and its listener are created once and reused for every later start.
        if (mTimeDowner == null) {
            mTimeDowner = TimeDowner(object : TimeListener {
                override fun onTimeChange(countTime: Long, time: Long) {
                    //倒计时改变显示时间
                    val llAddInk = rl_custom.findViewById<View>(R.id.ll_add_ink)
                    // The remaining time is written only while the add-ink tip is visible.
                    if (llAddInk != null && llAddInk.visibility == View.VISIBLE) {
                        val tvInkTime = rl_custom.findViewById<TextView>(R.id.tv_ink_time)
                        tvInkTime?.text = getTime(time)
                    }
                }

                override fun onTimeFinish() {
                    //恢复墨水
                    if (SPConfig.inkLength == 0L) {
                        SPConfig.fillInk()

                        upCanDrawState()
                        mBtmLayout?.let {
                            showInkTipAnimation(false)
                            startInkViewAnimation(it)
                        }
                    }
                }
            })
        }
        mTimeDowner!!.start(countTimeDown, 1000L)
    }

    private fun stopTimeDown() {
        mTimeDowner?.stop()
    }

    @SuppressLint("SimpleDateFormat")
    private fun getTime(time: Long): String {
        // Treats time as milliseconds and formats minutes and seconds without padding, so 125000
        // gives 2:5.
        val instance = Calendar.getInstance()
        val seconds = time / 1000
        val minute = (seconds / 60).toInt()
        val second = (seconds - (minute * 60)).toInt()
        instance[Calendar.MINUTE] = minute
        instance[Calendar.SECOND] = second
        return "$minute:$second"
    }

    private fun changeBtmLayoutViewState(isShow: Boolean, end: (() -> Unit)?) {
        mBtmLayout?.let {
            // The tag stores the last requested visibility, so a request is judged against where
            // the layout is heading rather than where a running slide has it; before the first
            // request, the real visibility is used.
            val tag = if (it.tag == null) it.visibility else it.tag as Int
            // Only a real change goes ahead; hiding twice while the first slide-out still runs
            // does nothing the second time.
            if ((isShow && tag != View.VISIBLE || (isShow.not() && tag == View.VISIBLE))) {
                it.tag = if (isShow) View.VISIBLE else View.GONE
                // The previous animation's listener is detached before cancelling, so cancelling
                // does not run end logic meant for the direction being replaced.
                it.animation?.setAnimationListener(null)
                it.animation?.cancel()
                val translateAnimation = AnimationUtils.loadAnimation(mContext, getBottomAnimationId(isShow))
                translateAnimation.duration = 300L
                translateAnimation.setAnimationListener(ChangeBtmLayoutAnimationListener(isShow, this, end))
                if (isShow) {
                    mBtmLayout?.visibility = View.VISIBLE
                }
                mBtmLayout?.startAnimation(translateAnimation)
            }
        }
    }

    /**
     * Picks the slide resource: portrait uses the bottom edge and landscape the right edge, read
     * from the current configuration rather than mOrientation.
     */
    private fun getBottomAnimationId(isShow: Boolean) = if (isShow) {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            R.anim.enter_from_bottom
        } else {
            R.anim.enter_from_right
        }
    } else {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            R.anim.exit_from_bottom
        } else {
            R.anim.exit_to_right
        }
    }

    /**
     * 画笔类型：0-橡皮擦 2-画笔 3-马克笔
     */
    internal fun fixPaintViewState(btmRootView: View, paintType: Int) {
        // The eraser is compared with PaintType.PAINT_RUBBER, while the pen and masker are
        // compared with the literals 2 and 3 as the doc comment lists them; any other value hides
        // all three views.
        btmRootView.findViewById<View>(R.id.eraser_view).visibility = if (paintType == PaintType.PAINT_RUBBER) View.VISIBLE else View.GONE
        btmRootView.findViewById<View>(R.id.paint_model_view).visibility = if (2 == paintType) View.VISIBLE else View.GONE
        btmRootView.findViewById<View>(R.id.paint_masker_view).visibility = if (3 == paintType) View.VISIBLE else View.GONE
    }

    /**
     * Switches between the paint area (fl_paint_focus) and the palette or the tool selector.
     * runnable receives true when the switch goes ahead and false when it is skipped because there
     * is no layout or one of the three views is animating; end runs only after fl_paint_focus's
     * slide.
     */
    private fun fixPaintState(showDrawPaint: Boolean, isSelectPaint: Boolean, runnable: ((Boolean) -> Unit)? = null, end: (() -> Unit)? = null) {
        val btmRootView = mBtmLayout
        if (btmRootView == null) {
            runnable?.invoke(false)
            return
        }
        val flPaintFocus = btmRootView.findViewById<View>(R.id.fl_paint_focus)
        val colorListView = btmRootView.findViewById<View>(R.id.color_list_view)
        val llPaintSelect = btmRootView.findViewById<View>(R.id.ll_paint_select)

        //如果视图之一在动画，不做处理
        if (flPaintFocus.animationRunning()
                || (colorListView.animationRunning())
                || (llPaintSelect.animationRunning())) {
            runnable?.invoke(false)
            return
        }

        runnable?.invoke(true)
        // With showDrawPaint true, the paint area slides in and any open palette or selector
        // slides out; with false, the paint area slides out and, depending on isSelectPaint, the
        // tool selector or the palette slides in.
        if (showDrawPaint) {
            flPaintFocus.visibility = View.VISIBLE
        }
        val translateAnimation = AnimationUtils.loadAnimation(mContext, getBottomAnimationId(showDrawPaint))
        translateAnimation.setAnimationListener(FixPaintStateAnimationListener(showDrawPaint, flPaintFocus, end))
        flPaintFocus.startAnimation(translateAnimation)

        if (showDrawPaint) {
            //隐藏颜色列表和画笔选择
            if (colorListView.visibility == View.VISIBLE) {
                val translateAnimation2 = AnimationUtils.loadAnimation(mContext, getBottomAnimationId(false))
                translateAnimation2.setAnimationListener(FixPaintHideListener(colorListView))
                colorListView.startAnimation(translateAnimation2)
            }

            if (llPaintSelect.visibility == View.VISIBLE) {
                val translateAnimation2 = AnimationUtils.loadAnimation(mContext, getBottomAnimationId(false))
                translateAnimation2.setAnimationListener(FixPaintHideListener(llPaintSelect))
                llPaintSelect.startAnimation(translateAnimation2)
            }
        } else {
            //显示画笔
            if (isSelectPaint.not() && colorListView.visibility != View.VISIBLE) {
                val translateAnimation2 = AnimationUtils.loadAnimation(mContext, getBottomAnimationId(true))
                colorListView.visibility = View.VISIBLE
                colorListView.startAnimation(translateAnimation2)
            }

            if (isSelectPaint && llPaintSelect.visibility != View.VISIBLE) {
                val translateAnimation2 = AnimationUtils.loadAnimation(mContext, getBottomAnimationId(true))
                llPaintSelect.visibility = View.VISIBLE
                llPaintSelect.startAnimation(translateAnimation2)
            }
        }

    }

    override fun attachModelView(extend: CanvasViewExtend) {
        // Delegates to CanvasPresenterExtend's implementation; detachView below does the same.
        super<CanvasPresenterExtend>.attachModelView(extend)
    }

    override fun detachView() {
        super<CanvasPresenterExtend>.detachView()
    }

    override fun createPresenter(): CanvasPresenter = CanvasPresenter()

    /**
     * Cleanup runs after super.finish: the countdown is stopped, the canvas and presenter are
     * destroyed, and the panel bitmaps are released.
     */
    override fun finish() {
        super.finish()
        stopTimeDown()
        canvas_root.destroy()
        mPresenter?.destroy(mContext)
        recyclerPaintBitmap()
    }

    /**
     * Calls destroy on the paint views and the seek bar of the current bottom layout, if there is
     * one.
     */
    private fun recyclerPaintBitmap() {
        mBtmLayout?.apply {
            findViewById<BasePaintView>(R.id.paint_model_view)?.destroy()
            findViewById<BasePaintView>(R.id.paint_masker_view)?.destroy()
            findViewById<ErasePaintView>(R.id.eraser_view)?.destroy()
            findViewById<BasePaintView>(R.id.paint_model_select_view)?.destroy()
            findViewById<BasePaintView>(R.id.paint_masker_select_view)?.destroy()
            findViewById<BaseSeekBar>(R.id.paint_seek_bar)?.destroy()
        }
    }

    /**
     * Shows the first-time paint tip once the bottom layout has slid in.
     */
    private class DrawDataAnimationListener(private val activity: CanvasActivity) : AnimationListenerImp {

        override fun onAnimationEnd(animation: Animation?) {
            activity.showPaintTip()
        }
    }

    companion object {

        /**
         * The extras use the keys that onInitView reads; an empty colour array is left out, which
         * onInitView treats the same as a missing one.
         */
        fun open(context: Context,
                 key: String? = null,
                 tid: String? = null,
                 paper: Boolean = false,
                 isSingleColor: Boolean = false,
                 colors: Array<String>? = null) {
            // ScreenUtils.isPad decides which concrete subclass is started.
            val name = (if (ScreenUtils.isPad()) CanvasPadActivity::class.java else CanvasPhoneActivity::class.java).name
            val intent = create(context.packageName, name)
            intent.apply {
                putExtra("key", key)
                putExtra("tid", tid)
                putExtra("paper", paper)
                putExtra("singleColor", isSingleColor)
                colors?.let {
                    if (it.isNotEmpty()) {
                        putExtra("colors", it)
                    }
                }
            }
            context.startActivity(intent)
        }
    }

    /**
     * Hides the tools when a drag on the canvas passes beneath them, and brings them back when the
     * finger lifts.
     */
    override fun onTouchChange(event: MotionEvent) {
        super.onTouchChange(event)
        // ACTION_MASK strips the pointer index, so multi-touch actions compare correctly.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_MOVE -> {
                val x = event.x
                val y = event.y
                // Only moves over a valid canvas point are considered.
                val inView = canvas_root.isVailPoint(x, y)
                if (inView) {
                    //判断点选点状态
                    //在View上
                    val btmRootView = mBtmLayout ?: return
                    if (btmRootView.visibility != View.VISIBLE) {
                        return
                    }

                    // A layout that is mid-slide is left alone.
                    if (btmRootView.animationRunning()) {
                        //如果view在做动画，禁止操作
                        return
                    }

                    val tagView = btmRootView.findViewById<View>(R.id.focus_color_view)
                    val color = btmRootView.findViewById<ColorListView2>(R.id.color_list_view)
                    val modelView = btmRootView.findViewById<PaintModelView>(R.id.paint_model_view)
                    val seekBar = btmRootView.findViewById<PaintSizeSeekBar>(R.id.paint_seek_bar)
                    val eraseView = btmRootView.findViewById<ErasePaintView>(R.id.eraser_view)
                    val markerView = btmRootView.findViewById<BasePaintView>(R.id.paint_masker_view)

                    // A finger over any of these six views hides both tips and slides the tools
                    // out.
                    if (EventUtils.isViewAction(tagView, x, y)
                            || EventUtils.isViewAction(color, x, y)
                            || EventUtils.isViewAction(modelView, x, y)
                            || EventUtils.isViewAction(seekBar, x, y)
                            || EventUtils.isViewAction(eraseView, x, y)
                            || EventUtils.isViewAction(markerView, x, y)) {
                        //隐藏底部布局
                        showPaintTipAnimation(false)
                        showInkTipAnimation(false)
                        changeBtmLayoutViewState(isShow = false, end = null)
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                //显示底部布局
                if (mCanvasConfigState.isActive) {
                    changeBtmLayoutViewState(isShow = true, end = {
                        if (mCanvasConfigState.isShowColorList.not()) {
                            showInkTip()
                        }
                    })
                }
            }
        }
    }

}
