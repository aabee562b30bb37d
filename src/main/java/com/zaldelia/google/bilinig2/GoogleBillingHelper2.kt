package com.zaldelia.google.bilinig2

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

/**
 * Holds the Play Billing client of the app: connection, product details, purchase flow, owned
 * purchases and acknowledgement. Subclasses name the product ids.
 */
abstract class GoogleBillingHelper2(context: Context) {

    /**
     * Told about every purchase update, whatever started the flow.
     */
    private var mPurchasesUpdated: ((code: Int, msg: String?, purchases: List<Purchase>?) -> Unit)? = null

    /**
     * Told about the update that ends the flow started by launchSubFlow, then dropped.
     */
    private var mFlowListener: ((code: Int, msg: String?, purchases: List<Purchase>?) -> Unit)? = null

    private val mBillingClient: BillingClient = BillingClient.newBuilder(context.applicationContext)
        .setListener(PurchasesUpdatedListener { result, purchases ->
            mPurchasesUpdated?.invoke(result.responseCode, result.debugMessage, purchases)
            val flowListener = mFlowListener
            mFlowListener = null
            flowListener?.invoke(result.responseCode, result.debugMessage, purchases)
        })
        .enablePendingPurchases()
        .build()

    abstract fun setInAppId(): List<String>

    abstract fun setSubId(): List<String>

    /**
     * True while the client is connected to Play and can take requests.
     */
    val isConnecting: Boolean
        get() = mBillingClient.isReady

    fun setPurchasesUpdated(listener: (code: Int, msg: String?, purchases: List<Purchase>?) -> Unit) {
        mPurchasesUpdated = listener
    }

    fun connectGoogle(callback: (isSuc: Boolean, msg: String?) -> Unit) {
        if (mBillingClient.isReady) {
            callback(true, null)
            return
        }
        mBillingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                callback(result.responseCode == BillingClient.BillingResponseCode.OK, result.debugMessage)
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Details of the subscription products named by setSubId.
     */
    fun querySubDetails(callback: (isSuc: Boolean, msg: String?, details: List<ProductDetails>) -> Unit) {
        val products = setSubId().map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        mBillingClient.queryProductDetailsAsync(params) { result, details ->
            callback(result.responseCode == BillingClient.BillingResponseCode.OK, result.debugMessage, details)
        }
    }

    /**
     * Starts the purchase of a subscription with its first offer. The listener gets the update
     * that ends this flow, or the error when the flow cannot start.
     */
    fun launchSubFlow(
        activity: Activity,
        details: ProductDetails,
        listener: (code: Int, msg: String?, purchases: List<Purchase>?) -> Unit
    ) {
        val offerToken = details.subscriptionOfferDetails?.firstOrNull()?.offerToken
        if (offerToken == null) {
            listener(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "no offer for " + details.productId, null)
            return
        }
        val params = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(
                listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(details)
                        .setOfferToken(offerToken)
                        .build()
                )
            )
            .build()
        mFlowListener = listener
        val result = mBillingClient.launchBillingFlow(activity, params)
        if (result.responseCode != BillingClient.BillingResponseCode.OK && mFlowListener === listener) {
            mFlowListener = null
            listener(result.responseCode, result.debugMessage, null)
        }
    }

    /**
     * Owned purchases of the type ("subs" or "inapp") that are paid for; pending ones are left out.
     */
    fun queryValidPurchases(type: String, callback: (isSuc: Boolean, msg: String?, purchases: List<Purchase>) -> Unit) {
        val params = QueryPurchasesParams.newBuilder().setProductType(type).build()
        mBillingClient.queryPurchasesAsync(params) { result, purchases ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                callback(true, result.debugMessage, purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED })
            } else {
                callback(false, result.debugMessage, emptyList())
            }
        }
    }

    /**
     * Acknowledges a paid purchase, which Play otherwise refunds after three days.
     */
    fun acknowledgeGoods(purchase: Purchase, success: (() -> Unit)?, fail: ((code: Int, msg: String?) -> Unit)?) {
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        mBillingClient.acknowledgePurchase(params) { result ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                success?.invoke()
            } else {
                fail?.invoke(result.responseCode, result.debugMessage)
            }
        }
    }
}
