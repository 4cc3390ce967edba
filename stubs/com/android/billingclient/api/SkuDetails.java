/* Stand-in for Google Play Billing's product details: one entry of products.json. */
package com.android.billingclient.api;

import org.json.JSONObject;

/**
 * Reads products.json keys id and currency; Play Billing's reads productId and
 * price_currency_code.
 */
public class SkuDetails {
    private final JSONObject product;

    SkuDetails(JSONObject product) {
        this.product = product;
    }

    public String getSku() {
        return product.optString("id");
    }

    public String getTitle() {
        return product.optString("title");
    }

    public String getDescription() {
        return product.optString("description");
    }

    public String getPrice() {
        return product.optString("price");
    }

    public String getPriceCurrencyCode() {
        return product.optString("currency");
    }
}
