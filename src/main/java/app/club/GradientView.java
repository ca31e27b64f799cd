/*
 * Fills the whole view with a vertical gradient in one cream color. Its alpha starts faint at the
 * top, is fully transparent at 45%, nearly opaque at 87%, and solid at the bottom.
 */
package app.club;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

public final class GradientView extends View {
    public GradientView(Context context) {
        super(context);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Paint and shader are rebuilt on each draw, so the gradient always matches the current
        // height.
        Paint gradientPaint = new Paint();
        gradientPaint.setShader(new LinearGradient(0, 0, 0, getHeight(),
                new int[]{0x26F7F1E7, 0x00F7F1E7, 0xF2F7F1E7, 0xFFF7F1E7},
                new float[]{0f, 0.45f, 0.87f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), gradientPaint);
    }
}
