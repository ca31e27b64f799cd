/*
 * A full-size overlay that plays one Rive animation once, picked by the effect string, and then
 * takes itself down and runs onFinished at most once. On attach it sets up the Rive runtime once
 * per process, builds the animation view, and posts hideRunnable after a delay that depends on the
 * effect and layoutRunnable after 50 ms. dismiss, detaching from the window, losing window focus
 * and the window being hidden all take the same teardown path. The finished flag means the
 * callback fires only on whichever of these paths ends the effect first.
 */
package app.club;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.rive.runtime.kotlin.RiveAnimationView;
import app.rive.runtime.kotlin.core.Alignment;
import app.rive.runtime.kotlin.core.Fit;
import app.rive.runtime.kotlin.core.Loop;
import app.rive.runtime.kotlin.core.RendererType;
import app.rive.runtime.kotlin.core.Rive;

import app.tasks.Refresher;

import com.galronor.app.R;

public final class FloatLabelView extends FrameLayout {
    /**
     * Shared by every instance and set only inside the synchronized initRive, so Rive.init runs
     * once per process.
     */
    public static boolean riveInitialized;
    public final String effect;
    public final UiTask hideRunnable = new UiTask(23, this);
    public final Runnable onFinished;
    public final Refresher layoutRunnable = new Refresher(12, this);
    /**
     * Once true, a later onAttachedToWindow dismisses at once instead of playing the effect again.
     */
    public boolean detached;
    /**
     * Guards onFinished, so it runs at most once across dismiss and onDetachedFromWindow.
     */
    public boolean finished;
    public RiveAnimationView riveView;

    public final void dismiss() {
        this.detached = true;
        removeCallbacks(this.hideRunnable);
        removeCallbacks(this.layoutRunnable);
        RiveAnimationView riveAnimationView = this.riveView;
        if (riveAnimationView != null) {
            riveAnimationView.pause();
            removeView(this.riveView);
            this.riveView = null;
        }
        // If the view is attached, removing it from its parent runs onDetachedFromWindow
        // synchronously. That call sets finished and runs onFinished, so the check below then
        // skips a second call.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (!this.finished) {
            this.finished = true;
            Runnable runnable = this.onFinished;
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without calling super means no touch reaches the animation, and the
        // touch goes on to the views underneath.
        return false;
    }

    @Override
    public final void onAttachedToWindow() {
        int resource;
        super.onAttachedToWindow();
        // With animators turned off system-wide, for example with an animation scale of zero, no
        // effect is shown and onFinished still runs through dismiss.
        if (this.detached || !ValueAnimator.areAnimatorsEnabled()) {
            dismiss();
            return;
        }
        try {
            initRive(getContext());
            this.riveView = new RiveAnimationView(getContext(), null);
            if ("Pumpkin".equals(this.effect)) {
                resource = R.raw.pumpkin_shatter;
            } else if ("Ghost".equals(this.effect) || "Impact".equals(this.effect)) {
                resource = R.raw.table_reactions;
            } else if ("Dodo".equals(this.effect)) {
                resource = R.raw.dodo_motion;
            } else {
                resource = R.raw.energy_feedback;
            }
            // Ghost, Impact and Pumpkin are scaled to fit inside the view with CONTAIN. Every
            // other effect is stretched with FILL.
            Fit fit = (!"Ghost".equals(this.effect) && !"Impact".equals(this.effect) && !"Pumpkin".equals(this.effect)) ? Fit.FILL : Fit.CONTAIN;
            RiveAnimationView animationView = this.riveView;
            // The effect string is passed as the artboard name and "Burst" as the animation,
            // played once with Loop.ONESHOT.
            animationView.setRiveResource(resource, this.effect, "Burst", null, true, false, fit, Alignment.CENTER, Loop.ONESHOT);
            this.riveView.setClickable(false);
            this.riveView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            addView(this.riveView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Display time in ms: Ghost 1600, Pumpkin 1250, Impact 900, and any other effect 820.
            // For example, "Dodo" gets 820.
            postDelayed(this.hideRunnable, "Ghost".equals(this.effect) ? 1600L : "Pumpkin".equals(this.effect) ? 1250L : "Impact".equals(this.effect) ? 900L : 820L);
            postDelayed(this.layoutRunnable, 50L);
        } catch (LinkageError e) {
            dismiss();
        } catch (RuntimeException e2) {
            dismiss();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Same teardown as dismiss, minus the parent removal. This covers the case where other
        // code removes the overlay directly.
        removeCallbacks(this.hideRunnable);
        removeCallbacks(this.layoutRunnable);
        RiveAnimationView riveAnimationView = this.riveView;
        if (riveAnimationView != null) {
            riveAnimationView.pause();
            removeView(this.riveView);
            this.riveView = null;
        }
        this.detached = true;
        if (!this.finished) {
            this.finished = true;
            Runnable runnable = this.onFinished;
            if (runnable != null) {
                runnable.run();
            }
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // A null riveView means the effect was already torn down or never built, so there is
        // nothing left to end.
        if (!hasWindowFocus && this.riveView != null) {
            dismiss();
        }
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Any visibility other than View.VISIBLE ends a running effect.
        if (visibility != View.VISIBLE && this.riveView != null) {
            dismiss();
        }
    }

    public FloatLabelView(Context context, String effect, Runnable onFinished) {
        super(context);
        this.effect = effect;
        this.onFinished = onFinished;
        setClickable(false);
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    /**
     * Passing the application context lets the runtime outlive the activity that first shows an
     * effect.
     */
    public static synchronized void initRive(Context context) {
        if (riveInitialized) {
            return;
        }
        Rive.INSTANCE.init(context.getApplicationContext(), RendererType.Canvas);
        riveInitialized = true;
    }
}
