/*
 * Shows a paged list of recorded files, loaded on a background thread, and opens the chosen one in
 * an analyser screen. The constructor sets up paints and a fixed pixel layout, then starts
 * loadFiles. loadFiles fills files and a thumbnail list index-matched to it, and only then sets
 * the volatile loaded flag. Each frame, onDraw calls drawFrame, where drawNavigation must run
 * first because it recomputes endIndex and the hasPrev/hasNext flags that the draw and touch code
 * read. onUpdate passes touch-up events to the menu, then the four pager buttons, then the list
 * rows, where a hit sets the static selectedPath and switches screen.
 */
package app.screens;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import app.android.BitmapImage;
import app.android.GameActivity;
import app.core.SettingsStore;
import media.ScreenRecorder;
import framework.GameEngine;
import framework.GameGraphics;
import framework.Input;
import game.Assets;
import game.MenuItem;
import game.Screen;

/**
 * Paging keeps firstIndex as the index of the first file on the page and pageNumber as its 1-based
 * number; the pager buttons change both together so the label matches the rows shown.
 */
public class FileBrowserScreen extends Screen {
    private GameEngine game;
    private Random random = new Random();
    private ArrayList<File> files = new ArrayList<File>();
    private ArrayList<BitmapImage> thumbnails = new ArrayList<BitmapImage>();
    /**
     * Static, so the last chosen path outlives this screen instance; it is built from
     * SettingsStore.recordingsDir plus the tapped file's name.
     */
    private static String selectedPath;
    private String selectedName = null;
    /**
     * firstIndex is inclusive and endIndex exclusive; endIndex is recomputed from firstIndex and
     * pageSize on every drawNavigation call, so tap handling uses the value from the last drawn
     * frame.
     */
    private int firstIndex = 0;
    private int endIndex = 0;


    /**
     * When one of these is true, drawNavigation draws the pressed image of the matching pager
     * button.
     */
    private boolean firstDown = false;
    private boolean nextDown = false;
    private boolean prevDown = false;
    private boolean endDown = false;

    private final int MODE_LIST = 1;
    private final int MODE_GRID = 2;
    /**
     * Picks both the folder loadFiles reads and the thumbnail kind: waveform images for the list,
     * extracted video frames for the grid.
     */
    private int viewMode = MODE_LIST;
    /**
     * true if prior page of files exist.
     */
    boolean hasPrev = false;
    /**
     * true if later page of files exist.
     */
    boolean hasNext = false;
    /**
     * Files per page; the constructor raises it to 9 when isAdShowing() is true. Example: 20 files
     * at 8 per page give pages starting at indices 0, 8 and 16.
     */
    private int pageSize = 8;
    private int pageNumber = 1;
    private int selectedIndex = 0;

