// Plain stand-in for the ad SDK's AdSize (no network, no real ads): a size in dp, given in pixels
// for a context's display density.
package advertising;

import android.content.Context;

public final class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth(Context context) {
        return Math.round(width * context.getResources().getDisplayMetrics().density);
    }

    public int getHeight(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
