// Stand-in for the store's billing library (not available from any registry here):
// what a purchase flow buys and, for a plan change, what it replaces.
package com.android.billingclient.api;

public class BillingFlowParams {
    final SkuDetails skuDetails;
    final String oldSku, oldPurchaseToken;
    final int prorationMode;

    private BillingFlowParams(Builder b) {
        skuDetails = b.skuDetails;
        oldSku = b.oldSku;
        oldPurchaseToken = b.oldPurchaseToken;
        prorationMode = b.prorationMode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails skuDetails;
        private String oldSku, oldPurchaseToken;
        private int prorationMode;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setOldSku(String oldSku, String oldPurchaseToken) {
            this.oldSku = oldSku;
            this.oldPurchaseToken = oldPurchaseToken;
            return this;
        }

        public Builder setReplaceSkusProrationMode(int prorationMode) {
            this.prorationMode = prorationMode;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(this);
        }
    }
}
