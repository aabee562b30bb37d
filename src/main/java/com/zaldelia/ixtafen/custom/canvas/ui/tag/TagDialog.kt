/*
 * Shows a tag picker that is a bottom-anchored panel on phones and a centered card on pads. On
 * show it reads tags from a cache, falls back to the network when the cache gives none, and adds
 * one clickable text view per tag whose id is not in the old list. Taps toggle tags in mKeyMap.
 * The selected beans go to the listener at most once: when maxSelect is reached, or when the
 * complete icon or the background is tapped with a selection. Every Rx subscription is kept in
 * mDisposable and disposed after the exit animation, just before the base dismiss.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.tag

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.imp.ObserverImp
import com.zaldelia.ixtafen.custom.canvas.interpolator.AnimationConstant
import com.zaldelia.ixtafen.custom.canvas.interpolator.springInterpolator
import com.zaldelia.ixtafen.custom.canvas.model.CacheTagBean
import com.zaldelia.ixtafen.custom.canvas.model.ResponseBean
import com.zaldelia.ixtafen.custom.canvas.model.TagBean
import com.zaldelia.ixtafen.custom.canvas.net.service.getCloudApi
import com.zaldelia.ixtafen.custom.canvas.util.animationRunning
import com.zaldelia.ixtafen.custom.canvas.util.getLanguage
import com.zaldelia.ixtafen.custom.canvas.util.ViewUtil
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.rxlife.helper.RxHelper
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.imp.AnimationListenerImp
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * mListener is set to null after its first callback, so no later path can report twice.
 */
