/*
 * Checks that the red theme is stored and reloaded on the next start, and that the default theme
 * restores the normal art. Each start waits for the first permission request and then pauses the
 * renderer. red() tells the two themes apart by sampling one pixel of an Assets image.
 */
package app.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.android.BitmapImage;
import app.android.GameActivity;
import framework.GameImage;
import game.Assets;

@RunWith(RobolectricTestRunner.class)
public class ThemeLoaderTest {

    /** A start of the app, left where start-up asks for its first permission. */
    private GameActivity start() throws InterruptedException {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        long end = System.currentTimeMillis() + 30000;
        // Polls every 50 ms for up to 30 seconds; after the deadline it returns anyway, and the
        // color checks then fail if the art is not loaded.
        while (shadowOf(activity).getLastRequestedPermission() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // The render loop is paused so frames do not run while the test reads Assets.
        activity.getRenderer().pause();
        return activity;
    }

    /**
     * Samples pixel (2, 2) and calls it red when its red channel is more than twice its green one:
     * (200, 60, 60) counts because 200 > 120, and (120, 120, 120) does not. The cast assumes the
     * Android BitmapImage implementation.
     */
    private static boolean red(GameImage image) {
        int pixel = ((BitmapImage) image).getBitmap().getPixel(2, 2);
        return Color.red(pixel) > 2 * Color.green(pixel);
    }

    @Test
    public void redThemeIsStoredAndComesUpOnTheNextStartDefaultRestoresIt() throws InterruptedException {
        GameActivity first = start();
        assertFalse(red(Assets.background) || red(Assets.sliderKnob) || red(Assets.button1Image));
        first.getThemeLoader().applyRedTheme();
        assertTrue(first.getSettings().isRedTheme());
        assertTrue(red(Assets.background) && red(Assets.homeMain1) && red(Assets.about2));

        // These images are cleared so that any red found after the next start must come from that
        // start's own loading, not from static values left by the first activity.
        Assets.background = Assets.settings1 = Assets.home2 = null;
        GameActivity next = start();
        assertTrue(next.getSettings().isRedTheme());
        assertTrue(red(Assets.background) && red(Assets.settings1) && red(Assets.home2) && red(Assets.sliderKnob)
                && red(Assets.button1Image) && red(Assets.button2Image) && red(Assets.button3Image));

        next.getThemeLoader().applyDefaultTheme();
        assertFalse(next.getSettings().isRedTheme());
        assertFalse(red(Assets.background) || red(Assets.homeMain1) || red(Assets.about2) || red(Assets.sliderKnob)
                || red(Assets.button1Image) || red(Assets.button2Image) || red(Assets.button3Image));
    }
}
