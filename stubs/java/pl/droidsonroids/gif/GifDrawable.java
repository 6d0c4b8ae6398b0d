package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.IOException;

/**
 * Stands in for android-gif-drawable's GifDrawable, whose native library cannot load on a JVM.
 * Shows the picture's first frame, still; nothing plays, so the loop count is not kept.
 */
public class GifDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Bitmap frame;

    public GifDrawable(String path) throws IOException {
        frame = BitmapFactory.decodeFile(path);
        if (frame == null) {
            throw new IOException("cannot decode " + path);
        }
    }

    /**
     * Ignores the count here, unlike android-gif-drawable, where this sets how many times the
     * animation plays.
     */
    public void setLoopCount(int loopCount) {
    }

    @Override
    public int getIntrinsicWidth() {
        return frame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frame.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(frame, null, getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
