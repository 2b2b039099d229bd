package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;
import java.util.function.Supplier;

import app.android.GameActivity;
import app.core.SettingsStore;
import app.screens.AboutScreen;
import app.screens.AnalyserScreen;
import app.screens.FileBrowserScreen;
import app.screens.HomeScreen;
import app.screens.RecorderScreen;
import app.screens.SensorScreen;
import app.screens.SubscriptionScreen;
import app.screens.TitleScreen;
import game.Assets;
import game.MenuItem;
import game.Screen;

/** The menu, the back key and the Activity's lifecycle in the running app. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private static final Map<Character, Class<? extends Screen>> SCREENS = Map.of('H', HomeScreen.class,
            'R', RecorderScreen.class, 'F', FileBrowserScreen.class, 'S', SubscriptionScreen.class,
            'A', AboutScreen.class, 'N', SensorScreen.class);
    private final AppDriver app = new AppDriver();
    private GameActivity activity;

    @Before
    public void startAtHome() throws Exception {
        activity = app.launch();
        assertTrue(app.runUntilScreen(HomeScreen.class, 20000));
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void menuOpensEveryScreenItsCodeNames() throws Exception {
        // A menu id and the screen it opens; "L" is a tap on AboutScreen's logo, which opens SensorScreen.
        for (String step : ("1R 3F 1R 4S 1R 5A 1R 6H 3F 4S 3F 5A 3F 6H 4S 5A 4S 6H 5A"
                + " L1R 5A L3F 5A L4S 5A L5A L6H 5A 6H").split(" ")) {
            if (step.charAt(0) == 'L') {
                app.tap(540, 990 + Assets.logo.getHeight() / 2);
                assertTrue(app.runUntilScreen(SensorScreen.class, 5000));
                step = step.substring(1);
            }
            menu(step.charAt(0) - '0', SCREENS.get(step.charAt(1)));
        }
        // AnalyserScreen (id 2, current only) reaches the other five.
        for (String step : "1R 3F 4S 5A 6H".split(" ")) {
            show(() -> new AnalyserScreen(activity, null));
            Screen analyser = activity.getCurrentScreen();
            assertEquals(6, activity.getMenu().getItemCount());
            // It ignores touches for its first 20 frames.
            assertTrue(app.runUntil(() -> ReflectionHelpers.<Integer>getField(analyser, "frameCounter") >= 20, 5000));
            menu(step.charAt(0) - '0', SCREENS.get(step.charAt(1)));
        }
    }

    @Test
    public void backReturnsAsEachScreenSaysAndLifecycleReachesIt() throws Exception {
        Screen subscription = menu(4, SubscriptionScreen.class);
        app.tap(540, 220 + 370 + Assets.showPlansButton.getHeight() / 2);
        assertTrue(app.runUntil(() -> ReflectionHelpers.<Boolean>getField(subscription, "showPlans"), 5000));
        activity.onBackPressed();
        assertSame(subscription, activity.getCurrentScreen());
        assertFalse(ReflectionHelpers.<Boolean>getField(subscription, "showPlans"));
        back(HomeScreen.class);

        menu(5, AboutScreen.class);
        app.tap(540, 990 + Assets.logo.getHeight() / 2);
        assertTrue(app.runUntilScreen(SensorScreen.class, 5000));
        back(AboutScreen.class);
        back(HomeScreen.class);
        menu(3, FileBrowserScreen.class);
        show(() -> new AnalyserScreen(activity, SettingsStore.recordingsDir + File.separator + "1.m4a"));
        back(FileBrowserScreen.class);
        back(HomeScreen.class);
        show(() -> new AnalyserScreen(activity, null));
        back(HomeScreen.class);
        show(() -> new TitleScreen(activity));
        back(HomeScreen.class);

        // A subscriber with sound on hears the music from HomeScreen; AboutScreen stops it while
        // the Activity is stopped, plays it again on start, and stops it when it is left; HomeScreen,
        // shown after that, plays it again, by the back key or the HOME button.
        activity.getSettings().setFreeTrial(true);
        activity.getSettings().setSoundOn(true);
        menu(1, RecorderScreen.class);
        back(HomeScreen.class);
        assertTrue(activity.getMusic().isPlaying());
        menu(5, AboutScreen.class);
        app.controller.pause().stop();
        assertFalse(activity.getMusic().isPlaying());
        app.controller.start().resume();
        assertTrue(activity.getMusic().isPlaying());
        back(HomeScreen.class);
        assertTrue(activity.getMusic().isPlaying());
        menu(5, AboutScreen.class);
        menu(6, HomeScreen.class);
        assertTrue(activity.getMusic().isPlaying());
    }

    /** Taps the menu button with this id and waits for the new screen, whose menu marks that id. */
    private Screen menu(int id, Class<? extends Screen> expected) throws InterruptedException {
        Screen before = activity.getCurrentScreen();
        MenuItem item = null;
        synchronized (activity) {
            for (int i = 0; i < activity.getMenu().getItemCount(); i++) {
                if (activity.getMenu().getItem(i).getId() == id) {
                    item = activity.getMenu().getItem(i);
                }
            }
        }
        app.tap(item.getX() + item.getWidth() / 2, item.getY() + item.getHeight() / 2);
        assertTrue(before.getClass().getSimpleName() + " menu " + id, app.runUntil(
                () -> expected.isInstance(activity.getCurrentScreen()) && activity.getCurrentScreen() != before, 5000));
        assertEquals(id, activity.getMenu().getCurrent());
        return activity.getCurrentScreen();
    }

    private void back(Class<? extends Screen> expected) throws InterruptedException {
        Screen before = activity.getCurrentScreen();
        activity.onBackPressed();
        assertTrue(before.getClass().getSimpleName() + " back", app.runUntil(
                () -> expected.isInstance(activity.getCurrentScreen()) && activity.getCurrentScreen() != before, 5000));
    }

    /** Shows a screen that no menu opens, made and set between two frames. */
    private void show(Supplier<Screen> screen) {
        synchronized (activity) {
            activity.setScreen(screen.get(), true);
        }
    }
}
