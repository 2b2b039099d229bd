// Plain stand-in for the consent SDK's consent updater (no network, no real consent service):
// the update succeeds at once on the calling thread, then a form is loaded.
package internal;

import ads.consent.ConsentForm;
import ads.consent.ConsentManager;

public final class ConsentUpdater {

    private final ConsentInformationImpl consentInformation;

    ConsentUpdater(ConsentInformationImpl consentInformation) {
        this.consentInformation = consentInformation;
    }

    public void requestUpdate(ConsentManager.ConsentFormLoadListener formLoadListener,
            ConsentManager.ConsentManagerUpdateListener updateListener) {
        updateListener.onConsentInfoUpdated(consentInformation.update());
        formLoadListener.onConsentFormLoaded(new ConsentForm(consentInformation));
    }
}
