/*
 * Replaces ImageView's drawing with a rounded rectangle filled by the current drawable. On each
 * draw the drawable is turned into a bitmap and wrapped in a clamped BitmapShader. The shader is
 * scaled uniformly to cover the view. onDraw does not call super, so ImageView's own rendering and
 * scale type are bypassed.
 */
package com.jalnerix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

import com.jalnerix.mobok.R;

public class RoundImageView extends ImageView {

    private Paint paint;
    /**
     * Corner radius in pixels, used for both x and y radii.
     */
    private int cornerRadius;
    private Matrix shaderMatrix;
    /**
     * Set in onSizeChanged; covers the whole view.
     */
    private RectF imageRect;
    private BitmapShader shader;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shaderMatrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        // Reads the radius attribute, defaulting to 12 dp in pixels, for example 36 px at density 3.
        cornerRadius = ta.getDimensionPixelSize(R.styleable.RoundImageView_radius, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, this
                        .getResources().getDisplayMetrics()));
        ta.recycle();
    }

    /**
     * A BitmapDrawable's bitmap is reused. Any other drawable is rendered at its intrinsic size,
     * or at the view's size when it has none (a colour or a shape gives -1).
     */
    private Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
            int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
            bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);

        }
        return bitmap;
    }

    private void updateShader() {
        Drawable drawable = getDrawable();

        // With no drawable the paint keeps its previous shader, or none, and the rectangle is
        // still drawn.
        if (drawable == null) {
            return;
        }

        Bitmap bitmap = toBitmap(drawable);
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        float scale = 1.0f;
        if (bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
            float scaleX = getWidth() * 1.0f / bitmap.getWidth();
            float scaleY = getHeight() * 1.0f / bitmap.getHeight();
            // The larger factor makes the bitmap cover both dimensions. A 200x100 bitmap in a
            // 300x300 view gives scaleX 1.5 and scaleY 3, so scale 3 and a 600x300 image.
            scale = Math.max(scaleX, scaleY);
        }
        // No translation, so the scaled bitmap is anchored at the top-left and any excess to the
        // right or bottom is cut off.
        shaderMatrix.setScale(scale, scale);
        shader.setLocalMatrix(shaderMatrix);
        paint.setShader(shader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.e("TAG", "onDraw");
        // The shader is rebuilt on every draw, so a new drawable shows without other hooks.
        updateShader();
        canvas.drawRoundRect(imageRect, cornerRadius, cornerRadius, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        imageRect = new RectF(0, 0, w, h);
    }
}
