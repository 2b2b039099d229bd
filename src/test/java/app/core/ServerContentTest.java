/*
 * Runs the app against a local server stub through AppDriver and checks that Home and About draw
 * the fetched content, open their links as view intents, and that Home's polling stops when About
 * is shown and starts again on return. A second test calls ServerCommunicationController directly
 * against a stub that serves a short news record and an error product reply. tapMenu and
 * assertLink drive taps, and drawnTexts captures the text of one freshly rendered frame from the
 * Robolectric canvas shadow. Static state is shared with the app, Assets fields and
 * ServerCommunicationController.serverAddress, so the second test puts the address back in its
 * finally block.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import app.AppDriver;
import app.screens.AboutScreen;
import app.screens.HomeScreen;
import game.Assets;
import game.LogEntry;
import game.MenuItem;
import server.AppServerStub;

@RunWith(RobolectricTestRunner.class)
public class ServerContentTest {
    /**
     * JUnit builds a new test instance for each test method, so each test launches and stops its
     * own app and server through this driver.
     */
    private final AppDriver driver = new AppDriver();

    @Test
    public void homeAndAboutShowTheContentAndOpenItsLinksAndHomePollsWhileShown() throws Exception {
        // The finally block stops the driver even when an assertion fails, so a failing test
        // cannot leave the server or the app threads running into the next test.
        driver.launch();
        try {
            // The checks on Assets that follow rely on the first download having finished by the
            // time Home is current; the wait allows up to 60 seconds.
            assertTrue(driver.runUntilScreen(HomeScreen.class, 60000));
            assertEquals(3, Assets.logEntries.size());
            assertTrue(Assets.logEntries.get(1).getDescription().startsWith("Field trip report"));
            // drawnTexts renders a new frame, so this checks what Home draws now rather than a
            // leftover draw history.
            assertTrue(drawnTexts().contains("2 - 87"));
            assertNotNull(Assets.panel3Image.getImage());
            assertNotNull(Assets.panel4Image.getImage());
            assertNotNull(Assets.panel5Image.getImage());
            HomeScreen home = (HomeScreen) driver.activity.getCurrentScreen();
            // Reflection reads the panel's private top-left corner, and the tap lands 50 px inside
            // it on both axes.
            assertLink("https://www.example.com/videos/footsteps-on-the-stairs",
                    ReflectionHelpers.<Integer>getField(home, "panel2Left") + 50, ReflectionHelpers.<Integer>getField(home, "panel2Top") + 50);

            // Items are matched by id, not by position in the menu; id 5 leads to About, as the
            // wait that follows checks.
            tapMenu(5);
            assertTrue(driver.runUntilScreen(AboutScreen.class, 5000));
            assertNotNull(Assets.firstLink.getImage());
            assertLink("https://www.example.com/apps/one", 100, 300);
            // The social icons' row sits above the banner, as drawn.
            int offset = driver.activity.getBottomOffset();
            // x is 540 - 225 + 10 = 325. With no bottom offset, y = 1920 - 100 - iconHeight + 10;
            // with an offset of 150, y = 1920 - 170 - iconHeight + 10, which is 10 px below the
            // top of the icon row.
            assertLink("https://www.facebook.com/ExampleStudio", 540 - 225 + 10,
                    1920 - (offset == 0 ? 100 : offset + 20) - Assets.facebookIcon.getHeight() + 10);

            // The list reference is kept so the wait below can compare identity: a new poll result
            // counts only if Assets holds a different list object, even one with equal content.
            List<LogEntry> before = Assets.logEntries;
            tapMenu(6);
            assertTrue(driver.runUntil(() -> Assets.logEntries != before, 10000));
            tapMenu(5);
            // Leaving Home must end the thread named "Website Poll Thread" within 5 seconds; the
            // check scans every live thread's name.
            assertTrue(driver.runUntil(() -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t.getName().equals("Website Poll Thread")), 5000));

            // With the server stopped, the next poll on Home must fail, clear isOnline and make
            // Home draw its offline message.
            driver.server.stop();
            tapMenu(6);
            assertTrue(driver.runUntil(() -> !driver.activity.isOnline(), 10000));
            assertTrue(drawnTexts().contains("No Internet Connection"));
        } finally {
            driver.stop();
        }
    }

    @Test
    public void aResponseWithTooFewFieldsOrAnErrorFailsAndKeepsTheContent() throws Exception {
        // The stub serves files from this temporary directory, one file per request.
        Path data = Files.createTempDirectory("short");
        // A news record with three fields separated by "**", too few for loadNews to accept.
        Files.writeString(data.resolve("news.txt"), "1**152**https://www.example.com/news/one$$$");
        Files.writeString(data.resolve("affiliateproduct.txt"), "ERROR");
        AppServerStub server = new AppServerStub(0, data);
        // start() returns the stub's address; the controller reads it from the static field, which
        // is why the finally block clears it.
        ServerCommunicationController.serverAddress = server.start();
        ServerCommunicationController connection = new ServerCommunicationController(null);
        List<LogEntry> news = Assets.logEntries;
        try {
            assertFalse(connection.loadNews());
            // assertSame checks that the failed load left the existing list object in Assets
            // untouched.
            assertSame(news, Assets.logEntries);
            assertFalse(connection.lastRequestOk);

            // The server's "ERROR" for the product is answered once, not asked again for ever.
            boolean[] loaded = {true};
            Thread load = new Thread(() -> loaded[0] = connection.loadAffiliateProduct());
            // The thread is a daemon so that a load still looping after the join timeout cannot
            // keep the JVM alive.
            load.setDaemon(true);
            load.start();
            // join returns after at most 10 seconds, and isAlive then shows whether
            // loadAffiliateProduct was still looping.
            load.join(10000);
            assertFalse(load.isAlive() || loaded[0]);
        } finally {
            server.stop();
            ServerCommunicationController.serverAddress = null;
        }
    }

    /**
     * Taps 20 px inside the menu item with the given id. When no item has that id it taps nothing,
     * and the wait that follows then fails.
     */
    private void tapMenu(int id) throws InterruptedException {
        for (int i = 0; i < driver.activity.getMenu().getItemCount(); i++) {
            MenuItem item = driver.activity.getMenu().getItem(i);
            if (item.getId() == id) {
                driver.tap(item.getX() + 20, item.getY() + 20);
                return;
            }
        }
    }

    private void assertLink(String url, int x, int y) throws InterruptedException {
        // Clearing the queue first means an intent left by an earlier tap cannot pass for this
        // link.
        shadowOf(driver.activity).clearNextStartedActivities();
        driver.tap(x, y);
        // When the tap starts no activity this is null, and the next line throws, which fails the
        // test.
        Intent intent = shadowOf(driver.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    /** The texts that one frame of the current screen draws. */
    private List<String> drawnTexts() {
        List<String> texts = new ArrayList<>();
        // The history is reset and one frame is rendered under the activity's lock, so the
        // collected text events come from this refresh.
        synchronized (driver.activity) {
            // The canvas is a private field of the activity's graphics object, read through
            // reflection.
            ShadowCanvas canvas = shadowOf((Canvas) ReflectionHelpers.getField(driver.activity.getGraphics(), "canvas"));
            canvas.resetCanvasHistory();
            driver.activity.getRenderer().refresh();
            for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
                texts.add(canvas.getDrawnTextEvent(i).text);
            }
        }
        return texts;
    }
}
