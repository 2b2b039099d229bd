// Plain stand-in for the consent SDK's implementation of ConsentInformation2 (no network, no real
// consent service): the status is kept in memory; an update makes consent required until a form
// is dismissed.
package internal;

import android.app.Activity;

import ads.consent.ConsentForm;
import ads.consent.ConsentInfo;
import ads.consent.ConsentInformation2;
import ads.consent.ConsentRequestConfig;

public final class ConsentInformationImpl implements ConsentInformation2 {

    public static final int UNKNOWN = 0;
    public static final int REQUIRED = 2;
    public static final int OBTAINED = 3;

    private volatile int consentStatus = UNKNOWN;

    @Override
    public int getConsentStatus() {
        return consentStatus;
    }

    @Override
    public void reset() {
        consentStatus = UNKNOWN;
    }

    @Override
    public boolean canRequestAds() {
        return consentStatus == OBTAINED;
    }

    @Override
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestConfig params,
            ConsentFormListener formLoadCallback, ConsentInfoUpdateListener2 callback) {
        callback.onConsentInfoUpdated(update());
        if (consentStatus == REQUIRED) {
            new ConsentForm(this).show(activity, formLoadCallback);
        }
    }

    ConsentInfo update() {
        if (consentStatus == UNKNOWN) {
            consentStatus = REQUIRED;
        }
        return new ConsentInfo();
    }

    /** Called by a dismissed form: the user has answered. */
    public void consentObtained() {
        consentStatus = OBTAINED;
    }
}
