/*
 * Stops a shimmer overlay when the animator it listens to stops: the Animator calls
 * onAnimationEnd, and the held target is cast to ShimmerDrawable and told to stop.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.club.ShimmerDrawable;

/**
 * Animator end handler (built with kind 1 for a shimmer sweep): once the sweep ends or is
 * cancelled, the shimmer overlay is taken off its image.
 */
public final class AnimatorStateListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object target;

    /**
     * target must be a ShimmerDrawable; any other object makes onAnimationEnd throw
     * ClassCastException.
     */
    public AnimatorStateListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // stop() is safe here: cancelling an animator that already ended does nothing.
        ((ShimmerDrawable) this.target).stop();
    }
}
