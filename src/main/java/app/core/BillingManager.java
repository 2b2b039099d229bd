/*
 * Connects the host activity to the Play Billing client for a monthly and an annual subscription,
 * starts purchase and plan-change flows, and turns purchase results into calls on the host.
 * Results arrive in onPurchasesUpdated after a flow, or from queryPurchases once restorePurchases
 * or checkPurchasesQuietly has connected the client. Both paths feed handlePurchases, which
 * server-verifies each purchased subscription and either acknowledges it or updates the host's ad
 * state and sound mode. handlePurchases stores the last handled subscription's SKU and token; the
 * acknowledge callback reads the SKU, and the plan-change flows pass the token as the purchase
 * being replaced.
 */
package app.core;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

import app.android.GameActivity;
import billing.AcknowledgeListener;
import billing.AcknowledgeParams;
import billing.BillingSetupListener;
import billing.PurchaseUpdateListener;
import billing.SkuDetailsListener;

public class BillingManager implements PurchaseUpdateListener {
    /**
     * Built once in the constructor with this object as the purchase listener; only
     * restorePurchases and checkPurchasesQuietly call startConnection, so the launch methods rely
     * on one of them having connected it first.
     */
    private BillingClient billingClient;
    private GameActivity host;
    private boolean subscribed = false;
    /**
     * Both stay null until handlePurchases meets a valid subscription.
     */
    private String lastPurchaseToken, lastPurchaseSku;
    /**
     * Becomes true when a connection-time check finishes: restorePurchases sets it only after an
     * OK setup, checkPurchasesQuietly after any setup result.
     */
    public boolean purchasesChecked = false;

    public BillingManager(GameActivity host) {
        this.host = host;

        // enablePendingPurchases lets pending transactions be reported, and handlePurchases treats
        // them in its state 2 branch.
        billingClient = BillingClient.newBuilder(host)
                .enablePendingPurchases()
                .setListener(this)
                .build();
    }

