// A stand-in for com.yifants.sdk.purchase.VerifyPurchaseUtil of a purchase-verification SDK (not to be had
// here), not the real thing. The real one sends purchases to its maker's server to be verified; there is
// none here, so no purchase is ever verified and the listener is never told of one.
package com.yifants.sdk.purchase;

import android.content.Context;

import java.util.List;

import com.android.billingclient.api.Purchase;

public class VerifyPurchaseUtil {

    private static final VerifyPurchaseUtil INSTANCE = new VerifyPurchaseUtil();

    public static VerifyPurchaseUtil getInstance() {
        return INSTANCE;
    }

    /** How many times a purchase is sent for verification at most; nothing is sent here. */
    public VerifyPurchaseUtil setMaxVerifyTime(int maxVerifyTime) {
        return this;
    }

    /** Never told of a verified purchase here. */
    public VerifyPurchaseUtil setOnVerifyPurchaseListener(OnVerifyPurchaseListener listener) {
        return this;
    }

    public VerifyPurchaseUtil build(Context context) {
        return this;
    }

    /** Takes the result of a purchase flow; with no verification server there is nothing to send it to. */
    public void verifyPurchase(int responseCode, List<Purchase> purchases) {
    }

    public interface OnVerifyPurchaseListener {
        void onVerifyFinish(GooglePurchase purchase);

        void onVerifyError(int errorCode, GooglePurchase purchase);
    }
}
