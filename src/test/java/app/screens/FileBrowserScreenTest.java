/*
 * Launches the app through AppDriver, creates 17 empty .m4a recordings, each with a waveform image
 * and Robolectric media info of 10360 ms, and opens the file browser from menu item 3. The tests
 * cover paging newest first, the analyser's playback, time display, seeking and loop, and share
 * and delete from the analyser. Two shadows give Visualizer and MediaPlayer values that the
 * analyser needs and Robolectric lacks. until and drawnTexts read app state under the app's lock,
 * so reads fall between frames.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import app.AppDriver;
import app.android.GameActivity;
import app.core.SettingsStore;
import framework.GameImage;
import game.Assets;
import game.MenuItem;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FileBrowserScreenTest.DeviceVisualizer.class, FileBrowserScreenTest.DeviceMediaPlayer.class})
public class FileBrowserScreenTest {
    /** Robolectric's Visualizer gives no capture size range and rate 0; a device gives these. */
    @Implements(Visualizer.class)
    public static class DeviceVisualizer extends ShadowVisualizer {
        @Implementation
        protected static int[] getCaptureSizeRange() {
            // A capture size range from 128 to 1024.
            return new int[] {128, 1024};
        }

        @Implementation
        protected static int getMaxCaptureRate() {
            // Visualizer reports its rate in milliHertz, so this is 20 Hz.
            return 20000;
        }
    }

    /** Robolectric's MediaPlayer gives null PlaybackParams; a device's player holds them. */
    @Implements(MediaPlayer.class)
    public static class DeviceMediaPlayer extends ShadowMediaPlayer {
        /**
         * Each shadowed player starts with default params and returns whatever was last set, so a
         * get after a set sees the new value.
         */
        private PlaybackParams params = new PlaybackParams();

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }
    }

    private final AppDriver driver = new AppDriver();
    private GameActivity app;
    /** Oldest first: the browser lists them newest first. */
    private final File[] recordings = new File[17];

    @Before
    public void openBrowserOnSeventeenRecordings() throws Exception {
        app = driver.launch();
        assertTrue(driver.runUntilScreen(HomeScreen.class, 30000));
        // One 760 by 200 bitmap is saved as the waveform image of every recording.
        Bitmap wave = Bitmap.createBitmap(760, 200, Bitmap.Config.RGB_565);
        for (int i = 0; i < recordings.length; i++) {
            // The names count up with the index, in the same oldest-first order as the array.
            recordings[i] = new File(SettingsStore.recordingsDir, (1700000000000L + i) + ".m4a");
            assertTrue(recordings[i].createNewFile());
            SettingsStore.saveWaveFormImage(image(recordings[i]).getName(), wave);
            // MediaInfo takes a duration of 10360 ms and a preparation delay of 0. With the
            // analyser's 1036 px wave this gives 10 ms per pixel, the ratio the seek checks rely
            // on.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recordings[i].getPath()), new ShadowMediaPlayer.MediaInfo(10360, 0));
        }
        openBrowser();
    }

    @After
    public void stop() {
        driver.stop();
    }

    private static File image(File recording) {
        return new File(SettingsStore.waveFormImagesDir, recording.getName().replace(".m4a", ".png"));
    }

    // Taps item 3, then waits until the browser is current and its private loaded flag is set, so
    // the rows exist before any test reads them.
    private void openBrowser() throws InterruptedException {
        for (int i = 0; i < app.getMenu().getItemCount(); i++) {
            MenuItem item = app.getMenu().getItem(i);
            if (item.getId() == 3) {
                driver.tap(item.getX() + 10, item.getY() + 10);
            }
        }
        until(() -> app.getCurrentScreen() instanceof FileBrowserScreen && (boolean) getField(app.getCurrentScreen(), "loaded"));
    }

    /** Runs the app until the condition holds between two frames. */
    private void until(BooleanSupplier condition) throws InterruptedException {
        // Fails the test when the condition does not hold within 5 seconds.
        assertTrue(driver.runUntil(() -> {
            synchronized (app) {
                return condition.getAsBoolean();
            }
        }, 5000));
    }

    /** The texts that the next frame draws, one a line. */
    private String drawnTexts() throws InterruptedException {
        // The canvas is read from a private field of the graphics object and viewed through its
        // legacy shadow.
        ShadowLegacyCanvas canvas = Shadow.extract(getField(app.getGraphics(), "canvas"));
        synchronized (app) {
            canvas.resetCanvasHistory();
        }
        // Waiting for at least one text event means a frame has drawn since the reset, and the
        // lock below keeps the next frame out while the events are copied.
        until(() -> canvas.getTextHistoryCount() > 0);
        StringBuilder texts = new StringBuilder();
        synchronized (app) {
            for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
                texts.append(canvas.getDrawnTextEvent(i).text).append('\n');
            }
        }
        return texts.toString();
    }

    @Test
    public void pagesEightRowsNewestFirstWithFirstPrevNextLast() throws Exception {
        int w = Assets.firstButton.getWidth(), y = 1250 + 10;
        // The buttons sit 20 px in from each edge, with a 10 px gap between them, and each tap
        // lands 10 px inside a button. With w = 100: first = 30, prev = 140, last = 970, next =
        // 860.
        int first = 20 + 10, prev = first + w + 10, last = 1080 - 20 - w + 10, next = last - w - 10;
        String page = drawnTexts();
        // Eight rows per page: page 1 runs from recordings[16] down to recordings[9], and 17 files
        // make three pages of 8, 8 and 1, so page 3 holds only recordings[0].
        assertTrue(page.contains("1 of 3") && page.contains(recordings[16].getName()) && page.contains(recordings[9].getName()));
        assertFalse(page.contains(recordings[8].getName()));
        driver.tap(next, y);
        assertTrue(drawnTexts().contains("2 of 3"));
        driver.tap(last, y);
        page = drawnTexts();
        assertTrue(page.contains("3 of 3") && page.contains(recordings[0].getName()));
        assertFalse(page.contains(recordings[1].getName()));
        driver.tap(prev, y);
        assertTrue(drawnTexts().contains("2 of 3"));
        driver.tap(first, y);
        assertTrue(drawnTexts().contains("1 of 3"));

        // A subscriber's page holds 9 rows.
        app.getSettings().setFreeTrial(true);
        // Going back and reopening makes the browser load its pages again with the new row count:
        // 17 files at 9 a page give 2 pages, and page 1 now reaches recordings[8].
        app.onBackPressed();
        openBrowser();
        page = drawnTexts();
        assertTrue(page.contains("1 of 2") && page.contains(recordings[8].getName()));
    }

    /** Taps the row and waits until the analyser takes touches (after its first 20 frames). */
    private AnalyserScreen openRow(int row) throws InterruptedException {
        // Rows start at y 180 and are 132 px apart, and the tap lands 60 px into the row. Row 1 (y
        // = 372) is the second newest, recordings[15], as the data source check below confirms.
        driver.tap(540, 180 + row * 132 + 60);
        until(() -> app.getCurrentScreen() instanceof AnalyserScreen && (int) getField(app.getCurrentScreen(), "frameCounter") >= 20);
        return (AnalyserScreen) app.getCurrentScreen();
    }

    @Test
    public void tapOpensAnalyserThatPlaysTheFileShowsTheTimeAndSeeks() throws Exception {
        AnalyserScreen analyser = openRow(1);
        // The wave's top is at 160 + 60 + 20 = 240, and the play button sits 20 px below the wave
        // frame.
        int waveY = 160 + 60 + 20, playY = waveY + Assets.waveFrame.getHeight() + 10 + 10;
        driver.tap(30, playY);
        // The visualizer exists only once playback has started, so its presence shows that the
        // play tap was handled.
        until(() -> getField(analyser, "visualizer") != null);
        MediaPlayer player = getField(analyser, "player");
        assertEquals(DataSource.toDataSource(recordings[15].getPath()), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying() && ((Visualizer) getField(analyser, "visualizer")).getEnabled());

        // 5180 ms on, the digits read 5.180 and the play line is at 518 of the wave's 1036 px.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5180));
        GameImage[] digits = getField(analyser, "digitSprites");
        until(() -> digits[6] == Assets.digit(5) && digits[7] == Assets.digit(1) && digits[8] == Assets.digit(8));
        assertEquals(518, (int) getField(analyser, "playPixel"));

        // Stopped, a touch on the speed slider, then a drag on the wave in the same frame: the
        // drag sets the seek point and its time.
        driver.tap(30, playY);
        until(() -> !(boolean) getField(analyser, "playing"));
        synchronized (app) {
            // Both events are queued under the lock so no frame runs between them. The wave's x
            // origin is 20 + 2, so x = 540 is wave pixel 518.
            app.getInput().addEvent(1, (int) getField(analyser, "sliderX") + 5, (int) getField(analyser, "sliderY") + 5, 0);
            app.getInput().addEvent(2, 20 + 2 + 518, waveY + 50, 0);
        }
        until(() -> (float) getField(analyser, "seekPosition") == 518f);
        // 518 px at 10 ms per pixel is 5.18 seconds.
        assertEquals(5.18, (double) getField(analyser, "position"), 1e-3);

        // A touch on the wave sets the seek point, where the next play starts.
        driver.tap(20 + 2 + 259, waveY + 50);
        until(() -> (float) getField(analyser, "seekPosition") == 259f);
        assertEquals(2.59, (double) getField(analyser, "position"), 1e-3);
        driver.tap(30, playY);
        until(() -> getField(analyser, "player") != null && (boolean) getField(analyser, "playing"));
        assertEquals(2590, ((MediaPlayer) getField(analyser, "player")).getCurrentPosition());

        // With loop on and no end marker placed, play goes on past its first frames.
        driver.tap(30, playY);
        until(() -> !(boolean) getField(analyser, "playing"));
        driver.tap((int) getField(analyser, "loopX") + 10, (int) getField(analyser, "loopY") + 10);
        until(() -> (boolean) getField(analyser, "loopOn"));
        driver.tap(30, playY);
        // runUntil must time out and return false: playing stays true for the whole 500 ms.
        assertFalse(driver.runUntil(() -> {
            synchronized (app) {
                return !(boolean) getField(analyser, "playing");
            }
        }, 500));
    }

    @Test
    public void shareSendsTheProviderUriAndDeleteRemovesRecordingAndImage() throws Exception {
        openRow(0);
        // The button row below the player: 240 to the wave's top, then the wave frame, 10, the
        // play button, 80, 70 and 10. A tap at its left edge opens the share chooser, and a tap at
        // its right edge (below) asks to delete.
        int deleteY = 160 + 60 + 20 + Assets.waveFrame.getHeight() + 10 + Assets.playButton.getHeight() + 80 + 70 + 10;
        driver.tap(30, deleteY);
        Intent[] chooser = new Intent[1];
        // Other activities may be started before the chooser, so each started intent is drained
        // and the first chooser seen is kept.
        until(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            chooser[0] = next != null && Intent.ACTION_CHOOSER.equals(next.getAction()) ? next : chooser[0];
            return chooser[0] != null;
        });
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The part of the recording's path below the app's external files directory is appended to
        // the provider's documents root to form the expected uri.
        String below = recordings[16].getPath().substring(app.getExternalFilesDir(null).getPath().length());
        assertEquals(Uri.parse("content://com.example.analyser.provider/documents" + below), uri);
        // Opening the uri for reading shows that the provider maps it back to an existing file.
        app.getContentResolver().openFileDescriptor(uri, "r").close();

        driver.tap(1080 - 20 - Assets.shareButton.getWidth() + 10, deleteY);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure?", shadowOf(dialog).getMessage());
        // Confirming returns to a reloaded browser. With recordings[16] gone, 16 files remain,
        // which is two pages of 8.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> app.getCurrentScreen() instanceof FileBrowserScreen && (boolean) getField(app.getCurrentScreen(), "loaded"));
        assertFalse(recordings[16].exists() || image(recordings[16]).exists());
        String page = drawnTexts();
        assertTrue(page.contains("1 of 2") && !page.contains(recordings[16].getName()));
    }
}
