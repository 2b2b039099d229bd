/*
 * Holds the app's art, theme colours and server-fed content in static fields that screens read
 * directly. Most fields start null, or zero for the ints, until a loader sets them, so any reader
 * running earlier sees unset values. Menu, for one, reads home1's width whenever it lays out its
 * buttons. Only dividerPaint and logEntries are created by this class itself.
 */
package game;

import android.graphics.Bitmap;
import android.graphics.Paint;

import java.util.ArrayList;

import framework.GameImage;

/**
 * Static holder of the app's art and server content. LoadingScreen and ThemeLoader load the
 * images, ServerCommunicationController fills the content slots, the news and the tutorial video,
 * and the screens read them.
 */
public class Assets {
    public static GameImage about1, about2, amazonAppImage, analyse1Image, analyse2Image;
    public static GameImage analyser1, analyser2, background, banner, blankDigit, button1Image;
    public static GameImage button2Image, button3Image, button4Image, checkMark, clickBackImage;
    public static GameImage creditInfoImage, creditSettingsImage, creditsImage, currentSkinImage;
    public static GameImage defaultMetallicImage, deleteButton, digit0Image, digit1Image;
    public static GameImage digit2Image, digit3Image, digit4Image, digit5Image, digit6Image;
    public static GameImage digit7Image, digit8Image, digit9Image, dontShowAgainImage;
    public static GameImage downloadImage, downloadNewThemesImage, downloadSoundBankImage;
    public static GameImage downloadThemesImage, emfMeterArrowImage, emfMeterScaleImage;
    public static GameImage facebookIcon, fileManager1, fileManager2, fileManagerImage;
    public static GameImage firstButton, firstButtonPressed, footerEmblem, getMoreCreditsImage;
    public static GameImage googleAppImage, googleAppSmImage, headerIcon, headerImage, home1;
    public static GameImage home2, homeMain1, homeMain2, knobAltImage, lastButton;
    public static GameImage lastButtonPressed, logo, logo300Image, logoImage, loopButton;
    public static GameImage loopButtonActive, manageButton, maybeLaterImage, metallic;
    public static GameImage monthlyDetails, monthlyHeader, monthlyMemberInfo, monthlyPrice;
    public static GameImage myThemesImage, myThemesOldImage, navButton, neededPermissionsImage;
    public static GameImage nextButton, nextButtonPressed, noInternetConnectionImage;
    public static GameImage noMoreThemesImage, panel1Label, panel2Label, panel3Label, panel4Label;
    public static GameImage panel5Label, panelTitle, pitchImage, plansFooter, play2Image;
    public static GameImage playButton, prevButton, prevButtonPressed, rateAppImage;
    public static GameImage receiveNewsletterImage, record1Image, record2Image, recordscreen1Image;
    public static GameImage recordscreen2Image, remindMeLaterImage, removeAdsImage, resetButton;
    public static GameImage resetButtonPressed, secondHeaderIcon, sensorListScreenImage;
    public static GameImage sensorTitle, settings1, settings2, sgk1Image, shareButton;
    public static GameImage showPlansButton, sliderKnob, slsPromoImage, sounddetect1Image;
    public static GameImage sounddetect2Image, sounddetect3Image, soundLabel, speedLabel;
    public static GameImage speedUnsupported, spiritSpeechPromoImage, stop2Image, stop3Image;
    public static GameImage stopButton, submitErrorLogsImage, subscribeButton, subscriptionInfo;
    public static GameImage subscriptionTitle, sweepLogoImage, themeDownloaderImage;
    public static GameImage themeSecCost25CreditsImage, title2Image, titleImage, twitterIcon;
    public static GameImage userRecorderImage, videoTitle, watchVideoImage, waveFrame, websiteIcon;
    public static GameImage yearlyDetails, yearlyHeader, yearlyMemberInfo, yearlyPrice;
    public static GameImage youtubeIcon;
    /** LoadingScreen's own copies of the default knob and buttons; ThemeLoader sets the shown ones. */
    public static GameImage emfDetectorImage, evpRecorderImage, knobImage, spiritBoxImage;

    /** ThemeLoader sets these with themeColor. */
    public static int themeColor, dividerColor, sliderTrackColor;
    /**
     * Created once and kept. Only its settings change, so any code holding this Paint sees
     * updates.
     */
    public static Paint dividerPaint = new Paint();

    /**
     * Null until set; no default list is created here.
     */
    public static ArrayList<String> soundBankPaths;
    public static boolean openLimitReached;

    /**
     * Starts as an empty list, so readers can iterate over it before any news has arrived.
     */
    public static ArrayList<LogEntry> logEntries = new ArrayList<>();
    /**
     * Null until set. Once set, each slot's isLoading tells whether it may be drawn.
     */
    public static GhostSlot panel2Image, panel3Image, panel4Image, panel5Image;
    public static GhostSlot ghostPicture2, ghostPicture3;
    public static GhostSlot firstLink, secondLink, thirdLink;
    public static String videoId;
    public static Bitmap videoThumbnail;

    /** The image of digit n (0 to 9). */
    public static GameImage digit(int n) {
        // Builds the array from the current field values on every call, so a digit image replaced
        // later is picked up. For example, digit(7) returns digit7Image. An n outside 0 to 9
        // throws ArrayIndexOutOfBoundsException, and an unloaded digit returns null.
        return new GameImage[] {digit0Image, digit1Image, digit2Image, digit3Image, digit4Image,
                digit5Image, digit6Image, digit7Image, digit8Image, digit9Image}[n];
    }
}
