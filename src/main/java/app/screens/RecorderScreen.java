/*
 * Screen with two toggles: one records the microphone to an AAC file named by its start time, the
 * other asks GameActivity to start or stop a screen recording. Each update handles touch-ups on
 * the menu and the toggles and, while recording, samples the peak amplitude; stopping draws those
 * samples into a waveform image saved beside the audio. A timer shows elapsed mm:ss, and hiding
 * the screen stops a running recording.
 */
package app.screens;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.android.GameActivity;
import app.core.SettingsStore;
import framework.GameEngine;
import framework.GameGraphics;
import framework.Input;
import game.Assets;
import game.MenuItem;
import game.Screen;

/**
 * Records the microphone into SettingsStore.recordingsDir as "<time>.m4a" and, on stop, saves the
 * recording's waveform image under the same name with ".png". It also starts and stops a screen
 * recording.
 */
public class RecorderScreen extends Screen {

    private MediaRecorder recorder;
    private boolean recording;
    private String fileName;
    /**
     * With stopTime, these give the frozen duration shown after a recording; both 0 show 00:00.
     */
    private long startTime;
    private long stopTime;
    // One amplitude per frame while recording, drawn into the waveform image on stop.
    private final List<Integer> amplitudes = new ArrayList<>();

    private int recordX;
    private int recordY;
    private int screenX;
    private int screenY;
    private int timeX;
    private int timeY;

    public RecorderScreen(GameEngine engine) {
        super(engine);
        engine.getMenu().select(1);

        // The two controls sit side by side below the time, 40 px apart.
        recordX = width / 2 - Assets.record1Image.getWidth() - 20;
        recordY = 900;
        screenX = width / 2 + 20;
        screenY = recordY;
        // Four digits (mm ss) with a digit-wide gap between minutes and seconds.
        timeX = width / 2 - Assets.digit0Image.getWidth() * 5 / 2;
        timeY = recordY - Assets.digit0Image.getHeight() - 100;
    }

    @Override
    public void onUpdate() {
        List<Input.TouchEvent> touchEvents = engine.getInput().getTouchEvents();
        try {
            // Touch events are still fetched when inactive, but only an active screen acts on
            // them.
            if (active) {
                handleTouches(touchEvents);
            }
            if (recording) {
                // MediaRecorder gives the peak since the previous call, so each sample spans one
                // update, 0 to 32767.
                amplitudes.add(recorder.getMaxAmplitude());
            }
        } catch (Exception e) {
            engine.logError("RecorderScreen - update", e);
        }
    }

    private void handleTouches(List<Input.TouchEvent> touchEvents) {
        for (int i = 0; i < touchEvents.size(); i++) {
            Input.TouchEvent event = touchEvents.get(i);
            if (event.type != Input.TouchEvent.TOUCH_UP) {
                continue;
            }

            for (int c = 0; c < engine.getMenu().getItemCount(); c++) {
                MenuItem item = engine.getMenu().getItem(c);
                // Only items in state 0 react; ids 3 to 6 replace this screen and return at once,
                // so later events in the batch never reach the screen being left.
                if (item.getState() == 0 && inBounds(event, item.getX(), item.getY(), item.getWidth(), item.getHeight())) {
                    if (item.getId() == 3) {
                        engine.setScreen(new FileBrowserScreen(engine), true);
                        return;
                    } else if (item.getId() == 4) {
                        engine.setScreen(new SubscriptionScreen(engine), true);
                        return;
                    } else if (item.getId() == 5) {
                        engine.setScreen(new AboutScreen(engine), true);
                        return;
                    } else if (item.getId() == 6) {
                        engine.setScreen(new HomeScreen(engine, true), true);
                        return;
                    }
                }
            }

            // The record button toggles the microphone recording; the screen button is tested only
            // when the record button was missed.
            if (inBounds(event, recordX, recordY, Assets.record1Image.getWidth(), Assets.record1Image.getHeight())) {
                if (recording) {
                    stopRecording();
                } else {
                    startRecording();
                }
            } else if (inBounds(event, screenX, screenY, Assets.recordscreen1Image.getWidth(), Assets.recordscreen1Image.getHeight())) {
                if (screenRecording()) {
                    ((GameActivity) engine).stopRecording();
                } else {
                    ((GameActivity) engine).startRecording();
                }
            }
        }
    }

