/*
 * Draws a room backdrop as a center-cropped image picked by theme name, falling back to the table
 * room image. The sunset theme reuses that image and paints two gradient layers over it on every
 * draw.
 */
package app.club;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.widget.ImageView;

import com.galronor.app.R;

public final class RoomBackgroundView extends ImageView {
    public final boolean isSunset;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoomBackgroundView(Context context, String theme) {
        super(context);
        this.isSunset = "manaus_sunset".equals(theme);
        setImageResource("rio_negro".equals(theme) ? R.drawable.rio_negro : R.drawable.table_room);
        setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Accessibility services skip the backdrop.
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.isSunset) {
            float width = getWidth();
            float height = getHeight();
            // Gradients are built on each draw from the current size, so they always span the
            // whole view.
            LinearGradient linearGradient = new LinearGradient(0.0f, 0.0f, 0.0f, height, new int[]{-1640095414, 701528114, -1807080423}, null, Shader.TileMode.CLAMP);
            Paint paint = this.paint;
            paint.setShader(linearGradient);
            canvas.drawRect(0.0f, 0.0f, width, height, paint);
            // RadialGradient rejects a radius of zero or less, so the radius stays at least 1 even
            // while the width is still 0.
            RadialGradient radialGradient = new RadialGradient(width * 0.5f, height * 0.31f, Math.max(1.0f, width * 0.62f), new int[]{1207283538, 16101202}, null, Shader.TileMode.CLAMP);
            paint.setShader(radialGradient);
            canvas.drawRect(0.0f, 0.0f, width, height, paint);
            // Clears the shader so the reused paint carries no gradient into the next draw.
            paint.setShader(null);
        }
    }
}
