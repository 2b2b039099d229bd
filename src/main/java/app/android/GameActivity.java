/*
 * Hosts the game as a full-screen activity and acts as its engine. onCreate builds a fixed
 * 1080×1920 frame buffer, the graphics and touch input over it, the render view and the helpers
 * the screens reach through the getters, then starts on LoadingScreen. Lifecycle calls are
 * forwarded to the current screen, which setScreen swaps under the activity's lock. The billing,
 * consent and recording methods pass through to their helpers, posting view and window work to the
 * UI thread.
 */
package app.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;

import app.core.BillingManager;
import app.core.PermissionManager;
import app.core.SensorReader;
import app.core.ServerCommunicationController;
import app.core.SettingsStore;
import app.core.ThemeLoader;
import app.core.ToggleState;
import app.screens.LoadingScreen;
import framework.GameEngine;
import framework.GameGraphics;
import framework.Input;
import framework.Music;
import framework.RenderView;
import game.Menu;
import game.Screen;
import media.ScreenRecorder;

/**
 * The app's launcher activity and its game engine: it owns the frame buffer, graphics, input,
 * render loop and menu, and the parts the screens reach through it.
 */
public class GameActivity extends Activity implements GameEngine {
    /**
     * Size of the off-screen frame every screen draws into, whatever the display; drawing and
     * touches work in these coordinates.
     */
    public static final int FRAME_WIDTH = 1080, FRAME_HEIGHT = 1920;
    /**
     * Request code for the screen-capture prompt; onActivityResult uses it to tell that answer
     * apart.
     */
    public static final int SCREEN_CAPTURE_REQUEST = 7;

    public boolean initialized;
    public volatile boolean advertsInitialising;
    /** The subscription prompt may be shown this session. */
    public volatile boolean subscriptionOffer = true;
    public DisplayMetrics displayMetrics;
    public MediaProjectionManager projectionManager;

