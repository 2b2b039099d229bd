/*
 * A screen that plays one recorded audio file and draws it for analysis. onUpdate passes each
 * frame's touches to handleTouches, which starts or stops a MediaPlayer, places seek and loop-end
 * lines over a stored waveform picture, changes playback speed, shares or deletes the file, or
 * moves to another screen. While a player runs, an attached Visualizer keeps overwriting
 * waveformData and fftData. onDraw then reads those arrays through drawScreen and drawWaveImage
 * and turns them into a live oscilloscope, a spectrum, a moving play line and a ten-digit time
 * readout. The playing, player, seekPosition, markerPosition, playPixel and position fields are
 * shared by the touch and draw paths.
 */
package app.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.android.BitmapImage;
import app.android.GameActivity;
import app.core.SettingsStore;
import media.PlaybackSpeed;
import framework.GameEngine;
import framework.GameGraphics;
import framework.GameImage;
import framework.Input;
import game.Assets;
import game.MenuItem;
import game.Screen;

public class AnalyserScreen extends Screen {
    private GameEngine game;


    /**
     * The text paints differ only in size, alignment and colour; the last three paints on the next
     * line set only a colour.
     */
    Paint labelPaint, titlePaint, blackTextPaint, bigBlackPaint, centerBlackPaint, subtitlePaint, hugePaint, centerWhitePaint, redTextPaint;
    Paint brownPaint, lightBrownPaint, greenPaint;

    /**
     * Every layout value is a pixel coordinate or size. The constructor works them out once from
     * screenWidth and asset sizes, and each row is placed below the one before it. Of these, only
     * sliderX and sliderY are changed later, by the speed slider and by resetState.
     */
    private int panelX, panelY, panelWidth, titleBarHeight;
    private int waveX, waveY, waveWidth, waveHeight, playX, playY;
    private int digitsX, digitsY, digitsWidth, digitsHeight,loopX, loopY, resetX, resetY, iconSize;
    private int shareX, shareButtonY, shareWidth, shareHeight;
    private int deleteX, deleteY, deleteWidth, sliderX, sliderY;
    private int waveformX, waveformY, waveformWidth, waveformHeight;
    /**
     * playPixel is the play head's x offset inside the waveform frame's inner area, whose width is
     * waveWidth - 4 because of the 2 px border on each side.
     */
    private int fftX, fftY,  fftWidth, pixelScale, playPixel, fftHeight;
    private ArrayList pending = new ArrayList<>();
    /**
     * Both arrays are replaced whole by the Visualizer callbacks in startPlaying and read by
     * drawScreen. They keep their last capture after playback stops.
     */
    protected byte[] waveformData;
    protected byte[] fftData;
    /**
     * These are scratch line buffers with four floats (x0, y0, x1, y1) per segment. They are grown
     * only when a capture needs more room than they have.
     */
    private float[] waveformPoints, fftPoints;

    /**
     * FFT bytes are read in pairs, a real part followed by an imaginary part, so each spectrum bar
     * uses two bytes.
     */
    private int sampleStride = 2;
    private boolean playing = false;
    private MediaPlayer player = null;
    /**
     * This is the value that drives the digit readout. After a seek touch it holds seconds, and
     * while a player runs it holds the player's position in milliseconds.
     */
    private double position;
    private long lastTime;
    /**
     * Static, so it outlives this instance. onBackPressed clears it.
     */
    private static String currentFilePath;
    private Rect waveformRect =  new Rect();
    private Rect fftRect =  new Rect();
    private boolean ready = false;
    private String fileName = null;
    private DecimalFormat timeFormat = new DecimalFormat("#.###");
    /**
     * There are ten sprite slots, left to right. showDigits fills them from the right.
     */
    private GameImage[] digitSprites = new GameImage[10];
    private boolean visible = true;
    /**
     * seekPosition is an x offset inside the inner waveform area, and -1 means that no seek line
     * is set. startPlaying turns it into a start time.
     */
    private float seekPosition = -1;
    /**
     * markerPosition is the loop end as an inner-area x offset, and -1 means none. When it is set
     * by touch, it is kept at least one pixel right of seekPosition.
     */
    private float markerPosition = -1;
    /**
     * newApi is true on Android 6.0 (API 23) and later. Only then are the speed slider shown and
     * the speed applied to the player.
     */
    private boolean loopOn = false, resetHeld = false, newApi = false;
    private Visualizer visualizer;
    /**
     * seekPending is set when startPlaying issues its initial seekTo, so that the first
     * seek-complete callback only clears the flag instead of calling start again.
     */
    private boolean seekPending = false;
    private boolean paused;
    /**
     * duration is in milliseconds and taken from the last prepared player. It stays 0 until the
     * first play, so seek touches before then give a position of 0.
     */
    private int duration;
    /**
     * playbackSpeed ranges from 0.1 to 2.0 after setSpeedFromTouch, and 1.0 is normal speed.
     */
    private float playbackSpeed;
    /**
     * frameCounter counts active frames until it reaches 20. Touches are ignored until then.
     */
    private int frameCounter = 0;
    /**
     * launchedWithFile decides where onBackPressed goes: true returns to the file browser, false
     * returns to the home screen.
     */
    private boolean launchedWithFile = false;
    private String coverName;
    /**
     * coverArt is the stored waveform picture for the file, drawn scaled inside the wave frame. It
     * can be null if no picture was saved.
     */
    private Bitmap coverArt;
    private boolean sliderDragging = false;

