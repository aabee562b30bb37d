/*
 * Shows one topic passed in through the intent: header text and icons, either a row of colour
 * swatches or an "all colours" marker, and two tabbed fragments that each receive the topic's tid.
 * A collapsing app bar cross-fades the large header into a compact toolbar. Its offset changes are
 * fed into onRecyclerScroll, which animates the create button in or out and, while the first-run
 * flag in SPConfig is set, shows or hides the tutorial tip. Both animated views keep their
 * intended shown state in their view tag, and each request is checked against that tag so repeated
 * calls do nothing. mBean is assigned in onInitView, which must run before any click or scroll
 * path reads it.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.home.topic.details

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.common.adapter.BaseAdapter
import com.zaldelia.ixtafen.custom.canvas.common.adapter.paper.StandardPagerAdapter
import com.zaldelia.ixtafen.custom.canvas.common.tool.create
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.interpolator.springInterpolator
import com.zaldelia.ixtafen.custom.canvas.model.TopicInfoBean
import com.zaldelia.ixtafen.custom.canvas.ui.play.CanvasActivity
import com.zaldelia.ixtafen.custom.canvas.ui.view.TabPaper
import com.zaldelia.ixtafen.custom.canvas.ui.view.TopicColorView
import com.zaldelia.ixtafen.custom.canvas.util.EventUtil
import com.zaldelia.ixtafen.custom.canvas.util.GlideAppUtil
import com.zaldelia.ixtafen.custom.canvas.util.ViewUtil
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.ixtafen.custom.canvas.util.animationRunning
import com.zaldelia.ixtafen.custom.canvas.util.getLanguage
import com.zaldelia.rxlife.ui.TemplateActivity
import com.zaldelia.utils.ScreenUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import java.util.Locale
import kotlin.math.abs

class TopicDetailsActivity : TemplateActivity(), OnTopicDetailsView {

	companion object {
		/**
		 * Puts the bean under the "topic" extra, which onInitView reads back with
		 * getSerializableExtra.
		 */
		fun open(context: Context, bean: TopicInfoBean) {
			context.startActivity(
				create(context.packageName, TopicDetailsActivity::class.java.name)
					.apply {
						this.putExtra("topic", bean)
					}
			)
		}
	}

	/**
	 * Index 0 holds the hot fragment and index 1 the newest one, matching the order of mTitleList,
	 * so tab titles line up with pages.
	 */
	private val mFragmentList = ArrayList<Fragment>()
	private var tab_paper: TabPaper? = null
	private var tab_layout: TabLayout? = null
	private val mTitleList by lazy {
		arrayListOf(getString(R.string.cc_popular), getString(R.string.cc_newest))
	}
	private var mOrientation = Configuration.ORIENTATION_UNDEFINED

	override fun onFindView() {
		super.onFindView()

		tab_paper = findViewById(R.id.tab_paper)
		tab_layout = findViewById(R.id.tab_layout)
	}

	override fun onInitListener() {
		super.onInitListener()

		addClickListener(
			*intArrayOf(
				R.id.iv_left_close,
				R.id.iv_create,
				R.id.tv_tutorial_tip
			)
		)

		toolbarLinkage()

		// Marks the create button as already shown, so the first fixCreateState(true) returns
		// early instead of replaying the entry animation.
		findViewById<View>(R.id.iv_create).tag = true
	}

	@SuppressLint("SourceLockedOrientationActivity")
	override fun getLayoutId(): Int {
		WindowUtil.setSystemMenuTransparent(window, isBackText = false)
		if (!ScreenUtils.isPad()) {
			// Phones are locked to portrait before the layout is inflated; tablets keep following
			// rotation.
			requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
		}
		return R.layout.activity_topic_details
	}

	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
		if (mPresenter == null) return
		// Passing false only re-places the tip for the new screen width and does not pop it in.
		fixTutorialPosition(false)
	}

	override fun onInitView() {
		super.onInitView()

		val appBarLayout: AppBarLayout = findViewById(R.id.appBar)
		val ivShadow = findViewById<View>(R.id.iv_shadow)
		val viewRound = findViewById<View>(R.id.fl_close)
		ViewUtil.setShadowState(appBarLayout, ivShadow, viewRound)

		mOrientation = if (ScreenUtils.isPad()) {
			resources.configuration.orientation
		} else {
			Configuration.ORIENTATION_PORTRAIT
		}

		// If the extra is missing or has another type, the screen finishes and returns before any
		// fragment or header view is set up.
		mBean = intent.getSerializableExtra("topic") as? TopicInfoBean ?: run {
			finish()
			return
		}

		// Both pages get the same tid, so they list content for the same topic.
		mFragmentList.add(
			DetailsTopicHotFragment().apply {
				arguments = Bundle().apply {
					putString("tid", mBean.tid)
				}
			}
		)

		mFragmentList.add(
			DetailsTopicNewFragment().apply {
				arguments = Bundle().apply {
					putString("tid", mBean.tid)
				}
			}
		)
		initPaper()
		val title = getLanguage(mContext, mBean.title).uppercase(Locale.getDefault())
		GlideAppUtil.load(mContext, R.drawable.img_icon_logo, findViewById<ImageView>(R.id.iv_min_icon))
		GlideAppUtil.load(mContext, R.drawable.img_icon_logo, findViewById<ImageView>(R.id.iv_big_icon))
		findViewById<AppCompatTextView>(R.id.tv_big_title).text = title
		findViewById<AppCompatTextView>(R.id.tv_min_title).text = title
		findViewById<TextView>(R.id.tv_big_subtitle).text = getLanguage(mContext, mBean.subTitle)
		findViewById<TextView>(R.id.tv_content).text = getLanguage(mContext, mBean.content)

		// An empty colour list selects the "all colours" marker and hides the swatch list;
		// otherwise the swatches are built and shown.
		val isAllColor = mBean.colors.isEmpty()
		if (!isAllColor) {
			initColorList(mBean.colors)
		}

		findViewById<View>(R.id.iv_all_color).visibility = if (isAllColor) View.VISIBLE else View.GONE
		findViewById<View>(R.id.rv_bg).visibility = if (isAllColor) View.GONE else View.VISIBLE
		fixTutorialPosition(true)
	}

	override fun onUnDoubleClickView(view: View?) {
		super.onUnDoubleClickView(view)

		when (view?.id) {
			R.id.iv_left_close -> {
				finish()
			}
			R.id.iv_create -> {
				// The first tap on create also clears the persistent tutorial flag and hides the
				// tip, so it does not appear again.
				if (SPConfig.IS_SHOW_TOPIC_DETAILS_TUTORIAL.value) {
					SPConfig.IS_SHOW_TOPIC_DETAILS_TUTORIAL.value = false
					fixTopicTutorialState(false)
				}

				EventUtil.clickCanvasAlone("topic_details")
				CanvasActivity.open(
					mContext,
					tid = mBean.tid,
					paper = mBean.paper,
					isSingleColor = mBean.colors.isNotEmpty(),
					colors = mBean.colors.toTypedArray()
				)
			}
			R.id.tv_tutorial_tip -> {
				SPConfig.IS_SHOW_TOPIC_DETAILS_TUTORIAL.value = false
				fixTopicTutorialState(false)
			}
		}
	}

	private lateinit var mBean: TopicInfoBean

	/**
	 * When the flag is set, the work is posted to the app bar so it runs after layout, once the
	 * tip's width is known. leftMargin becomes half the screen width minus the tip width minus
	 * 10dp, which puts the tip's right edge 10dp left of centre. For example, with a 1080 px
	 * screen, a 300 px tip and 10dp = 30 px, 540 - 300 - 30 = 210. When the flag is clear, the tip
	 * is hidden and tagged as not shown.
	 */
	private fun fixTutorialPosition(delay: Boolean) {
		val tvTutorial: TextView = findViewById(R.id.tv_tutorial_tip)
		val isFirst = SPConfig.IS_SHOW_TOPIC_DETAILS_TUTORIAL.value
		if (isFirst) {
			// Wait for layout so the tip's width is known before placing it left of the screen center
			findViewById<AppBarLayout>(R.id.appBar).post {
				val layoutParams = tvTutorial.layoutParams as ViewGroup.MarginLayoutParams
				layoutParams.leftMargin = ScreenUtils.getScreenWidth() / 2 - tvTutorial.width - ScreenUtils.dip2px(10f).toInt()
				tvTutorial.layoutParams = layoutParams

				// The tip must be GONE here, because fixTopicTutorialState only scales it in from
				// GONE.
				if (tvTutorial.visibility == View.INVISIBLE) {
					tvTutorial.visibility = View.GONE
				}

				if (delay) fixTopicTutorialState(true)
			}
		} else {
			tvTutorial.let {
				it.tag = false
				it.visibility = View.GONE
			}
		}
	}

	/**
	 * The argument is true when the app bar is moving back toward its expanded state. The tip
	 * appears only after the create button's entry animation ends, while scrolling away hides it
	 * at once.
	 */
	override fun onRecyclerScroll(isScrollToTop: Boolean) {
		fixCreateState(isScrollToTop) {
			if (isScrollToTop && SPConfig.IS_SHOW_TOPIC_DETAILS_TUTORIAL.value) {
				fixTopicTutorialState(true)
			}
		}

		if (!isScrollToTop) {
			if (SPConfig.IS_SHOW_TOPIC_DETAILS_TUTORIAL.value) {
				fixTopicTutorialState(false)
			}
		}
	}

	/**
	 * The tag stores the target state. A request that matches it, or that arrives while an
	 * animation is running, is dropped without changing the tag. Showing scales 0→1 and rotates
	 * 0→90° about the centre in 250 ms. Hiding rotates 0→-90° and shrinks, then sets GONE. end()
	 * runs only when one of these animations finishes, not on an early return.
	 */
	private fun fixCreateState(isShow: Boolean, end: () -> Unit) {
		val view = findViewById<View>(R.id.iv_create)
		if (isShow == (view.tag as? Boolean ?: false)) return
		if (view.animationRunning()) return
		view.tag = isShow
		if (isShow && view.visibility == View.GONE) {
			view.visibility = View.VISIBLE
			// Passing true makes both child animations share this decelerate interpolator; the
			// hide set passes false so its scale keeps its own interpolator.
			val set = AnimationSet(true)
			set.interpolator = DecelerateInterpolator()
			set.setAnimationListener(object : Animation.AnimationListener {
				override fun onAnimationStart(animation: Animation?) {
				}

				override fun onAnimationEnd(animation: Animation?) {
					end()
				}

				override fun onAnimationRepeat(animation: Animation?) {
				}
			})
			set.duration = 250
			set.addAnimation(ScaleAnimation(0f, 1f, 0f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f))
			set.addAnimation(RotateAnimation(0f, 90f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f))
			view.startAnimation(set)
		} else if (!isShow && view.visibility == View.VISIBLE) {
			val set = AnimationSet(false)
			set.duration = 250
			set.setAnimationListener(object : Animation.AnimationListener {
				override fun onAnimationStart(animation: Animation?) {
				}

				override fun onAnimationEnd(animation: Animation?) {
					view.visibility = View.GONE
					end()
				}

				override fun onAnimationRepeat(animation: Animation?) {
				}
			})
			set.addAnimation(RotateAnimation(0f, -90f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f))
			set.addAnimation(
				ScaleAnimation(1f, 0f, 1f, 0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f).apply {
					interpolator = AccelerateDecelerateInterpolator()
				}
			)
			view.startAnimation(set)
		}
	}

	/**
	 * Unlike fixCreateState, a new request cancels a running animation instead of being ignored,
	 * and the tag is updated either way. The pivot at (1, 1) relative to the view makes the tip
	 * grow from and shrink into its bottom-right corner. Showing takes 300 ms with the spring
	 * interpolator, and hiding takes 180 ms, then sets GONE.
	 */
	fun fixTopicTutorialState(isShow: Boolean) {
		val view = findViewById<View>(R.id.tv_tutorial_tip)
		if (isShow == (view.tag as? Boolean ?: false)) return

		if (view.animationRunning()) {
			view.animation?.cancel()
			view.animation?.setAnimationListener(null)
		}
		view.tag = isShow
		if (isShow && view.visibility == View.GONE) {
			view.visibility = View.VISIBLE
			val animation = ScaleAnimation(
				0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF,
				1f, ScaleAnimation.RELATIVE_TO_SELF, 1f
			)
			animation.duration = 300
			animation.interpolator = springInterpolator
			view.startAnimation(animation)
		} else if (!isShow && view.visibility == View.VISIBLE) {
			val animation = ScaleAnimation(
				1.0f, 0.0f, 1.0f, 0.0f, ScaleAnimation.RELATIVE_TO_SELF,
				1f, ScaleAnimation.RELATIVE_TO_SELF, 1f
			)
			animation.duration = 180
			animation.interpolator = AccelerateDecelerateInterpolator()
			animation.setAnimationListener(object : Animation.AnimationListener {
				override fun onAnimationStart(animation: Animation?) {
				}

				override fun onAnimationEnd(animation: Animation?) {
					view.visibility = View.GONE
				}

				override fun onAnimationRepeat(animation: Animation?) {
				}
			})
			view.startAnimation(animation)
		}
	}

	/**
	 * scrollHeight is the app bar height minus the close-button frame and the system bar height,
	 * recomputed on every layout. It stays 0 until the first non-empty layout, and no fading
	 * happens until then.
	 */
	private fun toolbarLinkage() {
		val appBarLayout: AppBarLayout = findViewById(R.id.appBar)
		var scrollHeight = 0f
		val viewRound = findViewById<View>(R.id.fl_close)
		appBarLayout.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
			if (appBarLayout.height > 0) {
				scrollHeight = (appBarLayout.height - viewRound.height - WindowUtil.getSystemMenuHeight()).toFloat()
			}
		}
		var lastScrollY = 0
		val toolbar = findViewById<View>(R.id.ll_toolbar)
		val llTitle = findViewById<View>(R.id.ll_content)
		appBarLayout.addOnOffsetChangedListener(
			AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
				if (scrollHeight > 0) {
					// The collapsed toolbar fades in over the last 30% of the scroll, the content fades out over the first 70%
					val alpha = abs(verticalOffset) / scrollHeight
					// For example, with scrollHeight 600 and offset -480, the ratio is 0.8: the
					// toolbar alpha is 1 - 0.2/0.3 ≈ 0.33 and the title is 0. At offset -210 the
					// ratio is 0.35: the toolbar is 0 and the title is 1 - 0.35/0.7 = 0.5.
					toolbar.alpha = if (alpha > 0.7f) {
						1f - (1f - alpha) / 0.3f
					} else {
						0f
					}
					llTitle.alpha = if (alpha > 0.7f) 0f else 1f - alpha / 0.7f
					// A shrinking offset magnitude means the bar is expanding, which is reported
					// as scrolling toward the top. A zero offset and unchanged values are skipped.
					// lastScrollY is still updated before scrollHeight is known.
					if (abs(verticalOffset) != 0 && abs(verticalOffset) != lastScrollY) {
						onRecyclerScroll(abs(verticalOffset) < lastScrollY)
					}
				}
				lastScrollY = abs(verticalOffset)
			}
		)
	}

	private fun initColorList(list: List<String>) {
		val adapter = object : BaseAdapter<String>() {
			override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VHolder<String> {
				return ColorHolder(parent, R.layout.item_topic_color)
			}
		}
		findViewById<RecyclerView>(R.id.rv_bg).run {
			this.adapter = adapter
			layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
			addItemDecoration(
				object : RecyclerView.ItemDecoration() {
					override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
						// Adds 8dp after every swatch except the last, using the size of the
						// captured list.
						if (parent.getChildAdapterPosition(view) < list.size - 1) {
							outRect.right = ScreenUtils.dip2px(8f).toInt()
						}
					}
				}
			)
		}
		adapter.notifyData(list, false)
	}

	private fun initPaper() {
		// tab_paper and tab_layout are set in onFindView, so this must run after it.
		tab_paper!!.adapter = StandardPagerAdapter(
			supportFragmentManager, mTitleList, mFragmentList
		)

		tab_layout!!.setupWithViewPager(tab_paper)
	}

	/**
	 * Forces each swatch item to a square of 34dp on tablets or 29dp on phones.
	 */
	inner class ColorHolder(group: ViewGroup, i: Int) : BaseAdapter.VHolder<String>(group, i) {
		val colorView = itemView.findViewById<TopicColorView>(R.id.color_view)

		init {
			itemView.run {
				val layoutParams = this.layoutParams
				val size = if (ScreenUtils.isPad()) {
					ScreenUtils.dip2px(34f)
				} else {
					ScreenUtils.dip2px(29f)
				}.toInt()
				layoutParams.height = size
				layoutParams.width = size
				this.layoutParams = layoutParams
			}
		}

		override fun dispatchData(t: String) {
			// Color.parseColor throws IllegalArgumentException for a string it cannot parse, such
			// as a hex value without the leading '#'.
			colorView.setColor(Color.parseColor(t), true)
		}

	}
}
