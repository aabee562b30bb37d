// A stand-in for com.android.billingclient.api.ProductDetailsResponseListener of the Play Billing Library
// (not served here), not the real thing.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
