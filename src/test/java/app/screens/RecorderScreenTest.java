package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;

import java.io.File;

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
        controlY = 900 + Assets.record1Image.getHeight() / 2;
    }

    private void tap(int x, int y) {
        activity.getInput().addEvent(TouchEvent.TOUCH_DOWN, x, y, 0);
        activity.getInput().addEvent(TouchEvent.TOUCH_UP, x, y, 0);
        screen.onUpdate();
        activity.getRenderer().refresh();
    }

    @Test
    public void recordThenStopLeavesM4aInRecordingsAndItsWaveformImage() {
        int recordX = 540 - 20 - Assets.record1Image.getWidth() / 2;
        tap(recordX, controlY);
        screen.onUpdate();
        activity.getRenderer().refresh();
        tap(recordX, controlY);

        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(screen, "recorder"));
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, recorder.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AAC, recorder.getAudioEncoder());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        File audio = new File(recorder.getOutputPath());
        assertEquals(SettingsStore.recordingsDir, audio.getParent());
        assertTrue(audio.getName().matches("\\d+\\.m4a"));
        assertTrue(new File(SettingsStore.waveFormImagesDir, audio.getName().replace(".m4a", ".png")).length() > 0);
    }

    @Test
    public void recordScreenControlPreparesMp4InScreenRecordingsAndStopFinishesIt() {
        int screenX = 540 + 20 + Assets.recordscreen1Image.getWidth() / 2;
        tap(screenX, controlY);

        ShadowActivity.IntentForResult started;
        Intent captureRequest = null;
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (started.requestCode == GameActivity.SCREEN_CAPTURE_REQUEST) {
                captureRequest = started.intent;
            }
        }
        shadowOf(activity).receiveResult(captureRequest, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();

        MediaRecorder mediaRecorder = ReflectionHelpers.getField(activity.getScreenRecorder(), "recorder");
        ShadowMediaRecorder recorder = shadowOf(mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.VideoSource.SURFACE, recorder.getVideoSource());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, recorder.getOutputFormat());
        assertEquals(MediaRecorder.VideoEncoder.H264, recorder.getVideoEncoder());
        assertNotNull(mediaRecorder.getSurface());
        File video = new File(recorder.getOutputPath());
        assertEquals(SettingsStore.screenRecordingsDir, video.getParent());
        assertTrue(video.getName().endsWith(".mp4"));

        tap(screenX, controlY);
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, recorder.getState());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(video.getPath()));
    }
}
