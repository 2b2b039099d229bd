/*
 * Turns the view's touch callbacks into TouchEvents in frame-buffer coordinates and buffers them
 * until a screen collects them. addEvent and getTouchEvents are synchronized on the same object,
 * so a collection never splits an add.
 */
package framework;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Collects the view's touches as frame-buffer events until the running screen takes them. */
public class Input implements View.OnTouchListener {

    public static class TouchEvent {
        public static final int TOUCH_DOWN = 0;
        public static final int TOUCH_UP = 1;
        public static final int TOUCH_DRAGGED = 2;

        public int type;
        public int x, y;
        public int pointer;
    }

    /**
     * View pixels are multiplied by these to give frame-buffer pixels; for example, scaleX 0.5
     * maps a touch at x 600 to 300.
     */
    private final float scaleX, scaleY;
    private List<TouchEvent> pending = new ArrayList<>();

    public Input(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motion) {
        int type;
        switch (motion.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                type = TouchEvent.TOUCH_DOWN;
                break;
            case MotionEvent.ACTION_MOVE:
                type = TouchEvent.TOUCH_DRAGGED;
                break;
            // Up, pointer up, cancel and every other action all become TOUCH_UP.
            default:
                type = TouchEvent.TOUCH_UP;
        }
        // For a move the action index is 0, so only the first pointer's position is recorded.
        int index = motion.getActionIndex();
        addEvent(type, (int) (motion.getX(index) * scaleX), (int) (motion.getY(index) * scaleY), motion.getPointerId(index));
        return true;
    }

    public synchronized void addEvent(int type, int x, int y, int pointer) {
        TouchEvent event = new TouchEvent();
        event.type = type;
        event.x = x;
        event.y = y;
        event.pointer = pointer;
        pending.add(event);
    }

    public synchronized List<TouchEvent> getTouchEvents() {
        // Swaps in a fresh list instead of copying, so the caller owns the returned list and later
        // events go to the new one.
        List<TouchEvent> events = pending;
        pending = new ArrayList<>();
        return events;
    }
}
