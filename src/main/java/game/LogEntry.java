package game;

/**
 * One news entry from the app server: HomeScreen shows "id - clicks" as its header and the
 * description as its text.
 */
public class LogEntry {
    private String id;
    private String clicks;
    private String url;
    private String description;

    public void setId(String id) {
        this.id = id;
    }

    public void setClicks(String clicks) {
        this.clicks = clicks;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getClicks() {
        return clicks;
    }

    public String getDescription() {
        return description;
    }
}
