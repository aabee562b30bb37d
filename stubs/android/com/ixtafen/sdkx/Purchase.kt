// A stand-in for com.ixtafen.sdkx.Purchase of the maker's SDK (not to be had here), not the real thing:
// the purchase SdkXComponent.verifyPurchase takes is the billing client's.
package com.ixtafen.sdkx

typealias Purchase = com.android.billingclient.api.Purchase