class TagDialog (context: Context,
                 private val maxSelect: Int,
                 mOldList: List<String>,
                 private var mListener: OnTagDialogListener? = null): BaseDialog(context, R.layout.dialog_tag) {

    /**
     * Each entry is disposed in dismiss once the exit animation finishes; entries are never
     * removed.
     */
    private val mDisposable = ArrayList<Disposable>()

    /**
     * Holds the current selection, keyed by getLanguage(bean.i18n, "en"), so tapping the same view
     * adds and then removes the same entry; its values are what the listener receives.
     */
    private val mKeyMap = HashMap<String, TagBean>()
    /**
     * Used only as a set (key equals value) of ids to leave out of the list; duplicates in
     * mOldList collapse to one entry.
     */
    private val mOldSelectMap = HashMap<String, String>()

    init {
        for (i in mOldList) {
            mOldSelectMap[i] = i
        }
    }

    companion object {

        /**
         * With the default maxSelect of 3, the third pick completes the dialog on its own.
         */
        fun show(context: Context,
                 maxSelect: Int = 3,
                 oldList: List<String>,
                 listener: OnTagDialogListener) {
            val dia = TagDialog(context, maxSelect, oldList, listener)
            dia.show()
        }

    }

    /**
     * Gives three ways out: fl dismisses without reporting; view_bg reports a non-empty selection
     * and always dismisses; iv_complete does nothing while the selection is empty.
     */
    override fun onInitListener() {
        super.onInitListener()
        findViewById<View>(R.id.fl).setOnClickListener { dismiss() }
        findViewById<View>(R.id.view_bg).setOnClickListener {
            if (mKeyMap.isNotEmpty()) {
                mListener?.onSelectComplete(mKeyMap.values.toTypedArray())
                mListener = null
            }
            dismiss()
        }
        findViewById<View>(R.id.iv_complete).setOnClickListener {
            if (mKeyMap.isNotEmpty()) {
                mListener?.onSelectComplete(mKeyMap.values.toTypedArray())
                mListener = null
                dismiss()
            }
        }
    }

    /**
     * On pads the panel becomes a rounded card centered at ViewUtil's pad width, with the mask
     * hidden; elsewhere it is pinned to the bottom and centered horizontally.
     */
    override fun onInitView() {
        super.onInitView()
        val tvRoot: View = findViewById<View>(R.id.ll_root)
        val isPad = ScreenUtils.isPad()
        tvRoot.setBackgroundResource(if (isPad) R.drawable.bg_radius_12_white else R.drawable.bg_msg_control)
        val lp = tvRoot.layoutParams as FrameLayout.LayoutParams
        lp.gravity = if (isPad) Gravity.CENTER else Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        if (isPad) {
            lp.width = ViewUtil.getPadCenterDialogWidth()
        }
        tvRoot.layoutParams = lp

        findViewById<View>(R.id.view_mask).visibility = if (isPad) View.GONE else View.VISIBLE
        // Gives the panel its own click handler so taps inside it are consumed instead of reaching
        // fl, which would dismiss.
        tvRoot.setOnClickListener {}
    }

    /**
     * The label uses the context's language, while the selection key uses "en", so two tags with
     * the same "en" text share one key.
     */
    private fun addTextView(viewGroup: ViewGroup, bean: TagBean) {
        val key = getLanguage(bean.i18n, "en")
        val textView = AppCompatTextView(mContext)
        textView.text = getLanguage(mContext, bean.i18n)
        textView.setBackgroundResource(R.drawable.bg_tag_default)
        textView.gravity = Gravity.CENTER
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.color_53576c))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
            if (ScreenUtils.isPad()) 18f else 16f
        )
        viewGroup.addView(textView)
        // Padding is applied after the background, since setBackgroundResource can replace padding
        // with the drawable's own.
        ItemPaddingSetter(textView)
        textView.setOnClickListener {
            // Worked example with maxSelect 3: with two tags chosen, tapping one of them drops the
            // count to 1, while tapping a new one makes it 3, reports all three and dismisses.
            if (mKeyMap.containsKey(key)) {
                textView.setBackgroundResource(R.drawable.bg_tag_default)
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.color_53576c))
                mKeyMap.remove(key)
            } else {
                textView.setBackgroundResource(R.drawable.bg_tag_select)
                textView.setTextColor(Color.WHITE)
                if (mKeyMap.size < maxSelect) {
                    mKeyMap[key] = bean
                    if (mKeyMap.size == maxSelect) {
                        mListener?.onSelectComplete(mKeyMap.values.toTypedArray())
                        mListener = null
                        dismiss()
                    }
                }
            }
            // The complete icon is visible only while something is selected.
            findViewById<View>(R.id.iv_complete).visibility = if (mKeyMap.isEmpty()) View.INVISIBLE else View.VISIBLE

            // Reapplied because the background swap above can reset the padding.
            ItemPaddingSetter(textView)
        }
    }

    /**
     * Network fallback. Only a 200 status with a non-null result is used. A non-empty list is
     * shown and then cached, so an empty reply leaves the cache empty and the next opening asks
     * the network again.
     */
    private fun requestNetTag() {
        getCloudApi().getTagList()
            .compose(RxHelper.transformer())
            .safeSubscribe(object : ObserverImp<ResponseBean<List<TagBean>>>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    mDisposable.add(d)
                }

                override fun onNext(t: ResponseBean<List<TagBean>>) {
                    super.onNext(t)
                    if (t.status == 200) {
                        t.result?.run {
                            requestTagResult(this)
                            if (this.isNotEmpty()) {
                                saveCache(this)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Primary load: emits the cached list, or an empty list when getCache returns null, and calls
     * requestNetTag only when that list is empty.
     */
    private fun requestTag() {
        Observable.create<List<TagBean>> {
            it.onNext(CacheTagBean().getCache() ?: listOf())
            it.onComplete()
        }.compose(RxHelper.transformer())
            .safeSubscribe(object : ObserverImp<List<TagBean>>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    mDisposable.add(d)
                }

                override fun onNext(t: List<TagBean>) {
                    super.onNext(t)
                    if (t.isNotEmpty()) {
                        requestTagResult(t)
                    } else {
                        requestNetTag()
                    }
                }
            })

    }

    /**
     * For a non-empty list, hides the empty-state image and shows the tag container. Tags whose id
     * is in mOldSelectMap are skipped, so the container can end up visible but empty.
     */
    private fun requestTagResult(list: List<TagBean>) {
        if (list.isNotEmpty()) {
            findViewById<View>(R.id.iv_no_data).visibility = View.GONE
            val lb = findViewById<ViewGroup>(R.id.lbl)
            lb.visibility = View.VISIBLE
            for (l in list) {
                if (!mOldSelectMap.containsKey(l.id)) {
                    addTextView(lb, l)
                }
            }
        }
    }

    /**
     * Writes through CacheTagBean inside an Observable, which emits only completion; its
     * subscription joins mDisposable like the loads.
     */
    private fun saveCache(list: List<TagBean>) {
        Observable.create<Any> {
            CacheTagBean().writeCache(list)
            it.onComplete()
        }.compose(RxHelper.transformer())
            .safeSubscribe(object : ObserverImp<Any>() {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    mDisposable.add(d)
                }
            })
    }

    /**
     * With isShow true it plays the enter animations; with false it plays the exit ones and calls
     * end once ll_root's exit finishes. On phones the mask gets its own 150 ms slide.
     */
    private fun startAnimation(isShow: Boolean, end: (() -> Unit)? = null) {
        if (isShow) {
            val fl = findViewById<View>(R.id.fl)
            // Stays invisible until the posted runnable runs, which makes it visible and attaches
            // the enter animations; there, end runs at once rather than after the animation.
            fl.visibility = View.INVISIBLE
            fl.post {
                fl.visibility = View.VISIBLE
                findViewById<View>(R.id.view_bg).animation =
                    AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim)

                val enterAnim = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_bottom)
                enterAnim.duration = AnimationConstant.ANIMATION_DURATION
                enterAnim.interpolator = springInterpolator
                findViewById<View>(R.id.ll_root).animation = enterAnim
                end?.invoke()

                if (!ScreenUtils.isPad()) {
                    val anim = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_bottom)
                    anim.duration = 150
                    findViewById<View>(R.id.view_mask).animation = anim
                }

            }
        } else {
            val view = findViewById<View>(R.id.ll_root)
            // While ll_root is still animating, the exit is skipped and end never runs, so that
            // dismiss call neither disposes subscriptions nor closes the dialog.
            if (animationRunning(view)) {
                return
            }
            val viewBg = findViewById<View>(R.id.view_bg)
            val exitAnim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_exit_anim)
            exitAnim.duration = AnimationConstant.ANIMATION_DURATION
            viewBg.startAnimation(exitAnim)

            val animation = AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom)
            animation.duration = AnimationConstant.ANIMATION_DURATION
            animation.interpolator = springInterpolator
            animation.setAnimationListener(object : AnimationListenerImp {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    end?.invoke()
                }
            })
            view.startAnimation(animation)

            if (!ScreenUtils.isPad()) {
                val removeAnim = AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom)
                removeAnim.duration = 150
                removeAnim.setAnimationListener(object : AnimationListenerImp {
                    override fun onAnimationEnd(animation: Animation?) {
                        super.onAnimationEnd(animation)
                        findViewById<View>(R.id.view_mask).visibility = View.GONE
                    }
                })
                findViewById<View>(R.id.view_mask).animation = removeAnim
            }
        }
    }


    /**
     * The base dismiss is deferred to the end of the exit animation; subscriptions still running
     * are disposed first.
     */
    override fun dismiss() {
        startAnimation(false) {
            for (d in mDisposable) {
                if (!d.isDisposed) {
                    d.dispose()
                }
            }
            super.dismiss()
        }
    }


    /**
     * Order: the window is adjusted, the dialog is shown, tags are requested, then the enter
     * animation is queued through fl.post.
     */
    override fun show() {
        WindowUtil.fixWindow(window!!, isFull =  false)
        super.show()
        requestTag()
        startAnimation(true)
    }

    /**
     * Receives the beans in mKeyMap's HashMap iteration order, which need not match the order in
     * which tags were picked.
     */
    interface OnTagDialogListener {
        fun onSelectComplete(tags: Array<TagBean>)
    }
}
