// A stand-in for com.yifants.sdk.purchase.GooglePurchase of a purchase-verification SDK (not to be had
// here), not the real thing: the verified purchase its listener is told about.
package com.yifants.sdk.purchase;

public class GooglePurchase {
}
