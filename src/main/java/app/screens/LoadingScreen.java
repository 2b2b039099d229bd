/*
 * Shows an animated loading screen while a chain of start-up steps runs on background threads,
 * then hands control to HomeScreen. The first onUpdate loads the three header images, and the next
 * onDraw starts the asset loader. From there each step starts the next on a new thread when it
 * finishes: assets, permissions, internet check, server content, credentials, subscription, then
 * either sensors directly or adverts followed by sensors, and finally magnetometer calibration.
 * Each step adds a message and later a status to two parallel lists, which onDraw reads under the
 * same lock to print a log of at most five rows. A step that throws prints its stack trace and
 * ends the chain, so this screen stays up; a failed internet check instead shows a dialog whose OK
 * opens HomeScreen with true, while the full chain opens it with false.
 */
package app.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.android.GameActivity;
import app.core.PermissionManager;
import media.DurationLogger;
import framework.GameEngine;
import framework.GameGraphics;
import game.Assets;
import game.Screen;

/**
 * The rendering methods run on the engine's loop, while every start-up step runs on its own worker
 * thread. The two sides share the message lists, the step flags and the static Assets fields.
 */
public class LoadingScreen extends Screen {
    /**
     * Stays true until the first onUpdate, so the logo images load exactly once, on that first
     * update.
     */
    private boolean initialFrame = true;
    /**
     * Set by the first onUpdate and cleared by the next onDraw, which starts the asset thread. The
     * handshake lets the asset thread start only once, and only after a frame with the logos has
     * been drawn.
     */
    private boolean loadAssetsPending = false;
    private boolean unusedFlagM = false;
    /**
     * True while pulseAlpha is rising, false while it is falling; onDraw flips it at each end of
     * the 0..180 range.
     */
    private boolean pulseFading = false;
    int unusedCounterO = 0;
    Random random = new Random();
    boolean unusedFlagQ = false;

    /**
     * Passed to every DurationLogger.logStart call so that each step's start and end entries carry
     * the same label.
     */
    private final String tag = "LOADINGSCREEN";
    /**
     * Green channel for the pulsing text, kept between 0 and 180 by onDraw. Only waitPaint follows
     * it each frame; headingPaint keeps the value 180 it was given in the constructor.
     */
    private int pulseAlpha = 180;
    /**
     * Each step adds its message here when it begins. addMessage caps the list at five entries.
     */
    private List<String> messages = new ArrayList<>();
    /**
     * Each step adds its status here when it ends, so row i lines up with messages row i. While a
     * step is running, this list is one entry shorter than messages.
     */
    private List<String> statuses = new ArrayList<>();
    /**
     * Pixel offset of the scan line from the bar's left edge. onUpdate keeps it between 0 and
     * barWidth - 4.
     */
    private int progressOffset = 0;
    /**
     * 0 moves the scan line right; any other value moves it left.
     */
    private int progressDirection = 0;
    /**
     * Each of these step flags is set true when its step begins and false when it ends. The worker
     * threads write them without holding the screen lock.
     */
    private boolean loadingAssets = false;
    private boolean checkingPermissions = false;
    private boolean checkingInternet = false;
    private boolean connectingServer = false;
    private boolean checkingCredentials = false;
    private boolean checkingSubscription = false;
    private boolean initialisingAdverts = false;
    private boolean checkingSensors = false;
    private boolean calibrating = false;
    /**
     * The heading and wait paints draw 40-pixel centred green text. Message text is left-aligned
     * and status text is right-aligned, so both columns can share one row across the log area.
     */
    Paint headingPaint;
    Paint waitPaint;
    Paint messagePaint;
    Paint statusPaint;
    private int barX;
    private int barWidth;
    private int barHeight;
    private int barY;

    /**
     * The width and height used here and in drawing are not declared in this class, so they come
     * from the Screen superclass and must be set by the time super(engine) returns.
     */
    public LoadingScreen(GameEngine engine) {
        super(engine);

        headingPaint = new Paint();
        headingPaint.setTextSize(40);
        headingPaint.setTextAlign(Paint.Align.CENTER);
        headingPaint.setAntiAlias(true);
        headingPaint.setColor(Color.rgb(0, pulseAlpha, 0));

        waitPaint = new Paint();
        waitPaint.setTextSize(40);
        waitPaint.setTextAlign(Paint.Align.CENTER);
        waitPaint.setAntiAlias(true);
        waitPaint.setColor(Color.rgb(0, pulseAlpha, 0));

        messagePaint = new Paint();
        messagePaint.setTextSize(30);
        messagePaint.setTextAlign(Paint.Align.LEFT);
        messagePaint.setAntiAlias(true);
        messagePaint.setColor(Color.rgb(180,180,180));

        statusPaint = new Paint();
        statusPaint.setTextSize(30);
        statusPaint.setTextAlign(Paint.Align.RIGHT);
        statusPaint.setAntiAlias(true);
        statusPaint.setColor(Color.rgb(180,180,180));

        // The bar leaves a 150-pixel margin on each side and is centred vertically. For example,
        // on a 1080 by 1920 screen, barWidth is 780 and barY is 960 - 50 = 910.
        barX = 150;
        barWidth = (width - 300);
        barHeight = 100;
        barY = ((height / 2) - (barHeight / 2));
    }

