/*
 * Installed by reflection into an activity in place of its billing client, and answers every call
 * synchronously. A product query returns details only for products named at install. A billing
 * flow makes one purchase per product with a fresh random token, remembers the token and tells the
 * activity's listener at once. Consuming a remembered token succeeds once, and any other token
 * gets SERVICE_DISCONNECTED.
 */
package com.android.billingclient.api;

import android.app.Activity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/** Test code only: plays a Play Store that sells the given products, which the billing stand-in never does. */
public class PaidBilling extends BillingClient {
    private final Set<String> products;
    /**
     * Purchase tokens issued by launchBillingFlow and not yet consumed.
     */
    private final Set<String> tokens = new HashSet<>();

    private PaidBilling(PurchasesUpdatedListener listener, String... products) {
        super(listener);
        this.products = new HashSet<>(Arrays.asList(products));
    }

    /** Puts a paying billing client in place of the activity's own, with the activity's purchase listener. */
    public static void install(Activity activity, String... products) throws Exception {
        // getDeclaredField looks only at the activity's own class, so both fields must be declared
        // there, or NoSuchFieldException is thrown.
        Field listener = activity.getClass().getDeclaredField("purchaseListener");
        Field client = activity.getClass().getDeclaredField("billingClient");
        listener.setAccessible(true);
        client.setAccessible(true);
        // Reuses the activity's purchase listener, so purchases reach the activity's own handling
        // code.
        client.set(activity, new PaidBilling((PurchasesUpdatedListener) listener.get(activity), products));
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            // Unknown product ids are silently left out, and the response is still OK, possibly
            // with an empty list.
            if (products.contains(product.productId)) details.add(new ProductDetails(product.productId));
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> purchases = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParamsList) {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            // Each purchase gets a "GPA."-prefixed random order id and its own random token.
            purchases.add(new Purchase(p.productDetails.productId, "GPA." + UUID.randomUUID(), token));
        }
        BillingResult ok = new BillingResult(BillingResponseCode.OK);
        // The listener hears of the purchases before launchBillingFlow returns.
        listener.onPurchasesUpdated(ok, purchases);
        return ok;
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        // Removing the token makes a second consume of the same purchase fail.
        boolean owned = tokens.remove(params.purchaseToken);
        consumeListener.onConsumeResponse(new BillingResult(owned ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED), params.purchaseToken);
    }
}
