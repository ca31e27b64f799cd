/*
 * Drives frame updates for several animations through one listener, picking by kind how to cast
 * the target: a reaction view's timeline, a shimmer drawable's progress, or a reward burst's
 * particle layout. When system animations are disabled, the shimmer stops, and kind 2 and the
 * default branch dismiss their view at once.
 */
package app.club;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.util.ArrayList;

public final class AnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Selects the branch; target must have the type that branch casts to, or the cast throws.
     */
    public final int kind;
    public final Object target;
    public AnimationUpdater(int kind, Object target) { this.kind = kind; this.target = target; }
    @Override
    public void onAnimationUpdate(ValueAnimator animation) { switch (kind) {
        case 0 -> { ReactionView v = (ReactionView) target; v.time = (Float) animation.getAnimatedValue(); v.invalidate(); }
        // The shimmer also stops as soon as its host view loses window focus.
        case 1 -> { ShimmerDrawable v = (ShimmerDrawable) target; if (ValueAnimator.areAnimatorsEnabled() && v.target.hasWindowFocus()) { v.progress = (Float) animation.getAnimatedValue(); v.invalidateSelf(); } else { v.stop(); } }
        // time is read after update, so the view is dismissed on the first frame where it reaches
        // 2.6.
        case 2 -> { ReactionView v = (ReactionView) target; if (ValueAnimator.areAnimatorsEnabled()) { v.update((Float) animation.getAnimatedValue()); if (!(v.time >= 2.6f)) return; } v.dismiss(); }
        // An animated value of 1 maps to t = 980. Particle off = i % 5 starts off*35 later and
        // moves for 550, eased; at t=300, off 2 gives (300-70)/550 ≈ 0.42. Index 4 of each group
        // only fades in between 400 and 650. Every particle fades out over t 800 to 980, after
        // which the view is dismissed.
        default -> { RewardBurstView v = (RewardBurstView) target; ArrayList<View> particles = v.views; Activity activity = v.activity; if (ValueAnimator.areAnimatorsEnabled()) { float t = (Float) animation.getAnimatedValue() * 980f; for (int i = 0; i < particles.size(); i++) { View p = particles.get(i); int off = i % 5; boolean left = i >= 5; float targetX = v.getWidth() * (left ? 0.35f : 0.79f); float end = 1f; if (off == 4) { float alpha = Math.max(0f, Math.min(1f, (t - 400) / 250f)); if (!(t < 800f)) end = Math.max(0f, (980f - t) / 180f); p.setAlpha(alpha * end); continue; } float local = Math.max(0f, Math.min(1f, (t - off * 35) / 550f)); local = new AccelerateDecelerateInterpolator().getInterpolation(local); float startX = v.getWidth() * 0.5f + UiBuilder.dp(activity, 9f) * (off - 2); float rest = 1f - local; p.setX(targetX * local + startX * rest - p.getWidth() / 2f); float startY = (v.getHeight() * 0.72f + UiBuilder.dp(activity, 6f) * off) * rest; p.setY(UiBuilder.dp(activity, 15f) * local + startY - p.getHeight() / 2f); float scale = 1f - local * 0.4f; p.setScaleX(scale); p.setScaleY(scale); if (!(t < 800f)) end = Math.max(0f, (980f - t) / 180f); p.setAlpha(end); } if (!(t >= 980f)) return; } v.dismiss(); }
    } }
}