    /**
     * The constructor builds paints and layout, and sets up the file if fp is non-null. When fp is
     * null, the static currentFilePath from an earlier instance is kept, but fileName and
     * coverName stay null.
     */
    public AnalyserScreen(GameEngine game,String fp) {
        super(game);
        this.game = game;
        Log.d("ANDROIDGAME", "" + game.hashCode());


        // M is API 23, the first level at which the speed slider is offered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          newApi = true;
        }

        labelPaint = new Paint();
        labelPaint.setTextSize(30);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(Color.WHITE);
        titlePaint = new Paint();
        titlePaint.setTextSize(45);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setAntiAlias(true);
        titlePaint.setColor(Color.WHITE);
        blackTextPaint = new Paint();
        blackTextPaint.setTextSize(30);
        blackTextPaint.setTextAlign(Paint.Align.LEFT);
        blackTextPaint.setAntiAlias(true);
        blackTextPaint.setColor(Color.BLACK);
        bigBlackPaint = new Paint();
        bigBlackPaint.setTextSize(80);
        bigBlackPaint.setTextAlign(Paint.Align.CENTER);
        bigBlackPaint.setAntiAlias(true);
        bigBlackPaint.setColor(Color.BLACK);
        centerBlackPaint = new Paint();
        centerBlackPaint.setTextSize(30);
        centerBlackPaint.setTextAlign(Paint.Align.CENTER);
        centerBlackPaint.setAntiAlias(true);
        centerBlackPaint.setColor(Color.BLACK);
        subtitlePaint = new Paint();
        subtitlePaint.setTextSize(40);
        subtitlePaint.setTextAlign(Paint.Align.LEFT);
        subtitlePaint.setAntiAlias(true);
        subtitlePaint.setColor(Color.WHITE);
        hugePaint = new Paint();
        hugePaint.setTextSize(100);
        hugePaint.setTextAlign(Paint.Align.CENTER);
        hugePaint.setAntiAlias(true);
        hugePaint.setColor(Color.WHITE);
        centerWhitePaint = new Paint();
        centerWhitePaint.setTextSize(30);
        centerWhitePaint.setTextAlign(Paint.Align.CENTER);
        centerWhitePaint.setAntiAlias(true);
        centerWhitePaint.setColor(Color.WHITE);
        redTextPaint = new Paint();
        redTextPaint.setTextSize(30);
        redTextPaint.setTextAlign(Paint.Align.LEFT);
        redTextPaint.setAntiAlias(true);
        redTextPaint.setColor(Color.RED);
        brownPaint = new Paint();
        brownPaint.setColor(Color.rgb(101,67,33));
        lightBrownPaint = new Paint();
        lightBrownPaint.setColor(Color.rgb(151,117,83));
        greenPaint = new Paint();
        greenPaint.setColor(Color.GREEN);


        // Each control row is placed relative to the previous one. For example, the play button
        // sits 10 px under the wave frame, the digit box sits 18 px right of the play button, the
        // loop button sits 18 px right of the 402 px digit box, and the reset button follows the
        // loop button.
        panelX = 20;
        this.panelY = 160;
        this.panelWidth = screenWidth - 40;
        titleBarHeight = 60;
        this.waveX = 20;
        this.waveY = panelY + titleBarHeight + 20;
        this.waveWidth = screenWidth - 40;
        this.waveHeight = Assets.waveFrame.getHeight();
        this.playX = 20;
        this.playY = waveY + waveHeight + 10;
        this.digitsX = playX + Assets.playButton.getWidth() + 18;
        this.digitsY = playY;
        this.digitsWidth = 402;
        this.digitsHeight = Assets.playButton.getHeight();
        this.loopX = digitsX + digitsWidth + 18;
        this.loopY =  digitsY;
        this.resetX = loopX + Assets.loopButton.getWidth()  + 18;
        this.resetY =  digitsY;



        // All slots start blank, so nothing shows before showDigits runs.
        for (int i = 0; i < 10; i++) {
            digitSprites[i] = Assets.blankDigit;
        }

        game.getMenu().select(2);

        // The knob starts centred on the screen, which resetState restores. sliderY sits 80 px
        // below the play row.
        sliderX = (screenWidth / 2) - (Assets.sliderKnob.getWidth() / 2);
        sliderY = digitsY + Assets.playButton.getHeight()+80;

        // With the slider shown, the share and delete row goes 70 px below it. Otherwise it
        // follows the play row directly.
        if (newApi) {
            deleteY = sliderY + 70;
            shareButtonY = deleteY;
        }   else {
            deleteY = digitsY + digitsHeight + 20;
            shareButtonY = deleteY;

        }

        // The delete button is right-aligned with a 20 px margin, and its x is computed from the
        // share button's width.
        deleteX = (screenWidth - Assets.shareButton.getWidth()) - 20;

        iconSize = Assets.deleteButton.getHeight();

        deleteWidth = Assets.deleteButton.getWidth();

        shareX = 20;

        shareWidth = Assets.shareButton.getWidth();
        shareHeight = Assets.shareButton.getHeight();


        playbackSpeed = 1.0f;

