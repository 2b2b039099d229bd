/*
 * Switches the app between two visual themes by reloading every themed image into the static
 * Assets fields and then redrawing. Both apply methods take the graphics, settings and renderer
 * from the GameActivity held in a static field, so a ThemeLoader must be constructed before either
 * method is called. Each method loads the images first, then sets the shared colours, records the
 * choice in settings and refreshes the renderer last. The two methods fill the same fields in the
 * same order and differ only in which files they load and the flag they store.
 */
package app.core;

import android.graphics.Color;

import java.util.ArrayList;

import app.android.GameActivity;
import game.Assets;
import framework.GameGraphics;
import framework.GameGraphics.PixelFormat;

public class ThemeLoader {

    /**
     * Static, so every ThemeLoader shares one activity and each new instance replaces the activity
     * used by all existing ones.
     */
    private static GameActivity activity;

    public static ArrayList<Object> sharedItems = new ArrayList<>();

    public ThemeLoader(GameActivity app) {
        activity = app;
    }

    /**
     * Loads the plain image files and stores false as the red-theme flag.
     */
    public void applyDefaultTheme(){
        GameGraphics graphics = activity.getGraphics();

        Assets.background = graphics.loadImage("background.png", PixelFormat.RGB565);

        Assets.homeMain1 = graphics.loadImage("homemain1.png", PixelFormat.RGB565);
        Assets.homeMain2 = graphics.loadImage("homemain2.png", PixelFormat.RGB565);
        Assets.home1 = graphics.loadImage("home1.png", PixelFormat.RGB565);
        Assets.home2 = graphics.loadImage("home2.png", PixelFormat.RGB565);
        Assets.analyser1 = graphics.loadImage("analyser1.png", PixelFormat.RGB565);
        Assets.analyser2 = graphics.loadImage("analyser2.png", PixelFormat.RGB565);
        Assets.fileManager1 = graphics.loadImage("filemanager1.png", PixelFormat.RGB565);
        Assets.fileManager2 = graphics.loadImage("filemanager2.png", PixelFormat.RGB565);
        Assets.settings1 = graphics.loadImage("settings1.png", PixelFormat.RGB565);
        Assets.settings2 = graphics.loadImage("settings2.png", PixelFormat.RGB565);
        Assets.about1 = graphics.loadImage("about1.png", PixelFormat.RGB565);
        Assets.about2 = graphics.loadImage("about2.png", PixelFormat.RGB565);
        Assets.sliderKnob = graphics.loadImage("knob.png", PixelFormat.RGB565);

        // The three main button images are themed like the navigation images above.
        Assets.button1Image = graphics.loadImage("emfdetector.png", PixelFormat.RGB565);
        Assets.button2Image = graphics.loadImage("spiritbox.png", PixelFormat.RGB565);
        Assets.button3Image = graphics.loadImage("evprecorder.png", PixelFormat.RGB565);

        Assets.metallic = graphics.loadImage("defaultmetallic.png", PixelFormat.RGB565);
        // The chained assignment sets all three ints to black, but dividerPaint keeps its own
        // colour, so it has to be set separately or dividers keep the old colour.
        Assets.themeColor = Assets.dividerColor = Assets.sliderTrackColor = Color.BLACK;
        Assets.dividerPaint.setColor(Assets.themeColor);

        // The settings flag is stored before the refresh, so it is already current while the
        // renderer redraws.
        activity.getSettings().setRedTheme(false);

        // Runs last so the redraw uses the images and colours just assigned.
        activity.getRenderer().refresh();
    }

    /**
     * Same steps as applyDefaultTheme, but each image name gets a "red" suffix (the background
     * uses "redbg.png") and the flag stored is true.
     */
    public void applyRedTheme(){
        GameGraphics graphics = activity.getGraphics();

        Assets.background = graphics.loadImage("redbg.png", PixelFormat.RGB565);

        Assets.homeMain1 = graphics.loadImage("homemain1red.png", PixelFormat.RGB565);
        Assets.homeMain2 = graphics.loadImage("homemain2red.png", PixelFormat.RGB565);
        Assets.home1 = graphics.loadImage("home1red.png", PixelFormat.RGB565);
        Assets.home2 = graphics.loadImage("home2red.png", PixelFormat.RGB565);
        Assets.analyser1 = graphics.loadImage("analyser1red.png", PixelFormat.RGB565);
        Assets.analyser2 = graphics.loadImage("analyser2red.png", PixelFormat.RGB565);
        Assets.fileManager1 = graphics.loadImage("filemanager1red.png", PixelFormat.RGB565);
        Assets.fileManager2 = graphics.loadImage("filemanager2red.png", PixelFormat.RGB565);
        Assets.settings1 = graphics.loadImage("settings1red.png", PixelFormat.RGB565);
        Assets.settings2 = graphics.loadImage("settings2red.png", PixelFormat.RGB565);
        Assets.about1 = graphics.loadImage("about1red.png", PixelFormat.RGB565);
        Assets.about2 = graphics.loadImage("about2red.png", PixelFormat.RGB565);
        Assets.sliderKnob = graphics.loadImage("knobred.png", PixelFormat.RGB565);

        Assets.button1Image = graphics.loadImage("emfdetectorred.png", PixelFormat.RGB565);
        Assets.button2Image = graphics.loadImage("spiritboxred.png", PixelFormat.RGB565);
        Assets.button3Image = graphics.loadImage("evprecorderred.png", PixelFormat.RGB565);

        // Both themes load the same metallic file and set the same black colours, so only the
        // images and the flag differ.
        Assets.metallic = graphics.loadImage("defaultmetallic.png", PixelFormat.RGB565);
        Assets.themeColor = Assets.dividerColor = Assets.sliderTrackColor = Color.BLACK;
        Assets.dividerPaint.setColor(Assets.themeColor);

        activity.getSettings().setRedTheme(true);

        activity.getRenderer().refresh();
    }
}