    /** True once ScreenRecorder has started, so a declined capture request leaves it off. */
    private boolean screenRecording() {
        return ((GameActivity) engine).getScreenRecorder().isRecording();
    }

    private void startRecording() {
        fileName = System.currentTimeMillis() + ".m4a";
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(SettingsStore.recordingsDir + File.separator + fileName);
        try {
            recorder.prepare();
            recorder.start();
            // Samples and start time are reset only once start succeeds; after an IOException
            // recording stays false and the old timer values remain.
            amplitudes.clear();
            startTime = System.currentTimeMillis();
            recording = true;
        } catch (IOException e) {
            engine.logError("RecorderScreen - record", e);
        }
    }

    private void stopRecording() {
        // Cleared first so onUpdate stops sampling the recorder that is about to be released.
        recording = false;
        stopTime = System.currentTimeMillis();
        recorder.stop();
        recorder.release();
        SettingsStore.saveWaveFormImage(fileName.replace(".m4a", ".png"), drawWaveForm());
    }

    /** Draws the amplitudes as vertical bars about the middle line, spread over the image width. */
    private Bitmap drawWaveForm() {
        // The image is 40 px narrower than the screen and 200 px tall, half of it above the green
        // middle line.
        int w = width - 40;
        int h = 200;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        canvas.drawLine(0, h / 2, w, h / 2, paint);
        int n = amplitudes.size();
        // The n > 0 test leaves only the middle line when nothing was sampled, and keeps get from
        // reading an empty list.
        for (int x = 0; x < w && n > 0; x++) {
            // Each column takes the sample at x·n/w and scales it to the half-height, e.g. w 1040
            // and n 520 use sample x/2, and amplitude 16384 gives 16384 × 100 / 32767 = 50 px each
            // side.
            int half = amplitudes.get(x * n / w) * (h / 2) / 32767;
            canvas.drawLine(x, h / 2 - half, x, h / 2 + half, paint);
        }
        return bitmap;
    }

    @Override
    public void onDraw() {
        GameGraphics g = engine.getGraphics();
        g.drawImage(Assets.background, 0, 0, width, height, 0, 0, Assets.background.getWidth(), Assets.background.getHeight());

        if (active) {
            // Elapsed time counts to now while recording, else to stopTime, e.g. 754 s shows
            // minutes 12 and seconds 34 as 1 2, gap, 3 4; minutes wrap at 100 to stay two digits.
            long seconds = ((recording ? System.currentTimeMillis() : stopTime) - startTime) / 1000;
            int minutes = (int) (seconds / 60 % 100);
            int rest = (int) (seconds % 60);
            int digitWidth = Assets.digit0Image.getWidth();
            g.drawImage(Assets.digit(minutes / 10), timeX, timeY);
            g.drawImage(Assets.digit(minutes % 10), timeX + digitWidth, timeY);
            g.drawImage(Assets.digit(rest / 10), timeX + digitWidth * 3, timeY);
            g.drawImage(Assets.digit(rest % 10), timeX + digitWidth * 4, timeY);

            g.drawImage(recording ? Assets.record2Image : Assets.record1Image, recordX, recordY);
            g.drawImage(screenRecording() ? Assets.recordscreen2Image : Assets.recordscreen1Image, screenX, screenY);
        }
    }

    @Override
    public void onHide() {
        // setScreen calls onHide before onDispose, so leaving the screen stops and saves any
        // recording in progress.
        if (recording) {
            stopRecording();
        }
    }

    @Override
    public void onBackPressed() {
        engine.setScreen(new HomeScreen(engine, true), false);
    }
}
