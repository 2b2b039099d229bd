// Stand-in for the store's billing library (not available from any registry here):
// receives the answer to acknowledging a purchase.
package billing;

import com.android.billingclient.api.BillingResult;

public interface AcknowledgeListener {
    void onAcknowledged(BillingResult billingResult);
}
