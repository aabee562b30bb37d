package com.zaldelia.google.presenter

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.zaldelia.google.bilinig2.GoogleBillingHelper2

/**
 * Callbacks of GoogleSubPresenter.
 */
interface OnSubListener {

    fun getGoogleBilling(): GoogleBillingHelper2

    fun onQuerySubSuccess(list: List<ProductDetails>)

    /**
     * The products of a paid and acknowledged subscription.
     */
    fun onPurchaseSubSuccess(sku: List<String>)

    /**
     * Result of a restore: 1 a paid subscription is owned, 0 none is, any other value the query
     * failed.
     */
    fun onResetSubState(state: Int, list: List<Purchase>) {}
}
