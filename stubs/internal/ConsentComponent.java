// Plain stand-in for the consent SDK's ConsentComponent (no network, no real consent service):
// one per application context, holding the consent information and its updater.
package internal;

import android.content.Context;

public final class ConsentComponent {

    private static ConsentComponent instance;

    private final Context context;
    private final ConsentInformationImpl consentInformation = new ConsentInformationImpl();
    private final ConsentUpdater consentUpdater = new ConsentUpdater(consentInformation);

    private ConsentComponent(Context context) {
        this.context = context;
    }

    public static synchronized ConsentComponent getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new ConsentComponent(app);
        }
        return instance;
    }

    public ConsentInformationImpl getConsentInformation() {
        return consentInformation;
    }

    public ConsentUpdater getConsentUpdater() {
        return consentUpdater;
    }
}
