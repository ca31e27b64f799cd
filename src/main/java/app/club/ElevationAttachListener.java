/*
 * Attach-state listener that, when its view leaves the window, resets the view through
 * UiBuilder.resetView and then reapplies the stored elevation; attaching does nothing.
 */
package app.club;

import android.view.View;

public final class ElevationAttachListener implements View.OnAttachStateChangeListener {
    public final float elevation;

    public ElevationAttachListener(float elevation) {
        this.elevation = elevation;
    }

    @Override public void onViewAttachedToWindow(View v) {}

    @Override public void onViewDetachedFromWindow(View v) {
        UiBuilder.resetView(v);
        // Applied after the reset, so this elevation is the value left on the view.
        v.setElevation(elevation);
    }
}
