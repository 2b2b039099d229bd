package ads.consent;

import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import internal.TestDeviceUtils;

import java.util.ArrayList;
import java.util.List;

/** An object for configuring a user consent request. */
public class ConsentRequestConfig {

  private final boolean debugEnabled;
  private final int debugGeography;

  public int getDebugGeography() {
    return debugGeography;
  }

  public boolean isDebugEnabled() {
    return debugEnabled;
  }

  /**
   * A builder for creating a {@link ConsentRequestConfig}.
   */
  public static class ConsentRequestConfigBuilder {

    /**
     * The IDs only feed the debugEnabled check in build and are not kept in the config.
     */
    private final List<String> testDeviceIds;
    private final Context context;
    private boolean forceDebug;
    private int debugGeography;

    /**
     * Creates an instance of builder.
     *
     * @param context Used to look up device's hashed ID.
     */
    public ConsentRequestConfigBuilder(@RecentlyNonNull Context context) {
      this.testDeviceIds = new ArrayList<>();
      // Geography starts at 0 unless setDebugGeography is called.
      this.debugGeography = 0;

      // Keeps the application context, so the builder does not hold on to an Activity.
      this.context = context.getApplicationContext();
    }

    /**
     * Adds a test device ID for testing.
     *
     * @param testDeviceId A hashed device ID.
     */
    @RecentlyNonNull
    public ConsentRequestConfigBuilder addTestDeviceId(@RecentlyNonNull String testDeviceId) {
      testDeviceIds.add(testDeviceId);
      return this;
    }

    /** Creates a {@link ConsentRequestConfig} for the user consent request. */
    @RecentlyNonNull
    public ConsentRequestConfig build() {
      // Debug mode is on if any one of the three checks passes. Repeated test IDs make no
      // difference.
      boolean debugEnabled = TestDeviceUtils.isDebugDevice() || testDeviceIds.contains(TestDeviceUtils.getHashedDeviceId(context)) || forceDebug;

      return new ConsentRequestConfig(debugEnabled, this);
    }

    /**
     * Sets the debug geography.
     *
     * @param debugGeography The geography where debugging should take place.
     */
    @RecentlyNonNull
    public ConsentRequestConfigBuilder setDebugGeography(int debugGeography) {
      this.debugGeography = debugGeography;
      return this;
    }
  }

  /** @param debugEnabled If true, debug mode is enabled. */
  ConsentRequestConfig(boolean debugEnabled, ConsentRequestConfigBuilder configBuilder) {
    this.debugEnabled = debugEnabled;
    // The values are read once at build time, so later builder calls do not change this config.
    this.debugGeography = configBuilder.debugGeography;
  }
}
