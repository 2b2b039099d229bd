/*
 * Wraps one frame-buffer bitmap in a Canvas that every draw call writes into, and decodes asset
 * images in a chosen pixel format. One Paint and two Rects are reused by the draw calls instead of
 * being made per call. The canvas keeps a saved unclipped state that setClip returns to before
 * each new clip.
 */
package framework;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

import app.android.BitmapImage;

/** Draws into the game's frame buffer and loads images from the app's assets. */
public class GameGraphics {

    public enum PixelFormat {
        RGB565, ARGB4444, ARGB8888
    }

    private final AssetManager assets;
    private final Bitmap frameBuffer;
    private final Canvas canvas;
    private final Paint paint = new Paint();
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();
    /**
     * Save count of the canvas's unclipped state, taken once in the constructor before any clip is
     * applied.
     */
    private final int baseSave;

    public GameGraphics(AssetManager assets, Bitmap frameBuffer) {
        this.assets = assets;
        this.frameBuffer = frameBuffer;
        this.canvas = new Canvas(frameBuffer);
        this.baseSave = canvas.save();
    }

    public Bitmap getFrameBuffer() {
        return frameBuffer;
    }

    public int getWidth() {
        return frameBuffer.getWidth();
    }

    public int getHeight() {
        return frameBuffer.getHeight();
    }

    public BitmapImage loadImage(String fileName, PixelFormat format) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB565 and ARGB4444 map to their Bitmap configs, and any other format, ARGB8888
        // included, asks for ARGB_8888. inPreferredConfig is a preference the decoder may not
        // follow.
        options.inPreferredConfig = format == PixelFormat.RGB565 ? Bitmap.Config.RGB_565
                : format == PixelFormat.ARGB4444 ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888;
        try (InputStream in = assets.open(fileName)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            // decodeStream returns null instead of throwing when the data cannot be decoded. That
            // case and a failed open both end as a RuntimeException naming the file.
            if (bitmap == null) {
                throw new RuntimeException("Couldn't load image '" + fileName + "'");
            }
            return new BitmapImage(bitmap, format);
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load image '" + fileName + "'", e);
        }
    }

    public Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public void clear(int color) {
        canvas.drawColor(color);
    }

    /** Limits drawing to one rectangle, replacing the previous clip. */
    public void setClip(int x, int y, int width, int height) {
        // Restoring to the base count drops every earlier clip, so clips replace each other rather
        // than narrowing. For example, setClip(0, 0, 100, 100) then setClip(50, 50, 100, 100)
        // clips to 50..150, not to the overlap 50..100.
        canvas.restoreToCount(baseSave);
        canvas.save();
        canvas.clipRect(x, y, x + width, y + height);
    }

    public void drawImage(GameImage image, int x, int y) {
        // The cast means only BitmapImage instances can be drawn here; any other GameImage raises
        // ClassCastException.
        canvas.drawBitmap(((BitmapImage) image).getBitmap(), x, y, null);
    }

    public void drawImage(GameImage image, int x, int y, int width, int height, int srcX, int srcY, int srcWidth, int srcHeight) {
        drawBitmap(((BitmapImage) image).getBitmap(), x, y, width, height, srcX, srcY, srcWidth, srcHeight);
    }

    public void drawThumbnail(Bitmap bitmap, int x, int y) {
        canvas.drawBitmap(bitmap, x, y, null);
    }

    private void drawBitmap(Bitmap bitmap, int x, int y, int width, int height, int srcX, int srcY, int srcWidth, int srcHeight) {
        // Rects take right and bottom edges, so each size is added to its origin. A source region
        // whose size differs from the destination is scaled to fit it.
        srcRect.set(srcX, srcY, srcX + srcWidth, srcY + srcHeight);
        dstRect.set(x, y, x + width, y + height);
        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
    }

    public void drawText(String text, int x, int y, Paint textPaint) {
        canvas.drawText(text, x, y, textPaint);
    }

    public void drawLine(int x1, int y1, int x2, int y2, int color) {
        paint.setStyle(Paint.Style.STROKE);
        // A stroke width of 0 draws a hairline, one pixel wide whatever the canvas transform.
        paint.setStrokeWidth(0);
        paint.setColor(color);
        drawLine(x1, y1, x2, y2, paint);
    }

    public void drawLine(int x1, int y1, int x2, int y2, Paint linePaint) {
        canvas.drawLine(x1, y1, x2, y2, linePaint);
    }

    /** Outlines a rectangle. */
    public void drawRect(int x, int y, int width, int height) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);
        // The -1 puts the right and bottom edges on the last pixel inside width and height. The
        // 3-pixel stroke is centred on those edges, so part of it still falls outside.
        canvas.drawRect(x, y, x + width - 1, y + height - 1, paint);
    }

    /** Fills a rectangle with one colour. */
    public void fillRect(int x, int y, int width, int height, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    /** Darkens a rectangle, for content drawn over the background. */
    public void fillRect(int x, int y, int width, int height) {
        // Black at alpha 160 of 255, about 63 percent opaque, so the background still shows
        // through.
        fillRect(x, y, width, height, Color.argb(160, 0, 0, 0));
    }

    public void drawPanel(int x, int y, int width, int height) {
        // Filling first keeps the dark fill from covering the white outline drawn after it.
        fillRect(x, y, width, height);
        drawRect(x, y, width, height);
    }
}
