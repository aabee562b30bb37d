// A stand-in for com.android.billingclient.api.PurchasesResponseListener of the Play Billing Library (not
// served here), not the real thing.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
