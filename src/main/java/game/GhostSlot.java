package game;

import framework.GameImage;

/**
 * One piece of server content shown in a panel or tile: an image, a title and a link. While
 * updating it counts as loading and is not drawn.
 */
public class GhostSlot {
    private boolean updating;
    private GameImage image;
    private String title;
    private String link;

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public boolean isLoading() {
        return updating;
    }

    public void clear() {
        image = null;
        title = null;
        link = null;
    }

    public void setImage(GameImage image) {
        this.image = image;
    }

    public GameImage getImage() {
        return image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getUrl() {
        return link;
    }
}
