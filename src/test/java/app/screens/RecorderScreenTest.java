/*
 * Shows a RecorderScreen on an activity whose start-up is left waiting at its first permission
 * request, with the renderer paused so the test steps frames by hand. tap queues a down and an up
 * event, then runs one update and one render. The tests check the audio recorder's setup and its
 * m4a and waveform files, two screen recordings on a faked projection grant with their display,
 * file and teardown, and that a declined grant is asked for again on the next tap.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.compat.Compatibility;
import android.compat.Compatibility.BehaviorChangeDelegate;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import app.android.GameActivity;
import app.core.SettingsStore;
import framework.Input.TouchEvent;
import game.Assets;

@RunWith(RobolectricTestRunner.class)
public class RecorderScreenTest {
    private GameActivity activity;
    private RecorderScreen screen;
    private int controlY;
    private int screenX;

    @Before
    public void showRecorderScreen() throws InterruptedException {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Start-up has loaded the art once it asks for the first permission (left unanswered, so
        // it stops there); then the render loop is paused and the test drives the frames.
        long end = System.currentTimeMillis() + 30000;
        while (shadowOf(activity).getLastRequestedPermission() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        activity.getRenderer().pause();
        screen = new RecorderScreen(activity);
        activity.setScreen(screen, true);
        // Both buttons are centered on one row at y 900 plus half the record button's height.
        controlY = 900 + Assets.record1Image.getHeight() / 2;
        // The screen-record button sits 20 px right of the center line.
        screenX = 540 + 20 + Assets.recordscreen1Image.getWidth() / 2;
    }

    /**
     * Down and up go into one update, so the screen sees a complete tap in a single frame.
     */
    private void tap(int x, int y) {
        activity.getInput().addEvent(TouchEvent.TOUCH_DOWN, x, y, 0);
        activity.getInput().addEvent(TouchEvent.TOUCH_UP, x, y, 0);
        screen.onUpdate();
        activity.getRenderer().refresh();
    }

    @Test
    public void recordThenStopLeavesM4aInRecordingsAndItsWaveformImage() {
        // The audio record button mirrors the screen-record one, 20 px left of the center line.
        int recordX = 540 - 20 - Assets.record1Image.getWidth() / 2;
        tap(recordX, controlY);
        // An extra frame runs between start and stop, so the screen updates at least once while
        // recording.
        screen.onUpdate();
        activity.getRenderer().refresh();
        tap(recordX, controlY);

        // The stopped recorder is still held in the screen's field, so its configuration and
        // released state can be read after the stop.
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(screen, "recorder"));
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, recorder.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AAC, recorder.getAudioEncoder());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        File audio = new File(recorder.getOutputPath());
        assertEquals(SettingsStore.recordingsDir, audio.getParent());
        assertTrue(audio.getName().matches("\\d+\\.m4a"));
        // The waveform image shares the recording's name with a .png extension and must not be
        // empty.
        assertTrue(new File(SettingsStore.waveFormImagesDir, audio.getName().replace(".m4a", ".png")).length() > 0);
    }

    /** The calls that the app made on the granted projections. */
    private static final List<String> projectionCalls = new ArrayList<>();

    /** The system's screen-capture grant: a projection binder whose calls all succeed. */
    private static Intent captureGrant() {
        // The binder carries a proxy IMediaProjection that records every call's name and returns
        // null, except asBinder, which returns the binder itself.
        Binder binder = new Binder();
        binder.attachInterface((IInterface) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> {
                    projectionCalls.add(method.getName());
                    return method.getName().equals("asBinder") ? binder : null;
                }), IMediaProjection.class.getName());
        // MediaProjectionManager reads the projection binder from this extra of the result data.
        return new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
    }

    /** Answers the screen-capture request that the last tap started; false when it started none. */
    private boolean answerCaptureRequest(int result) {
        ShadowActivity.IntentForResult started;
        Intent captureRequest = null;
        // Every started-for-result intent is drained, and the last one with the capture request
        // code is kept, so other requests the tap started are ignored.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (started.requestCode == GameActivity.SCREEN_CAPTURE_REQUEST) {
                captureRequest = started.intent;
            }
        }
        if (captureRequest != null) {
            // Delivers the result to the activity, and idling the main looper runs any work the
            // handler posts.
            shadowOf(activity).receiveResult(captureRequest, result, captureGrant());
            shadowOf(Looper.getMainLooper()).idle();
        }
        return captureRequest != null;
    }

    @Test
    public void eachScreenRecordingPreparesMp4InScreenRecordingsOnItsOwnDisplayAndStopFinishesIt()
            throws InterruptedException {
        // The app targets SDK 29, where a projection needs no callback; Robolectric enables every
        // compat change, that one (MediaProjection's 269849258) included.
        BehaviorChangeDelegate defaults = Compatibility.getBehaviorChangeDelegate();
        // Wraps the default delegate so that only this one change reports disabled; every other
        // change keeps its default, and the default delegate is restored after the loop.
        Compatibility.setBehaviorChangeDelegate(new BehaviorChangeDelegate() {
            @Override public boolean isChangeEnabled(long change) {
                return change != 269849258L && defaults.isChangeEnabled(change);
            }
        });
        String previousVideo = null;
        // Two rounds check that each recording asks for a new grant and writes to a different
        // file.
        for (int recording = 0; recording < 2; recording++) {
            projectionCalls.clear();
            tap(screenX, controlY);
            assertTrue(answerCaptureRequest(Activity.RESULT_OK));
            // The projection must stay running while the recording is under way.
            assertFalse(projectionCalls.contains("stop"));

            MediaRecorder mediaRecorder = ReflectionHelpers.getField(activity.getScreenRecorder(), "recorder");
            ShadowMediaRecorder recorder = shadowOf(mediaRecorder);
            assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
            assertEquals(MediaRecorder.VideoSource.SURFACE, recorder.getVideoSource());
            assertEquals(MediaRecorder.OutputFormat.MPEG_4, recorder.getOutputFormat());
            assertEquals(MediaRecorder.VideoEncoder.H264, recorder.getVideoEncoder());
            VirtualDisplay display = ReflectionHelpers.getField(activity.getScreenRecorder(), "virtualDisplay");
            // The virtual display draws into the recorder's own input surface.
            assertSame(mediaRecorder.getSurface(), display.getSurface());
            File video = new File(recorder.getOutputPath());
            assertEquals(SettingsStore.screenRecordingsDir, video.getParent());
            assertTrue(video.getName().endsWith(".mp4"));
            assertNotEquals(previousVideo, video.getPath());
            previousVideo = video.getPath();

            tap(screenX, controlY);
            assertEquals(ShadowMediaRecorder.STATE_INITIAL, recorder.getState());
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(video.getPath()));
            // After the stop, the display manager no longer knows the display's id, so the virtual
            // display was released.
            assertNull(activity.getSystemService(DisplayManager.class).getDisplay(display.getDisplay().getDisplayId()));
            assertTrue(projectionCalls.contains("stop"));
            // Waits 2 ms so the second round starts at a later clock reading than the first.
            Thread.sleep(2);
        }
        Compatibility.setBehaviorChangeDelegate(defaults);
    }

    @Test
    public void declinedScreenCaptureLeavesRecScreenOffAndTheNextTapAsksAgain() {
        tap(screenX, controlY);
        // After a declined grant, a second tap must start a new capture request rather than do
        // nothing.
        assertTrue(answerCaptureRequest(Activity.RESULT_CANCELED));
        tap(screenX, controlY);
        assertTrue(answerCaptureRequest(Activity.RESULT_CANCELED));
    }
}
