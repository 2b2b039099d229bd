/*
 * Checks SensorReader against Robolectric's sensor manager: which sensors it finds and listens to,
 * how raw events become calibrated and clamped readings and histories, and whether SensorScreen
 * reports the device's sensors. The app sees the sensors added to the shadow manager. Events are
 * either sent through the manager to registered listeners or handed straight to onSensorChanged.
 * The magnetic baseline is a static field of SensorReader, so readingsFollowTheRules zeroes it
 * first.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import app.AppDriver;
import app.android.GameActivity;
import app.screens.AboutScreen;
import app.screens.HomeScreen;
import app.screens.SensorScreen;
import game.Assets;
import game.MenuItem;

@RunWith(RobolectricTestRunner.class)
public class SensorReaderTest {
    /**
     * Sensors added here appear in the application's SensorManager, where the app's SensorReader
     * registers as a listener.
     */
    private final ShadowSensorManager sensorManager =
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));

    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensorManager.addSensor(sensor);
        return sensor;
    }

    private static SensorEvent event(Sensor sensor, float x, float y, float z) {
        // Builds an event with the sensor and three axis values; every other field is left to the
        // builder's defaults.
        return SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {x, y, z}).build();
    }

    @Test
    public void aboutLogoOpensSensorScreenWithYesForExactlyTheDevicesSensors() throws Exception {
        Sensor magnetometer = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        addSensor(Sensor.TYPE_ACCELEROMETER);
        addSensor(Sensor.TYPE_LIGHT);
        AppDriver app = new AppDriver();
        GameActivity activity = app.launch();
        try {
            // Start-up's calibration step waits for magnetometer events.
            assertTrue(app.runUntil(() -> {
                // Events are sent only once the reader listens to the magnetometer. Each loop pass
                // sends one (30, 40, 0) event, of magnitude 50, so calibration's events arrive
                // over successive passes.
                if (sensorManager.hasListener(activity.getSensors(), magnetometer)) {
                    sensorManager.sendSensorEventToListeners(event(magnetometer, 30, 40, 0), magnetometer);
                }
                return activity.getCurrentScreen() instanceof HomeScreen;
            }, 30000));
            for (int i = 0; i < activity.getMenu().getItemCount(); i++) {
                MenuItem item = activity.getMenu().getItem(i);
                // Menu id 5 opens AboutScreen. Its logo, tapped at x 540 and y 990 plus half the
                // logo's height, opens SensorScreen.
                if (item.getId() == 5) {
                    app.tap(item.getX() + item.getWidth() / 2, item.getY() + item.getHeight() / 2);
                }
            }
            assertTrue(app.runUntilScreen(AboutScreen.class, 5000));
            app.tap(540, 990 + Assets.logo.getHeight() / 2);
            assertTrue(app.runUntilScreen(SensorScreen.class, 5000));

            // One frame, and the Yes/No column it draws, row by row.
            activity.getRenderer().pause();
            // The renderer was paused first, so after the reset the history holds only the text of
            // the one refreshed frame.
            ShadowCanvas canvas = shadowOf((Canvas) ReflectionHelpers.getField(activity.getGraphics(), "canvas"));
            canvas.resetCanvasHistory();
            activity.getRenderer().refresh();
            StringBuilder column = new StringBuilder();
            for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
                ShadowCanvas.TextHistoryEvent text = canvas.getDrawnTextEvent(i);
                // The Yes/No answers are drawn at x 1040, from y 380 down. Green appends +, red
                // appends -, and any other colour appends ?, so a wrong colour shows up in the
                // string.
                if (text.x == 1040 && text.y >= 380) {
                    int colour = text.paint.getColor();
                    column.append(text.text).append(colour == Color.GREEN ? "+ " : colour == Color.RED ? "- " : "? ");
                }
            }
            // Sixteen rows are expected: three green Yes, one for each sensor added, and thirteen
            // red No.
            assertEquals("Yes+ Yes+ No- No- Yes+ " + "No- ".repeat(11), column.toString());
        } finally {
            app.stop();
        }
    }

    @Test
    public void lightAndProximityAreRegisteredAndUnregisteringReleasesTheMagnetometerToo() {
        Sensor light = addSensor(Sensor.TYPE_LIGHT);
        Sensor proximity = addSensor(Sensor.TYPE_PROXIMITY);
        Sensor magnetometer = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // The activity is constructed but never created; the test drives the reader directly.
        SensorReader reader = new SensorReader(Robolectric.buildActivity(GameActivity.class).get());
        reader.registerAllSensors();
        // startMagnetometer returns true because a magnetometer is present; registerAllSensors is
        // what must have added the light and proximity listeners.
        assertTrue(reader.startMagnetometer());
        assertTrue(sensorManager.hasListener(reader, light) && sensorManager.hasListener(reader, proximity));

        reader.unregisterAllSensors();
        // unregisterAllSensors must also drop the magnetometer listener that startMagnetometer
        // added, along with light and proximity.
        assertFalse(sensorManager.hasListener(reader, light) || sensorManager.hasListener(reader, proximity)
                || sensorManager.hasListener(reader, magnetometer));
    }

    @Test
    public void readingsFollowTheRules() {
        // The magnetometer and gyroscope are made but not added to the manager; their events go
        // straight to onSensorChanged. The accelerometer is added with range 20, which is the
        // bound its values are clamped to below.
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(accelerometer).setMaximumRange(20);
        SensorReader reader = new SensorReader(Robolectric.buildActivity(GameActivity.class).get());
        reader.initSensors();
        // The baseline is static and may still hold a value from an earlier test in this JVM, so
        // it is zeroed before calibrating.
        SensorReader.magneticBaseline = 0;

        // Calibration: 20 events whose axes average (30, 40, 0).
        for (int i = 0; i < 20; i++) {
            assertFalse(reader.recordingMagnetic);
            // The events alternate (28, 38, 1) and (32, 42, -1), which average (30, 40, 0),
            // magnitude 50. The twentieth event, i = 19, is odd, so its x of 32 becomes the single
            // history entry, recorded as calibration ends.
            reader.onSensorChanged(i % 2 == 0 ? event(magnetometer, 28, 38, 1) : event(magnetometer, 32, 42, -1));
        }
        assertEquals(50, SensorReader.magneticBaseline, 1e-9);
        assertTrue(reader.recordingMagnetic);
        assertEquals(Arrays.asList(32f), reader.magneticXHistory);

        // Accelerometer: changes under 1 are 0, others clamped to the sensor's range.
        reader.onSensorChanged(event(accelerometer, 9.8f, 0, 0));
        // Against the first reading the deltas are 0.5, 2 and 30. Then 0.5 is under 1 and becomes
        // 0, 2 stays, and 30 is clamped to the range of 20. The first event only sets the
        // reference, so each history holds one entry.
        reader.onSensorChanged(event(accelerometer, 9.3f, 2, 30));
        assertEquals(0, SensorReader.accelDeltaX, 0);
        assertEquals(2, SensorReader.accelDeltaY, 1e-6);
        assertEquals(Arrays.asList(0f), reader.accelDeltaXHistory);
        assertEquals(Arrays.asList(20f), reader.accelDeltaZHistory);

        // Gyroscope: degrees per second, histories clamped to 360 and capped at limit + 1.
        for (int i = 0; i < 600; i++) {
            // 10 rad/s is about 573 degrees/s, beyond 360, so the x and y histories hold 360 and
            // -360. Of 600 entries only the last 501 stay, so the oldest is from event 99: its z
            // of 0.099 rad is about 5.67 degrees.
            reader.onSensorChanged(event(gyroscope, 10, -10, i / 1000f));
        }
        assertEquals(Math.toDegrees(10), SensorReader.gyroXDegrees, 1e-3);
        assertEquals(501, reader.gyroZHistory.size());
        assertEquals(Math.toDegrees(0.099f), reader.gyroZHistory.get(0), 1e-3);
        assertEquals(360, reader.gyroXHistory.get(500), 0);
        assertEquals(-360, reader.gyroYHistory.get(500), 0);
    }
}
