package game;

import java.util.ArrayList;
import java.util.List;

import framework.GameGraphics;
import framework.GameImage;

/**
 * The menu of screen buttons. Ids: 1 RecorderScreen, 2 AnalyserScreen (shown only while it is
 * the current screen), 3 FileBrowserScreen, 4 SubscriptionScreen, 5 AboutScreen, 6 HomeScreen.
 * Every screen passes its own id; the menu lays its buttons in a row along the top, with the
 * current screen's button marked.
 */
public class Menu {
    private final GameGraphics graphics;
    private final List<MenuItem> items = new ArrayList<>();
    private int current;

    public Menu(GameGraphics graphics) {
        this.graphics = graphics;
    }

    public int getCurrent() {
        return current;
    }

    /** Makes id the current screen's menu and rebuilds the buttons for it. */
    public synchronized void select(int id) {
        current = id;
        items.clear();
        int[] targets = id == 2 ? new int[] {1, 2, 3, 4, 5, 6} : new int[] {1, 3, 4, 5, 6};
        int slot = graphics.getWidth() / targets.length;
        for (int i = 0; i < targets.length; i++) {
            items.add(item(targets[i], i * slot + (slot - Assets.home1.getWidth()) / 2, 5));
        }
    }

    private MenuItem item(int id, int x, int y) {
        GameImage[][] art = {
                {Assets.home1, Assets.home2}, {Assets.analyser1, Assets.analyser2},
                {Assets.fileManager1, Assets.fileManager2}, {Assets.settings1, Assets.settings2},
                {Assets.about1, Assets.about2}, {Assets.homeMain1, Assets.homeMain2}};
        MenuItem item = new MenuItem(id, x, y, art[id - 1][0], art[id - 1][1]);
        item.setActive(id == current);
        return item;
    }

    public synchronized void clear() {
        items.clear();
    }

    public synchronized int getItemCount() {
        return items.size();
    }

    public synchronized MenuItem getItem(int index) {
        return items.get(index);
    }

    /** Draws the buttons, first rebuilding them when a screen has cleared them. */
    public synchronized void draw() {
        if (current == 0) {
            return;
        }
        if (items.isEmpty()) {
            select(current);
        }
        for (MenuItem item : items) {
            graphics.drawImage(item.getImage(), item.getX(), item.getY());
        }
    }
}
