/*
 * Drives subscription pricing, purchase and restore for one page through the GoogleBillingHelper2
 * that the listener returns, connecting first each time. Product details are cached by product id,
 * so a purchase can start without a second query. Every async answer reads mListener again, so
 * once destory has run no callback reaches the page.
 */
package com.zaldelia.google.presenter

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

/**
 * Subscription flow of the subscription page: prices, purchase and restore, over the billing
 * client the listener gives. A purchase counts only once Play reports it paid and it is
 * acknowledged.
 */
class GoogleSubPresenter(private val activity: Activity, listener: OnSubListener) {

    /**
     * Cleared by destory, so late billing answers reach no closed page.
     */
    private var mListener: OnSubListener? = listener
    /**
     * Filled by both detail queries, keyed by product id; purchaseSub looks products up here.
     */
    private val mDetails = HashMap<String, ProductDetails>()

    private fun connect(next: (OnSubListener) -> Unit) {
        // When the connection fails, next is never called and the page hears nothing.
        val listener = mListener ?: return
        listener.getGoogleBilling().connectGoogle { isSuc, _ ->
            val current = mListener
            // Read again here because destory may have run while the client was connecting.
            if (isSuc && current != null) {
                next(current)
            }
        }
    }

    fun querySubGoodsDetails() {
        connect { listener ->
            listener.getGoogleBilling().querySubDetails { isSuc, _, details ->
                if (isSuc) {
                    details.forEach { mDetails[it.productId] = it }
                    mListener?.onQuerySubSuccess(details)
                }
            }
        }
    }

    fun purchaseSub(productId: String) {
        connect { listener ->
            val details = mDetails[productId]
            if (details != null) {
                launch(listener, details)
            } else {
                // The prices did not load yet: ask again, then buy.
                listener.getGoogleBilling().querySubDetails { isSuc, _, list ->
                    if (isSuc) {
                        list.forEach { mDetails[it.productId] = it }
                    }
                    val current = mListener
                    // Looked up after the merge, so a product the query did not return starts no
                    // flow.
                    val found = mDetails[productId]
                    if (current != null && found != null) {
                        launch(current, found)
                    }
                }
            }
        }
    }

    private fun launch(listener: OnSubListener, details: ProductDetails) {
        val billing = listener.getGoogleBilling()
        billing.launchSubFlow(activity, details) { code, _, purchases ->
            if (code != BillingClient.BillingResponseCode.OK) return@launchSubFlow
            val purchase = purchases?.firstOrNull {
                it.purchaseState == Purchase.PurchaseState.PURCHASED && it.products.contains(details.productId)
            } ?: return@launchSubFlow
            if (purchase.isAcknowledged) {
                mListener?.onPurchaseSubSuccess(purchase.products)
            } else {
                // Success is reported only after the acknowledgement succeeds; a failed
                // acknowledgement is dropped because the fail callback is null.
                billing.acknowledgeGoods(purchase, {
                    mListener?.onPurchaseSubSuccess(purchase.products)
                }, null)
            }
        }
    }

    fun resetSub() {
        val listener = mListener ?: return
        listener.getGoogleBilling().connectGoogle { isSuc, _ ->
            val current = mListener ?: return@connectGoogle
            if (!isSuc) {
                // A failed connection reports -1 with no purchases.
                current.onResetSubState(-1, emptyList())
                return@connectGoogle
            }
            // Two paid subscriptions give state 1 with both purchases, an empty result gives 0,
            // and a failed query gives -1 with an empty list.
            current.getGoogleBilling().queryValidPurchases(BillingClient.ProductType.SUBS) { querySuc, _, purchases ->
                mListener?.onResetSubState(if (!querySuc) -1 else if (purchases.isNotEmpty()) 1 else 0, purchases)
            }
        }
    }

    fun destory() {
        // Billing requests already started still answer, but they find no listener.
        mListener = null
    }
}
