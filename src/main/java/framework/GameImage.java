package framework;

/** An image that the game's graphics can draw. */
public interface GameImage {
    int getWidth();

    int getHeight();
}
