package app.club;

import android.animation.ValueAnimator;

/**
 * Expects a Float animated value from 0 to 1 and writes interpolated fields into the target view.
 */
public final class CoverPulseUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final LevelProgressView target;

    public final long startValue;

    public final float fromRadius;
    public final float toRadius;
    public final float fromStroke;
    public final float toStroke;
    public final float fromOffset;
    public final float toOffset;

    public CoverPulseUpdateListener(
            LevelProgressView target,
            long startValue,
            float fromRadius,
            float toRadius,
            float fromStroke,
            float toStroke,
            float fromOffset,
            float toOffset) {

        this.target = target;
        this.startValue = startValue;
        this.fromRadius = fromRadius;
        this.toRadius = toRadius;
        this.fromStroke = fromStroke;
        this.toStroke = toStroke;
        this.fromOffset = fromOffset;
        this.toOffset = toOffset;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        LevelProgressView target = this.target;

        float progress = ((Float) animator.getAnimatedValue()).floatValue();

        // Counts and fractions finish within the first quarter. For example, progress 0.1 gives
        // 0.4.
        float smooth = Math.min(1.0f, progress * 4.0f);

        // Ramps from progress 0.25 to 0.75. For example, progress 0.5 gives 0.5.
        float afterPulse = Math.max(0.0f, Math.min(1.0f, (progress - 0.25f) / 0.5f));

        double start = startValue;
        target.remaining = Math.round((target.elapsed - start) * smooth + start);

        target.fillFraction = fromRadius + ((toRadius - fromRadius) * smooth);
        target.levelFraction = fromStroke + ((toStroke - fromStroke) * smooth);

        // Only expired targets animate these fills; otherwise they stay 0.
        target.shownFill = target.expired
                ? fromOffset + ((toRadius - fromOffset) * afterPulse)
                : 0.0f;

        target.shownLevelFill = target.expired
                ? toOffset + ((toStroke - toOffset) * afterPulse)
                : 0.0f;

        // Fades out over the last 20%. For example, progress 0.9 gives 0.5.
        target.shineAlpha = Math.min(1.0f, (1.0f - progress) / 0.2f);
        target.shinePosition = Math.min(1.0f, progress / 0.65f);

        target.flashAlpha = 1.0f - progress;

        target.invalidate();
    }
}