    private RenderView renderView;
    private GameGraphics graphics;
    private Input input;
    private Menu menu;
    private SettingsStore settings;
    private BillingManager billing;
    private ServerCommunicationController connection;
    private SensorReader sensors;
    private final PermissionManager permissions = new PermissionManager();
    private Music music;
    private ThemeLoader themeLoader;
    private ScreenRecorder screenRecorder;
    private Adverts adverts;
    private ToggleState subscription, featureManager, adTimer;
    private volatile Screen screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        displayMetrics = getResources().getDisplayMetrics();
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // RGB_565 keeps two bytes per pixel, so the 1080×1920 buffer takes about 4 MB.
        Bitmap frameBuffer = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.RGB_565);
        graphics = new GameGraphics(getAssets(), frameBuffer);
        // Input gets the frame-to-display ratio for each axis, e.g. 1920 / 2400 = 0.8 vertically
        // on a 2400-px-tall display, so touch positions can be scaled into frame coordinates.
        input = new Input((float) FRAME_WIDTH / displayMetrics.widthPixels, (float) FRAME_HEIGHT / displayMetrics.heightPixels);
        menu = new Menu(graphics);
        renderView = new RenderView(this, this);
        renderView.setOnTouchListener(input);

        settings = new SettingsStore(this);
        settings.loadPreferences();
        settings.createFolders();
        settings.moveRecordingsToBackup();
        settings.incrementOpenedCount();

        subscription = new ToggleState(this);
        featureManager = new ToggleState(this);
        adTimer = new ToggleState(this);
        billing = new BillingManager(this);
        connection = new ServerCommunicationController(this);
        sensors = new SensorReader(this);
        music = new Music(getAssets());
        screenRecorder = new ScreenRecorder(this);
        adverts = new Adverts(this);

        themeLoader = new ThemeLoader(this);
        // The screen must exist before onStart and onResume, which call it without a null check.
        screen = new LoadingScreen(this);
        screen.setActive(true);
        // The saved theme choice is applied only after settings were loaded above.
        if (settings.isRedTheme()) {
            themeLoader.applyRedTheme();
        } else {
            themeLoader.applyDefaultTheme();
        }
        setContentView(renderView);
        Log.i("GameActivity", "Screen shown: " + screen.getClass().getSimpleName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        screen.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        screen.onResume();
        // The render loop resumes only after the screen has been resumed, and onPause pauses it
        // before the screen is told, so the screen's onResume and onPause both run while the loop
        // is stopped.
        renderView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        renderView.pause();
        screen.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        screen.onStop();
    }

    @Override
    public void onBackPressed() {
        // Same lock as setScreen, so a back press reaches either the old or the new screen, never
        // one half-swapped.
        synchronized (this) {
            screen.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissionNames, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissionNames, grantResults);
        // Only the request code and results go on; PermissionManager sets the matching flag and
        // records the code as answered.
        permissions.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A declined capture prompt, or any other request, is not passed to the recorder.
        if (requestCode == SCREEN_CAPTURE_REQUEST && resultCode == RESULT_OK) {
            screenRecorder.onActivityResult(resultCode, data);
        }
    }

    @Override
    public Screen getCurrentScreen() {
        return screen;
    }

    @Override
    public void setScreen(Screen newScreen, boolean fromMenu) {
        // Checked before taking the lock, so the current screen is left untouched on a bad call.
        if (newScreen == null) {
            throw new IllegalArgumentException("Screen must not be null");
        }
        synchronized (this) {
            // The old screen is deactivated, hidden and disposed before the new one is activated
            // and shown, all under the lock, so back presses see either the old or the new screen,
            // never one half-swapped.
            screen.setActive(false);
            screen.onHide();
            screen.onDispose();
            screen = newScreen;
            screen.setActive(true);
            screen.onShow();
        }
        Log.i("GameActivity", "Screen shown: " + newScreen.getClass().getSimpleName());
    }

    @Override
    public void logError(String where, Exception e) {
        Log.e("GameActivity", where, e);
    }

    @Override
    public GameGraphics getGraphics() {
        return graphics;
    }

    @Override
    public Input getInput() {
        return input;
    }

    @Override
    public Menu getMenu() {
        return menu;
    }

    @Override
    public SettingsStore getSettings() {
        return settings;
    }

    public SettingsStore getSettingsStore() {
        return settings;
    }

    @Override
    public RenderView getRenderer() {
        return renderView;
    }

    public ThemeLoader getThemeLoader() {
        return themeLoader;
    }

    @Override
    public Music getMusic() {
        return music;
    }

    @Override
    public ServerCommunicationController getConnection() {
        return connection;
    }

    @Override
    public SensorReader getSensors() {
        return sensors;
    }

    @Override
    public PermissionManager getPermissions() {
        return permissions;
    }

    @Override
    public BillingManager getBilling() {
        return billing;
    }

    @Override
    public Adverts getAdverts() {
        return adverts;
    }

    @Override
    public ToggleState getSubscription() {
        return subscription;
    }

    public ToggleState getFeatureManager() {
        return featureManager;
    }

    @Override
    public ToggleState getAdTimer() {
        return adTimer;
    }

    public ScreenRecorder getScreenRecorder() {
        return screenRecorder;
    }

    /** The banner's height in frame-buffer pixels, 0 while no banner shows. */
    @Override
    public int getBottomOffset() {
        // Before layout the view's height is 0; returning 0 then avoids dividing by it.
        if (adverts.getBanner() == null || renderView.getHeight() == 0) {
            return 0;
        }
        // Multiplies before dividing to keep integer precision, e.g. a 150-px banner on a 2400-px
        // view gives 150 × 1920 / 2400 = 120 frame pixels.
        return adverts.getBanner().getHeight() * FRAME_HEIGHT / renderView.getHeight();
    }

    @Override
    public void requestStorage() {
        permissions.requestStorage(this);
    }

    public void showToast(final String message) {
        // Posted to the UI thread, so it can be called from any thread.
        runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show());
    }

    // Billing: the subscription check, the purchase flows and the store's answers.

    public void checkAds() {
        billing.checkPurchasesQuietly();
    }

    public boolean isDebugMode() {
        return billing.purchasesChecked;
    }

    /** True for a subscriber, who sees no adverts. */
    public boolean isAdShowing() {
        return settings.isFreeTrial();
    }

    public void launchMonthlyPurchase() {
        billing.launchMonthlyPurchase();
    }

    public void launchAnnualPurchase() {
        billing.launchAnnualPurchase();
    }

    public void upgradeToAnnual() {
        billing.upgradeToAnnual();
    }

    public void downgradeSubscription() {
        billing.downgradeToMonthly();
    }

    public void onAdStateChanged(boolean subscribed) {
        billing.setSubscribed(subscribed);
        billing.applySubscriptionState();
    }

    public void setSoundMode(int subscriptionType) {
        settings.setSpareCount(subscriptionType);
    }

    public void onNoPurchases() {
        // A user with no purchases may be offered the subscription again; onSubscriptionActive
        // turns the offer off.
        subscriptionOffer = true;
    }

    public void onSubscriptionActive() {
        subscriptionOffer = false;
    }

    // Adverts: the consent flow of a start without a subscription.

    public boolean isConsentReady() {
        return adverts.isConsentReady();
    }

    public void showConsent() {
        adverts.showConsent();
    }

    public boolean isConsentDone() {
        return adverts.isConsentDone();
    }

    public void hideConsent() {
        adverts.hideConsent();
    }

    /** The app server answered the last request. */
    public boolean isOnline() {
        // Reflects only the last request's outcome, so it can lag a change in connectivity until
        // the next request.
        return connection.lastRequestOk;
    }

    // Screen recording.

    public void startRecording() {
        // Recordings go in SettingsStore.screenRecordingsDir under a millisecond timestamp name;
        // mkdirs does no harm if the folder exists.
        File folder = new File(SettingsStore.screenRecordingsDir);
        folder.mkdirs();
        screenRecorder.setOutputPath(new File(folder, System.currentTimeMillis() + ".mp4").getPath());
        // The path is set first because the capture result arrives later, through onActivityResult
        // with SCREEN_CAPTURE_REQUEST.
        startActivityForResult(projectionManager.createScreenCaptureIntent(), SCREEN_CAPTURE_REQUEST);
    }

    public void stopRecording() {
        screenRecorder.stopRecording();
    }

    public void setBusy(boolean busy) {
        // Window flags are changed on the UI thread, so callers on other threads can use this.
        runOnUiThread(() -> {
            if (busy) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    /**
     * Flags 0 changes the music stream without showing the system volume panel; the value is
     * passed on unchecked, so it is expected to lie in the stream's own range.
     */
    public void setVolume(int volume) {
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }
}
