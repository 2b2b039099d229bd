package game;

import framework.GameImage;

/** One button of the menu: its place, the screen id it opens, and its state (0 enabled). */
public class MenuItem {
    private final int x, y, width, height, id;
    private int state;
    private boolean pressed, active;
    private final GameImage image, activeImage;

    public MenuItem(int id, int x, int y, GameImage image, GameImage activeImage) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.width = image.getWidth();
        this.height = image.getHeight();
        this.image = image;
        this.activeImage = activeImage;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** The "2" art for the current screen's button or a pressed one, the "1" art otherwise. */
    GameImage getImage() {
        return active || pressed ? activeImage : image;
    }
}
