// A stand-in for com.android.billingclient.api.AcknowledgePurchaseResponseListener of the Play Billing
// Library (not served here), not the real thing.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
