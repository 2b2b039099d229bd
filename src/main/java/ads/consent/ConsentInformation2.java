/*
 * Declares the consent contract: reading and resetting consent status, checking whether ads may be
 * requested, and an update request whose results arrive through the two nested callback
 * interfaces.
 */
package ads.consent;

import android.app.Activity;

import androidx.annotation.RecentlyNonNull;

public interface ConsentInformation2 {

  int getConsentStatus();

  /** Resets the consent information. */
  void reset();

  boolean canRequestAds();

  /** Updates the user's consent information based on the consent parameters. */
  void requestConsentInfoUpdate(
      @RecentlyNonNull Activity activity,
      @RecentlyNonNull ConsentRequestConfig params,
      @RecentlyNonNull ConsentFormListener formLoadCallback,
      @RecentlyNonNull ConsentInfoUpdateListener2 callback);

  /**
   * Receives the ConsentInfo produced by requestConsentInfoUpdate.
   */
  interface ConsentInfoUpdateListener2 {

    void onConsentInfoUpdated(@RecentlyNonNull ConsentInfo consentInfo);
  }

  interface ConsentFormListener {

    void onConsentFormDismissed();
  }

}
