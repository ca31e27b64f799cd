package app.club;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

public final class PressFeedbackTouchListener implements View.OnTouchListener {
    public final float elevation;
    public PressFeedbackTouchListener(float e) { elevation = e; }
    /**
     * Returns false so the view still gets its click. Only an enabled view looks pressed, and UP
     * or CANCEL restore it. Elevation drops by 2dp but never below 0. Without animators, scale
     * resets at once.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) { int a = e.getActionMasked(); if (a == MotionEvent.ACTION_DOWN || a == MotionEvent.ACTION_UP || a == MotionEvent.ACTION_CANCEL) { boolean p = a == MotionEvent.ACTION_DOWN && v.isEnabled(); v.animate().cancel(); if (ValueAnimator.areAnimatorsEnabled()) { v.animate().scaleX(p ? .97f : 1f).scaleY(p ? .97f : 1f).alpha(p ? .94f : 1f).setDuration(p ? 90 : 160).start(); v.setElevation(p ? Math.max(0f, elevation - v.getResources().getDisplayMetrics().density * 2f) : elevation); } else { v.setScaleX(1f); v.setScaleY(1f); v.setAlpha(p ? .94f : 1f); } if (p) UiBuilder.releaseRecursive(v); } return false; }
}
