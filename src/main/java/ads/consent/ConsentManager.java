package ads.consent;

import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import internal.ConsentComponent;

/**
 * Static entry points that look up the ConsentComponent for the given context on every call.
 */
public final class ConsentManager {

  /**
   * Returns the consent information for the given context.
   */
  @RecentlyNonNull
  public static ConsentInformation2 getConsentInformation(@RecentlyNonNull Context context) {
    return ConsentComponent.getInstance(context).getConsentInformation();
  }

  /**
   * Requests an update of the {@link ConsentInfo} through the consent updater for the given
   * context.
   */
  public static void requestConsentInfoUpdate(
      @RecentlyNonNull Context context,
      @RecentlyNonNull ConsentFormLoadListener consentFormLoadListener,
      @RecentlyNonNull ConsentManagerUpdateListener consentInfoUpdateListener) {
    // The work goes to the component's updater, and both listeners are passed through unchanged.
    ConsentComponent.getInstance(context)
        .getConsentUpdater()
        .requestUpdate(consentFormLoadListener, consentInfoUpdateListener);
  }

  /** Listener for a loaded {@link ConsentForm}. */
  public interface ConsentFormLoadListener {
    /**
     * Receives the loaded {@link ConsentForm}.
     *
     * @param consentForm The loaded consentForm.
     */
    void onConsentFormLoaded(@RecentlyNonNull ConsentForm consentForm);
  }

  /**
   * Receives the ConsentInfo produced by requestConsentInfoUpdate.
   */
  public interface ConsentManagerUpdateListener {

    void onConsentInfoUpdated(@RecentlyNonNull ConsentInfo consentInfo);
  }

}
