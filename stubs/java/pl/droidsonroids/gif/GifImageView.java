package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stands in for android-gif-drawable's GifImageView, whose native library cannot load on a JVM.
 * A plain ImageView; the app sets a GifDrawable on it itself.
 */
public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
