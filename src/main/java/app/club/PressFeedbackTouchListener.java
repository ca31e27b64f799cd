/*
 * Gives press feedback by shrinking, dimming and lowering elevation on touch down, restoring on up
 * or cancel. The event is never consumed, so click handling still runs. Disabled views are not
 * shown as pressed.
 */
package app.club;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

public final class PressFeedbackTouchListener implements View.OnTouchListener {
    public final float elevation;
    public PressFeedbackTouchListener(float elevation) { this.elevation = elevation; }
    /**
     * Pressed elevation drops by 2 dp, clamped at zero; at density 3, 8 px becomes 2 px.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) { int action = e.getActionMasked(); if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) { boolean pressed = action == MotionEvent.ACTION_DOWN && v.isEnabled(); v.animate().cancel(); if (ValueAnimator.areAnimatorsEnabled()) { v.animate().scaleX(pressed ? .97f : 1f).scaleY(pressed ? .97f : 1f).alpha(pressed ? .94f : 1f).setDuration(pressed ? 90 : 160).start(); v.setElevation(pressed ? Math.max(0f, elevation - v.getResources().getDisplayMetrics().density * 2f) : elevation); } else { v.setScaleX(1f); v.setScaleY(1f); v.setAlpha(pressed ? .94f : 1f); } if (pressed) UiBuilder.showMascotsRecursive(v); } return false; }
}