        // The oscilloscope box comes first and the 200 px spectrum box comes under it. Only the
        // gap between them differs between the two API branches.
        if (newApi) {
            waveformX = 20;
            waveformY = deleteY  + iconSize + 20;
            waveformWidth = screenWidth - 40;
            waveformHeight = 200;
            // The inset rects are 2 px in for the waveform and 3 px in for the spectrum. Their
            // width() and height() are what the drawing code scales points against.
            waveformRect.set(waveformX + 2, waveformY + 2, waveformX + waveformWidth - 2, waveformY + waveformHeight - 2);
            fftX = 20;
            fftY = waveformY + waveformHeight + 20;
            fftWidth =   screenWidth - 40;
            fftHeight = 200;
            fftRect.set(fftX + 3, fftY + 3, fftX + fftWidth - 3, fftY + fftHeight - 3);

        } else {
            waveformX = 20;
            waveformY = shareButtonY + iconSize + 20;
            waveformWidth = screenWidth - 40;
            waveformHeight = 200;
            waveformRect.set(waveformX + 2, waveformY + 2, waveformX + waveformWidth - 2, waveformY + waveformHeight - 2);
            fftX = 20;
            fftY = waveformY + waveformHeight + 10;
            fftWidth = screenWidth - 40;
            fftHeight = 200;
            fftRect.set(fftX + 3, fftY + 3, fftX + fftWidth - 3, fftY + fftHeight - 3);

        }