    public FileBrowserScreen(GameEngine game_) {
        super(game_);
        game = game_;

        Log.d("ANDROIDGAME", "" + game_.hashCode());

        yellowLeftPaint = new Paint();
        yellowLeftPaint.setTextSize(25);
        yellowLeftPaint.setTextAlign(Paint.Align.LEFT);
        yellowLeftPaint.setAntiAlias(true);
        yellowLeftPaint.setColor(Color.YELLOW);

        yellowCenterPaint = new Paint();
        yellowCenterPaint.setTextSize(25);
        yellowCenterPaint.setTextAlign(Paint.Align.CENTER);
        yellowCenterPaint.setAntiAlias(true);
        yellowCenterPaint.setColor(Color.YELLOW);

        whiteLargePaint = new Paint();
        whiteLargePaint.setTextSize(45);
        whiteLargePaint.setTextAlign(Paint.Align.CENTER);
        whiteLargePaint.setAntiAlias(true);
        whiteLargePaint.setColor(Color.WHITE);

        redCenterPaint = new Paint();
        redCenterPaint.setTextSize(40);
        redCenterPaint.setTextAlign(Paint.Align.CENTER);
        redCenterPaint.setAntiAlias(true);
        redCenterPaint.setColor(Color.RED);

        oliveColor = Color.rgb(150,150,0);

        oliveSmallPaint = new Paint();
        oliveSmallPaint.setTextSize(20);
        oliveSmallPaint.setTextAlign(Paint.Align.CENTER);
        oliveSmallPaint.setAntiAlias(true);
        oliveSmallPaint.setColor(oliveColor);

        blackHugePaint = new Paint();
        blackHugePaint.setTextSize(80);
        blackHugePaint.setTextAlign(Paint.Align.CENTER);
        blackHugePaint.setAntiAlias(true);
        blackHugePaint.setColor(Color.BLACK);

        blackCenterPaint = new Paint();
        blackCenterPaint.setTextSize(30);
        blackCenterPaint.setTextAlign(Paint.Align.CENTER);
        blackCenterPaint.setAntiAlias(true);
        blackCenterPaint.setColor(Color.BLACK);

        whiteLeftPaint = new Paint();
        whiteLeftPaint.setTextSize(40);
        whiteLeftPaint.setTextAlign(Paint.Align.LEFT);
        whiteLeftPaint.setAntiAlias(true);
        whiteLeftPaint.setColor(Color.WHITE);


        whiteHugePaint = new Paint();
        whiteHugePaint.setTextSize(100);
        whiteHugePaint.setTextAlign(Paint.Align.CENTER);
        whiteHugePaint.setAntiAlias(true);
        whiteHugePaint.setColor(Color.WHITE);

        whiteCenterPaint = new Paint();
        whiteCenterPaint.setTextSize(30);
        whiteCenterPaint.setTextAlign(Paint.Align.CENTER);
        whiteCenterPaint.setAntiAlias(true);
        whiteCenterPaint.setColor(Color.WHITE);

        darkBrownPaint = new Paint();
        darkBrownPaint.setColor(Color.rgb(101,67,33));

        lightBrownPaint = new Paint();
        lightBrownPaint.setColor(Color.rgb(151,117,83));

        // Highlights menu item 3 at construction; drawFrame clears the menu and repeats this every
        // frame.
        game_.getMenu().select(3);

        // Y of the pager row in pixels; the same value is copied below into navBarY, pagerY and
        // lastPagerY, so all four buttons share one row.
        headerY = 1250;

        // isAdShowing() is true for a subscriber, who sees no banner: the page then holds 9 items
        // and the navigation bar moves 230 px lower.
        if (((GameActivity) game_).isAdShowing()) {
            pageSize = 9;
            headerY += 230;
        }

        navBarY = headerY;
        pagerY = navBarY;
        lastPagerY = pagerY;
        firstX = 20;
        // All four pager buttons are placed using firstButton's width alone: first and previous
        // from the left with a 20 px margin and 10 px gap, last and next mirrored from the right
        // edge.
        prevX = firstX + Assets.firstButton.getWidth() + 10;
        lastX = width - 20 - Assets.firstButton.getWidth();
        nextX = lastX - Assets.firstButton.getWidth() - 10;

        this.marginX = 20;
        this.listTop = 180;
        // Rows span the width minus 20 px each side; they are 122 px tall but drawn on a 132 px
        // pitch, leaving a 10 px gap.
        this.itemWidth = width - marginX * 2;
        this.itemHeight = 122;

        // Three columns and four 20 px gaps share the width; e.g. width 1080 gives (1080 - 80) / 3
        // = 333 px cells, the third starting at 20 + 2 * 353 = 726.
        this.gridCellWidth = (width - marginX * 4) / 3;
        this.gridCellHeight = 340;

        loadFiles();
    }

    private int headerY;

    private int navBarY;
    private int pagerY;
    private int lastPagerY;
    private int firstX;
    private int prevX;
    private int lastX;
    private int nextX;

    private int marginX;
    private int listTop;
    private int itemWidth;
    private int itemHeight;

    private int gridCellWidth;
    private int gridCellHeight;

    Paint yellowLeftPaint;
    Paint yellowCenterPaint;
    Paint whiteLargePaint;
    Paint redCenterPaint;
    private final int oliveColor;
    Paint oliveSmallPaint;
    Paint blackHugePaint;
    Paint blackCenterPaint;
    Paint whiteLeftPaint;
    Paint whiteHugePaint;
    Paint whiteCenterPaint;
    Paint darkBrownPaint;
    Paint lightBrownPaint;

    private void drawList(GameGraphics graphics) {
        // Nothing is drawn until the loader thread has set loaded, so the lists are not read while
        // being filled.
        if (loaded && files != null && files.size() > 0) {
            String name = null;
            int index = 0;
            for(int i = firstIndex; i < endIndex; i++, index++)
            {
                // index counts rows on this page, so the first visible file always sits at listTop
                // whatever firstIndex is.
                graphics.fillRect(marginX, listTop + index*132, itemWidth, itemHeight);
                name = files.get(i).getName();
                try {
                    // thumbnails shares indices with files; a null thumbnail makes drawImage fail,
                    // which is swallowed so the name is still drawn.
                    graphics.drawImage(thumbnails.get(i), 22, listTop + index*132 + 20);
                } catch(Exception ex) {}
                graphics.drawText(name, 30, listTop + 30 + index*132, yellowLeftPaint);
            }
        }
    }