    /**
     * Last step of the chain. It waits for the sensor code to report magnetic recording, pauses
     * one second, then replaces this screen with HomeScreen(engine, false).
     */
    private void calibrateMagnetometer() {
        Thread thread = new Thread("Loading Screen - Calibrate Magnetometer Thread") {
            @Override
            public void run() {
                try {
                    DurationLogger.logStart(tag, "Calibrating EMF Meter");
                    addMessage("Calibrating EMF Meter");
                    calibrating = true;
                    // The calibration routine runs only when the device has a magnetometer. Otherwise the
                    // step goes straight to the one-second pause.
                    if (engine.getSensors().startMagnetometer()) {
                        engine.getSensors().resetCalibration();
                        // Polls every 100 ms with no timeout. If recordingMagnetic never becomes
                        // true, this thread waits forever and the screen never changes.
                        while (!engine.getSensors().recordingMagnetic) {
                            Thread.sleep(100);
                        }
                    }
                    calibrating = false;
                    // Keeps the loading screen visible for one more second after calibration
                    // finishes, before the switch.
                    Thread.sleep(1000);
                    DurationLogger.logEnd(tag);
                    // The status is added before setScreen so the log row is complete if the
                    // screen is drawn again before it is replaced.
                    addStatus("DONE");
                    engine.setScreen(new HomeScreen(engine, false), false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Registers every sensor, waits for the sensor code to mark itself initialised, then starts
     * calibrateMagnetometer. Both branches of checkSubscription lead here, directly or through
     * initAdverts.
     */
    private void checkSensors() {
        Thread thread = new Thread("Check for Sensors Thread") {
            @Override
            public void run() {
                try {
                    DurationLogger.logStart(tag, "Checking for Sensors");
                    addMessage("Checking Device Sensors");
                    checkingSensors = true;
                    engine.getSensors().registerAllSensors();
                    // Polls every 100 ms with no timeout. The chain moves on only once initialized
                    // turns true.
                    while (!engine.getSensors().initialized) {
                        Thread.sleep(100);
                    }
                    checkingSensors = false;
                    DurationLogger.logEnd(tag);
                    addStatus("DONE");
                    calibrateMagnetometer();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Runs the reachability check and then branches. On success the chain goes on to
     * connectServer. On failure the chain stops here and the no-internet dialog decides what
     * happens next.
     */
    private void checkInternet() {
        Thread thread = new Thread("Check Internet Connection Thread") {
            @Override
            public void run() {
                checkingInternet = true;
                DurationLogger.logStart(tag, "Checking Internet Connection");
                addMessage("Checking Internet Connection");
                // The call's return value is not used; the outcome is read from lastRequestOk on
                // the next line, so that field must reflect this request once the call returns.
                engine.getConnection().isServerReachable();
                DurationLogger.logEnd(tag);
                checkingInternet = false;
                if (engine.getConnection().lastRequestOk) {
                    addStatus("CONNECTED");
                    connectServer();
                } else {
                    // This status fills the row for the internet message, and no later step adds
                    // rows, so the log ends on "No Connection".
                    addStatus("No Connection");
                    showNoInternetDialog();
                }
            }
        };
        thread.start();
    }

    /**
     * Started by the asset thread once loading finishes. It walks the permission requests and then
     * starts checkInternet.
     */
    private void checkPermissions() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    checkingPermissions = true;
                    DurationLogger.logStart(tag, "Checking Permissions");
                    addMessage("Checking Permissions");
                    Thread.sleep(500);
                    // Each request casts engine to GameActivity. If engine is some other
                    // GameEngine, the ClassCastException is caught below and the chain stops
                    // before any permission is asked.
                    engine.getPermissions().requestStorage(((GameActivity) engine));
                    // Permissions are requested one at a time in a fixed order: storage,
                    // microphone, camera, location, bluetooth, sensors. The next request is made
                    // only after the previous one is answered, granted or declined, and this
                    // thread blocks until then.
                    while (engine.getPermissions().answered != PermissionManager.STORAGE) {
                        Thread.sleep(100);
                    }
                    engine.getPermissions().requestMicrophone(((GameActivity) engine));
                    // The loop compares answered against the constant for this permission only. An
                    // answer recorded under any other value keeps the thread polling.
                    while (engine.getPermissions().answered != PermissionManager.MICROPHONE) {
                        Thread.sleep(100);
                    }
                    engine.getPermissions().requestCamera(((GameActivity) engine));
                    while (engine.getPermissions().answered != PermissionManager.CAMERA) {
                        Thread.sleep(100);
                    }
                    engine.getPermissions().requestLocation(((GameActivity) engine));
                    while (engine.getPermissions().answered != PermissionManager.LOCATION) {
                        Thread.sleep(100);
                    }
                    engine.getPermissions().requestBluetooth(((GameActivity) engine));
                    while (engine.getPermissions().answered != PermissionManager.BLUETOOTH) {
                        Thread.sleep(100);
                    }
                    engine.getPermissions().requestSensors(((GameActivity) engine));
                    while (engine.getPermissions().answered != PermissionManager.SENSORS) {
                        Thread.sleep(100);
                    }
                    DurationLogger.logEnd(tag);
                    addStatus("DONE");
                    loadingAssets = false;
                    // checkInternet is reached only after the sixth answer, so the internet check
                    // never overlaps a permission prompt.
                    checkInternet();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Asks the activity to check ad status and waits until isDebugMode returns true. It then uses
     * isAdShowing both to choose the status text and to pick the next step: true goes straight to
     * checkSensors, false goes through initAdverts first.
     */
    private void checkSubscription() {
        Thread thread = new Thread("Check Subscription Status Thread") {
            @Override
            public void run() {
                try {
                    DurationLogger.logStart(tag, "Checking Subscription Status");
                    addMessage("Checking Subscription Status");
                    checkingSubscription = true;
                    ((GameActivity) engine).checkAds();
                    // Polls every 100 ms with no timeout, so the chain does not move on while
                    // isDebugMode returns false.
                    while (!((GameActivity) engine).isDebugMode()) {
                        Thread.sleep(100);
                    }
                    checkingSubscription = false;
                    DurationLogger.logEnd(tag);
                    addStatus(((GameActivity) engine).isAdShowing() ? "SUBSCRIBED" : "No Subscription");
                    // Runs whichever branch follows, so the subscription is marked inactive both
                    // before checkSensors and before initAdverts.
                    engine.getSubscription().setActive(false);

                    if (((GameActivity) engine).isAdShowing()) {
                        checkSensors();
                    } else {
                        initAdverts();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Adds its message and DONE status back to back, then starts checkSubscription, so this step
     * adds a log row without waiting on anything.
     */
    private void checkCredentials() {
        Thread thread = new Thread("Check User Credentials Thread") {
            @Override
            public void run() {
                try {
                    DurationLogger.logStart(tag, "Checking User Credentials");
                    addMessage("Checking User Credentials");
                    checkingCredentials = true;
                    checkingCredentials = false;
                    DurationLogger.logEnd(tag);
                    addStatus("DONE");
                    checkSubscription();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Runs only after a successful internet check. loadContent blocks this thread until it
     * returns, and then the chain moves on to checkCredentials.
     */
    private void connectServer() {
        Thread thread = new Thread("Connect to App Server Thread") {
            @Override
            public void run() {
                try {
                    connectingServer = true;
                    DurationLogger.logStart(tag, "Talking to appserver.example");
                    addMessage("Talking to appserver.example");
                    // The server's content loads in order: news, video, product, pictures,
                    // promo, apps and tutorial video.
                    engine.getConnection().loadContent();
                    DurationLogger.logEnd(tag);
                    addStatus("CONNECTED");
                    connectingServer = false;
                    checkCredentials();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Called from loadLogos on the update thread, right after the logo images are assigned.
     */
    private void prepareState(GameGraphics g) {
        engine.getRenderer().refresh();
    }

    /**
     * Reached only when isAdShowing was false in checkSubscription. It marks the activity's
     * advertsInitialising flag for the whole step, then runs adverts init, shows the consent form
     * once it is ready, hides it once it is done, and moves on to checkSensors.
     */
    private void initAdverts() {
        Thread thread = new Thread("Init Adverts Thread") {
            @Override
            public void run() {
                try {
                    ((GameActivity) engine).advertsInitialising = true;
                    DurationLogger.logStart(tag, "Initialising Adverts");
                    addMessage("Initialising Adverts");
                    initialisingAdverts = true;
                    engine.getAdverts().init();
                    // Neither consent wait has a timeout, so the chain waits as long as the
                    // consent form stays unfinished.
                    while (!((GameActivity) engine).isConsentReady()) {
                        Thread.sleep(100);
                    }
                    ((GameActivity) engine).showConsent();
                    while (!((GameActivity) engine).isConsentDone()) {
                        Thread.sleep(100);
                    }
                    ((GameActivity) engine).hideConsent();
                    initialisingAdverts = false;
                    DurationLogger.logEnd(tag);
                    addStatus("DONE");
                    ((GameActivity) engine).advertsInitialising = false;
                    checkSensors();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Runs on its own thread so onDraw and onUpdate keep animating while images decode. Every
     * image is stored in a static Assets field that other screens read. If any loadImage throws,
     * the rest of the fields stay unset and permissions are never requested.
     */
    private void loadAssets() {
        Thread thread = new Thread("Load Assets Thread") {
            @Override
            public void run() {
                try {
                    GameGraphics g;
                    GameGraphics.PixelFormat format;

                    loadingAssets = true;
                    DurationLogger.logStart(tag, "Loading Assets");
                    addMessage("Loading Assets");

                    g = engine.getGraphics();
                    // RGB565 uses 16 bits per pixel and has no alpha channel, so any transparency
                    // in these PNGs does not survive decoding.
                    format = GameGraphics.PixelFormat.RGB565;

                    Assets.record1Image = g.loadImage("record1.png",
                            format);
                    Assets.record2Image = g.loadImage("record2.png",
                            format);
                    Assets.recordscreen1Image = g.loadImage(
                            "recordscreen1.png", format);
                    Assets.recordscreen2Image = g.loadImage(
                            "recordscreen2.png", format);

                    Assets.playButton = g
                            .loadImage("play1.png", format);
                    Assets.play2Image = g
                            .loadImage("play2.png", format);

                    Assets.stopButton = g
                            .loadImage("stop1.png", format);
                    Assets.stop2Image = g
                            .loadImage("stop2.png", format);
                    Assets.stop3Image = g
                            .loadImage("stop3.png", format);

                    Assets.resetButton = g
                            .loadImage("reset1.png", format);
                    Assets.resetButtonPressed = g
                            .loadImage("reset2.png", format);

                    Assets.sounddetect1Image = g
                            .loadImage("sounddetect1.png", format);
                    Assets.sounddetect2Image = g
                            .loadImage("sounddetect2.png", format);
                    Assets.sounddetect3Image = g
                            .loadImage("sounddetect3.png", format);

                    Assets.loopButton = g
                            .loadImage("finish1.png", format);
                    Assets.loopButtonActive = g
                            .loadImage("finish2.png", format);

                    Assets.facebookIcon = g.loadImage("facebook.png",
                            format);
                    Assets.twitterIcon = g.loadImage("twitter.png", format);
                    Assets.websiteIcon = g.loadImage("web.png", format);
                    Assets.youtubeIcon = g.loadImage("youtube.png", format);
                    Assets.googleAppImage = g.loadImage("googleappimage.png", format);
                    Assets.googleAppSmImage = g.loadImage("googleappimagesm.png", format);

                    Assets.rateAppImage = g.loadImage("rateapp.png", format);
                    Assets.remindMeLaterImage = g.loadImage("remindmelater.png", format);
                    Assets.dontShowAgainImage = g.loadImage("dontshowagain.png", format);

                    Assets.footerEmblem = g.loadImage("logo3.png",
                            format);

                    Assets.knobImage = g.loadImage("knob.png",
                            format);
                    Assets.pitchImage = g.loadImage("pitch.png",
                            format);
                    Assets.speedLabel = g.loadImage("speed.png",
                            format);

                    Assets.headerImage = g.loadImage("filename.png",
                            format);
                    Assets.speedUnsupported = g.loadImage(
                            "androidversionmessage.png", format);

                    Assets.downloadThemesImage = g.loadImage("downloadthemes.png", format);
                    Assets.watchVideoImage = g.loadImage("watchvideo.png", format);
                    Assets.videoTitle = g.loadImage("tutorialvideo.png", format);
                    Assets.panelTitle = g.loadImage("moreapps.png", format);
                    Assets.currentSkinImage = g.loadImage("currentskin.png", format);
                    Assets.myThemesImage = g.loadImage("mythemes.png", format);

                    Assets.digit1Image = g.loadImage("1.png", format);
                    Assets.digit2Image = g.loadImage("2.png", format);
                    Assets.digit3Image = g.loadImage("3.png", format);
                    Assets.digit4Image = g.loadImage("4.png", format);
                    Assets.digit5Image = g.loadImage("5.png", format);
                    Assets.digit6Image = g.loadImage("6.png", format);
                    Assets.digit7Image = g.loadImage("7.png", format);
                    Assets.digit8Image = g.loadImage("8.png", format);
                    Assets.digit9Image = g.loadImage("9.png", format);
                    Assets.digit0Image = g.loadImage("0.png", format);
                    Assets.blankDigit = g.loadImage("blank.png", format);

                    Assets.firstButton = g.loadImage("first1.png",
                            format);
                    Assets.firstButtonPressed = g.loadImage("first2.png",
                            format);
                    Assets.lastButton = g.loadImage("last1.png",
                            format);
                    Assets.lastButtonPressed = g.loadImage("last2.png",
                            format);

                    Assets.nextButton = g.loadImage("next1.png",
                            format);
                    Assets.nextButtonPressed = g.loadImage("next2.png",
                            format);
                    Assets.prevButton = g.loadImage("previous1.png",
                            format);
                    Assets.prevButtonPressed = g.loadImage("previous2.png",
                            format);

                    Assets.checkMark = g.loadImage("tick.png",
                            format);

                    Assets.noInternetConnectionImage = g
                            .loadImage("nointernetconnection.png", format);
                    Assets.noMoreThemesImage = g.loadImage(
                            "nomorethemes.png", format);
                    Assets.defaultMetallicImage = g.loadImage(
                            "defaultmetallic.png", format);
                    Assets.themeDownloaderImage = g.loadImage(
                            "themedownloader.png", format);

                    Assets.panel1Label = g.loadImage("latestnews.png",
                            format);
                    Assets.creditsImage = g.loadImage("credits.png",
                            format);
                    Assets.submitErrorLogsImage = g.loadImage("submiterrorlogs.png", format);
                    Assets.receiveNewsletterImage = g.loadImage("receivenewsletter.png", format);
                    Assets.banner = g
                            .loadImage("removeadverts.png", format);
                    Assets.subscriptionTitle = g
                            .loadImage("subscription.png", format);
                    Assets.monthlyHeader = g.loadImage("monthly.png",
                            format);
                    Assets.yearlyHeader = g.loadImage("yearly.png",
                            format);

                    Assets.monthlyPrice = g.loadImage("3pound.png",
                            format);
                    Assets.yearlyPrice = g.loadImage(
                            "25pound.png", format);
                    Assets.subscribeButton = g.loadImage(
                            "googleplaysubscribe.png", format);
                    Assets.plansFooter = g.loadImage("addtax.png",
                            format);
                    Assets.subscriptionInfo = g.loadImage(
                            "pleasesubscribe.png", format);
                    Assets.monthlyMemberInfo = g.loadImage(
                            "alreadyhavemonthly.png", format);
                    Assets.yearlyMemberInfo = g.loadImage(
                            "alreadyhaveyearly.png", format);

                    Assets.monthlyDetails = g.loadImage("permonth.png",
                            format);
                    Assets.yearlyDetails = g.loadImage("peryear.png",
                            format);
                    Assets.downloadImage = g.loadImage("download.png",
                            format);
                    Assets.removeAdsImage = g.loadImage("removeads.png",
                            format);
                    Assets.manageButton = g.loadImage(
                            "managesubscription.png", format);
                    Assets.showPlansButton = g.loadImage("showplans.png", format);
                    Assets.navButton = g.loadImage("navbutton.png", format);
                    Assets.headerIcon = g.loadImage("headericon.png", format);
                    Assets.secondHeaderIcon = g.loadImage("secondheadericon.png", format);
                    Assets.soundLabel = g.loadImage("soundlabel.png", format);
                    Assets.neededPermissionsImage = g.loadImage(
                            "neededpermissions.png", format);

                    Assets.themeSecCost25CreditsImage = g.loadImage(
                            "themesecost25credits.png", format);
                    Assets.panel2Label = g.loadImage(
                            "featuredvideos.png", format);
                    Assets.panel3Label = g.loadImage(
                            "affiliateshop.png", format);
                    Assets.panel4Label = g.loadImage(
                            "featuredphotos.png", format);

                    Assets.getMoreCreditsImage = g.loadImage("getmorecredits.png", format);
                    Assets.creditInfoImage = g.loadImage("creditinfo.png", format);
                    Assets.creditSettingsImage = g.loadImage("creditsettings.png", format);
                    Assets.sensorTitle = g.loadImage("sensorlist.png", format);
                    Assets.sensorListScreenImage = g.loadImage("sensorlistscreen.png", format);
                    Assets.emfMeterScaleImage = g.loadImage("emfmeterscale.png", format);
                    Assets.emfMeterArrowImage = g.loadImage("emfmeterarrow.png", format);

                    Assets.deleteButton = g.loadImage("delete2.png", format);
                    Assets.shareButton = g.loadImage("share2.png", format);
                    Assets.downloadNewThemesImage = g.loadImage("downloadnewthemes.png", format);
                    Assets.myThemesOldImage = g.loadImage("mythemesold.png", format);

                    Assets.playButton = g
                            .loadImage("play1.png", format);
                    Assets.play2Image = g
                            .loadImage("play2.png", format);

                    Assets.stopButton = g
                            .loadImage("stop1.png", format);
                    Assets.stop2Image = g
                            .loadImage("stop2.png", format);
                    Assets.stop3Image = g
                            .loadImage("stop3.png", format);

                    Assets.record1Image = g.loadImage("record1.png",
                            format);
                    Assets.record2Image = g.loadImage("record2.png",
                            format);

                    Assets.analyse1Image = g.loadImage("analyse1.png",
                            format);
                    Assets.analyse2Image = g.loadImage("analyse2.png",
                            format);

                    Assets.digit1Image = g.loadImage("1.png", format);
                    Assets.digit2Image = g.loadImage("2.png", format);
                    Assets.digit3Image = g.loadImage("3.png", format);
                    Assets.digit4Image = g.loadImage("4.png", format);
                    Assets.digit5Image = g.loadImage("5.png", format);
                    Assets.digit6Image = g.loadImage("6.png", format);
                    Assets.digit7Image = g.loadImage("7.png", format);
                    Assets.digit8Image = g.loadImage("8.png", format);
                    Assets.digit9Image = g.loadImage("9.png", format);
                    Assets.digit0Image = g.loadImage("0.png", format);
                    Assets.blankDigit = g.loadImage("blank.png", format);

                    Assets.logo = g.loadImage("logo.png",
                            format);
                    Assets.footerEmblem = g.loadImage("logo3.png",
                            format);
                    Assets.logo300Image = g.loadImage("300logo.png",
                            format);
                    Assets.userRecorderImage = g.loadImage(
                            "userecorder.png", format);
                    Assets.titleImage = g.loadImage("title.png",
                            format);
                    Assets.title2Image = g.loadImage("title2.png",
                            format);
                    Assets.sgk1Image = g.loadImage("sgk1.png",
                            format);
                    Assets.fileManagerImage = g.loadImage(
                            "filemanager.png", format);

                    Assets.knobImage = g.loadImage("knob.png",
                            format);
                    Assets.pitchImage = g.loadImage("pitch.png",
                            format);
                    Assets.speedLabel = g.loadImage("speed.png",
                            format);

                    Assets.speedUnsupported = g.loadImage(
                            "androidversionmessage.png", format);

                    Assets.sweepLogoImage = g.loadImage("sweeplogo.png",
                            format);

                    Assets.button4Image = g.loadImage(
                            "spectrumgraph.png", format);
                    Assets.waveFrame = g.loadImage("waveform.png",
                            format);
                    Assets.emfDetectorImage = g.loadImage(
                            "emfdetector.png", format);
                    Assets.spiritBoxImage = g.loadImage("spiritbox.png",
                            format);
                    Assets.evpRecorderImage = g.loadImage(
                            "evprecorder.png", format);

                    Assets.knobAltImage = g.loadImage("knob.png",
                            format);

                    Assets.resetButton = g
                            .loadImage("reset1.png", format);
                    Assets.resetButtonPressed = g
                            .loadImage("reset2.png", format);

                    Assets.loopButton = g
                            .loadImage("finish1.png", format);
                    Assets.loopButtonActive = g
                            .loadImage("finish2.png", format);

                    Assets.facebookIcon = g.loadImage("facebook.png",
                            format);
                    Assets.twitterIcon = g.loadImage("twitter.png", format);
                    Assets.websiteIcon = g.loadImage("web.png", format);
                    Assets.youtubeIcon = g.loadImage("youtube.png", format);
                    Assets.amazonAppImage = g.loadImage("amazonappimage.png", format);
                    Assets.googleAppImage = g.loadImage("googleappimage.png", format);

                    Assets.rateAppImage = g.loadImage("rateapp.png", format);
                    Assets.remindMeLaterImage = g.loadImage("remindmelater.png", format);
                    Assets.dontShowAgainImage = g.loadImage("dontshowagain.png", format);

                    Assets.downloadSoundBankImage = g
                            .loadImage("downloadsoundbank.png", format);
                    Assets.watchVideoImage = g.loadImage("watchvideo.png",
                            format);
                    Assets.maybeLaterImage = g.loadImage("maybelater.png",
                            format);

                    Assets.firstButton = g.loadImage("first1.png",
                            format);
                    Assets.firstButtonPressed = g.loadImage("first2.png",
                            format);
                    Assets.lastButton = g.loadImage("last1.png",
                            format);
                    Assets.lastButtonPressed = g.loadImage("last2.png",
                            format);

                    Assets.nextButton = g.loadImage("next1.png",
                            format);
                    Assets.nextButtonPressed = g.loadImage("next2.png",
                            format);
                    Assets.prevButton = g.loadImage("previous1.png",
                            format);
                    Assets.prevButtonPressed = g.loadImage("previous2.png",
                            format);

                    Assets.banner = g
                            .loadImage("removeadverts.png", format);
                    Assets.subscriptionTitle = g
                            .loadImage("subscription.png", format);
                    Assets.monthlyHeader = g.loadImage("monthly.png",
                            format);
                    Assets.yearlyHeader = g.loadImage("yearly.png",
                            format);

                    Assets.monthlyPrice = g.loadImage("3pound.png",
                            format);
                    Assets.yearlyPrice = g.loadImage(
                            "25pound.png", format);
                    Assets.subscribeButton = g.loadImage(
                            "googleplaysubscribe.png", format);
                    Assets.plansFooter = g.loadImage("addtax.png",
                            format);
                    Assets.subscriptionInfo = g.loadImage(
                            "pleasesubscribe.png", format);
                    Assets.monthlyMemberInfo = g.loadImage(
                            "alreadyhavemonthly.png", format);
                    Assets.yearlyMemberInfo = g.loadImage(
                            "alreadyhaveyearly.png", format);

                    Assets.monthlyDetails = g.loadImage("permonth.png",
                            format);
                    Assets.yearlyDetails = g.loadImage("peryear.png",
                            format);
                    Assets.downloadImage = g.loadImage("download.png",
                            format);
                    Assets.removeAdsImage = g.loadImage("removeads.png",
                            format);

                    Assets.clickBackImage = g.loadImage("clickback.png",
                            format);
                    Assets.neededPermissionsImage = g.loadImage(
                            "neededpermissions.png", format);

                    Assets.sounddetect1Image = g
                            .loadImage("sounddetect1.png", format);
                    Assets.sounddetect2Image = g
                            .loadImage("sounddetect2.png", format);
                    Assets.sounddetect3Image = g
                            .loadImage("sounddetect3.png", format);

                    Assets.panel5Label = g.loadImage("featuredapp.png", format);
                    Assets.slsPromoImage = g.loadImage("sgslsfeature.png", format);
                    Assets.spiritSpeechPromoImage = g.loadImage("spiritspeechfeature.png", format);

                    // Sounds and sound bank paths load after all the images, so the chain reaches
                    // checkPermissions only once every asset is in place.
                    engine.getMusic().loadSounds();
                    // The boolean result is not checked. If the asset folder cannot be listed,
                    // soundBankPaths is left as a new empty list and loading carries on.
                    findSoundBanks();
                    DurationLogger.logEnd(tag);
                    addStatus("DONE");
                    loadingAssets = false;
                    checkPermissions();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Runs on the first onUpdate and loads only the three images onDraw places above the bar.
     * onDraw also uses Assets.background, which this screen never loads, so it must already be set
     * before the first frame.
     */
    private void loadLogos(GameGraphics g) {
        GameGraphics.PixelFormat format;

        format = GameGraphics.PixelFormat.RGB565;
        Assets.logoImage = g.loadImage("logo.png", format);
        Assets.titleImage = g.loadImage("title.png", format);
        Assets.sgk1Image = g.loadImage("sgk1.png", format);

        prepareState(g);
    }

    // Keeps only the last five messages, dropping their statuses with them
    private synchronized void addMessage(String message) {
        // Synchronized on the screen, which is the same lock onDraw holds while reading both
        // lists. Because of that, a frame never sees a message without its paired status trimmed.
        messages.add(message);
        // Example: with five messages and five statuses, a sixth message drops the first entry of
        // each list, leaving five messages and four statuses until that step reports its status.
        if (messages.size() > 5) {
            messages.remove(0);
            statuses.remove(0);
        }
    }

    /**
     * Appends to whichever message is newest. Each step calls this once after its addMessage, so
     * statuses never outnumber messages.
     */
    private synchronized void addStatus(String status) {
        statuses.add(status);
    }
    
    // Collects the GhostBox sound files bundled in the "dds" asset folder
    public boolean findSoundBanks() {
        try {
            // A fresh list is assigned before listing, so calling this again replaces earlier
            // results instead of adding to them.
            Assets.soundBankPaths = new ArrayList<>();
            String[] files = ((GameActivity) engine).getAssets().list("dds");
            if (files != null) {
                // Both checks are case-sensitive. For example, a file named GhostBox1.mp3 is
                // stored as "dds/GhostBox1.mp3" on Android, where File.separator is "/", while
                // ghostbox1.mp3 or GhostBox1.ogg is skipped.
                for (String file : files) {
                    if (file.startsWith("GhostBox")) {
                        if (file.endsWith(".mp3") || file.endsWith(".wav")) {
                            Assets.soundBankPaths.add("dds" + File.separator + file);
                        }
                    }
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            // The failure comes from the list call, before any path is added, so the list is empty
            // when this returns false.
            return false;
        }
        return true;
    }

    public void drawProgressBar(GameGraphics g) {
        // The clip reaches 100 pixels above and below the bar so the heading, whose baseline sits
        // 40 pixels above the bar top, and the wait text, 60 pixels below its bottom, both stay
        // inside.
        g.setClip(barX, barY - 100, barWidth, barHeight + 200);

        // Draws vertical grid lines every 20 pixels, inset 2 pixels top and bottom. Example:
        // barWidth 780 gives i from 1 to 38, so x runs from barX + 20 to barX + 760.
        for (int i = 1; i < barWidth / 20; i++) {
            g.drawLine(barX + (i * 20), barY + 2, barX + (i * 20), barY + barHeight - 2, Color.rgb(0, 80, 0));
        }
        // Six horizontal lines at 20-pixel steps cover the full 100-pixel bar height, from barY
        // down to barY + 100.
        for (int i = 0; i < 6; i++) {
            g.drawLine(barX + 2, barY + (i * 20), barX + barWidth - 2, barY + (i * 20), Color.rgb(0, 80, 0));
        }
        // The 2-pixel shift matches the grid inset. At the largest offset, barWidth - 4, the line
        // sits at barX + barWidth - 2.
        g.drawLine(barX + 2 + progressOffset, barY + 4, barX + 2 + progressOffset, barY + barHeight - 5, Color.GREEN);

        g.drawText("Loading", width / 2, (height / 2) - 90, headingPaint);
        g.drawText("Please wait", width / 2, (height / 2) + 110, waitPaint);
    }

    /**
     * Called from the internet-check thread, so the dialog is built and shown on the UI thread
     * through runOnUiThread. Tapping OK is the only way forward from a failed check, and it opens
     * HomeScreen with true.
     */
    public void showNoInternetDialog() {
        ((GameActivity) engine).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog dialog = new AlertDialog.Builder(((GameActivity) engine)).create();
                    dialog.setTitle("No Internet Connection");
                    dialog.setMessage("You can still use this app, but it will be missing some features");
                    dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    ((GameActivity) engine).hideConsent();
                                    engine.setScreen(new HomeScreen(engine, true), false);
                                }
                            });
                    dialog.show();
                }
            });
    }

    /**
     * None of the lifecycle hooks do any work; all setup starts from the first onUpdate.
     */
    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    /**
     * Each frame draws the background stretched to the full screen, the three header images
     * centred at y 30, 140 and 240, the progress bar, and the message log. It then advances the
     * text pulse and, once, starts the asset thread. The header images come from loadLogos, so
     * onUpdate must have run before the first onDraw.
     */
    @Override
    public void onDraw() {
        GameGraphics g = engine.getGraphics();
        g.drawImage(Assets.background, 0, 0, width, height, 0, 0, Assets.background.getWidth(), Assets.background.getHeight());
        g.drawImage(Assets.logoImage, (width / 2) - (Assets.logoImage.getWidth() / 2), 30);
        g.drawImage(Assets.titleImage, (width / 2) - (Assets.titleImage.getWidth() / 2), 140);
        g.drawImage(Assets.sgk1Image, (width / 2) - (Assets.sgk1Image.getWidth() / 2), 240);
        drawProgressBar(g);
        // The log area spans x from 50 to width - 50 and y from height - 400 to height - 200. Rows
        // sit 33 pixels apart starting 40 pixels down, so the fifth row (i = 4) lands at 172,
        // inside the 200-pixel clip.
        g.setClip(50, height - 100 - 300, width - 100, 200);
        // The start-up threads add to both lists under this screen's lock.
        synchronized (this) {
            for (int i = 0; i < messages.size(); i++) {
                // Row i of messages is drawn at x 65 and row i of statuses at width - 65 on the
                // same baseline, which is how each status appears beside its message.
                g.drawText(messages.get(i), 65, (height - 100 - 300) + 40 + (i * 33), messagePaint);
            }
            for (int i = 0; i < statuses.size(); i++) {
                g.drawText(statuses.get(i), width - 65, (height - 100 - 300) + (i * 33) + 40, statusPaint);
            }
        }
        // Pulse the "Please wait" text between black and green
        if (pulseFading) {
            // Steps of 15 take 12 frames to travel between 0 and 180. Each end is held for an
            // extra frame because the value overshoots and is clamped, for example 0 - 15 = -15
            // becomes 0, so a full cycle lasts 26 frames.
            pulseAlpha = pulseAlpha + 15;
            if (pulseAlpha > 180) {
                pulseFading = false;
                pulseAlpha = 180;
            }
        } else {
            pulseAlpha = pulseAlpha - 15;
            if (pulseAlpha < 0) {
                pulseFading = true;
                pulseAlpha = 0;
            }
        }
        // Only the wait text pulses. headingPaint was set once in the constructor and keeps green
        // 180.
        waitPaint.setColor(Color.rgb(0, pulseAlpha, 0));
        // By the time this runs, the logos have already been drawn in this frame, so the first
        // loading frame appears before the asset thread competes for time.
        if (loadAssetsPending) {
            loadAssetsPending = false;
            loadAssets();
        }
    }

    @Override
    public void onUpdate() {
        GameGraphics g = engine.getGraphics();
        // Sweep the scan line back and forth across the progress bar
        if (progressDirection == 0) {
            progressOffset = progressOffset + 12;
            if (progressOffset > (barWidth - 4)) {
                progressOffset = barWidth - 4;
                progressDirection = 1;
            }
        } else {
            progressOffset = progressOffset - 12;
            if (progressOffset < 0) {
                progressOffset = 0;
                progressDirection = 0;
            }
        }
        // The first update loads the logos on this thread and only marks the asset load as
        // pending, leaving the actual start to onDraw.
        if (initialFrame) {
            initialFrame = false;
            loadLogos(g);
            loadAssetsPending = true;
        }
    }

    /**
     * onStop, onStart and onDispose do nothing, so the worker threads keep running whether or not
     * this screen is still shown.
     */
    @Override
    public void onStop() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onDispose() {

    }

}
