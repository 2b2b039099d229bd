package app;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.android.GameActivity;
import app.screens.HomeScreen;
import game.Screen;

/**
 * The app's start, not a test (`mvn test -Dtest=AppStart` runs it): GameActivity under
 * Robolectric with the stand-in app server, printing the app's log and each screen as it is
 * shown, and writing each screen's last frame to target/start/ just before the next screen
 * replaces it, and at the end. It runs until HomeScreen has shown for 3 s, or 60 s pass.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final File OUT = new File("target/start");
    private static int shots;

    /** GameActivity, drawing and saving the outgoing screen's last frame as it is replaced. */
    public static class StartActivity extends GameActivity {
        @Override
        public void setScreen(Screen screen, boolean fromMenu) {
            synchronized (this) {
                getRenderer().refresh();
                save(getGraphics().getFrameBuffer(), getCurrentScreen());
                super.setScreen(screen, fromMenu);
            }
        }
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        OUT.mkdirs();
        AppDriver driver = new AppDriver();
        driver.activityClass = StartActivity.class;
        driver.launch();
        System.out.println("App server stand-in: " + driver.server.getBaseUrl());
        if (driver.runUntilScreen(HomeScreen.class, 60000)) {
            driver.runUntil(() -> false, 3000);
        }
        synchronized (driver.activity) {
            save(driver.activity.getGraphics().getFrameBuffer(), driver.activity.getCurrentScreen());
        }
        driver.stop();
    }

    static void save(Bitmap frame, Screen screen) {
        File file = new File(OUT, String.format("%02d-%s.png", ++shots, screen.getClass().getSimpleName()));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, stream);
            System.out.println("Frame written: " + file);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