    private boolean isValidPurchase(Purchase purchase) {
        // Validity is decided entirely by the server check; a false result makes handlePurchases
        // stop at that purchase.
        return ServerCommunicationController.verifyPurchase(purchase);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Codes follow BillingClient.BillingResponseCode: 0 is OK with the purchases attached, 7
        // is ITEM_ALREADY_OWNED, 1 is USER_CANCELED.
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            handlePurchases(purchases);
        } else if (billingResult.getResponseCode() == 7) {
            // An already-owned result carries no usable list, so owned subscriptions are read back
            // from the client and processed as a normal update.
            List<Purchase> purchasesList = billingClient.queryPurchases("subs").getPurchasesList();
            if (purchasesList != null)
                handlePurchases(purchasesList);
        } else if (billingResult.getResponseCode() == 1) {
            host.showToast("Purchase Canceled");
        } else {
            // Every other code shows the library's debug message to the user.
            host.showToast("Error " + billingResult.getDebugMessage());
        }
    }

    /**
     * Connects, then re-reads owned subscriptions; with none, the host gets ads off plus
     * onNoPurchases so it can tell the user. A failed setup leaves purchasesChecked false.
     */
    public void restorePurchases() {
        billingClient.startConnection(new BillingSetupListener() {
            @Override
            public void onServiceDisconnected() {
            }

            @Override
            public void onSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    List<Purchase> purchasesList = billingClient.queryPurchases("subs").getPurchasesList();
                    if (purchasesList != null && purchasesList.size() > 0) {
                        handlePurchases(purchasesList);
                    } else {
                        host.onAdStateChanged(false);
                        host.onNoPurchases();
                    }
                    purchasesChecked = true;
                }
            }
        });
    }

    public void checkPurchasesQuietly() {
        // Same check as restorePurchases but without onNoPurchases and with exceptions swallowed,
        // so purchasesChecked is set after every setup result.
        billingClient.startConnection(new BillingSetupListener() {
            @Override
            public void onServiceDisconnected() {
            }

            @Override
            public void onSetupFinished(BillingResult billingResult) {
                try {
                    if (billingResult.getResponseCode() == 0) {
                        List<Purchase> purchasesList = billingClient.queryPurchases("subs").getPurchasesList();
                        if (purchasesList != null && purchasesList.size() > 0) {
                            handlePurchases(purchasesList);
                        } else {
                            host.onAdStateChanged(false);
                        }
                    }
                } catch (Exception e) {
                }
                purchasesChecked = true;
            }
        });
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    /**
     * Only the two subscription SKUs are acted on; any other SKU is ignored. State 1 (PURCHASED)
     * is verified, then either acknowledged, with the host update deferred to the acknowledge
     * callback, or, if already acknowledged, ads are turned on and sound mode set to 0 for monthly
     * or 1 for annual. States 2 (PENDING) and 0 (UNSPECIFIED) turn ads off with a toast. List
     * order decides the result: [pending monthly, acknowledged annual] gives ads off, then on,
     * with mode 1.
     */
    void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == 1) {
                if (purchase.getSku().equals("sgk1_monthly_subscription") || purchase.getSku().equals("sgk1_annual_subscription")) {
                    if (!isValidPurchase(purchase)) {
                        host.showToast("Error : invalid Purchase");
                        // Returning here leaves every later purchase in the list unprocessed.
                        return;
                    } else if (!purchase.isAcknowledged()) {
                        AcknowledgeParams acknowledgeParams =
                                AcknowledgeParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        // The result comes back asynchronously to acknowledgeListener, which reads
                        // lastPurchaseSku at callback time rather than this purchase's SKU.
                        billingClient.acknowledgePurchase(acknowledgeParams, acknowledgeListener);
                    } else {
                        host.onAdStateChanged(true);
                        if (purchase.getSku().equals("sgk1_monthly_subscription"))
                            host.setSoundMode(0);
                        else if (purchase.getSku().equals("sgk1_annual_subscription"))
                            host.setSoundMode(1);
                    }
                    // Recorded for valid subscriptions whether or not they were already
                    // acknowledged.
                    lastPurchaseToken = purchase.getPurchaseToken();
                    lastPurchaseSku = purchase.getSku();
                }
            } else if (purchase.getPurchaseState() == 2) {
                if (purchase.getSku().equals("sgk1_monthly_subscription") || purchase.getSku().equals("sgk1_annual_subscription")) {
                    host.onAdStateChanged(false);
                    host.showToast("Subscription is Pending. Please complete Transaction");
                }
            } else if (purchase.getPurchaseState() == 0) {
                if (purchase.getSku().equals("sgk1_monthly_subscription") || purchase.getSku().equals("sgk1_annual_subscription")) {
                    host.onAdStateChanged(false);
                    host.showToast("Subscription Status Unknown");
                }
            }
        }
    }

    /**
     * On OK, gives the host the same ad state and sound mode as an already-acknowledged purchase
     * and confirms with a toast; any other result changes nothing.
     */
    AcknowledgeListener acknowledgeListener = new AcknowledgeListener() {
        @Override
        public void onAcknowledged(BillingResult billingResult) {
            if (billingResult.getResponseCode() == 0) {
                host.onAdStateChanged(true);
                if (lastPurchaseSku != null) {
                    if (lastPurchaseSku.equals("sgk1_monthly_subscription"))
                        host.setSoundMode(0);
                    else if (lastPurchaseSku.equals("sgk1_annual_subscription"))
                        host.setSoundMode(1);
                }
                host.showToast("Subscription Purchased");
            }
        }
    };

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    /**
     * Copies the subscribed flag into the store's free-trial setting, then picks features:
     * subscribed enables them; otherwise they stay on only for premium users with credits left,
     * e.g. premium with 3 credits keeps them, premium with 0 or a non-premium user loses them.
     */
    public void applySubscriptionState() {
        host.getSettingsStore().setFreeTrial(subscribed);

        if (subscribed) {
            host.getFeatureManager().enableFeatures();
            host.onSubscriptionActive();
        } else {
            if (host.getSettingsStore().isPremium() && host.getSettingsStore().getCredits() > 0) {
                host.getFeatureManager().enableFeatures();
            } else {
                host.getFeatureManager().disableFeatures();
            }
        }
    }

    /**
     * Looks up the monthly SKU and starts the purchase flow with the first result; an empty result
     * launches nothing. The outcome arrives later in onPurchasesUpdated.
     */
    public void launchMonthlyPurchase() {
        List<String> skuList = new ArrayList<>();
        skuList.add("sgk1_monthly_subscription");

        SkuDetailsParams.Builder params =
                SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("subs");
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                if (skuDetailsList.size() > 0) {
                    BillingFlowParams flowParams =
                            BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetailsList.get(0))
                                    .build();
                    billingClient.launchBillingFlow(host, flowParams);
                }
            }
        });
    }

    /**
     * Replaces the annual plan with the monthly one, naming lastPurchaseToken as the purchase
     * being replaced; proration mode 1 is IMMEDIATE_WITH_TIME_PRORATION.
     */
    public void downgradeToMonthly() {
        List<String> skuList = new ArrayList<>();
        skuList.add("sgk1_monthly_subscription");

        SkuDetailsParams.Builder params =
                SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("subs");
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                if (skuDetailsList.size() > 0) {
                    BillingFlowParams flowParams =
                            BillingFlowParams.newBuilder()
                                    .setOldSku("sgk1_annual_subscription", lastPurchaseToken)
                                    .setReplaceSkusProrationMode(1)
                                    .setSkuDetails(skuDetailsList.get(0))
                                    .build();
                    billingClient.launchBillingFlow(host, flowParams);
                }
            }
        });
    }

    /**
     * Same flow as launchMonthlyPurchase, for the annual SKU.
     */
    public void launchAnnualPurchase() {
        List<String> skuList = new ArrayList<>();
        skuList.add("sgk1_annual_subscription");

        SkuDetailsParams.Builder params =
                SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("subs");
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                if (skuDetailsList.size() > 0) {
                    BillingFlowParams flowParams =
                            BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetailsList.get(0))
                                    .build();
                    billingClient.launchBillingFlow(host, flowParams);
                }
            }
        });
    }

    /**
     * Replaces the monthly plan with the annual one using lastPurchaseToken; proration mode 2 is
     * IMMEDIATE_AND_CHARGE_PRORATED_PRICE.
     */
    public void upgradeToAnnual() {
        List<String> skuList = new ArrayList<>();
        skuList.add("sgk1_annual_subscription");

        SkuDetailsParams.Builder params =
                SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("subs");
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                if (skuDetailsList.size() > 0) {
                    BillingFlowParams flowParams =
                            BillingFlowParams.newBuilder()
                                    .setOldSku("sgk1_monthly_subscription", lastPurchaseToken)
                                    .setReplaceSkusProrationMode(2)
                                    .setSkuDetails(skuDetailsList.get(0))
                                    .build();
                    billingClient.launchBillingFlow(host, flowParams);
                }
            }
        });
    }
}
