// A stand-in for com.android.billingclient.api.PurchasesUpdatedListener of the Play Billing Library (not
// served here), not the real thing.
package com.android.billingclient.api;

import java.util.List;

import androidx.annotation.Nullable;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases);
}
