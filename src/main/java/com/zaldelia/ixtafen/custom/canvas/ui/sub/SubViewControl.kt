/*
 * Drives the subscription screen for a dialog or a full-screen host by binding views inside
 * layoutView and routing clicks to a GoogleSubPresenter. Construction styles the views, wires
 * clicks, then asks the presenter for product details. The presenter answers through the
 * OnSubListener callbacks below, which fill in prices, record a purchase or a restore, and ask the
 * host to close through OnSubViewControlListener. The host calls destroy() when finished so the
 * presenter is released.
 */
package com.zaldelia.ixtafen.custom.canvas.ui.sub

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatTextView
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.sdkX
import com.zaldelia.ixtafen.custom.canvas.R
import com.zaldelia.ixtafen.custom.canvas.config.AdConfig
import com.zaldelia.ixtafen.custom.canvas.config.AdjustConstant
import com.zaldelia.ixtafen.custom.canvas.config.EventConstant
import com.zaldelia.ixtafen.custom.canvas.config.ResConstant
import com.zaldelia.ixtafen.custom.canvas.config.SPConfig
import com.zaldelia.ixtafen.custom.canvas.google.GoogleBillingUtil
import com.zaldelia.ixtafen.custom.canvas.ui.util.CompleteDialog
import com.zaldelia.ixtafen.custom.canvas.util.GlideAppUtil
import com.zaldelia.ixtafen.custom.canvas.util.ViewUtil
import com.zaldelia.ixtafen.custom.canvas.util.WindowUtil
import com.zaldelia.ixtafen.custom.canvas.util.jumpLink
import com.zaldelia.google.bilinig2.GoogleBillingHelper2
import com.zaldelia.google.presenter.GoogleSubPresenter
import com.zaldelia.google.presenter.OnSubListener
import com.zaldelia.rxlife.rxbus.RxBus
import com.zaldelia.rxlife.rxbus.RxBusEvent
import com.zaldelia.utils.ScreenUtils

