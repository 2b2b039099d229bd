// Plain stand-in for the consent SDK's ConsentForm (no network, no real form): showing it records
// the user's answer and dismisses it at once, calling the dismissed listener.
package ads.consent;

import android.app.Activity;

import internal.ConsentInformationImpl;

public final class ConsentForm {

    private final ConsentInformationImpl consentInformation;

    public ConsentForm(ConsentInformationImpl consentInformation) {
        this.consentInformation = consentInformation;
    }

    public void show(Activity activity, ConsentInformation2.ConsentFormListener dismissedListener) {
        consentInformation.consentObtained();
        dismissedListener.onConsentFormDismissed();
    }
}