    private void drawGrid(GameGraphics graphics) {

        if (loaded && files != null && files.size() > 0) {
            String name = null;
            int x,y;
            int row = 0;
            int col = 0;
            for(int i = firstIndex; i < endIndex; i++, col++) {
                // Wraps before the position is computed, so columns run 0 to 2 and a page of 8
                // fills rows of 3, 3 and 2.
                if (col==3)
                {
                    row++;
                    col=0;
                }
                x = marginX + (gridCellWidth+20)*col;
                y = listTop + (gridCellHeight+20)*row;

                graphics.fillRect(x, y, gridCellWidth, gridCellHeight);
                name = files.get(i).getName();
                name = name.replace(".mp4","");


                try {
                    // loadFiles scales grid thumbnails to cell width minus 80 by 290 px, so the
                    // +40 offset centres them and the +2 top leaves the cell's lower part for the
                    // name.
                    graphics.drawImage(thumbnails.get(i), marginX + (gridCellWidth+20)*col+40, listTop + (gridCellHeight+20)*row + 2);
                } catch(Exception ex) {}
                graphics.drawText(name, marginX + (gridCellWidth+20)*col+gridCellWidth/2, listTop + (gridCellHeight+20)*row + gridCellHeight - 15, yellowCenterPaint);
            }
        }
    }

    private void handleListTap(Input.TouchEvent event)
    {

        int index = 0;
        // Hit-tests each visible row with the same geometry as drawList; the first row hit wins
        // and the screen changes at once.
        for(int i = firstIndex; i < endIndex; i++, index++)
        {
            if (this.inBounds(event, this.marginX, this.listTop + index*132, this.itemWidth, this.itemHeight))
            {
                game.requestStorage();
                selectedPath = SettingsStore.recordingsDir + File.separator + files.get(i).getName();
                selectedName = files.get(i).getName();
                game.setScreen(new AnalyserScreen(game, selectedPath), true);
                break;
            }
        }
    }

    private void drawNavigation(GameGraphics graphics) {

        // Clamps a negative firstIndex, then caps endIndex at the file count so a short last page
        // ends early.
        if(this.firstIndex < 0) this.firstIndex = 0;
        this.endIndex = firstIndex + pageSize;
        if(this.endIndex > this.files.size())
            this.endIndex = this.files.size();

        if(this.firstIndex > 0) {
            this.hasPrev = true;
        } else {
            this.hasPrev = false;
        }

        // hasNext is true only when files remain past this page, e.g. 20 files with firstIndex 8
        // gives endIndex 16 < 20.
        if(this.endIndex < this.files.size()) {
            this.hasNext = true;
        } else {
            this.hasNext = false;
        }


        if (hasPrev)
        {
            graphics.drawImage(firstDown ? Assets.firstButtonPressed : Assets.firstButton, this.firstX, headerY);
            graphics.drawImage(prevDown ? Assets.prevButtonPressed : Assets.prevButton, this.prevX, navBarY);
        }
        if (hasNext)
        {
            graphics.drawImage(nextDown ? Assets.nextButtonPressed : Assets.nextButton, this.nextX, pagerY);
            graphics.drawImage(endDown ? Assets.lastButtonPressed : Assets.lastButton, this.lastX, lastPagerY);
        }

        graphics.fillRect(prevX+Assets.prevButton.getWidth()+10,navBarY+17,nextX-250,Assets.prevButton.getHeight()-21);
        if(files.size() > 0) {
            // number of pages, counting a partly filled last page
            int remainder = files.size() % pageSize;
            // E.g. 20 files at 8 per page: remainder 4, (20 - 4) / 8 = 2, plus 1 for the partial
            // page gives 3; no files shows 0 of 0 below.
            int pages = files.size() - remainder;
            pages = pages / pageSize;
            if (remainder > 0)
                pages++;

            graphics.drawText(pageNumber + " of " + pages, width / 2, navBarY + 73, redCenterPaint);
        } else {
            graphics.drawText("0 of 0", width / 2, navBarY + 73, redCenterPaint);
        }
    }

