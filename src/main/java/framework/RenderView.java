package framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import game.Menu;
import game.Screen;

/**
 * The render loop: on its own thread, each frame updates the current screen, draws it and the
 * menu into the frame buffer, and shows the frame buffer scaled to this view.
 */
public class RenderView extends View implements Runnable {
    private final GameEngine engine;
    private final Rect dst = new Rect();
    private volatile boolean running;
    private Thread thread;

    public RenderView(Context context, GameEngine engine) {
        super(context);
        this.engine = engine;
    }

    public void resume() {
        running = true;
        thread = new Thread(this, "Render Loop");
        thread.start();
    }

    public void pause() {
        running = false;
        while (thread != null && thread.isAlive() && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    @Override
    public void run() {
        while (running) {
            refresh();
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** One frame: updates the current screen, draws it and the menu into the frame buffer and shows it. */
    public void refresh() {
        synchronized (engine) {
            GameGraphics g = engine.getGraphics();
            Screen screen = engine.getCurrentScreen();
            screen.onUpdate();
            g.setClip(0, 0, g.getWidth(), g.getHeight());
            screen.onDraw();
            g.setClip(0, 0, g.getWidth(), g.getHeight());
            Menu menu = engine.getMenu();
            menu.draw();
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.getClipBounds(dst);
        canvas.drawBitmap(engine.getGraphics().getFrameBuffer(), null, dst, null);
    }
}
