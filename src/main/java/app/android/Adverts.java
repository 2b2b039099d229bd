/*
 * Runs the advert consent flow and then puts a banner at the bottom of the activity. init asks
 * ConsentManager for an update and stores the form it hands back; callers poll isConsentReady,
 * call showConsent, poll isConsentDone, then call hideConsent, which adds the banner only if
 * consent was dismissed and ads may be requested. The form and the done flag are volatile because
 * callbacks set them while other code polls them.
 */
package app.android;

import ads.banner.AdContainerView;
import ads.consent.ConsentForm;
import ads.consent.ConsentManager;
import advertising.AdListener;
import advertising.AdSize;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Adverts for users without a subscription: the consent flow, then the banner below the game. */
public class Adverts {
    private final GameActivity activity;
    private volatile ConsentForm consentForm;
    private volatile boolean consentDone;
    /**
     * Null until showBanner runs; GameActivity.getBottomOffset reads null as no banner.
     */
    private AdContainerView banner;

    Adverts(GameActivity activity) {
        this.activity = activity;
    }

    public void init() {
        ConsentManager.requestConsentInfoUpdate(activity, form -> consentForm = form, consentInfo -> { });
    }

    boolean isConsentReady() {
        return consentForm != null;
    }

    void showConsent() {
        activity.runOnUiThread(() -> consentForm.show(activity, () -> consentDone = true));
    }

    boolean isConsentDone() {
        return consentDone;
    }

    /** Once the consent is given, shows the banner. */
    void hideConsent() {
        if (consentDone && ConsentManager.getConsentInformation(activity).canRequestAds()) {
            activity.runOnUiThread(this::showBanner);
        }
    }

    private void showBanner() {
        banner = new AdContainerView(activity);
        banner.setAdSize(new AdSize(320, 50));
        banner.setAdUnitId("banner");
        banner.setAdListener(new AdListener() { });
        activity.addContentView(banner, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public AdContainerView getBanner() {
        return banner;
    }
}
