package app.club;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Redraws the target's image inside a layer and sweeps a gradient band across only its drawn
 * pixels. setAlpha and setColorFilter are ignored.
 */
public final class ShimmerDrawable extends Drawable {
    public static final int DEFAULT_MODE = 0;
    public final ImageView target;
    public final Paint shimmerPaint = new Paint(1);
    /**
     * Starts at -0.3 so the band, which has a half-width of 0.3 × width, begins entirely off the
     * left edge.
     */
    public float progress = -0.3f;
    public ValueAnimator animator;

    public ShimmerDrawable(final ImageView target) {
        this.target = target;
    }

    public final void setAlpha(final int n) {
    }

    public final void setColorFilter(final ColorFilter colorFilter) {
    }

    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public final void draw(final Canvas canvas) {
        final Drawable drawable = this.target.getDrawable();
        if (drawable == null) {
            return;
        }
        final int width = this.target.getWidth();
        final int height = this.target.getHeight();
        final float n = width;
        final float n2 = height;
        // The layer isolates the SRC_IN pass so the band lands only where the image was drawn, not
        // on anything beneath the view.
        final int saveLayer = canvas.saveLayer(0.0f, 0.0f, n, n2, null);
        final int save = canvas.save();
        // Applying the padding and the image matrix reproduces the ImageView's own placement of
        // its drawable.
        canvas.translate(this.target.getPaddingLeft(), this.target.getPaddingTop());
        canvas.concat(this.target.getImageMatrix());
        drawable.draw(canvas);
        canvas.restoreToCount(save);
        // The band centre is progress × width; with width 200 and progress 0.5, the band spans 40
        // to 160.
        final float n3 = this.progress * n;
        final float n4 = n * 0.3f;
        this.shimmerPaint.setShader(new LinearGradient(n3 - n4, 0.0f, n3 + n4, 0.0f, new int[]{16777215, -1996488705, 16777215}, new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP));
        this.shimmerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawRect(0.0f, 0.0f, n, n2, this.shimmerPaint);
        // Cleared so the paint carries no shader or transfer mode between frames.
        this.shimmerPaint.setXfermode(null);
        this.shimmerPaint.setShader(null);
        canvas.restoreToCount(saveLayer);
    }

    /**
     * Repeated calls skip the cancel once the animator is gone.
     */
    public final void stop() {
        if (this.animator != null) {
            this.animator.cancel();
            this.animator = null;
        }
        this.target.getOverlay().remove(this);
    }
}
