// Stand-in for Google Play Billing's com.android.billingclient.api.ProductDetails.
package com.android.billingclient.api;

public final class ProductDetails {
    final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }
}
