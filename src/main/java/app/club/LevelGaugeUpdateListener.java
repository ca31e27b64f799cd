/*
 * Drives a level gauge's count-up animation. On each frame of a 0-to-1 ValueAnimator it derives
 * several eased ratios from the progress. It writes the shown balance, fill fractions, shine and
 * flash fields straight into the LevelProgressView, then redraws it once. The from/to pairs are
 * fixed at construction, so each animation needs its own listener.
 */
package app.club;

import android.animation.ValueAnimator;

/**
 * Expects a Float animated value from 0 to 1 and writes interpolated fields into the target view.
 */
public final class LevelGaugeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final LevelProgressView target;

    /**
     * The balance shown when the animation began; shownBalance counts from it to target.balance.
     */
    public final long startValue;

    public final float fromFill;
    public final float toFill;
    public final float fromLevelFill;
    public final float toLevelFill;
    /**
     * Starting points for the expired-only fills, which then move toward toFill and toLevelFill.
     */
    public final float trailFill;
    public final float trailLevelFill;

    public LevelGaugeUpdateListener(
            LevelProgressView target,
            long startValue,
            float fromFill,
            float toFill,
            float fromLevelFill,
            float toLevelFill,
            float trailFill,
            float trailLevelFill) {

        this.target = target;
        this.startValue = startValue;
        this.fromFill = fromFill;
        this.toFill = toFill;
        this.fromLevelFill = fromLevelFill;
        this.toLevelFill = toLevelFill;
        this.trailFill = trailFill;
        this.trailLevelFill = trailLevelFill;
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
        // Math.round of a double yields a long. For example, startValue 100, balance 500 and
        // smooth 0.5 give 300.
        target.shownBalance = Math.round((target.balance - start) * smooth + start);

        target.fillFraction = fromFill + ((toFill - fromFill) * smooth);
        target.levelFraction = fromLevelFill + ((toLevelFill - fromLevelFill) * smooth);

        // Only expired targets animate these fills; otherwise they stay 0.
        target.shownFill = target.expired
                ? trailFill + ((toFill - trailFill) * afterPulse)
                : 0.0f;

        target.shownLevelFill = target.expired
                ? trailLevelFill + ((toLevelFill - trailLevelFill) * afterPulse)
                : 0.0f;

        // Fades out over the last 20%. For example, progress 0.9 gives 0.5.
        target.shineAlpha = Math.min(1.0f, (1.0f - progress) / 0.2f);
        // The shine travels ahead of the fade and reaches the end at progress 0.65; progress 0.325
        // gives 0.5.
        target.shinePosition = Math.min(1.0f, progress / 0.65f);

        target.flashAlpha = 1.0f - progress;

        // Every field is set before this single invalidate, so the next draw sees one consistent
        // frame.
        target.invalidate();
    }
}
