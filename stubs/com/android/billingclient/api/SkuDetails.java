// Stand-in for the store's billing library (not available from any registry here):
// the store's listing of one product id.
package com.android.billingclient.api;

public class SkuDetails {
    final String sku, type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }
}
