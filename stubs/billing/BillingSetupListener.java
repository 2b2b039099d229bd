// Stand-in for the store's billing library (not available from any registry here):
// told when the connection to the store is set up or lost.
package billing;

import com.android.billingclient.api.BillingResult;

public interface BillingSetupListener {
    void onSetupFinished(BillingResult billingResult);

    void onServiceDisconnected();
}
