/*
 * Launches the whole app under Robolectric through AppDriver and checks how start-up ends in four
 * cases: a legacy config file present, permissions declined, the app server unreachable, and a
 * magnetometer that has to be calibrated before start-up goes on. Each test sets up the device or
 * the server before launching. It then idles the main looper until HomeScreen or a dialog appears.
 * The @After stops the renderer, the connection and the server that the launch started.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import app.core.SensorReader;
import app.core.ServerCommunicationController;
import app.core.SettingsStore;
import app.screens.HomeScreen;
import game.Screen;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private final AppDriver driver = new AppDriver();

    @After
    public void stop() {
        driver.stop();
    }

    @Test
    public void onlineStartReachesHomeAfterTheStepsAndTakesInTheLegacyConfig() throws Exception {
        // The config is written before launch so that start-up finds it. Once HomeScreen is
        // reached, the file must be gone, its third field must be the saved label, and the
        // settings must hold a spare count of 1.
        File config = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "SpottedGhosts/SGK1/Settings/config.ini");
        config.getParentFile().mkdirs();
        Files.writeString(config.toPath(), "1**3**label**note**0**0**0**0**0**0**1");
        driver.launch();
        // Taken right after setup, while the loading screen is still current, so that its messages
        // and statuses can still be read after HomeScreen replaces it.
        Screen loading = driver.activity.getCurrentScreen();
        assertTrue(driver.runUntilScreen(HomeScreen.class, 60000));

        assertEquals(Arrays.asList("Checking User Credentials", "Checking Subscription Status", "Initialising Adverts",
                "Checking Device Sensors", "Calibrating EMF Meter"), ReflectionHelpers.getField(loading, "messages"));
        assertEquals(Arrays.asList("DONE", "No Subscription", "DONE", "DONE", "DONE"), ReflectionHelpers.getField(loading, "statuses"));
        assertNull(driver.activity.getSensors().magneticSensor); // the calibration step passed without one
        assertFalse(config.exists());
        assertEquals("label", SettingsStore.savedLabel);
        assertEquals(1, driver.activity.getSettings().getSpareCount());
    }

    @Test
    public void aUserWhoDeclinesThePermissionsStillReachesHome() throws Exception {
        // With allow false, AppDriver grants nothing and answers every request with
        // PERMISSION_DENIED, so neither flag may turn on.
        driver.allow = false;
        driver.launch();
        assertTrue(driver.runUntilScreen(HomeScreen.class, 60000));
        assertFalse(driver.activity.getPermissions().storageGranted || driver.activity.getPermissions().sensorsGranted);
    }

    @Test
    public void withTheServerUnreachableTheDialogsOkOpensHome() throws Exception {
        // Binding port 0 gets a free local port. Closing the socket at once leaves nothing
        // listening there, so every connection to that address is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            ServerCommunicationController.serverAddress = "http://127.0.0.1:" + closed.getLocalPort();
        }
        // launchApp keeps the unreachable address, which launch would overwrite with the stub's.
        // The stub is still started because the @After stops it.
        driver.server.start();
        driver.launchApp();
        assertTrue(driver.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 60000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet Connection", shadowOf(dialog).getTitle());
        // Pressing the dialog's neutral button must lead to HomeScreen within 1 s.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertTrue(driver.runUntilScreen(HomeScreen.class, 1000));
    }

    @Test
    public void aMagnetometerIsCalibratedFromTwentyEventsAndStartUpGoesOn() throws Exception {
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)).addSensor(magnetometer);
        driver.launch();
        // The calibration step waits for the baseline once it has reset the calibration.
        assertTrue(driver.runUntil(() -> Thread.getAllStackTraces().keySet().stream().anyMatch(t ->
                t.getName().startsWith("Loading Screen - Calibrate") && t.getState() == Thread.State.TIMED_WAITING), 60000));
        // With no events arriving, the step keeps waiting, so HomeScreen must not appear for 1.5
        // s.
        assertFalse(driver.runUntilScreen(HomeScreen.class, 1500));
        // Each event (30, 40, 0) has magnitude sqrt(900 + 1600) = 50, which becomes the baseline.
        for (int i = 0; i < 20; i++) {
            driver.activity.getSensors().onSensorChanged(SensorEventBuilder.newBuilder(magnetometer, new float[] {30, 40, 0}).build());
        }
        assertTrue(driver.runUntilScreen(HomeScreen.class, 5000));
        assertEquals(50.0, SensorReader.magneticBaseline, 0.001);
    }
}