class SubViewControl(
	private val context: Activity,
	private val layoutView: View,
	private val dialog: Boolean,
	private val mListener: OnSubViewControlListener,
) : OnSubListener {

	/**
	 * Declared above the init block so it is already set when initData() runs, because Kotlin runs
	 * initializers in source order.
	 */
	private val mSubPresenter: GoogleSubPresenter = GoogleSubPresenter(context, this)

	init {
		initView()
		initListener()
		initData()
	}

	/**
	 * The cast to T is unchecked, so asking for the wrong view type fails with ClassCastException
	 * where the result is used.
	 */
	private fun <T : View> findViewById(@IdRes id: Int): T {
		return layoutView.findViewById(id)
	}

	private fun initData() {
		mSubPresenter.querySubGoodsDetails()
	}

	private fun initListener() {
		findViewById<View>(R.id.iv_close).setOnClickListener {
			mListener.onClose()
		}
		findViewById<View>(R.id.fl_weekly).setOnClickListener {
			// These product ids must match the productId and sku values checked in the callbacks
			// below.
			mSubPresenter.purchaseSub("weekly")
		}
		findViewById<View>(R.id.fl_monthly).setOnClickListener {
			mSubPresenter.purchaseSub("monthly")
		}
		findViewById<View>(R.id.fl_yearly).setOnClickListener {
			mSubPresenter.purchaseSub("yearly")
		}
		findViewById<View>(R.id.atv_re_sub).setOnClickListener {
			mSubPresenter.resetSub()
		}
		// 服务协议
		findViewById<View>(R.id.atv_service).setOnClickListener {
			jumpLink(context, "https://www.studio.example/en/terms")
		}
		// 隐私协议
		findViewById<View>(R.id.atv_police).setOnClickListener {
			jumpLink(context, "https://www.studio.example/en/privacy")
		}
	}

	private fun initView() {
		if (dialog) {
			findViewById<View>(R.id.include_root).run {
				setBackgroundResource(R.drawable.bg_radius_12_24212a)
				layoutParams.apply {
					// size[0] is the width and size[1] the height; reassigning layoutParams makes
					// the panel lay out again at that size.
					val size = ViewUtil.getPadCenterDialogWidthAndHeight(true)!!
					width = size[0]
					height = size[1]
					layoutParams = this
				}
			}
		}
		findViewById<View>(R.id.iv_close).run {
			layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
				// Full screen adds the system bar height so the button clears the bar. At density
				// 2, 20dp becomes 40px, plus that height.
				topMargin = if (dialog) {
					ScreenUtils.dip2px(20F).toInt()
				} else {
					ScreenUtils.dip2px(20F).toInt() + WindowUtil.getSystemMenuHeight()
				}
			}
		}
		GlideAppUtil.load(context, R.drawable.ic_sub_banner, findViewById<ImageView>(R.id.iv_banner))
	}

	fun destroy() {
		mSubPresenter.destory()
	}

	override fun getGoogleBilling(): GoogleBillingHelper2 {
		return GoogleBillingUtil.googleBilling()
	}

	override fun onPurchaseSubSuccess(sku: List<String>) {
		AdConfig.IS_USE_SUB.value = true
		AdConfig.IS_SUBSCRIBE.value = true
		SPConfig.fillInk()
		// The host is closed and MSG_SUB_UP is posted only after the user dismisses the success
		// dialog, not at purchase time.
		CompleteDialog.open(context, true, R.string.cc_sub_success,
			object : CompleteDialog.OnCompleteDialogListener {
				override fun onDismiss(result: Boolean) {
					mListener.onClose()
					RxBus.RxBusHelper.create().post(RxBusEvent(EventConstant.MSG_SUB_UP, ""))
				}
			}, ResConstant.ANIMATION_JSON_SUB)
		//adjust归因
		AdjustConstant.subInkMax(SPConfig.getMaxInk())
		// Only the first product id picks the tracked event. sku must not be empty, and an id
		// outside the three sends nothing.
		when (sku[0]) {
			"weekly" -> {
				sdkX.trackEvent(EventEndPoint.ADJUST, "fk4z20", null)
			}

			"monthly" -> {
				sdkX.trackEvent(EventEndPoint.ADJUST, "54ykgt", null)
			}

			"yearly" -> {
				sdkX.trackEvent(EventEndPoint.ADJUST, "se555d", null)
			}
		}
	}

	override fun onQuerySubSuccess(list: List<ProductDetails>) {
		list.forEach {
			var price = ""
			// Each phase overwrites price, so the last phase of the last offer wins. For example,
			// a trial phase followed by a recurring phase leaves the recurring price.
			it.subscriptionOfferDetails?.forEach { itOffer ->
				itOffer.pricingPhases.pricingPhaseList.forEach { PricingPhase ->
					price = PricingPhase.formattedPrice
				}
			}
			// Products with other ids are skipped, and their text stays unchanged.
			when (it.productId) {
				"weekly" -> {
					findViewById<AppCompatTextView>(R.id.tv_price_weekly).run {
						text = context.getString(R.string.cc_sub_price_weekly, price)
					}
				}

				"monthly" -> {
					findViewById<AppCompatTextView>(R.id.tv_price_monthly).run {
						text = context.getString(R.string.cc_sub_price_monthly, price)
					}
				}

				"yearly" -> {
					findViewById<AppCompatTextView>(R.id.tv_price_yearly).run {
						text = context.getString(R.string.cc_sub_price_yearly, price)
					}
				}
			}
		}
	}

	override fun onResetSubState(state: Int, list: List<Purchase>) {
		super.onResetSubState(state, list)
		// State 1 restores the subscription like a purchase but closes at once without a dialog.
		// State 0 clears only the subscribe flag and shows a failure toast. Any other state shows
		// the network toast.
		when (state) {
			1 -> {
				AdConfig.IS_USE_SUB.value(true)
				AdConfig.IS_SUBSCRIBE.value(true)
				SPConfig.fillInk()
				mListener.onClose()
				RxBus.RxBusHelper.create().post(RxBusEvent(EventConstant.MSG_SUB_UP, ""))
			}

			0 -> {
				AdConfig.IS_SUBSCRIBE.value(false)
				Toast.makeText(context, R.string.tip_subscribe_fail, Toast.LENGTH_SHORT).show()
			}

			else -> {
				Toast.makeText(context, R.string.tip_subscribe_network, Toast.LENGTH_SHORT).show()
			}
		}
	}

	/**
	 * The host implements this. onClose is called from the close button, after the success dialog
	 * is dismissed, and after a restore with state 1.
	 */
	interface OnSubViewControlListener {
		fun onClose()
	}
}
