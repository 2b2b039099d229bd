// Stand-in for the store's billing library (not available from any registry here):
// a purchase read from the store's signed JSON and its signature. getPurchaseState() is the JSON's
// "purchaseState" (0 unspecified, 1 purchased, 2 pending). The short names are the same values.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final String originalJson, signature;
    private final JSONObject json;
    private boolean acknowledged;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
        this.acknowledged = json.optBoolean("acknowledged");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState");
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /**
     * Used by the stub BillingClient's acknowledgePurchase. The library's Purchase has no such
     * setter, so an acknowledgement there never changes an existing Purchase object.
     */
    void setAcknowledged() {
        acknowledged = true;
    }

    public a_2 a() {
        return new a_2(json.optString("obfuscatedAccountId"), json.optString("obfuscatedProfileId"));
    }

    public String b() {
        return json.optString("developerPayload");
    }

    public String c() {
        return json.optString("orderId");
    }

    public String d() {
        return originalJson;
    }

    public String e() {
        return json.optString("packageName");
    }

    public long f() {
        return json.optLong("purchaseTime");
    }

    public String g() {
        return getPurchaseToken();
    }

    public String h() {
        return getSku();
    }

    public String i() {
        return signature;
    }

    public boolean j() {
        return json.optBoolean("autoRenewing");
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
