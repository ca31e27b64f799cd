/*
 * TextView that paints a moving gold-and-white band across its text while shimmerAnimator is
 * running. Attaching posts one UiTask, guarded by shimmerStarted. Each draw builds a gradient
 * centred at shimmerPosition times the width. Detaching, losing focus or becoming invisible calls
 * stopShimmer, which cancels the animator and removes the shader.
 */
package app.club;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.widget.TextView;

public final class ShimmerTextView extends TextView {
    public float shimmerPosition;
    public ValueAnimator shimmerAnimator;
    public boolean shimmerStarted;

    public final void stopShimmer() {
        if (shimmerAnimator != null) {
            shimmerAnimator.cancel();
            shimmerAnimator = null;
        }
        // Position 2 puts the centre beyond the text: for a width of 100 the centre is 200 and the
        // band spans 170 to 230.
        shimmerPosition = 2f;
        getPaint().setShader(null);
        invalidate();
    }

    @Override public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // stopShimmer does not reset shimmerStarted, so the task is posted at most once per view,
        // even after reattaching.
        if (!shimmerStarted && ValueAnimator.areAnimatorsEnabled()) {
            shimmerStarted = true;
            post(new UiTask(16, this));
        }
    }

    @Override public final void onDetachedFromWindow() {
        stopShimmer();
        super.onDetachedFromWindow();
    }

    @Override public final void onDraw(Canvas canvas) {
        if (shimmerAnimator != null && shimmerAnimator.isRunning() && ValueAnimator.areAnimatorsEnabled()) {
            // For a width of 200 and a position of 0.5, the centre is 100 and the band runs from
            // 40 to 160, white in the middle; CLAMP keeps the text outside it gold.
            float center = getWidth() * shimmerPosition;
            getPaint().setShader(new LinearGradient(center - getWidth() * 0.30f, 0, center + getWidth() * 0.30f, 0,
                    new int[]{0xFFFFDA51, 0xffffffff, 0xFFFFDA51}, new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP));
        } else getPaint().setShader(null);
        // Without a running animator the shader is cleared before drawing, so the text draws in
        // its own colour.
        super.onDraw(canvas);
    }

    @Override public final void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) stopShimmer();
    }

    @Override public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility != VISIBLE) stopShimmer();
    }

    public ShimmerTextView(Context context) {
        super(context);
    }
}