    private void drawFrame() {
        GameGraphics graphics = game.getGraphics();

        game.getMenu().clear();
        game.getMenu().select(3);

        // Must precede drawList and drawGrid, which iterate from firstIndex to the endIndex
        // computed here.
        this.drawNavigation(graphics);

        if (viewMode == MODE_LIST)
            drawList(graphics);
        else if (viewMode == MODE_GRID)
            drawGrid(graphics);

        if (!loaded) {
            String text = "Loading, please wait";

            graphics.drawText(text, width / 2, height / 2 - 10, whiteLargePaint);
            // Adds a dot every 8th frame; once a sixth dot appears it resets to one dot with the
            // counter at 0, so the text cycles from one to five dots.
            if (dotTick % 8 == 0)
            {
                this.dots += ".";
                if (dots.length() > 5)
                {
                    dotTick = 0;
                    dots = ".";
                }
            }
            graphics.drawText(dots, width / 2, height / 2 + 50, whiteLargePaint);

            // thumbnails grows by one per file as the loader works, so this counts files processed
            // so far.
            text = thumbnails.size() + " files found";
            graphics.drawText(text, width / 2, height / 2 + 130, whiteLargePaint);

            dotTick++;
        } else {
            // Resetting here lets the animation restart from empty if loading is shown again.
            dotTick = 0;
            dots = "";

        }
    }

    private int dotTick = 0;
    private String dots = "";

    /**
     * Written by the loader thread after both lists are filled and read by the drawing code;
     * volatile makes the update visible across threads.
     */
    private volatile boolean loaded = false;

    private void loadFiles() {
        (new Thread("SetupFileListThread")
        {
            @Override
            public void run()
            {

                // Both lists are emptied at the start of every load, so a reload through onResume
                // rebuilds them from scratch.
                files.clear();
                thumbnails.clear();

                File folder;
                if (viewMode == MODE_LIST) {
                    game.requestStorage();
                    folder = new File(SettingsStore.recordingsDir);
                } else {
                    game.requestStorage();
                    folder = new File(SettingsStore.screenRecordingsDir);
                }

                try {
                    // listFiles returns null when the folder is missing or unreadable; Arrays.sort
                    // then throws, the catch swallows it and files stays empty.
                    File[] arrFiles = folder.listFiles();
                    Arrays.sort(arrFiles);
                    files.addAll(Arrays.asList(arrFiles));
                    // Sorted ascending by path then reversed, so files appear in descending name
                    // order.
                    Collections.reverse(files);
                } catch(Exception e) {} //ignore
                if (files.size() > 0) {
                    for(int i = 0; i < files.size(); i++)
                    {
                        BitmapImage bi = null;
                        if (viewMode == MODE_LIST) {
                            try {
                                String name = files.get(i).getName();
                                Bitmap waveForm = SettingsStore.loadWaveFormImage(name.replace(".m4a",".png"));
                                // The waveform PNG is looked up under the recording's name with
                                // .m4a replaced by .png, then scaled to width - 45 by 100 px to
                                // fit inside a 122 px row; any failure leaves bi null.
                                bi = new BitmapImage(Bitmap.createScaledBitmap(waveForm, width - 40 - 5, 100, true), GameGraphics.PixelFormat.RGB565);
                            } catch (Exception ex) {
                            }


                        }
                        else if(viewMode==MODE_GRID)
                        {
                            int itemsPerRow = 3;
                            // Same width as gridCellWidth in the constructor, so thumbnails match
                            // the cells they are drawn in.
                            int w = (width - 80)/itemsPerRow;
                            try
                            {
                                bi = new BitmapImage(Bitmap.createScaledBitmap(ScreenRecorder.extractFrame(files.get(i)+""), w-80, 290, true), GameGraphics.PixelFormat.RGB565);
                            } catch(Exception ex) {
                            }
                        }
                        else
                        {
                            continue;
                        }

                        // Added even when null so that thumbnail i always belongs to file i.
                        thumbnails.add(bi);
                    }
                }
                loaded = true;
            }
        }).start();
    }

