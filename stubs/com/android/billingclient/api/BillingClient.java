// Stand-in for Google Play Billing's com.android.billingclient.api.BillingClient (Play Store billing service absent here).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * There is no Play Store here, so nothing is for sale: the connection answers BILLING_UNAVAILABLE,
 * product queries SERVICE_DISCONNECTED with no products, and billing flows and consumes
 * SERVICE_DISCONNECTED. No purchase happens.
 *
 * Test seam: a test may add product ids to {@link #PURCHASABLE} (and clear it afterwards). Those
 * products are then sold at once: the query answers OK with their details, launchBillingFlow
 * answers OK and hands the builder's listener the purchase, and consuming its token answers OK.
 * Main code never touches it.
 */
public class BillingClient {

    public static final Set<String> PURCHASABLE = new HashSet<>();

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;
    }

    private final PurchasesUpdatedListener listener;
    private final Set<String> tokens = new HashSet<>();

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(PURCHASABLE.isEmpty() ? BillingResponseCode.BILLING_UNAVAILABLE : BillingResponseCode.OK));
    }

    public void endConnection() {
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        if (PURCHASABLE.isEmpty()) {
            responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), Collections.<ProductDetails>emptyList());
            return;
        }
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            if (PURCHASABLE.contains(product.productId)) details.add(new ProductDetails(product.productId));
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (params.productDetailsParamsList.isEmpty()) return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);

        List<Purchase> purchases = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParamsList) {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            purchases.add(new Purchase(p.productDetails.productId, "GPA." + UUID.randomUUID(), token));
        }
        BillingResult ok = new BillingResult(BillingResponseCode.OK);
        if (listener != null) listener.onPurchasesUpdated(ok, purchases);
        return ok;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        boolean owned = tokens.remove(params.purchaseToken);
        consumeListener.onConsumeResponse(new BillingResult(owned ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED), params.purchaseToken);
    }
}
