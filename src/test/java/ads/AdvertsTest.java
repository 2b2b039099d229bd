/*
 * Robolectric tests of the adverts path. A start without a subscription reaches HomeScreen with
 * consent obtained and a banner under the game view. A stored subscription leaves no banner and no
 * offset. Two more tests check the banner container's measuring and centring, and which test
 * device ids turn consent debug on.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import ads.banner.AdContainerView;
import ads.consent.ConsentManager;
import ads.consent.ConsentRequestConfig.ConsentRequestConfigBuilder;
import advertising.AdListener;
import advertising.AdSize;
import app.AppDriver;
import app.android.GameActivity;
import app.screens.HomeScreen;
import internal.TestDeviceUtils;

@RunWith(RobolectricTestRunner.class)
public class AdvertsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver();

    /**
     * Stops only when a test launched an activity; the container and consent tests launch none.
     */
    @After
    public void stop() {
        if (driver.activity != null) {
            driver.stop();
        }
    }

    private AdContainerView startAndFindBanner() throws Exception {
        driver.launch();
        // Waits up to 60000 for HomeScreen to become current and fails the test if it never does.
        assertTrue(driver.runUntilScreen(HomeScreen.class, 60000));
        ViewGroup content = driver.activity.findViewById(android.R.id.content);
        // Scans only the content view's direct children. Null means no AdContainerView sits at
        // that level.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof AdContainerView) {
                return (AdContainerView) content.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean loggedAdvertsStep() {
        // Looks for an exact message match in the Robolectric shadow log to tell whether the
        // adverts step ran.
        return ShadowLog.getLogs().stream().anyMatch(log -> "Initialising Adverts".equals(log.msg));
    }

    @Test
    public void startWithoutSubscriptionShowsConsentFormThenBanner() throws Exception {
        AdContainerView banner = startAndFindBanner();
        assertTrue(loggedAdvertsStep());
        // Only the form's dismissal obtains consent (3).
        assertEquals(3, ConsentManager.getConsentInformation(context).getConsentStatus());
        int bannerHeight = banner.getHeight();
        assertEquals(new AdSize(320, 50).getHeight(context), bannerHeight);
        View game = ((ViewGroup) banner.getParent()).getChildAt(0);
        // The bottom offset is the banner height converted to frame-buffer rows. For example, a
        // 50-pixel banner over a 1000-pixel game view with a FRAME_HEIGHT of 800 gives 50 * 800 /
        // 1000 = 40. Multiplying before dividing keeps the integer result from rounding to zero
        // early.
        assertEquals(bannerHeight * GameActivity.FRAME_HEIGHT / game.getHeight(), driver.activity.getBottomOffset());
    }

    @Test
    public void subscriberStartSkipsAdverts() throws Exception {
        // A subscriber from an earlier session; this start's verification is refused, which
        // leaves the kept state as it was.
        GameActivity first = Robolectric.buildActivity(GameActivity.class).create().get();
        // The flag is set through an activity built only for this, before the driver launches its
        // own.
        first.getSettingsStore().setFreeTrial(true);
        // Registers the test purchase whose verification, per the comment above, this start
        // refuses.
        BillingClient.addTestPurchase(context, new Purchase(
                "{\"productId\":\"sgk1_monthly_subscription\",\"purchaseState\":1,\"purchaseToken\":\"t\"}", "s"));
        assertNull(startAndFindBanner());
        assertFalse(loggedAdvertsStep());
        // No banner leaves no space to reserve, so the offset is 0.
        assertEquals(0, driver.activity.getBottomOffset());
    }

    @Test
    public void containerCentresItsChildOrMeasuresToItsAdSize() {
        AdContainerView view = new AdContainerView(context);
        AdSize size = new AdSize(300, 60);
        AdListener listener = new AdListener() { };
        view.setAdSize(size);
        view.setAdListener(listener);
        view.setAdUnitId("unit");
        assertSame(size, view.getAdSize());
        assertSame(listener, view.getAdListener());
        assertEquals("unit", view.getAdUnitId());

        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // With no child and unspecified specs, the container measures to its AdSize in device
        // pixels.
        view.measure(unspecified, unspecified);
        assertEquals(size.getWidth(context), view.getMeasuredWidth());
        assertEquals(size.getHeight(context), view.getMeasuredHeight());

        view.addView(new View(context), new ViewGroup.LayoutParams(320, 50));
        view.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), unspecified);
        view.layout(0, 0, 400, 50);
        // A 320-wide child in a 400-wide container is centred horizontally: (400 - 320) / 2 = 40.
        assertEquals(40, view.getChildAt(0).getLeft());
        assertEquals(0, view.getChildAt(0).getTop());
    }

    @Test
    public void listedTestDeviceTurnsDebugOn() {
        // Debug is on only when a listed id equals this device's hashed id; any other id leaves it
        // off.
        assertFalse(new ConsentRequestConfigBuilder(context).addTestDeviceId("OTHER").build().isDebugEnabled());
        assertTrue(new ConsentRequestConfigBuilder(context)
                .addTestDeviceId(TestDeviceUtils.getHashedDeviceId(context)).build().isDebugEnabled());
    }
}
