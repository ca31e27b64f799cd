/*
 * Drawable that paints a gradient band over an ImageView's image. draw redraws the view's drawable
 * in its own layer using the view's padding and image matrix, then fills the layer with the band
 * using SRC_IN, so the band lights only pixels the image covers. progress places the band, and
 * stop cancels the animator and removes this drawable from the view's overlay.
 */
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

public final class ShimmerDrawable extends Drawable {
    public static final int DEFAULT_MODE = 0;
    public final ImageView target;
    public final Paint shimmerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Band center as a fraction of the view width; at -0.3 the band, 0.6 widths wide, ends exactly
     * at the left edge.
     */
    public float progress = -0.3f;
    public ValueAnimator animator;

    public ShimmerDrawable(final ImageView target) {
        this.target = target;
    }

    /**
     * Alpha and color filter requests are ignored.
     */
    public final void setAlpha(final int alpha) {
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
        final float width = this.target.getWidth();
        final float height = this.target.getHeight();
        // The separate layer limits SRC_IN to the image drawn into it, rather than everything
        // already on the canvas.
        final int layerSaveCount = canvas.saveLayer(0.0f, 0.0f, width, height, null);
        final int matrixSaveCount = canvas.save();
        canvas.translate(this.target.getPaddingLeft(), this.target.getPaddingTop());
        canvas.concat(this.target.getImageMatrix());
        drawable.draw(canvas);
        canvas.restoreToCount(matrixSaveCount);
        // With width 200 and progress 0.5 the band spans 40 to 160.
        final float center = this.progress * width;
        final float halfWidth = width * 0.3f;
        this.shimmerPaint.setShader(new LinearGradient(center - halfWidth, 0.0f, center + halfWidth, 0.0f, new int[]{16777215, -1996488705, 16777215}, new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP));
        this.shimmerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawRect(0.0f, 0.0f, width, height, this.shimmerPaint);
        // Shader and transfer mode are cleared because the same paint is reused on every draw.
        this.shimmerPaint.setXfermode(null);
        this.shimmerPaint.setShader(null);
        canvas.restoreToCount(layerSaveCount);
    }

    public final void stop() {
        if (this.animator != null) {
            this.animator.cancel();
            this.animator = null;
        }
        this.target.getOverlay().remove(this);
    }
}
