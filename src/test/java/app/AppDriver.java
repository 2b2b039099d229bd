package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.android.GameActivity;
import app.core.ServerCommunicationController;
import server.AppServerStub;

/**
 * Runs the app in Robolectric as Android would: builds and resumes GameActivity, answers its
 * permission requests as a user who allows them (or declines them, with allow false), and keeps the main looper going while the
 * render loop and the start-up threads run.
 */
public class AppDriver {
    public final AppServerStub server = new AppServerStub();
    public Class<? extends GameActivity> activityClass = GameActivity.class;
    public ActivityController<? extends GameActivity> controller;
    public GameActivity activity;
    private ShadowActivity.PermissionsRequest answered;
    public boolean allow = true;

    /** Starts the stand-in server, points the app's server setting at it and launches the app. */
    public GameActivity launch() throws Exception {
        ServerCommunicationController.serverAddress = server.start();
        return launchApp();
    }

    public GameActivity launchApp() {
        // Robolectric's networks carry no type name, which the app's network check reads.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        controller = Robolectric.buildActivity(activityClass).setup();
        activity = controller.get();
        return activity;
    }

    public void stop() {
        activity.getRenderer().pause();
        activity.getConnection().stop();
        server.stop();
        ServerCommunicationController.serverAddress = null;
    }

    /** Idles the main looper and answers permission requests until the condition holds. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            answerPermissions();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    public boolean runUntilScreen(Class<?> screen, long timeoutMs) throws InterruptedException {
        return runUntil(() -> screen.isInstance(activity.getCurrentScreen()), timeoutMs);
    }

    private void answerPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            if (allow) {
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            }
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            Intent answer = new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
            ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                    ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
        }
    }

    /** A touch down then up at a frame-buffer point, as the view's touch listener hands them on. */
    public void tap(int x, int y) throws InterruptedException {
        activity.getInput().addEvent(0, x, y, 0);
        activity.getInput().addEvent(1, x, y, 0);
        runUntil(() -> false, 100);
    }
}