        // The picture name is the file name with ".m4a" replaced by ".png". For example, clip.m4a
        // looks up clip.png through SettingsStore.loadWaveFormImage.
        if (fp != null) {
            currentFilePath = fp;
            fileName = new File(currentFilePath).getName();
            coverName = fileName.replace(".m4a", ".png");
            coverArt = SettingsStore.loadWaveFormImage(coverName);
            launchedWithFile = true;
        }

    }

    /**
     * startPlaying builds a fresh MediaPlayer for currentFilePath and prepares it synchronously.
     * It then seeks to the yellow seek line if one is set, starts playback, and attaches a
     * Visualizer to the player's audio session so that frames receive capture data. It does
     * nothing while currentFilePath is null.
     */
    private void startPlaying() {
        if (currentFilePath != null) {
            playing = true;
            // Any earlier player is released first, so two players never hold the file at once.
            if ( player != null) {
                player.release();
                player = null;
            }
            player = new MediaPlayer();

            try {
                // The picture is loaded again here in case it did not exist when the screen was
                // built.
                if (coverArt == null) {
                    coverArt = SettingsStore.loadWaveFormImage(coverName);
                }
                player.setDataSource(currentFilePath);

                // The speed is applied before prepare, and only on API 23 and later.
                if (newApi) {
                    // Set the playback speed
                    PlaybackSpeed.setPlaybackSpeed(player, playbackSpeed);
                }

                // If a seek finishes while playback is wanted and no initial seek is pending,
                // playback is started again. The initial seek below is followed by an explicit
                // start, so its callback only clears seekPending.
                player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        try {
                            Log.d("TAG", "onSeekComplete() current pos : " + mp.getCurrentPosition());
                        } catch (Exception e) {
                            game.logError("AnalyserScreen - startPlaying - setOnSeekCompleteListener", e);

                        }
                        if (!seekPending && playing) {
                            mp.start();
                        }
                        else {
                            seekPending = false;
                        }
                    }
                });

                // When the end of the file is reached, stopPlaying releases the visualizer and
                // player and resets the readout.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        try {
                            Log.d("TAG", "onComplete() current pos : " + mp.getCurrentPosition());
                        } catch (Exception e) {
                        }
                        try {
                            mp.stop();
                        } catch (Exception e) {
                            game.logError("AnalyserScreen - startPlaying - setOnCompleteListener", e);

                        }
                        stopPlaying();
                    }
                });
                // prepare is synchronous, so getDuration is valid on the next line.
                player.prepare();

                duration = player.getDuration();
                pixelScale = ((waveWidth-4) / duration);

                playPixel = 0;
                // The seek offset is mapped to milliseconds as offset × duration / inner width.
                // For example, with an inner width of 1036 and a 10000 ms file, an offset of 518
                // gives 5000 ms.
                if (seekPosition > -1) {
                    playPixel = (int) seekPosition;
                    int t = (int) (playPixel * (player.getDuration() / (float)(waveWidth-4)));
                    player.seekTo(t);
                    seekPending = true;

                }

                player.start();

                // The Visualizer follows the player's output through its audio session id. It is
                // released in stopPlaying before the player.
                visualizer = new Visualizer(player.getAudioSessionId());

                // The largest capture size is used, and captures arrive at half the maximum rate,
                // with both waveform and FFT data requested.
                int captureSize = Visualizer.getCaptureSizeRange()[1];
                visualizer.setCaptureSize(captureSize);

                visualizer.setDataCaptureListener((new Visualizer.OnDataCaptureListener() {
                    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                        fftData = bytes;
                    }

                    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                        waveformData = bytes;
                    }

                }), Visualizer.getMaxCaptureRate()/2, true, true);
                visualizer.setEnabled(true);

            } catch (IOException e) {
                // Only IOException from setDataSource or prepare is handled. It is logged, and
                // stopPlaying puts the screen back into the stopped state.
                game.logError("AnalyserScreen - startPlaying", e);
                stopPlaying();

            }
        }
    }


    /**
     * updateProgress turns the player's current millisecond position into an x offset within the
     * inner wave frame. drawWaveImage uses that offset for the green play line and the loop check.
     */
    private void updateProgress() {
        // Calculate the playPixel; with no player (stopped) it stays where it is.
        if (player != null) {
            // For example, with an inner width of 1036 and a 10000 ms file, 2500 ms maps to 1036 /
            // 10000 × 2500 = 259 px.
            playPixel = (int) (((waveWidth-4) / (double)player.getDuration()) * player.getCurrentPosition());
        }

    }

    /**
     * stopPlaying tears down playback and clears the readout. It leaves seekPosition and
     * markerPosition alone, so the next play starts again from the yellow line.
     */
    private void stopPlaying() {
        playing = false;
        // The visualizer is attached to the player's session, so it is disabled and released
        // before the player goes away.
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }
        if (player != null) {
            // isPlaying and stop can throw in some player states. Errors are ignored so that
            // release and the null reset still happen.
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
            } catch (Exception e) {
            }
            try {
                player.release();
            } catch (Exception e) {
            }
            player = null;
        }

        // Zeroing position makes the next drawScreen show 0 instead of the last playing time.
        position = 0.0;
        showDigits("0000000000");

    }

    /**
     * Handles one frame's touch events. Touch-up events drive the buttons, menu, share, delete and
     * seeking. Drag events only move the slider and the seek or marker lines.
     */
    private void handleTouches(List<Input.TouchEvent> touches) {
        int len = touches.size();

        for (int i = 0; i < len; i++) {
            Input.TouchEvent event = touches.get(i);
            if (event.type == Input.TouchEvent.TOUCH_UP) {
                int touchX = event.x;
                int touchY = event.y;

                // The reset bounds are checked here and again further down within the same event.
                // Because the later check sets resetHeld to true, a tap on reset leaves the
                // pressed image showing until the next reset tap.
                if (inBounds(event, resetX, resetY, Assets.resetButton.getWidth(), Assets.resetButton.getHeight())) {
                    resetHeld = false;
                    resetState();
                }

                // The knob's hit box is centred vertically on sliderY, matching where drawScreen
                // draws the knob.
                if (newApi) {
                    if ((touchX > sliderX && touchX < sliderX + Assets.sliderKnob.getWidth()) && (touchY > sliderY - Assets.sliderKnob.getHeight() / 2 + 5 && touchY < sliderY - Assets.sliderKnob.getHeight() / 2 + 5 + Assets.sliderKnob.getHeight())) {
                        sliderDragging = false;
                    }
                }

                // Only menu items whose state is 0 respond. Each id that leads elsewhere stops
                // playback before the screen is replaced: 6 goes home, 1 goes to the recorder, 3
                // to the file browser, 4 to subscriptions and 5 to About.
                for (int j = 0; j < game.getMenu().getItemCount(); j++) {
                    MenuItem item = game.getMenu().getItem(j);
                    if (item.getState() == 0) {
                        if (inBounds(event, item.getX(), item.getY(), item.getWidth(), item.getHeight())) {
                            if (item.getId() == 6) {
                                stopPlaying();
                                if (player != null) {
                                    player.release();
                                    player = null;
                                }
                                game.setScreen(new HomeScreen(game, true), true);
                            } else if (item.getId() == 1) {
                                // Go to recorder screen
                                stopPlaying();
                                if (player != null) {
                                    player.release();
                                    player = null;
                                }
                                game.setScreen(new RecorderScreen(game), true);
                            } else if (item.getId() == 3) {
                                stopPlaying();
                                if (player != null) {
                                    player.release();
                                    player = null;
                                }
                                game.setScreen(new FileBrowserScreen(game), true);
                            } else if (item.getId() == 4) {
                                stopPlaying();
                                if (player != null) {
                                    player.release();
                                    player = null;
                                }
                                game.setScreen(new SubscriptionScreen(game), true);
                            } else if (item.getId() == 5) {
                                stopPlaying();
                                if (player != null) {
                                    player.release();
                                    player = null;
                                }
                                game.setScreen(new AboutScreen(game), true);
                            }
                        }
                    }
                }

                if (inBounds(event, shareX, shareButtonY, shareWidth, shareHeight)) {
                    // Share button pressed
                    Log.e("myApp", "" + currentFilePath);
                    Uri data;
                    // From API 24, file URIs may not be passed to other apps, so a FileProvider
                    // content URI is used. Its authority string must match a provider declared for
                    // the app.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        data = FileProvider.getUriForFile((GameActivity) game, "com.example.analyser.provider", new File(currentFilePath));
                    } else {
                        data = Uri.fromFile(new File(currentFilePath));
                    }
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("audio/*");

                    shareIntent.putExtra(Intent.EXTRA_STREAM, data);
                    ((GameActivity) game).startActivity(Intent.createChooser(shareIntent, "Share Sound File"));

                }

                // Deleting asks for confirmation first. On Yes, the audio file and its matching
                // .png waveform picture are removed, and the screen goes to the file browser.
                if (inBounds(event, deleteX, deleteY, deleteWidth, iconSize)) {
                    // Delete button pressed

                    final Handler handler = new Handler(Looper.getMainLooper());
                    // The dialog is built inside a Runnable posted to the main looper, so it is
                    // created on the UI thread whatever thread runs onUpdate.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:

                                            try {
                                                // The File object keeps the original audio path
                                                // before the static currentFilePath is overwritten
                                                // with the picture path two lines later. Any failure
                                                // is swallowed, and navigation to the browser still
                                                // happens.
                                                File f = new File(currentFilePath);
                                                String imageName = f.getName().replace(".m4a", ".png");
                                                game.requestStorage();
                                                currentFilePath = SettingsStore.waveFormImagesDir + File.separator + imageName;
                                                f.delete();
                                                File imageFile = new File(currentFilePath);
                                                if (imageFile.exists()) {
                                                    imageFile.delete();
                                                }
                                            } catch (Exception e) {
                                                // empty
                                            }
                                            game.setScreen(new FileBrowserScreen(game), false);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            //Don't delete
                                            break;
                                    }
                                }
                            };

                            AlertDialog.Builder builder = new AlertDialog.Builder((GameActivity) game);
                            builder.setTitle("Delete File").setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                                    .setNegativeButton("No", dialogClickListener).show();
                        }
                    });
                    // Returning here drops any further touch events in this frame once the dialog
                    // is queued.
                    return;
                }

                // The play button toggles, so the same tap starts playback or stops and releases
                // it.
                if (inBounds(event, playX, playY, Assets.playButton.getWidth(), Assets.playButton.getHeight())) {
                    if (!playing) {
                        startPlaying();
                    }
                    else {
                        stopPlaying();
                    }
                }

                // Turning loop off also clears the red end marker. Turning it on keeps the
                // existing seek line as the loop start.
                if (inBounds(event, loopX, loopY, Assets.loopButton.getWidth(), Assets.loopButton.getHeight())) {
                    loopOn = !loopOn;
                    if (!loopOn) {
                        markerPosition = -1;
                    }
                }

                if (inBounds(event, resetX, resetY, Assets.resetButton.getWidth(), Assets.resetButton.getHeight())) {
                    resetHeld = true;
                }

                if (newApi) {
                    if ((touchX > sliderX && touchX < sliderX + Assets.sliderKnob.getWidth()) && (touchY > sliderY - Assets.sliderKnob.getHeight() / 2 + 5 && touchY < sliderY - Assets.sliderKnob.getHeight() / 2 + 5 + Assets.sliderKnob.getHeight())) {
                        sliderDragging = true;
                        setSpeedFromTouch(touchX);
                    }
                }

                // Seek and marker lines can only be moved while stopped. The touch x minus the
                // frame's left edge and 2 px border gives the inner-area offset.
                if (!playing) {
                    // Set the seek position
                    if (touchX > waveX && touchX < waveX + waveWidth + 1) {
                        if (touchY > waveY && touchY < waveY + waveHeight + 1) {
                            // Seek
                            if (loopOn) {
                                // With loop on, a touch places the end marker and never moves the
                                // start. For example, with seekPosition 300, a touch at offset 250
                                // is pushed to 301.
                                markerPosition = touchX - (waveX + 2);
                                if (markerPosition <= seekPosition) {
                                    markerPosition = seekPosition + 1;
                                }
                            } else {
                                // Without loop, a touch moves the start line and converts it to
                                // seconds. For example, with a 10000 ms duration, an inner width
                                // of 1036 and an offset of 518, position becomes 10000 / 1036 ×
                                // 518 / 1000 = 5.0.
                                seekPosition = touchX - (waveX + 2);
                                int innerWidth = (waveWidth - 4);
                                // Calculate the player position
                                float playerMillis = duration;
                                position = 0.0;
                                showDigits("0000000000");
                                position = (playerMillis / innerWidth) * seekPosition / 1000.0f;
                            }
                        }
                    }
                }

            }
            // Drags repeat the slider and seek handling of touch-up but trigger no buttons, so
            // dragging along the wave frame moves the line continuously.
            if (event.type == Input.TouchEvent.TOUCH_DRAGGED) {
                int touchX = event.x;
                int touchY = event.y;
                if (newApi) {
                    if ((touchX > sliderX && touchX < sliderX + Assets.sliderKnob.getWidth()) && (touchY > sliderY - Assets.sliderKnob.getHeight() / 2 + 5 && touchY < sliderY - Assets.sliderKnob.getHeight() / 2 + 5 + Assets.sliderKnob.getHeight())) {
                        sliderDragging = true;
                        setSpeedFromTouch(touchX);
                    }
                }
                if (!playing) {
                    // Set the seek position
                    if (touchX > waveX && touchX < waveX + waveWidth + 1) {
                        if (touchY > waveY && touchY < waveY + waveHeight + 1) {
                            // Seek
                            if (loopOn) {
                                markerPosition = touchX - (waveX + 2);
                                if (markerPosition <= seekPosition) {
                                    markerPosition = seekPosition + 1;
                                }
                            } else {
                                seekPosition = touchX - (waveX + 2);
                                int innerWidth = (waveWidth - 4);
                                // Calculate the player position
                                float playerMillis = duration;
                                position = 0.0;
                                showDigits("0000000000");
                                position = (playerMillis / innerWidth) * seekPosition / 1000.0f;
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Moves the slider knob and turns its position into a playback speed. The knob x is clamped to
     * the track. With screenWidth 1080 and a 60 px knob, a touch at 550 gives sliderX 520 and
     * knobOffset 440. Over 850 that is about 51.8 %, which is a speed of about 1.035.
     */
    private void setSpeedFromTouch(int touchX) {
        sliderX = touchX - (Assets.sliderKnob.getWidth() / 2);
        // The knob's left edge is held between 110 - half the knob width and screenWidth - 200 +
        // half the knob width.
        if (sliderX < 110 - (Assets.sliderKnob.getWidth() / 2)) {
            sliderX = 110 - (Assets.sliderKnob.getWidth() / 2);
        }
        if (sliderX > (screenWidth - 200) + (Assets.sliderKnob.getWidth() / 2)) {
            sliderX = (screenWidth - 200) + (Assets.sliderKnob.getWidth() / 2);
        }

        // With the example sizes from the doc comment, the extremes give offsets of 0 and 830.
        // These map to speeds of 0 (raised to 0.1) and about 1.95, so the 2.0 cap is not reached.
        double knobOffset = ((sliderX - 110) + (Assets.sliderKnob.getWidth() / 2));
        Log.e("TAG", "Volnumb: " + knobOffset);
        double percentage = (knobOffset / (screenWidth - 200 - (Assets.sliderKnob.getWidth() / 2))) * 100;
        Log.e("TAG", "percent: " + percentage);
        playbackSpeed = (float) percentage * 0.02f;

        Log.e("TAG", "speed: " + playbackSpeed);
        if (playbackSpeed > 2.00f) {
            playbackSpeed = 2.00f;
        }
        if (playbackSpeed < 0.1f) {
            playbackSpeed = 0.1f;
        }
        Log.e("TAG", "speed: " + playbackSpeed);

        // The new speed is pushed to any existing player. If the player exists but nothing is
        // playing, it is then released.
        if (player != null) {
            try {
                PlaybackSpeed.setPlaybackSpeed(player, playbackSpeed);
                if (!playing) {
                    stopPlaying();
                }
            } catch (Exception e) {
                game.logError("AnalyserScreen - setSpeed", e);

            }
        }

        updateProgress();

    }

    /**
     * drawScreen draws one frame's controls, boxes and lines. While playing, it also fills the
     * oscilloscope and spectrum boxes from the latest Visualizer captures and reads the player
     * position for the readout. The readout itself is drawn at the end on every frame.
     */
    private void drawScreen() {
        GameGraphics g = game.getGraphics();
        game.getMenu().draw();

        g.drawImage(Assets.deleteButton, deleteX, deleteY);

        g.drawImage(Assets.shareButton, shareX, shareButtonY);

        g.drawImage(Assets.headerImage, panelX, panelY + 10);
        g.drawRect(panelX + 200, panelY,  panelWidth - 200, titleBarHeight);

        if (currentFilePath != null) {
            g.drawText("" + fileName, panelX + 220, panelY + 40, redTextPaint);
        }

        drawWaveImage(g);

        if (playing) {
            g.drawImage(Assets.stopButton, playX, playY);
        }
        else {
            g.drawImage(Assets.playButton, playX, playY);
        }

        if (loopOn) {
            g.drawImage(Assets.loopButtonActive, loopX, loopY);
        }
        else {
            g.drawImage(Assets.loopButton, loopX, loopY);
        }

        if (resetHeld) {
            g.drawImage(Assets.resetButtonPressed, resetX, resetY);
        }
        else {
            g.drawImage(Assets.resetButton, resetX, resetY);
        }

        // The frame image is scaled down to an icon-sized square in the share and delete row.
        g.drawImage(Assets.waveFrame, (screenWidth/2) - (Assets.shareButton.getHeight()/2), deleteY, iconSize, iconSize, 0, 0, Assets.waveFrame.getWidth(), Assets.waveFrame.getHeight());

        // Without speed support, a notice goes near the spectrum box in place of the slider.
        if (newApi) {
            g.drawImage(Assets.speedLabel, 90, sliderY - 50);
            g.fillRect(100, sliderY, screenWidth - 200,10, Assets.sliderTrackColor);
            g.drawImage(Assets.sliderKnob, sliderX, sliderY - Assets.sliderKnob.getHeight() / 2 + 5);
        } else {
            g.drawImage(Assets.speedUnsupported, (screenWidth/2) - (Assets.speedUnsupported.getWidth()/2), fftY + fftHeight - 10);
        }

        g.drawRect(waveformX, waveformY, waveformWidth, waveformHeight);
        g.drawRect(fftX, fftY, fftWidth, fftHeight);

        // Draw the seekpointer
        if (seekPosition > -1) {
            // The seek and marker lines are drawn at the same 2 px inner offset that the touch
            // code subtracts, so they land where the touch was.
            g.drawLine(waveX + 2 + (int) seekPosition, waveY + 5, waveX + 2 + (int) seekPosition, (waveY + waveHeight) - 5, Color.YELLOW);
        }
        // Draw the markerposition
        if (markerPosition > -1) {
            g.drawLine(waveX + 2 + (int) markerPosition, waveY + 5, waveX + 2 + (int) markerPosition, (waveY + waveHeight) - 5, Color.RED);
        }

        // If a player is running
        if (playing) {
            // Write position digits

            try {
                // This first readout draws all zeros while playing. It is later drawn over by the
                // readout at the end of this method, which uses the player position read just
                // below.
                position = 0.0;
                showDigits("0000000000");
                // Draw the time digit

                g.drawRect(digitsX, digitsY, digitsWidth, digitsHeight);
                int srcPos = 0;
                for (int pos = 0; pos < 10; pos++) {
                    g.drawImage(digitSprites[pos], digitsX + 12 + srcPos + pos * 35, digitsY + 20);
                    if (pos > 5) {
                        srcPos = 20;
                    }
                }
                // From here on, position holds the player's time in milliseconds, which the
                // readout displays.
                position = player.getCurrentPosition();
            } catch (Exception e) {
                game.logError("AnalyserScreen - drawRunning1", e);

            }

            if (player != null && fftData != null) {
                try {

                    // Each bar takes four floats, and there are fftData.length / 2 bars, so the
                    // buffer needs fftData.length × 2 floats.
                    if (fftPoints == null || fftPoints.length < fftData.length / sampleStride * 2 * 2) {
                        fftPoints = new float[(fftData.length / sampleStride) * 2 * 2];
                    }
                    // Bars are 2 px apart. Each runs from the bottom of the inset box up by four
                    // times its log magnitude.
                    for (int i = 0; i < fftData.length / sampleStride; i++) {
                        fftPoints[i * 4] = fftPoints[i * 4 + 2] = i * 2;
                        byte rfk = fftData[i * sampleStride];
                        byte ifk = fftData[i * sampleStride + 1];
                        // For example, real 100 and imaginary 0 give mag 10000, so log10 is 4 and
                        // magnitude is 32. That is 128 px tall, and with fftRect height 194 the
                        // bar spans y 193 to 65.
                        float mag = rfk * rfk + ifk * ifk;
                        int magnitude = (int) (Math.log10(mag) * 8);

                        fftPoints[i * 4 + 1] = fftRect.height() - 1;

                        // The bar top is capped at height - 2, so a bar whose computed top is not
                        // above that is drawn 1 px tall.
                        fftPoints[i * 4 + 3] = (fftRect.height() - 1) - magnitude * 4 < fftRect.height() - 2 ? (fftRect.height() - 1) - magnitude * 4 : fftRect.height() - 2;

                    }
                    if (fftPoints != null) {
                        for (int i = 0; i < fftPoints.length / 4; i++) {
                            // Bars whose x would pass the inset box's width minus 6 are not drawn,
                            // which keeps large captures inside the box.
                            if ((int) fftPoints[i * 4 + 0] < fftRect.width() - 6) {
                                g.drawLine(fftX + 3 + (int) fftPoints[i * 4 + 0], fftY + 3 + (int) fftPoints[i * 4 + 1], fftX + 3 + (int) fftPoints[i * 4 + 2], fftY + 3 + (int) fftPoints[i * 4 + 3], Color.rgb(255, 0, 0));

                            }
                        }
                    }
                } catch (Exception e) {
                    game.logError("AnalyserScreen - drawRunning2", e);

                }
            }
                if (player != null && waveformData != null) {
                    try {
                        if (waveformPoints == null || waveformPoints.length < waveformData.length * 2 * 2) {
                            waveformPoints = new float[waveformData.length * 2 * 2];
                        }
                        // Consecutive samples are joined by segments stretched across the full
                        // inset width.
                        for (int i = 0; i < waveformData.length - 1; i++) {
                            waveformPoints[i * 4] = waveformRect.width() * i / (waveformData.length - 1);
                            // Visualizer waveform bytes are unsigned 8-bit, and adding 128 with a
                            // byte cast centres them on 0. For example, with a box height of 196,
                            // a raw value of 255 becomes 127 and is drawn at 98 + 127 × 98 / 128 =
                            // 195.
                            waveformPoints[i * 4 + 1] = waveformRect.height() / 2 + ((byte) (waveformData[i] + 128)) * (waveformRect.height() / 2) / 128;
                            waveformPoints[i * 4 + 2] = waveformRect.width() * (i + 1) / (waveformData.length - 1);
                            waveformPoints[i * 4 + 3] = waveformRect.height() / 2 + ((byte) (waveformData[i + 1] + 128)) * (waveformRect.height() / 2) / 128;
                        }
                        for (int i = 0; i < waveformPoints.length / 4; i++) {
                            g.drawLine(waveformX + 2 + (int) waveformPoints[i * 4 + 0], waveformY + 2 + (int) waveformPoints[i * 4 + 1], waveformX + 2 + (int) waveformPoints[i * 4 + 2], waveformY + 2 + (int) waveformPoints[i * 4 + 3], Color.GREEN);
                        }
                    } catch (Exception e) {
                        game.logError("AnalyserScreen - drawRunning3", e);
                    }
                }
            }


            // The readout reflects position every frame: seek seconds when stopped, or player
            // milliseconds as updated during this frame's draw while playing.
            showDigits("" + timeFormat.format(position));
            g.drawRect(digitsX, digitsY, digitsWidth, digitsHeight);
            int srcPos = 0;
            // Slots 7 to 9 are shifted 20 px right, leaving a gap where the red point is drawn.
            // The last three digits therefore read as a fraction, so a position of 12345 ms shows
            // as 12.345.
            for (int pos = 0; pos < 10; pos++) {
                g.drawImage(digitSprites[pos], digitsX + 12 + srcPos + pos * 35, digitsY + 20);
                if (pos > 5) {
                    srcPos = 20;
                }
            }

            // Draw the time decimal point
            g.fillRect(digitsX + 12 + 245 + 5, digitsY + 74, 5, 5, Color.RED);




            // The notice's height depends on whether the slider row is present.
            if (newApi) {
                g.drawText("More Features Coming Soon", screenWidth/2, fftY + fftHeight + (150), titlePaint);
            }
            else {
                g.drawText("More Features Coming Soon", screenWidth/2, fftY + fftHeight + (300), titlePaint);
            }
        }

    /**
     * onBackPressed stops and releases playback, clears the file state, and returns to the file
     * browser or the home screen, depending on how the screen was opened.
     */
    @Override
    public void onBackPressed() {
        if (playing) {
            stopPlaying();
            try {
                // There is a short pause after stopping before the player is touched again and the
                // screen is replaced.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
            try {
                player.release();
            } catch (Exception e) {
            }
            player = null;
        }

        // Clearing the static path means the next instance opened without a path starts with no
        // file.
        fileName = null;
        currentFilePath = null;
        lastTime = 0;
        position = 0.0;

        if (launchedWithFile) {
            game.setScreen(new FileBrowserScreen(game), false);
        }
        else {
            game.setScreen(new HomeScreen(game, true), true);
        }

    }

    /**
     * onDispose releases playback the same way as onBackPressed but leaves the file state and
     * navigation alone.
     */
    @Override
    public void onDispose() {
        if (playing) {
            stopPlaying();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
            try {
                player.release();
            } catch (Exception e) {
            }
            player = null;
        }
    }

    /**
     * The background is stretched to the full screen on every frame. Controls are drawn only while
     * the screen is active.
     */
    @Override
    public void onDraw() {
        GameGraphics g = game.getGraphics();
        g.drawImage(Assets.background, 0, 0, screenWidth, screenHeight, 0, 0, Assets.background.getWidth(), Assets.background.getHeight());
        if (active) {
            drawScreen();
        }
    }

    /**
     * onPause stops playback when the app pauses, which also releases the player and visualizer.
     */
    @Override
    public void onPause() {
        if (playing) {
            stopPlaying();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    /**
     * onUpdate runs the touch path once per frame. frameCounter advances only while the screen is
     * active.
     */
    @Override
    public void onUpdate() {

        List<Input.TouchEvent> touches = game.getInput().getTouchEvents();

        // Any exception thrown while handling touches is logged, dropping the rest of this
        // frame's events.
        try {
            if (active) {
                // Ignore touches during the first frames after the screen opens
                if (frameCounter < 20) {
                    frameCounter++;
                }
                else {
                    handleTouches(touches);
                }
            }
        } catch (Exception e) {
            game.logError("AnalyserScreen - onUpdate", e);
        }
    }

    /**
     * resetState stops playback, recentres the speed knob at speed 1.0, removes both seek lines
     * and turns loop off. The new speed is not pushed to a player, because stopPlaying has already
     * released it.
     */
    public void resetState() {
        stopPlaying();
        sliderX = (screenWidth / 2) - (Assets.sliderKnob.getWidth() / 2);
        sliderY = digitsY + Assets.playButton.getHeight() + 80;
        playbackSpeed = 1.f;

        // Initialize state data
        seekPosition = -1;
        markerPosition = -1;
        loopOn = false;

    }

    /**
     * showDigits fills the ten slots right-aligned, skipping '.' characters, and leaves unused
     * slots on the left blank. If there are more than ten digits, the leftmost ones are dropped.
     */
    public void showDigits(String digitsStr) {
        int pos = 0;
        for (int i = 0; i < digitSprites.length; i++) {
            digitSprites[i] = Assets.blankDigit;
        }
        int len = digitsStr.length();
        if (len > 0) {
            // For example, "12.5" puts 5 in slot 9, 2 in slot 8 and 1 in slot 7, and leaves slots
            // 0 to 6 blank.
            for (int i = len-1; i >= 0; i--) {
                if (digitsStr.charAt(i) != '.') {
                    int p = 9 - pos;
                    if (p >= 0) {
                        digitSprites[p] = Assets.digit(Character.getNumericValue(digitsStr.charAt(i)));
                        pos = pos + 1;
                    }
                }
            }
        }
    }

    /**
     * drawWaveImage draws the wave frame and the stored picture. While playing, it advances the
     * play head, stops at the loop marker when loop is on, and draws the green play line.
     */
    public void drawWaveImage(GameGraphics g) {
        g.drawRect(waveX, waveY,  waveWidth, waveHeight);
        if (coverName != null && coverArt != null) {
            // The picture is rescaled to the inner area on every call, so a change in frame size
            // needs no cached copy.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(coverArt, waveWidth - 4, waveHeight - 4, true);
            BitmapImage bi = new BitmapImage(scaledBitmap, GameGraphics.PixelFormat.RGB565);
            g.drawImage(bi,waveX + 2, waveY + 2);
        }
        if (playing) {
            try {
                if (loopOn) {

                    player.getDuration();
                    // This compares the playPixel from the previous frame, so playback may run one
                    // frame past the red marker before stopping. With no marker it plays on.
                    if (markerPosition > -1 && playPixel > markerPosition) {
                        stopPlaying();
                    }
                    else {
                        updateProgress();
                    }
                }
                else {
                    updateProgress();
                }

                // The green line is drawn only while it is still left of the frame's right edge.
                if (waveX + 2 + playPixel < waveWidth + waveX) {
                    g.drawLine(waveX + 2 + playPixel, waveY + 5, waveX + 2 + playPixel, (waveY + waveHeight) - 5, Color.GREEN);
                }

                position = 0.0;
                showDigits("0000000000");

                // The readout value is replaced by the player's millisecond position here.
                // drawScreen then formats it at the end of the frame.
                position = player.getCurrentPosition();

            } catch (Exception e) {
                game.logError("AnalyserScreen - drawEVPWaveImage", e);

            }
        }
    }

}
