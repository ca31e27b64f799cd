/*
 * Runs a one-time shimmer sweep over an image once it is attached, focused and system animations
 * are enabled. Attaching registers a window-focus listener and posts a task, while detaching
 * removes the listener and stops any running overlay. start is the single place that checks all
 * the conditions before animating.
 */
package app.club;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import app.animation.AnimatorStateListener;

/**
 * Inicia o brilho sobre a imagem quando ela está visível e o encerra ao desanexar.
 */
public final class ShimmerAttachListener implements View.OnAttachStateChangeListener {
    public ShimmerDrawable overlay;
    public boolean started;
    public final ImageView view;
    public final WindowFocusListener focusListener;

    public ShimmerAttachListener(ImageView view) {
        this.view = view;
        focusListener = new WindowFocusListener(2, this);
    }

    public void start() {
        // started is never reset in this class, so the sweep runs at most once per listener, even
        // across a detach and reattach.
        if (started || !view.isAttachedToWindow() || !view.hasWindowFocus() ||
                !ValueAnimator.areAnimatorsEnabled()) return;
        started = true;
        overlay = new ShimmerDrawable(view);
        View target = overlay.target;
        // The bounds use the target's size at this moment, so a view with zero size gets an empty
        // overlay.
        overlay.setBounds(0, 0, target.getWidth(), target.getHeight());
        target.getOverlay().add(overlay);
        overlay.animator = ValueAnimator.ofFloat(-0.3f, 1.3f);
        overlay.animator.setDuration(750);
        overlay.animator.setInterpolator(new AccelerateDecelerateInterpolator());
        overlay.animator.addUpdateListener(new AnimationUpdater(1, overlay));
        overlay.animator.addListener(new AnimatorStateListener(1, overlay));
        overlay.animator.start();
    }

    @Override public void onViewAttachedToWindow(View v) {
        view.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);
        view.post(new UiTask(19, this));
    }

    @Override public void onViewDetachedFromWindow(View v) {
        // Removing a listener from a dead ViewTreeObserver throws, which is why isAlive is checked
        // first.
        if (view.getViewTreeObserver().isAlive()) {
            view.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        }
        if (overlay != null) overlay.stop();
    }
}