    private void handleTouches(List<Input.TouchEvent> events) {
        int len = events.size();
        Input.TouchEvent event = null;

        for (int i = 0; i < len; i++)
        {
            event =  events.get(i);

            // Only touch-up events are handled.
            if (event.type == Input.TouchEvent.TOUCH_UP) {

                // Only menu items whose state is 0 respond to a tap.
                for(int j = 0; j < game.getMenu().getItemCount(); j++) {
                    MenuItem m = game.getMenu().getItem(j);
                    if (m.getState() == 0 && this.inBounds(event, m.getX(), m.getY(), m.getWidth(), m.getHeight())) {
                        // Id 2 is matched but does nothing.
                        if(m.getId() == 1) {
                            game.setScreen(new RecorderScreen(game), true);
                        }
                        else if(m.getId() == 6) {
                            game.setScreen(new HomeScreen(game, true), true);
                        }
                        else if(m.getId() == 2) {

                        }
                        else if(m.getId() == 4) {
                            game.setScreen(new SubscriptionScreen(game), true);
                        }
                        else if(m.getId() == 5) {
                            game.setScreen(new AboutScreen(game), true);
                        }
                    }
                }

                // Next advances only while firstIndex is below the start of the last partial page:
                // with 20 files, 8 moves to 16, but 16 cannot advance.
                if (this.inBounds(event, this.nextX, this.pagerY, Assets.nextButton.getWidth(), Assets.nextButton.getHeight())) {
                    if (this.hasNext) {
                        if (this.firstIndex < files.size() - (files.size() % pageSize))
                        {
                            this.firstIndex += pageSize;
                            pageNumber++;
                            // break leaves the whole event loop, so this tap and any later events
                            // in the batch never reach handleListTap.
                            break;
                        }
                    }
                }
                if (this.inBounds(event, this.prevX, navBarY, Assets.prevButton.getWidth(), Assets.prevButton.getHeight())) {
                    if (this.hasPrev) {
                        // Both values are clamped so a step back never goes below the first page.
                        this.firstIndex -= pageSize;
                        if(this.firstIndex < 0) this.firstIndex = 0;
                        pageNumber--;
                        if(pageNumber < 1) pageNumber = 1;
                        break;
                    }
                }
                if (this.inBounds(event, this.firstX, headerY, Assets.firstButton.getWidth(), Assets.firstButton.getHeight())) {
                    if (this.hasPrev) {
                        this.firstIndex = 0;
                        pageNumber = 1;
                        break;
                    }
                }
                if (this.inBounds(event, this.lastX, lastPagerY, Assets.lastButton.getWidth(), Assets.lastButton.getHeight())) {
                    if (this.hasNext) {
                        // Start of the last page: 20 files give 16; with an exact multiple such as
                        // 16 files this equals the size, so it falls back to 16 - 8 = 8.
                        this.firstIndex = files.size() - (files.size() % pageSize);
                        if(this.firstIndex > files.size()-1) this.firstIndex = files.size() - this.pageSize;
                        if(this.firstIndex < 0) this.firstIndex = 0;
                        int remainder = files.size() % pageSize;
                        int pages = files.size() - remainder;
                        pages = pages / pageSize;
                        if(remainder > 0)
                            pages++;
                        // Same page-count formula as drawNavigation, so the label reads e.g. 3 of
                        // 3 after jumping to the end.
                        pageNumber = pages;
                        break;
                    }
                }

                {
                    // Reached by any touch-up not consumed above, including taps on menu items or
                    // on hidden pager buttons.
                    this.handleListTap(event);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        game.setScreen(new HomeScreen(game, true), false);
    }

    @Override
    public void onDispose() {
        // Drops file references and thumbnail bitmaps when the screen is disposed.
        files.clear();
        thumbnails.clear();
    }

    @Override
    public void onDraw() {
        GameGraphics graphics = game.getGraphics();
        graphics.drawImage(Assets.background, 0, 0, this.width, this.height, 0, 0, Assets.background.getWidth(), Assets.background.getHeight());

        // The background is drawn every frame; the pager, rows and loading text only while active.
        if (active) {
            drawFrame();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() { }

    @Override
    public void onUpdate() {
        List<Input.TouchEvent> events = game.getInput().getTouchEvents();
        // Any exception from touch handling is swallowed so one bad event does not stop the
        // update.
        try {
            if (active) {
                handleTouches(events);
            }
        }catch(Exception ex) {
            //ignore
        }
    }

    private boolean reloadPending = false;

    @Override
    public void onResume() {
        if (reloadPending)
        {
            // The flag is cleared before reloading so each request triggers only one load.
            reloadPending = false;
            this.loadFiles();
        }
    }
}
