// A stand-in for com.android.billingclient.api.BillingClientStateListener of the Play Billing Library
// (not served here), not the real thing.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
