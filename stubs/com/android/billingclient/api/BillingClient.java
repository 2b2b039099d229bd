// Stand-in for the store's billing library (not available from any registry here):
// an in-process store. Each application's purchases start empty: only a test's own
// addTestPurchase call adds one. Callbacks run at once on the calling thread. A launched purchase
// flow logs what it offers (the product and any plan it replaces) and always ends cancelled
// (response 1, no purchases); acknowledging answers OK (0).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import billing.AcknowledgeListener;
import billing.AcknowledgeParams;
import billing.BillingSetupListener;
import billing.PurchaseUpdateListener;
import billing.SkuDetailsListener;

public class BillingClient {
    private static final Map<Context, List<Purchase>> purchasesByApp = new WeakHashMap<>();

    private final List<Purchase> purchases;
    private final PurchaseUpdateListener listener;

    private BillingClient(Context context, PurchaseUpdateListener listener) {
        this.purchases = purchasesOf(context);
        this.listener = listener;
    }

    private static synchronized List<Purchase> purchasesOf(Context context) {
        Context app = context.getApplicationContext();
        List<Purchase> list = purchasesByApp.get(app);
        if (list == null) {
            list = new ArrayList<>();
            purchasesByApp.put(app, list);
        }
        return list;
    }

    /** For tests only: the store holds this purchase for the context's application. */
    public static void addTestPurchase(Context context, Purchase purchase) {
        purchasesOf(context).add(purchase);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingSetupListener setupListener) {
        setupListener.onSetupFinished(new BillingResult(0, ""));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(purchases));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku, params.type));
        }
        detailsListener.onSkuDetailsResponse(new BillingResult(0, ""), details);
    }

    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i("BillingClient", "Purchase flow for " + params.skuDetails.sku
                + (params.oldSku == null ? "" : " replacing " + params.oldSku) + ": canceled");
        listener.onPurchasesUpdated(new BillingResult(1, "User canceled"), null);
    }

    public void acknowledgePurchase(AcknowledgeParams params, AcknowledgeListener ackListener) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                purchase.setAcknowledged();
            }
        }
        ackListener.onAcknowledged(new BillingResult(0, ""));
    }

    public static class Builder {
        private final Context context;
        private PurchaseUpdateListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchaseUpdateListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
