package game;

import framework.GameEngine;
import framework.Input.TouchEvent;

/**
 * One screen of the game. The engine calls onUpdate then onDraw every frame, and hands on the
 * back key and the Activity's start, stop, pause and resume.
 */
public abstract class Screen {
    protected final GameEngine engine;
    /** The frame buffer's size: width/height and screenWidth/screenHeight are the same. */
    protected int width, height;
    protected int screenWidth, screenHeight;
    /** True while the screen is the one shown. */
    protected boolean active;
    protected boolean paused;

    public Screen(GameEngine engine) {
        this.engine = engine;
        this.width = engine.getGraphics().getWidth();
        this.height = engine.getGraphics().getHeight();
        this.screenWidth = width;
        this.screenHeight = height;
    }

    /** Set by the engine when the screen is shown or replaced. */
    public void setActive(boolean active) {
        this.active = active;
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public abstract void onUpdate();

    public abstract void onDraw();

    public void onDispose() {
    }

    public void onBackPressed() {
    }

    protected boolean inBounds(TouchEvent event, int x, int y, int width, int height) {
        return event.x > x && event.x < x + width - 1 && event.y > y && event.y < y + height - 1;
    }
}
