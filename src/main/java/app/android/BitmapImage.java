/*
 * Wraps an Android Bitmap as a GameImage, taking its width and height straight from the bitmap and
 * keeping the pixel format it was built with beside it.
 */
package app.android;

import android.graphics.Bitmap;

import framework.GameGraphics.PixelFormat;
import framework.GameImage;

/** A GameImage held in an Android Bitmap. */
public class BitmapImage implements GameImage {
    private final Bitmap bitmap;
    private final PixelFormat format;

    public BitmapImage(Bitmap bitmap, PixelFormat format) {
        this.bitmap = bitmap;
        this.format = format;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }
}
