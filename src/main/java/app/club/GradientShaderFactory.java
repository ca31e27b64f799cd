/*
 * Builds a six-stop diagonal gradient shader from top-left to bottom-right, recreated for each
 * size.
 */
package app.club;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

public final class GradientShaderFactory extends ShapeDrawable.ShaderFactory {
    @Override public Shader resize(int width, int height) {
        int[] gradientColors = {0xFFFFF4A3, 0xFFFFD54B, 0xFFCE8B0C, 0xFFFFE981, 0xFFE5AC24, 0xFF9B6108};
        // Stops pair with colors by index, so both arrays must keep the same length.
        float[] gradientStops = {0f, 0.20f, 0.48f, 0.65f, 0.85f, 1f};
        return new LinearGradient(0, 0, width, height, gradientColors, gradientStops, Shader.TileMode.CLAMP);
    }
}
