// A stand-in for com.android.billingclient.api.BillingClient of the Play Billing Library (not served
// here, and no store to pay in), not the real thing. It answers unpaid: the device owns no purchase, and
// every purchase flow ends cancelled, with no purchase, at the PurchasesUpdatedListener. The store lists
// the three subscriptions the app sells, at plain prices, so they can be shown.
// Results arrive on the main thread, as the real client delivers them.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    /** The subscriptions the store lists, by product id: the price in US cents. */
    static final Map<String, Integer> SUBSCRIPTIONS = new LinkedHashMap<>();

    static {
        SUBSCRIPTIONS.put("weekly", 199);
        SUBSCRIPTIONS.put("monthly", 499);
        SUBSCRIPTIONS.put("yearly", 2999);
    }

    /** The purchases this device owns: none, as nothing can be paid here. */
    static final List<Purchase> OWNED_PURCHASES = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        // Unlike the real client, which first connects to Google Play and may fail, this stub
        // becomes ready at once and always answers setup with OK. onBillingServiceDisconnected is
        // never called here.
        ready = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        if (!ready) {
            deliver(listener, result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected."), Collections.<ProductDetails>emptyList());
            return;
        }
        // Unlike the real client, which asks the store, this stub builds details from the fixed
        // SUBSCRIPTIONS table. For example, "monthly" at 499 cents gives "$4.99" in one pricing
        // phase, with an offer token equal to the product id.
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            Integer cents = SUBSCRIPTIONS.get(product.productId);
            if (ProductType.SUBS.equals(product.productType) && cents != null) {
                ProductDetails.PricingPhase phase = new ProductDetails.PricingPhase(format.format(cents / 100.0));
                ProductDetails.SubscriptionOfferDetails offer = new ProductDetails.SubscriptionOfferDetails(
                        product.productId, new ProductDetails.PricingPhases(Collections.singletonList(phase)));
                list.add(new ProductDetails(product.productId, Collections.singletonList(offer)));
            }
        }
        deliver(listener, result(BillingResponseCode.OK, ""), list);
    }

    private void deliver(final ProductDetailsResponseListener listener, final BillingResult result, final List<ProductDetails> list) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(result, list);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final BillingResult result = ready
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
        final List<Purchase> purchases = ready && ProductType.SUBS.equals(params.productType)
                ? new ArrayList<>(OWNED_PURCHASES) : new ArrayList<Purchase>();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result, purchases);
            }
        });
    }

    /**
     * The flow "opens" (OK) for a listed product; no payment can be made, so it ends as cancelled by the
     * user, with no purchase, at the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
        }
        if (params.productDetailsParamsList.isEmpty()) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "No product to buy.");
        }
        for (BillingFlowParams.ProductDetailsParams product : params.productDetailsParamsList) {
            if (product.productDetails == null || !SUBSCRIPTIONS.containsKey(product.productDetails.getProductId())) {
                return result(BillingResponseCode.ITEM_UNAVAILABLE, "The item is not available.");
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Where the real client shows the purchase screen, this stub always ends the flow
                // as USER_CANCELED with null purchases.
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "No payment was made."), null);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        int code = ready ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.SERVICE_DISCONNECTED;
        if (ready) {
            // While OWNED_PURCHASES is empty, acknowledging always answers ITEM_NOT_OWNED.
            for (Purchase purchase : OWNED_PURCHASES) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchase.acknowledged = true;
                    code = BillingResponseCode.OK;
                }
            }
        }
        final BillingResult result = result(code, "");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }
}
